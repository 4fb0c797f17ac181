/*
 * Runs the new-message screen: the user picks a recipient from a contact list, then sends text, a
 * sticker, a photo or a voice clip through the embedded MessageButtonMenuView. onCreate wires the
 * views and the listener helpers, each given this activity, and starts LoadContactsTask behind a
 * non-cancelable loading dialog. showSelectedRecipient stores recipientNumber and swaps the
 * contact list for the sending bar; resetRecipientSelection undoes it. The sticker, photo and
 * voice paths end in startChatWithNumber, which sends over SIP from the account's first TEL
 * address, opens ChatActivity for that number and closes this screen.
 */
package com.zalrano.lion.message;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hitalkphone.hitalk.R;
import com.tormerio.apps.framework.sub.FrameworkApp;
import com.tormerio.app.NotificationCenter;
import com.tormerio.log.Logger2;
import com.belrino.tiger.api.AccountInfo;
import com.belrino.tiger.api.AddressType;
import com.belrino.tiger.api.CallManager;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.ContactItem;
import com.belrino.tiger.api.ContactItem2;
import com.belrino.tiger.api.ContactManager2;
import com.belrino.tiger.api.ContactMatchType;
import com.belrino.tiger.api.IContactBase;
import com.belrino.tiger.api.IPhoneContact;
import com.belrino.tiger.api.Message2;
import com.belrino.tiger.api.MessageFactory;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.prov.ProvManager;
import com.belrino.tiger.util.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class MessageToActivity extends EmoticonPanelBase implements OnUriSelectedListener,
								RecordFinishListener
{

	CallManager phoneManager;
	EditText recipientInput;
	ListView contactList;
	EditText messageInput;
	ImageView searchBox;
	/**
	 * Number picked from the list; null until showSelectedRecipient and again after
	 * resetRecipientSelection.
	 */
	String recipientNumber = null;
	ProgressDialog loadingDialog;
	
	private MessageButtonMenuView sendingBar;
	private TextView selectedRecipientText;
    private ContactManager2 contactProvider;
    private String accountNumber;
    private ImageView sendButton;
    
    private VoiceRecordTouchListener audioRecordController;
    private PreViewPhotoView photoPreview;
    ContactListAdapter contactListAdapter;

    /**
     * Keeps only numbers whose uploaded flag is set, in the contact's own order; the list is sized
     * for all numbers. getAllNumbers does the same without the filter.
     */
    ArrayList getCheckedNumbers(IPhoneContact contact) {
        ArrayList checkedNumbers = new ArrayList(contact.getPhoneNumbers().size());
        Iterator ite = contact.getPhoneNumbers().iterator();
        for (; ite.hasNext();) {
            ContactItem phoneNumber = (ContactItem) ite.next();
            if (phoneNumber.uploaded) {
                checkedNumbers.add(phoneNumber);
            }
        }
        return checkedNumbers;
    }
    
    /**
     * Sends the confirmed photo as an image message to the normalized recipient and hides the
     * preview; the preview is hidden even when startChatWithNumber only logs an empty number.
     */
    @Override
    public void onUriSelected(Uri fileUri)
    {
    	Logger2.debug("--fileUri:" + fileUri);
    	String number = PhoneNumberUtils.normalizeNumber(recipientNumber);
        startChatWithNumber(number, MessageFactory.newImageMessage(fileUri));
        photoPreview.hide();
    }
    
    /**
     * Sends the sticker, built by the inherited buildMessageFromData, only when a call manager
     * exists and the normalized number is non-empty; otherwise it only logs.
     */
    @Override
    public void onStickerSelected(Object sticker)
    {
        String number = PhoneNumberUtils.normalizeNumber(recipientNumber);
        if(phoneManager != null)
        {
        		if (TextUtils.isEmpty(number))
        		{
        		    Logger2.info("number =" + number);
        		}
        		else
        		{
        	        startChatWithNumber(number, buildMessageFromData(sticker));
        		}
        }
        else
        {
        	    Logger2.error("PhoneMgr is null");
        }
    }

    /**
     * With no recipient the clip is not sent: a toast is shown and both inputs are cleared.
     */
    @Override
    public void onRecordFinished(String audioPath, float duration)
    {
    		if(recipientNumber == null)
    		{
    		    showToast(R.string.new_message_invalid_recipient);
    		    messageInput.setText("");
    		    recipientInput.setText("");
    		}
    		else if(phoneManager != null)
    		{
    			String number = PhoneNumberUtils.normalizeNumber(recipientNumber);
                startChatWithNumber(number, MessageFactory.newAudioMessage(audioPath, duration));
                
    		}
    		else
    		{
    			Logger2.error("PhoneMgr is null");
    		}
    }
    
    /**
     * Returns the screen to recipient picking: clears the number, hides the chosen-name label and
     * the sending bar, shows the list again and re-enables the recipient field.
     */
    final void resetRecipientSelection() {
        recipientNumber = null;
        selectedRecipientText.setText("");
        selectedRecipientText.setVisibility(View.INVISIBLE);
        contactList.setVisibility(View.VISIBLE);
        messageInput.clearFocus();
        selectedRecipientText.requestFocus();
        sendingBar.setVisibility(View.GONE);
        messageInput.setText("");
        recipientInput.setEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.info("onActivityResult(), requestCode =" + requestCode + ",resultCode=" + resultCode + ",Intent =" + data);
        // Album and camera results go to the sending bar, with this activity passed on as the
        // OnUriSelectedListener given to the preview.
        sendingBar.handleActivityResult(requestCode, resultCode, data, photoPreview, this);
    }
        
    void showToast(int resId) {
        Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
    }

    /**
     * Offers inviting the contact or falling back to a regular SMS; Cancel has no listener and
     * only closes the dialog.
     */
    void showInvitePrompt(ContactItem2 contactItem) {
        AlertDialog.Builder invitationChooser = new AlertDialog.Builder(this);
        invitationChooser.setMessage(R.string.new_message_invitation);
        invitationChooser.setPositiveButton(R.string.new_message_invite_to_hitalk,
                new InviteDialogClickListener(this, contactItem));
        invitationChooser.setNeutralButton(R.string.new_message_regular_sms,
                new SendMessageDialogClickListener(this, contactItem));
        invitationChooser.setNegativeButton(R.string.cancel, null);
        invitationChooser.show();
    }

    /**
     * An empty number only logs and the screen stays. Otherwise the message is sent, the draft
     * cleared, the contact looked up by number and ChatActivity opened with extras "contact" and
     * "to", then this screen finishes so back does not return here. phoneManager must be non-null
     * on this path.
     */
    void startChatWithNumber(String to, Message2 msg)
    {
    	 if (TextUtils.isEmpty(to))
         {
             Logger2.info("number =" + to);
         }
    	 else
    	 {
    		 phoneManager.sendMessage(CallType.SIP_TO_SIP, accountNumber, to, msg);
                 messageInput.setText("");
    
    		 IContactBase contact = (IContactBase) contactProvider
    		                .getContactByKey(to, ContactMatchType.BY_NUMBER);
    		 Intent intent = new Intent(this, ChatActivity.class);
    		 intent.putExtra("contact", (IContactBase) contact);
    		 intent.putExtra("to", to);
    		 startActivity(intent);
    		 finish();
    	 }

    }

    /**
     * Hands the number to the system SMS app through an smsto: URI; sms_body pre-fills the text
     * only when smsBody is non-null.
     */
    void sendSmsIntent(String number, String smsBody) {
        Uri toSendSmsUri = Uri.parse("smsto:" + number);
        Intent toSendSms = new Intent(Intent.ACTION_SENDTO, toSendSmsUri);
        if (smsBody != null) {
            toSendSms.putExtra("sms_body", smsBody);
        }
        startActivity(toSendSms);
    }

    /**
     * Locks in the recipient: stores the number, shows the name, hides the list, reveals the
     * sending bar and disables the recipient field. The keyboard is forced up only if the message
     * field actually took focus.
     */
    void showSelectedRecipient(String recipientName, String recipientNumber,
            String messageHint) {
        this.recipientNumber = recipientNumber;
        selectedRecipientText.setText(recipientName);
        selectedRecipientText.setVisibility(View.VISIBLE);
        contactList.setVisibility(View.INVISIBLE);
        sendingBar.setVisibility(View.VISIBLE);
        recipientInput.setEnabled(false);
        if (messageInput.requestFocus())
        {
            InputMethodManager manager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(messageInput, InputMethodManager.SHOW_FORCED);
        }
        
        messageInput.setHint(getString(R.string.chat_input_box_hint));
        recipientInput.setText("");
    }
    
    void showContactChoice(ArrayList contactItems, DialogInterface.OnClickListener listener) {
        // Items follow the list order, so a clicked index maps straight back to contactItems.
        String[] values = new String[contactItems.size()];
        for (int i = 0; i < contactItems.size(); i++) {
            values[i] = ((ContactItem) contactItems.get(i)).label;
        }
        new AlertDialog.Builder(this).setItems(values, listener)
            .show();
    }

    ArrayList getAllNumbers(IPhoneContact contact) {
        ArrayList checkedNumbers = new ArrayList(contact.getPhoneNumbers().size());
        Iterator ite = contact.getPhoneNumbers().iterator();
        for (; ite.hasNext();) {
            ContactItem phoneNumber = (ContactItem) ite.next();
            checkedNumbers.add(phoneNumber);
        }
        return checkedNumbers;
    }
    
    /**
     * Same three-button layout as showInvitePrompt, but for a whole phone contact rather than one
     * contact item.
     */
    final void showContactInviteDialog(IPhoneContact contact) {
        AlertDialog.Builder inviteDialog = new AlertDialog.Builder(this);
        inviteDialog.setMessage(R.string.new_message_invitation);
        inviteDialog.setPositiveButton(R.string.new_message_invite_to_hitalk,
                new InviteContactDialogListener(this, contact));
        inviteDialog.setNeutralButton(R.string.new_message_regular_sms,
                new InputInviteDialogListener(this, contact));
        inviteDialog.setNegativeButton(R.string.cancel, null);
        inviteDialog.show();        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	//hide title bar of application. must be before setting the layout
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        NotificationCenter.getInstance()
                .addObserver(FrameworkApp.reportMarketInfo());
        // The activity layout is inflated into the base class's panel view, which then becomes the
        // content view.
        final View anchorView = getPanelView();
        this.getLayoutInflater().inflate(R.layout.activity_message, (FrameLayout) anchorView);
        setContentView(anchorView);
        // The sending identity is the token of the account's first TEL address, so the account
        // must have at least one.
        accountNumber = ((AccountInfo) ProvManager.peekInstance().getAccount()
                .getAddresses(AddressType.TEL)
                .get(0)).getToken();
        
        TextView title = (TextView) this.findViewById(R.id.titlebar_main_text);
        title.setText(this.getString(R.string.new_message_title));

        selectedRecipientText = (TextView) findViewById(R.id.newmessage_selected);
        
        sendingBar = (MessageButtonMenuView) findViewById(R.id.message_to_sending_bar);
        // This activity becomes the sending bar's panel listener before any panel can be opened.
        sendingBar.setEmoticonClickListener(this);
        
        
        recipientInput = (EditText) findViewById(R.id.newmessage_to);
        searchBox = (ImageView) findViewById(R.id.new_message_searchbox);
        contactList = (ListView) findViewById(R.id.newmessage_contact_list);
        // The message field and send button belong to the sending bar, not to this activity's own
        // layout.
        messageInput = sendingBar.getEt_sms_content();
        sendButton = sendingBar.getBt_sms_send();
        
        View.OnFocusChangeListener recipientFocusListener = new MessageToFocusChangeListener(this);
        recipientInput.setOnFocusChangeListener(recipientFocusListener);
        contactList.setOnTouchListener(new HideKeyboardTouchListener(this));
        recipientInput.addTextChangedListener(new RecipientTextWatcher(this));
        contactList.setOnItemClickListener(new ContactItemClickListener(this));
        selectedRecipientText.setOnClickListener(new RecipientChangeClickListener(this));
        
        findViewById(R.id.ll_back).setOnClickListener(new CloseClickListener(this));
        sendButton.setOnClickListener(new SendClickListener2(this));

        phoneManager = PhoneEngine.getInstance().getCallManager();
        contactProvider = PhoneEngine.getInstance().getRecordService();
        // The loading dialog can be neither cancelled nor dismissed by touch while
        // LoadContactsTask runs.
        loadingDialog = ProgressDialog.show(this, null, getString(R.string.loading_contacts),
                false, false);
        new LoadContactsTask(this)
                .execute();
        photoPreview = (PreViewPhotoView)findViewById(R.id.ll_chat_image_preview);
        AudioRecordPromptView recordTipView = (AudioRecordPromptView) findViewById(R.id.rl_recoder_tips);
        // The record controller gets the tip view and the sending bar; this activity is registered
        // to receive finished clips in onRecordFinished.
        audioRecordController = new VoiceRecordTouchListener(this.getApplicationContext(), 
                recordTipView, sendingBar);
        audioRecordController.setRecordListener(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
