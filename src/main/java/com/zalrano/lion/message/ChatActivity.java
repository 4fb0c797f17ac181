/*
 * Runs a single conversation screen. onCreate reads the remote number and contact from the
 * launching intent, then builds the title bar, message list, input bar, saved draft and voice
 * recorder. It registers with the contact manager and record service and starts LoadMessagesTask.
 * Images, stickers and audio are sent through the engine's CallManager as SIP_TO_SIP messages from
 * ownNumber to remoteNumber. Engine and contact callbacks pass their UI work to runOnUiThread
 * tasks or to the handler. The resumed flag, set in onResume and cleared in onPause, is what
 * shouldSync reports back. onDestroy removes the listeners that onCreate added.
 */
package com.zalrano.lion.message;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hitalkphone.hitalk.R;
import com.tormerio.apps.framework.sub.FrameworkApp;
import com.tormerio.log.Logger2;
import com.tormerio.app.NotificationCenter;
import com.zalrano.lion.HiTalkApplication;
import com.zalrano.lion.LionUtils;
import com.zalrano.lion.MainActivity;
import com.zalrano.lion.NotificationHelper;
import com.zalrano.lion.contacts.ContactsObserver;
import com.belrino.tiger.api.AccountInfo;
import com.belrino.tiger.api.AddressType;
import com.belrino.tiger.api.CallManager;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.ContactChangeListener;
import com.belrino.tiger.api.ContactChangeType;
import com.belrino.tiger.api.ContactItem;
import com.belrino.tiger.api.ContactManager;
import com.belrino.tiger.api.ContactManager2;
import com.belrino.tiger.api.ContactMatchType;
import com.belrino.tiger.api.ConversationInfo;
import com.belrino.tiger.api.IContactBase;
import com.belrino.tiger.api.Message2;
import com.belrino.tiger.api.MessageFactory;
import com.belrino.tiger.api.MessageListener;
import com.belrino.tiger.api.MessageStatus;
import com.belrino.tiger.api.MessageType;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.contacts.DummyContact;
import com.belrino.tiger.contacts.PhoneContact;
import com.belrino.tiger.util.PhoneNumberUtils;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class ChatActivity extends EmoticonPanelBase implements View.OnClickListener,
		 MessageActionListener, EmoticonPanelListener,
		OnUriSelectedListener, RecordFinishListener, MessageListener,
		ContactChangeListener

{

	///////////////////////////////////////////////////////////////////////////
	// + PRIVATE METHODS
	///////////////////////////////////////////////////////////////////////////
	private void showMessageOptions(int position, ConversationInfo messageItem)
	{
		// Index 0 builds the resend prompt and index 1 the long-press menu. Text messages get the
		// text action list, while every other type gets the media list titled by getMessageTitle.
		// Both dialogs are kept in fields so onDestroy can dismiss them.
		switch (position) {
		case 0:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.message_resend_text);
			builder.setPositiveButton(R.string.try_again, new ResendMessageDialogListener(this, messageItem));
			builder.setNegativeButton(R.string.cancel, null);
			resendDialog = builder.create();
			resendDialog.show();
			break;

		case 1:
			if (messageItem.getContent().getType() == MessageType.TEXT) {
				longClickDialog = new AlertDialog.Builder(ChatActivity.this)
						.setTitle(R.string.message_long_click_dialog_title)
						.setItems(R.array.message_long_click_dialog,
								new MessageActionDialogListener(
										ChatActivity.this, messageItem))
						.create();
			} else {
				longClickDialog = new AlertDialog.Builder(ChatActivity.this)
						.setTitle(getMessageTitle(messageItem))
						.setItems(R.array.media_message_long_click_dialog,
								new DeleteMessageDialogListener(
										ChatActivity.this, messageItem)).create();
			}
			longClickDialog.show();
			break;
		}
	}

	void hideSoftKeyboard(IBinder windowToken) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			// A flags value of 0 hides the keyboard unconditionally, whichever way it was opened.
			inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
		} else {
			Logger2.warn("hideSoftKeyboard fail");
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	void copyToClipboard(String copyStr) {
		// Below Honeycomb only the older text-only ClipboardManager exists; from Honeycomb on, the
		// text is stored as labelled plain-text ClipData. The toast is shown on both paths.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE))
					.setText(copyStr);
		} else {
			((android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE))
					.setPrimaryClip(ClipData.newPlainText("Copied Message",
							copyStr));
		}
		Toast.makeText(ChatActivity.this, getString(R.string.message_copied),
				Toast.LENGTH_SHORT).show();
	}

	private String getMessageTitle(ConversationInfo message) {
		String resultString = "";
		// Types other than the four listed give an empty title.
		switch (message.getContent().getType()) {
		case TEXT:
			resultString = getResources().getString(
					R.string.message_long_click_dialog_title);
			break;
		case AUDIO:
			resultString = getResources().getString(
					R.string.audio_long_click_dialog_title);
			break;
		case IMAGE:
			resultString = getResources().getString(
					R.string.image_long_click_dialog_title);
			break;
		case STICKER:
			resultString = getResources().getString(
					R.string.sticker_long_click_dialog_title);
			break;
		default:
			break;
		}
		return resultString;
	}

	final void refreshContact() {
		// The contact is recovered from the newest message's recipient, matched by number. The
		// screen closes if there is no message or no matching contact. Otherwise it sends the same
		// empty message 0 to the handler that onResume sends.
		ConversationInfo lastMessage = messageAdapter.getLastMessage();
		if (lastMessage == null) {
			this.finish();
		} else {
			this.contact = messageManager.getContactByKey(lastMessage.getRecipient(),
					ContactMatchType.BY_NUMBER);
			if (this.contact == null) {
				this.finish();
			} else {
				handler.sendEmptyMessage(0);
			}
		}
	}

	final void updateTitleBar() {
		// The name is set first. For any contact that is not a PhoneContact it is overwritten with
		// remoteNumber, and the second title button offers add-contact instead of contact info.
		this.titleMainText.setText(contact.getName());
		if (this.contact instanceof PhoneContact) {
			this.titleButton2Icon
					.setImageResource(R.drawable.message_chat_contactinfo_button);
			this.titleButton2Wrapper.setOnClickListener(new ContactInfoClickListener(this));
		} else {
			this.titleMainText.setText(remoteNumber);
			this.titleButton2Icon
					.setImageResource(R.drawable.message_chat_addcontact_button);
			this.titleButton2Wrapper.setOnClickListener(new AddContactClickListener(this));
		}
	}


	@Override
	public void onMessageStatusChanged(long msgId, MessageStatus status) {
		// Status changes are forwarded to the UI thread as a SendStatusTask carrying the message
		// id and new status.
		runOnUiThread(new SendStatusTask(this,status,msgId));
	}

	@Override
	public void onMessageUpdated(long msgId, Message2 msg) {

	}

	@Override
	public void onUriSelected(Uri fileUri) {

		Logger2.log("fileUri:" + fileUri);

		// Nothing is sent while remoteNumber is empty. After a send the image preview is hidden.
		if (TextUtils.isEmpty(remoteNumber)) {
			Logger2.info("number =" + remoteNumber);
			return;
		} else {
			if (TextUtils.isEmpty(remoteNumber)) {
				Logger2.info("number =" + remoteNumber);
				return;
			}
			PhoneEngine.getInstance().getCallManager().sendMessage(CallType.SIP_TO_SIP, ownNumber, remoteNumber,
					MessageFactory.newImageMessage(fileUri));
			imagePreview.hide();
		}
	}

	@Override
	public void onContactChanged(ContactChangeType changeType) {
		// Only local contact changes trigger a refresh, and only once a contact is known.
		if (changeType == ContactChangeType.LOCAL_CONTACT_CHANGE
				&& this.contact != null) {
			refreshContact();
		}
	}

	@Override
	public void onContactAdded(ContactChangeType changeType, long ContactId) {
		// Only reacts when the added contact has the same id as the one shown.
		if (this.contact != null && this.contact.getId() == ContactId) {
			this.refreshContact();
		}
	}

	@Override
	public void onStickerSelected(Object sticker) {
		if (phoneMgr != null) {
			// Sticker sends are refused when remoteNumber is empty. buildMessageFromData turns the
			// panel's sticker object into the message.
			if (TextUtils.isEmpty(remoteNumber)) {
				Logger2.info("number =" + remoteNumber);
				return;
			} else {
				phoneMgr.sendMessage(CallType.SIP_TO_SIP, ownNumber,
						remoteNumber, buildMessageFromData(sticker));
			}
		} else {
			Logger2.error("PhoneMgr is null");
		}
	}

	@Override
	public void onRecordFinished(String filePath, float duration) {
		// The recorded file path and its duration go straight into an audio message to the current
		// remote number.
		PhoneEngine.getInstance().getCallManager().sendMessage(CallType.SIP_TO_SIP, ownNumber, remoteNumber,
				MessageFactory.newAudioMessage(filePath, duration));

	}

	@Override
	public void onMessagesLoaded(ArrayList list) {
		Logger2.info("onRead()");
		// The loaded list is passed to the adapter so audio entries in it can be marked as read.
		messageAdapter.markAudioRead(list);

	}

	@Override
	public boolean shouldSync(ConversationInfo message) {
		// Decides whether a synced message belongs to this chat. Outgoing messages always match.
		// For incoming ones, a DummyContact matches when its normalized name equals the recipient,
		// and any other contact is treated as a PhoneContact and matches on its first phone number
		// whose normalized form equals the recipient.
		boolean conditionCheckResult = message.isOutgoing();

		if (!conditionCheckResult) {
			if (contact instanceof DummyContact) {
				DummyContact dummyContact = (DummyContact) contact;
				conditionCheckResult = PhoneNumberUtils.normalizeNumber(
						dummyContact.getName()).equals(message.getRecipient());
			} else {
				PhoneContact phoneContact = (PhoneContact) contact;
				for (ContactItem contactItem : (ArrayList<ContactItem>) phoneContact.getPhoneNumbers()) {
					String numberFromContact = PhoneNumberUtils
							.normalizeNumber(contactItem.number);
					if (numberFromContact.equals(message.getRecipient())) {
						conditionCheckResult = true;
						break;
					}
				}
			}
		}

		// The return value is the resumed flag whether or not the message matched. A match
		// additionally notifies NotificationHelper and posts an AddMessageTask.
		if (!conditionCheckResult) {
			return resumed;
		} else {
			NotificationHelper.getInstance().onMessageInActiveChat();
			runOnUiThread(new AddMessageTask(this, message));
			return resumed;
		}
	}

	@Override
	public void onContactRemoved(ContactChangeType changeType, long ContactId) {
		if (this.contact != null && this.contact.getId() == ContactId) {
			this.refreshContact();
		}
	}

	@Override
	public void onSyncFinished(ConversationInfo message) {
		// The message argument is not used; the whole list is refreshed on the UI thread.
		runOnUiThread(new RefreshMessagesTask(this));
	}

	///////////////////////////////////////////////////////////////////////////
	// + CALLBACK-MESSAGE-LISTENER
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void onMessageAction(ConversationInfo message) {
		imagePreview.displayMessagePhoto(message, null);
	}

	@Override
	public void onContentLongClick(ConversationInfo message) {
		// Long press opens the options menu (index 1 of showMessageOptions).
		showMessageOptions(1, message);
	}

	@Override
	public void redoMessage(ConversationInfo message) {
		// Retrying a message opens the resend prompt (index 0).
		showMessageOptions(0, message);
	}

	///////////////////////////////////////////////////////////////////////////
	// + CALLBACK-ACTIVITY
	///////////////////////////////////////////////////////////////////////////
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		Logger2.info("onActivityResult(), requestCode =" + requestCode
				+ ",resultCode=" + resultCode + ",Intent =" + data);

		// Request code 3 refreshes the contact when one is known and stops the contacts observer.
		// Every request code, including 3, is then passed on to the input bar together with the
		// preview view and this activity.
		switch (requestCode) {
		case 3:
			if (contact != null) {
				this.refreshContact();
			}
			ContactsObserver.getInstance().stopObserve2();
			break;

		default:
			break;
		}

		inputBar.handleActivityResult(requestCode, resultCode, data,
				imagePreview, this);

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before any content is set, so it runs ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT > 9) {
			// On API levels above 9, network access on this thread is detected by StrictMode.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.detectNetwork().build();
			StrictMode.setThreadPolicy(policy);
		}
		LionUtils.startCallIfActive(this);
		NotificationCenter.getInstance().addObserver(
				FrameworkApp.reportMarketInfo());

		// Init Activity layout
        View contentView = getPanelView();
        // The chat layout is inflated into the FrameLayout from getPanelView, and that panel
        // becomes the whole content view. This has to happen before any of the findViewById calls
        // below.
        getLayoutInflater().inflate(R.layout.activity_chat, (FrameLayout) contentView);
		setContentView(contentView);

		// Init variables
		phoneMgr = PhoneEngine.getInstance().getCallManager();
		contactManager = PhoneEngine.getInstance().getContactManager();
		messageManager = PhoneEngine.getInstance().getRecordService();
		// Drafts live in the package-named private preferences. The editor is handed to
		// DraftTextWatcher, which writes to it as the text changes.
		SharedPreferences draftPreferences = getSharedPreferences(
				this.getPackageName(), MODE_PRIVATE);
		final SharedPreferences.Editor draftPreferencesEditor = draftPreferences.edit();
		gestureDetector = new GestureDetector(ChatActivity.this,
				new ChatGestureListener(this));

		Intent intent = getIntent();
		// The launching intent supplies the remote number under "to" and the contact parcel under
		// "contact".
		this.remoteNumber = intent.getStringExtra("to");
		this.contact = (IContactBase) intent.getParcelableExtra("contact");
		if (contact == null) {
			Logger2.error("remote is null");
		}
		// The own number is the token of the first TEL address on the account, so that list must
		// hold at least one entry.
		this.ownNumber = ((AccountInfo) PhoneEngine
				.getInstance().getAccountService()
				.getAccount().getAddresses(AddressType.TEL)
				.get(0)).getToken();

		// Init title bar
		titleMainText = (TextView) findViewById(R.id.titlebar_main_text);
		titleMainText.setTypeface(Typeface.DEFAULT);
		TextView titleSubText = (TextView) findViewById(R.id.titlebar_sub_text);
		titleSubText.setTypeface(Typeface.DEFAULT);
		titleSubText.setVisibility(View.GONE);

		ImageView titleButton1Icon = (ImageView) findViewById(R.id.titlebar_button_1);
		titleButton1Icon.setImageResource(R.drawable.message_chat_call_button);
		ViewGroup titleButton1Wrapper = (ViewGroup) findViewById(R.id.titlebar_button_1_wrapper);
		titleButton1Wrapper.setVisibility(View.VISIBLE);
		titleButton1Wrapper.setOnClickListener(new CallButtonClickListener(this));

		titleButton2Icon = (ImageView) findViewById(R.id.titlebar_button_2);
		titleButton2Wrapper = (ViewGroup) findViewById(R.id.titlebar_button_2_wrapper);
		titleButton2Wrapper.setVisibility(View.VISIBLE);

		ImageView titleButton3Icon = (ImageView) findViewById(R.id.titlebar_button_3);
		titleButton3Icon.setImageResource(R.drawable.general_more_button);
		ViewGroup titleButton3Wrapper = (ViewGroup) findViewById(R.id.titlebar_button_3_wrapper);
		titleButton3Wrapper.setVisibility(View.VISIBLE);
		titleButton3Wrapper.setOnClickListener(new MoreButtonClickListener(this));
		// Runs only after the second title button views are found, because updateTitleBar sets
		// their icon and listener.
		this.updateTitleBar();

		// Init message area
		messageAdapter = new ChatListAdapter(this, handler);
		messageAdapter.setListener(this);
		messageList = (ListView) findViewById(R.id.lv_sms_body);
		// An 8 dp spacer header above the first message; at density 2.0 it is round(16.0) = 16 px.
		// It is added before setAdapter, which older ListView versions require for headers.
		View padView = new View(this);
		float density = getResources().getDisplayMetrics().density;
		padView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, Math.round(8 * density)));
		messageList.addHeaderView(padView);
		messageList.setAdapter(messageAdapter);
		// ALWAYS_SCROLL makes the list jump to the bottom whenever the adapter's data changes, so
		// new messages come into view.
		messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		messageList.setOnTouchListener(new TouchHideKeyboardListener(this));
		if (contact != null) {
			contactManager.addContact(contact);
		}

		// Init input bar
        inputBar = (MessageButtonMenuView) findViewById(R.id.ll_chat_input_bar);
        inputBar.setEmoticonClickListener(this);
		smsEditText = inputBar.getEt_sms_content();
		smsEditText.setOnTouchListener(new ChatTouchListener(this));
		smsEditText.addTextChangedListener(new DraftTextWatcher(this, draftPreferencesEditor));

		sendButton = inputBar.getBt_sms_send();
		sendButton.setOnClickListener(new SendClickListener(this));

		// Restore the saved draft for this contact
		if (contact.getId() == draftPreferences.getLong(draftNumberKey, -1)) {
			String draft = draftPreferences.getString(draftContentKey, null);
			if (draft != null) {
				smsEditText.setText(draft);
				smsEditText.setSelection(draft.length());
			}
		}
		// The keyboard opens only when the intent asks for it; otherwise it is hidden and focus is
		// dropped from the input field.
		if (intent.getBooleanExtra("PARAM_SHOW_KEYBOARD", false)) {
			smsEditText.requestFocus();
		} else {
			hideSoftKeyboard(smsEditText.getWindowToken());
			smsEditText.clearFocus();
		}

		// Init title back button
		findViewById(R.id.ll_back).setOnClickListener(new BackClickListener(this));

		// Init Listener
		contactManager.addListener(this);
		messageManager.addContactChangeListener(this);
		// Init Preview Image
		imagePreview = (PreViewPhotoView) findViewById(R.id.ll_chat_image_preview);

		AudioRecordPromptView audioRecordPromptView = (AudioRecordPromptView) findViewById(R.id.rl_recoder_tips);
		// The recorder gets the application context, the prompt view and the input bar. This
		// activity receives onRecordFinished through setRecordListener.
		recordController = new VoiceRecordTouchListener(
				this.getApplicationContext(), audioRecordPromptView, inputBar);
		recordController.setRecordListener(this);

		// Refresh Messages
		new LoadMessagesTask(this).execute();
		// The scroll listener is attached after the load task has been started.
		this.messageList.setOnScrollListener(new ChatScrollListener(this));
	}

	@Override
	protected void onDestroy() {
		// Removes the same two listeners registered in onCreate, so callbacks stop reaching a
		// destroyed activity.
		contactManager.removeListener(this);
		messageManager.removeContactChangeListener(this);

		inputBar.releaseListener();
		recordController.setRecordListener(null);
		recordController = null;

		// Dialogs still showing are dismissed before the window goes away, which avoids leaking
		// their windows.
		if (longClickDialog != null && longClickDialog.isShowing()) {
			longClickDialog.dismiss();
		}
		if (resendDialog != null && resendDialog.isShowing()) {
			resendDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open image preview and consumes the key. Otherwise, if the main
			// screen is marked visible, MainActivity is started before the default back handling
			// runs.
			if (imagePreview.getVisibility() == View.VISIBLE) {
				imagePreview.setVisibility(View.GONE);
				result = true;
			} else {
				if (HiTalkApplication.getInstance().isMainVisible()) {
					this.startActivity(new Intent(this, MainActivity.class));
				}
				result = super.onKeyUp(keyCode, event);
			}
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger2.info("onNewIntent()");
		LionUtils.startCallIfActive(this);
		// Only remoteNumber is re-read; the contact, ownNumber and the message list keep the
		// values set in onCreate.
		Intent i = getIntent();
		remoteNumber = i.getStringExtra("to");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While paused, shouldSync returns false for every message.
		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// With no contact the screen closes. Otherwise the handler is signalled, the contact is
		// added again and the message notification is refreshed.
		if (contact == null) {
			finish();
		} else {
			handler.sendEmptyMessage(0);
			contactManager.addContact(contact);
			// Refresh notification
			NotificationHelper.getInstance().refreshMessageNotification();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// + VARIABLES
	///////////////////////////////////////////////////////////////////////////

	private AlertDialog longClickDialog;
	private AlertDialog resendDialog;

    CallManager phoneMgr;
	ContactManager contactManager;
	private ContactManager2 messageManager;

	private TextView titleMainText;
	private ImageView titleButton2Icon;
	private ViewGroup titleButton2Wrapper;

	ChatListAdapter messageAdapter;
	ListView messageList;

	EditText smsEditText;
	private ImageView sendButton;
	MessageButtonMenuView inputBar;

	PreViewPhotoView imagePreview;

	IContactBase contact;
	String ownNumber;
	String remoteNumber;

	GestureDetector gestureDetector;

	private Dialog dialog;

	/**
	 * Written only by onResume and onPause, and read by shouldSync.
	 */
	boolean resumed;

	private VoiceRecordTouchListener recordController;

	/**
	 * Preference keys for the draft: the contact id the draft belongs to, and its text.
	 */
	final String draftNumberKey = "MessageDraft_Number";
	final String draftContentKey = "MessageDraft_Content";
	/**
	 * Created at field initialization so it already exists when onCreate hands it to
	 * ChatListAdapter.
	 */
	Handler handler = new ChatMessageHandler(this);


}
