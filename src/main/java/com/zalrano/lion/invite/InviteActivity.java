/*
 * Screen for inviting contacts by SMS or e-mail, chosen by the "inviteBy" intent extra. onCreate
 * wires the select-all, search, back and list views, shows a loading dialog and starts
 * ContactLoadTask, which later sets adapter. Search text is forwarded to the adapter's filter, and
 * onInvite sends invitations to the checked contacts and closes the screen.
 */
package com.zalrano.lion.invite;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hitalkphone.hitalk.R;
import com.tormerio.analytics.Analytics;
import com.tormerio.apps.framework.sub.FrameworkApp;
import com.tormerio.app.BaseActivity;
import com.tormerio.app.NotificationCenter;
import com.zalrano.lion.util.CallLauncher;
import com.belrino.tiger.api.ContactItem2;

import java.util.ArrayList;

public class InviteActivity extends BaseActivity implements TextWatcher {
    TextView selectAllText;

    ListView contactList;
    /**
     * Null until ContactLoadTask finishes; it is set together with the list's adapter.
     */
    ContactAdapter adapter;
    private View selectAllView;
    ProgressDialog progressDialog;
    ImageView searchBoxLine;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationCenter.getInstance().addObserver(FrameworkApp.reportMarketInfo());
        // Must come before setContentView, because Android requires window features to be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_invite);


        selectAllView = findViewById(R.id.invite_select_all);
        selectAllText = (TextView)findViewById(R.id.invite_select_all_text);
        // Only the SMS invite sets the label text here; otherwise the layout's text stays.
        if(getIntent().getStringExtra("inviteBy").equals("SMS")) {
            selectAllText.setText(R.string.select_all);
        }
        selectAllView.setOnClickListener(new SelectAllClickListener(this));
        contactList = (ListView)findViewById(R.id.invite_list);
        contactList.setDividerHeight(0);
        contactList.setCacheColorHint(Color.WHITE);
        EditText searchText = (EditText)findViewById(R.id.invite_search_box);
        searchText.addTextChangedListener(this);

        searchBoxLine = (ImageView)findViewById(R.id.search_box_line);
        searchText.setOnFocusChangeListener(new SearchFocusListener(this));

        findViewById(R.id.invite_back).setOnClickListener(new BackClickListener(this));

        //Start loading contacts in background thread
        progressDialog = ProgressDialog.show(this, null, getString(R.string.loading_contacts), false, false);
        // The invite type is passed to the task as its single parameter.
        new ContactLoadTask(this).execute(new String[]{getIntent().getStringExtra("inviteBy")});
    }

    public void onInvite(View view) {
        // Reads the selection from the list's adapter, so only contacts in the currently displayed
        // groups count.
        ArrayList selected = ((ContactAdapter)contactList.getAdapter()).getSelectedContacts();
        if(selected.isEmpty()) {
            showToast(R.string.invite_no_contact_selected);
            return;
        }

        // For SMS, each selected contact gets its own message, with the display name used as the
        // number.
        if("SMS".equals(getIntent().getStringExtra("inviteBy"))) {
            for(ContactItem2 contact:(ArrayList<ContactItem2>)selected) {
                String address = contact.getDisplayName();
                CallLauncher.sendSms(address, getString(R.string.invite_message));
            }
            Analytics.getInstance().logEvent("Invite_SMS_Confirmed");
            showToast(R.string.invite_invitation_sent);

        }
        else {
            // Several e-mail recipients go in BCC, with a fixed main address as the sole To
            // recipient; a single recipient is addressed directly.
            if(selected.size()>1) {
                String[] bccAddresses = new String[selected.size()];
                for(int i=0; i<selected.size(); i++) {
                    bccAddresses[i] = ((ContactItem2)selected.get(i)).getDisplayName();
                }
                CallLauncher.sendEmail(this, new String[]{getString(R.string.invite_bcc_main_address)}, getString(R.string.invite_title), getString(R.string.invite_message), null, bccAddresses);
            }
            else
                CallLauncher.sendEmail(this, new String[]{((ContactItem2)selected.get(0)).getDisplayName()}, getString(R.string.invite_title), getString(R.string.invite_message), null, null);

        }
        // The screen closes after handing off, whichever path was taken.
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Typing before contacts have loaded does nothing, because no adapter is set yet. The
        // filter runs asynchronously and updates the list when it is done.
        if(contactList!=null && contactList.getAdapter()!=null && ((ContactAdapter) contactList.getAdapter()).getFilter()!=null)
            ((ContactAdapter)contactList.getAdapter()).getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void showToast(int stringId) {
        Toast.makeText(this, getString(stringId), Toast.LENGTH_SHORT).show();
    }
}
