package com.zalrano.lion.contacts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.tormerio.app.BaseActivity;
import com.tormerio.app.NotificationCenter;
import com.tormerio.apps.framework.sub.FrameworkApp;
import com.zalrano.lion.util.CallLauncher;
import com.belrino.tiger.api.ContactManager2;
import com.belrino.tiger.api.IContactBase;
import com.belrino.tiger.api.PhoneEngine;

import java.util.ArrayList;

/**
 * Contact detail screen for the contact in the "contact" extra: name, avatar, numbers and emails,
 * the favourite star, free call and free text for app users, and invite for everyone else.
 * ContactInfoHandler fills the fields once the views exist. With "read_only" (opened during a
 * call) nothing on the screen starts a call or an invitation.
 */
public class ContactInfo extends BaseActivity {
    IContactBase contact;
    TextView nameText;
    ImageView avatarView;
    ImageView editButton;
    View editWrapper;
    ImageView deleteButton;
    View deleteWrapper;
    View inviteButton;
    View hitalkArea;
    ContactNumberAdapter phoneAdapter;
    ListView phoneList;
    EmailListAdapter emailAdapter;
    ListView emailList;
    ContactManager2 contactManager;
    /** The numbers free calls and free texts go to: the contact's app-user numbers. */
    String[] emails = new String[0];
    boolean readOnly;
    Handler handler = new ContactInfoHandler(this);

    String getContactName() {
        return contact.getName();
    }

    /**
     * A contact outside the phone book has no number of its own; its name is the number.
     */
    String getNumber() {
        return contact.getNumber() != null ? contact.getNumber() : contact.getName();
    }

    /**
     * Email addresses get the invite by email, anything else opens an SMS with the message.
     */
    void sendInvite(String address, String message) {
        if (address.contains("@")) {
            CallLauncher.sendEmail(this, new String[] { address }, getString(R.string.invite_title), message, null, null);
        } else {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + address));
            intent.putExtra("sms_body", message);
            startActivity(intent);
        }
    }

    /**
     * Gives a list inside the scrolling page the height of all its rows, so it does not scroll on
     * its own.
     */
    public static void fitListViewToContent(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationCenter.getInstance().addObserver(FrameworkApp.reportMarketInfo());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_contact_info);
        contactManager = PhoneEngine.getInstance().getRecordService();
        contact = (IContactBase) getIntent().getParcelableExtra("contact");
        readOnly = getIntent().getBooleanExtra("read_only", false);

        nameText = (TextView) findViewById(R.id.contact_info_name);
        avatarView = (ImageView) findViewById(R.id.contact_info_avatar);
        editWrapper = findViewById(R.id.contact_info_edit_wrapper);
        editButton = (ImageView) findViewById(R.id.contact_info_edit_button);
        deleteWrapper = findViewById(R.id.contact_info_delete_wrapper);
        deleteButton = (ImageView) findViewById(R.id.contact_info_delete_button);
        inviteButton = findViewById(R.id.contact_info_invite_button);
        hitalkArea = findViewById(R.id.contact_info_hitalk_area);
        phoneList = (ListView) findViewById(R.id.contact_info_phone_list);
        emailList = (ListView) findViewById(R.id.contact_info_email_list);

        if (contact != null) {
            nameText.setText(getContactName());
            phoneAdapter = new ContactNumberAdapter(new ArrayList(), this, contact);
            phoneAdapter.setEnabled(!readOnly);
            phoneList.setAdapter(phoneAdapter);
            emailAdapter = new EmailListAdapter(this);
            emailList.setAdapter(emailAdapter);
            if (!readOnly) {
                phoneList.setOnItemClickListener(new PhoneNumberItemClickListener(this));
                emailList.setOnItemClickListener(new InviteListItemClickListener(this));
                inviteButton.setOnClickListener(new InviteButtonListener(this));
                findViewById(R.id.contact_info_free_call).setOnClickListener(new FreeCallButtonListener(this));
                findViewById(R.id.contact_info_free_text).setOnClickListener(new FreeTextButtonListener(this));
            } else {
                findViewById(R.id.contact_info_free_call).setEnabled(false);
                findViewById(R.id.contact_info_free_text).setEnabled(false);
                inviteButton.setEnabled(false);
            }
        }
        handler.sendEmptyMessage(0);
    }
}
