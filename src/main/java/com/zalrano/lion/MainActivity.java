package com.zalrano.lion;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.tormerio.app.BaseSimpleActivity;
import com.tormerio.app.NotificationCenter;
import com.tormerio.apps.framework.sub.AlertController;
import com.tormerio.apps.framework.sub.FrameworkApp;
import com.tormerio.util.AppContext;
import com.tormerio.log.Logger2;
import com.tormerio.virtualcurrency.EarnCreditStore;
import com.tormerio.virtualcurrency.api.CurrencyManager;
import com.zalrano.lion.call.KeypadFragment;
import com.zalrano.lion.calllog.CallLogFragment2;
import com.zalrano.lion.contacts.AddFavoriteFragment;
import com.zalrano.lion.contacts.ContactsFragment;
import com.zalrano.lion.message.MessageThreadFragment;
import com.zalrano.lion.prov.WelcomeActivity;
import com.zalrano.lion.setting.CreditsActivity;
import com.zalrano.lion.setting.CreditsSource;
import com.zalrano.lion.setting.SettingsFragment;
import com.belrino.tiger.api.PhoneEngine;

public class MainActivity extends BaseSimpleActivity implements OnClickListener, RefreshListener {
	private TabHost tabHost;
	private InputMethodManager inputMethodManager;

	private BaseTabFragment[] tabFragments = new BaseTabFragment[tabClasses.length];
	private int currentTab;

	@Override
	public void onChanged() {
		handler.sendEmptyMessage(refreshMessage);
	}

	private static final String[] tabTags = { "history", "contact", "dialpad", "message", "setting", "add_favorite" };

	private static final Class[] tabClasses = { CallLogFragment2.class, ContactsFragment.class, KeypadFragment.class, MessageThreadFragment.class,
			SettingsFragment.class, AddFavoriteFragment.class };

	private View createTabView(final Context context, int resource_id) {
		View view = LayoutInflater.from(context).inflate(R.layout.main_tab_spec, null);
		ImageView iv = (ImageView) view.findViewById(R.id.main_tab_image);
		iv.setImageResource(resource_id);
		return view;
	}

	TextView historyBadge;
	ViewGroup historyBadgeWrapper;
	TextView messageBadge;
	ViewGroup messageBadgeWrapper;
	private final int refreshMessage = 100;

	private void switchTab(int index) {
		Logger2.debug("updateTabContent(" + index + ")");
		if (currentTab == 1) {
			PhoneEngine.getInstance().getSettings().update();
		}
		if (currentTab > -1 && currentTab < tabClasses.length) {
			if (tabFragments[currentTab] != null) {
				tabFragments[currentTab].onTabHidden();
			}
		}
		FragmentTransaction ft = e().a();
		Class newTabClass = tabClasses[index];
		try {
			if (tabFragments[currentTab] != null) {
				ft.a(tabFragments[currentTab]);
			}
			if (tabFragments[index] == null) {
				BaseTabFragment tabHost = (BaseTabFragment) newTabClass.getConstructor().newInstance();
				tabFragments[index] = tabHost;
				ft.a(android.R.id.tabcontent, tabHost);
			} else {
				ft.b(tabFragments[index]);
			}
			ft.a();
			currentTab = index;
		} catch (Exception e) {
			Logger2.error(e.getMessage());
		}
		if (currentTab > -1 && currentTab < tabClasses.length) {
			if (tabFragments[currentTab] != null) {
				tabFragments[currentTab].onTabShown();
			}
		}
		handler.sendEmptyMessage(refreshMessage);
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(tabHost.getWindowToken(), 0);
		}
	}

	private void selectInitialTab() {
		String initialTabTag = "contact";
		// Falls back to the contacts tab when the tag is unknown.
		int initialTabIndex = 1;

		if (getIntent().hasExtra("main_init_tag")) {
			initialTabTag = getIntent().getStringExtra("main_init_tag");
			for (int i = 0; i < tabTags.length; i++) {
				if (tabTags[i].equals(initialTabTag)) {
					initialTabIndex = i;
					break;
				}
			}
		}
		Logger2.debug("setInitTab(), init tab = " + initialTabTag + ", init tab index = " + initialTabIndex);
		switchTabByTag(initialTabTag);
		tabHost.setCurrentTab(initialTabIndex);
		currentTab = initialTabIndex;
		tabFragments[initialTabIndex].onTabSelected();
	}

	private Handler handler = new UnreadBadgeHandler(this);

	private View.OnClickListener deleteListener;
	private ViewGroup deleteSelectedWrapper;
	private View deleteDoneButton;
	private TextView deleteCountView;

	public boolean updateDeleteCount(int deleteCount) {
		if (deleteListener != null) {
			deleteCountView.setText(String.valueOf(deleteCount));
			return true;
		} else {
			return false;
		}
	}

	public boolean setDeleteListener(OnClickListener deleteListener) {
		if (this.deleteListener == null) {
			this.deleteListener = deleteListener;
			deleteSelectedWrapper.setVisibility(View.VISIBLE);
			return true;
		} else {
			return false;
		}
	}

	public void switchTabByTag(String tabLable) {
		int tabIndex = -1;
		for (int i = 0; i < tabTags.length; i++) {
			if (tabTags[i].equals(tabLable)) {
				tabIndex = i;
				break;
			}
		}
		if (tabIndex > -1) {
			switchTab(tabIndex);
		}
	}

	public boolean clearDeleteListener(OnClickListener deleteListener) {
		if (this.deleteListener == deleteListener) {
			this.deleteListener = null;
			deleteSelectedWrapper.setVisibility(View.GONE);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == deleteDoneButton) {
			if (deleteListener != null) {
				deleteListener.onClick(v);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger2.debug("initv onCreate start time =" + System.currentTimeMillis());
		NotificationCenter.getInstance().addObserver(FrameworkApp.reportMarketInfo());
		HiTalkApplication.getInstance().setMainVisible(false);
		if (PhoneEngine.getInstance().getAccountService().getAccount() == null) {
			startActivity(new Intent(this, WelcomeActivity.class));
			finish();
			return;
		}
		new EarnCreditStore(this).uploadEarnCreditIfDue();
		CurrencyManager.peekInstance().setAutoRestore(true);
		LionUtils.startCallIfActive(this);
		AppContext.activity = MainActivity.this;
		AppContext.activityContext = MainActivity.this;
		requestWindowFeature(1);
		setContentView(R.layout.activity_main);
		setVolumeControlStream(AudioManager.STREAM_RING);
		inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		deleteSelectedWrapper = (ViewGroup) findViewById(R.id.delete_selected_wrapper);
		deleteDoneButton = findViewById(R.id.delete_done);
		deleteCountView = (TextView) findViewById(R.id.delete_selected);
		deleteDoneButton.setOnClickListener(this);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		TabWidget tabWidget = tabHost.getTabWidget();
		tabWidget.setBackgroundResource(R.drawable.general_navigationbar_short);
		tabWidget.setDividerDrawable(null);

		View recentsSpecView = createTabView(tabHost.getContext(), R.drawable.main_histoty_button);
		historyBadge = (TextView) recentsSpecView.findViewById(R.id.main_tab_badge);
		historyBadgeWrapper = (ViewGroup) recentsSpecView.findViewById(R.id.main_tab_badge_wrapper);
		TabSpec recentsTabSpec = tabHost.newTabSpec("history");
		recentsTabSpec.setIndicator(recentsSpecView);
		recentsTabSpec.setContent(android.R.id.tabcontent);

		View contactsSpecView = createTabView(tabHost.getContext(), R.drawable.main_contacts_button);
		TabSpec contactsTabSpec = tabHost.newTabSpec("contact");
		contactsTabSpec.setIndicator(contactsSpecView);
		contactsTabSpec.setContent(android.R.id.tabcontent);

		View keypadSpecView = createTabView(tabHost.getContext(), R.drawable.main_keypad_button);
		TabSpec keypadTabSpec = tabHost.newTabSpec("dialpad");
		keypadTabSpec.setIndicator(keypadSpecView);
		keypadTabSpec.setContent(android.R.id.tabcontent);

		View messageSpecView = createTabView(tabHost.getContext(), R.drawable.main_message_button);
		messageBadge = (TextView) messageSpecView.findViewById(R.id.main_tab_badge);
		messageBadgeWrapper = (ViewGroup) messageSpecView.findViewById(R.id.main_tab_badge_wrapper);
		TabSpec messageTabSpec = tabHost.newTabSpec("message");
		messageTabSpec.setIndicator(messageSpecView);
		messageTabSpec.setContent(android.R.id.tabcontent);

		View settingsSpecView = createTabView(tabHost.getContext(), R.drawable.main_settings_button);
		TabSpec settingsTabSpec = tabHost.newTabSpec("setting");
		settingsTabSpec.setIndicator(settingsSpecView);
		settingsTabSpec.setContent(android.R.id.tabcontent);

		tabHost.addTab(recentsTabSpec);
		tabHost.addTab(contactsTabSpec);
		tabHost.addTab(keypadTabSpec);
		tabHost.addTab(messageTabSpec);
		tabHost.addTab(settingsTabSpec);

		tabHost.setOnTabChangedListener(new TabChangeListener(this));
		NotificationHelper.getInstance().onMessageChanged(MainActivity.this);
		handler.sendEmptyMessage(refreshMessage);
		selectInitialTab();

		SharedPreferences sharedPref = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
		boolean isFirstAccountCreated = sharedPref.getBoolean("first_account_created", false);
		if (!isFirstAccountCreated) {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean("first_account_created", true);
			editor.commit();
			AlertController.setShowAlerts(false);
			Intent intent = new Intent(this, CreditsActivity.class);
			intent.putExtra("fromWhere", CreditsSource.FROM_FIRST_CALL_END);
			startActivity(intent);
		}

		Logger2.debug("onCreate end time =" + System.currentTimeMillis());
	}

	@Override
	protected void onDestroy() {
		Logger2.debug("onDestory start time =" + System.currentTimeMillis());
		super.onDestroy();
		NotificationHelper.getInstance().removeListener(MainActivity.this);
		for (int i = 0; i < tabFragments.length; i++) {
			tabFragments[i] = null;
		}
		HiTalkApplication.getInstance().setMainVisible(true);
		Logger2.debug("onDestroy end time =" + System.currentTimeMillis());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (currentTab >= 0 && tabFragments[currentTab].handleKeyDown(keyCode, event)) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger2.debug("onNewIntent()");
		LionUtils.startCallIfActive(this);
		if (intent != null) {
			setIntent(intent);
			selectInitialTab();
		}
	}

	@Override
	protected void onPause() {
		Log.i("Welcome", "main onPause ");
		super.onPause();
		if (currentTab > -1 && currentTab < tabClasses.length) {
			if (tabFragments[currentTab] != null) {
				tabFragments[currentTab].onTabHidden();
			}
		}
		Log.i("Welcome", "main onPause end");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("Welcome", "main resume");
		if (currentTab > -1 && currentTab < tabClasses.length) {
			if (tabFragments[currentTab] != null) {
				tabFragments[currentTab].onTabShown();
			}
		}
		handler.sendEmptyMessage(refreshMessage);
	}

	@Override
	protected void onStart() {
		Log.i("Welcome", "main onStart");
		super.onStart();
		Log.i("Welcome", "main onStart end");
	}

	@Override
	protected void onStop() {
		Log.i("Welcome", "main onStop ");
		super.onStop();
		Log.i("Welcome", "main onStop end");
	}
}
