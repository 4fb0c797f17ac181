/*
 * Shows a searchable list for choosing a number: the search box feeds SearchTextWatcher, the back
 * control uses SelectCancelListener, and contacts are loaded by ContactLoadTask. A progress dialog
 * that cannot be cancelled is shown before the task starts; numberList, contactAdapter and
 * loadingDialog are package-visible fields kept for later access.
 */
package com.zalrano.lion.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import com.hitalkphone.hitalk.R;
import com.tormerio.apps.framework.sub.FrameworkApp;
import com.tormerio.app.BaseActivity;
import com.tormerio.app.NotificationCenter;

public class CallingRatesSelectActivity extends BaseActivity {
	private EditText searchBox;
	ListView numberList;
	ContactSectionAdapter contactAdapter;
	ProgressDialog loadingDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotificationCenter.getInstance().addObserver(FrameworkApp.reportMarketInfo());
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_calling_rates_select);
		searchBox = (EditText)findViewById(R.id.calling_rates_number_select_search_box);
		searchBox.addTextChangedListener(new SearchTextWatcher(this));
		findViewById(R.id.calling_rate_back).setOnClickListener(new SelectCancelListener(this));

		numberList = (ListView)findViewById(R.id.calling_rates_number_select_list);
		loadingDialog = ProgressDialog.show(this, null, getString(R.string.loading_contacts), false, false);
		new ContactLoadTask(this).execute();

	}
}
