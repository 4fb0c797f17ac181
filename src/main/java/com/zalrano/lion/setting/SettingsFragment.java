/*
 * Runs the Settings tab. It shows the balance and the account phone number, wires the credit,
 * invite, rates, deactivate and version rows to their listeners, and keeps the balance current.
 * onCreate fetches the dialer and the account service. onStart registers with that service and
 * with the balance source, and onStop unregisters from both. Account results go to LogoutHandler,
 * and purchase callbacks go to a PurchaseDialogController that onCreateView builds and onDestroy
 * shuts down.
 */
package com.zalrano.lion.setting;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.hitalkphone.hitalk.R;
import com.tormerio.log.Logger2;
import com.tormerio.usage.UsageStats;
import com.tormerio.virtualcurrency.api.BalanceListener;
import com.tormerio.virtualcurrency.api.CurrencyManager;
import com.zalrano.lion.BaseTabFragment;
import com.zalrano.lion.util.CallLauncher;
import com.belrino.tiger.api.Account;
import com.belrino.tiger.api.AccountInfo;
import com.belrino.tiger.api.AccountResult;
import com.belrino.tiger.api.AddressType;
import com.belrino.tiger.api.ChatMessage;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.api.SmsError;
import com.belrino.tiger.api.SmsListener;
import com.belrino.tiger.api.SmsType;
import com.belrino.tiger.prov.ProvManager;
import com.belrino.tiger.util.PhoneNumberUtils;

import java.util.ArrayList;

@SuppressLint({"HandlerLeak"})
public class SettingsFragment extends BaseTabFragment implements BalanceListener, SmsListener {
    // Set in onCreate, before onStart registers this fragment with it.
    com.belrino.tiger.api.AccountService eventRegistry;
    // The engine's dialer; LogoutHandler calls markSending on it after a successful logout.
    ChatMessage dialer;
    TextView purchaseCreditsView;
    PurchaseDialogController purchaseController;
    // Handles only messages with what 1, which onAccountResult builds.
    private Handler handler = new LogoutHandler(this);
    private TextView versionView;
    // LogoutHandler dismisses this, if it is set and showing, when an account result arrives.
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView root = (ScrollView) inflater.inflate(R.layout.activity_settings, container, false);
        TextView balanceView = (TextView) root.findViewById(R.id.settings_account_credits);
        balanceView.setText(getString(R.string.balance, CurrencyManager.peekInstance().getBalance()));
        // The same variable is reused for the account row, which shows the phone number.
        balanceView = (TextView) root.findViewById(R.id.settings_account);
        String phoneNumber =  null;
        // Takes the token of the first TEL address. Each step is null-checked, so an account
        // without such an address leaves phoneNumber null.
        if (ProvManager.peekInstance().getAccount() != null && ProvManager.peekInstance().getAccount().getAddresses(AddressType.TEL) != null)
            if (!ProvManager.peekInstance().getAccount().getAddresses(AddressType.TEL).isEmpty() && ProvManager.peekInstance().getAccount().getAddresses(AddressType.TEL).get(0) != null)
                phoneNumber = ((AccountInfo) ProvManager.peekInstance().getAccount().getAddresses(AddressType.TEL).get(0)).getToken();
        String defaultRegion = PhoneNumberUtils.getRegionCountry();
        Phonenumber.PhoneNumber phoneNumber2 = null;
        try {
            // Parsing uses the region from PhoneNumberUtils, so a number without a leading + is
            // read as a national number of that region.
            phoneNumber2 = PhoneNumberUtil.getInstance().parse(phoneNumber, defaultRegion);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        // Falls back to the raw number when it cannot be parsed
        if (phoneNumber2 == null) {
            balanceView.setText(phoneNumber);
        } else {
            balanceView.setText(PhoneNumberUtil.getInstance().format(phoneNumber2, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
        }
        root.findViewById(R.id.settings_free_credits).setOnClickListener(new FreeCreditsClickListener(this));
        this.purchaseCreditsView = (TextView) root.findViewById(R.id.settings_purchase_credits);
        this.purchaseCreditsView.setOnClickListener(new PurchaseClickListener(this));
        TextView creditsInviteSmsView = (TextView) root.findViewById(R.id.settings_invite_by_sms);
        // When the device cannot send SMS, the row gets no listener and is made unclickable with a
        // fixed text color; the email row below follows the same rule.
        if (!CallLauncher.canSendSms(getActivity())) {
            creditsInviteSmsView.setClickable(false);
            creditsInviteSmsView.setTextColor(-3355444);
        } else {
            creditsInviteSmsView.setOnClickListener(new InviteSmsClickListener(this));
        }
        creditsInviteSmsView = (TextView) root.findViewById(R.id.settings_invite_by_email);
        if (!CallLauncher.canSendEmail(getActivity())) {
            creditsInviteSmsView.setClickable(false);
            creditsInviteSmsView.setTextColor(-3355444);
        } else {
            creditsInviteSmsView.setOnClickListener(new InviteEmailClickListener(this));
        }
        root.findViewById(R.id.settings_calling_rates).setOnClickListener(new CallingRatesOpenListener(this));
        root.findViewById(R.id.settings_deactivate_account).setOnClickListener(new DeactivateClickListener(this));
        this.versionView = (TextView) root.findViewById(R.id.settings_version);
        this.versionView.setText(getString(R.string.app_version, UsageStats.getInstance().getVersionName()));
        // Only debug builds attach SipOfflineClickListener to the version row.
        if (Logger2.isDebug()) {
            this.versionView.setOnClickListener(new SipOfflineClickListener(this));
        }
        // Created here with the current activity; PurchaseClickListener passes it to
        // VirtualCurrencyImpl as the payment callback.
        purchaseController = new PurchaseDialogController(getActivity());
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.dialer = PhoneEngine.getInstance().getDialer();
        this.eventRegistry = PhoneEngine.getInstance().getAccountService();
    }

    @Override
    public void onStart() {
        super.onStart();
        this.eventRegistry.addSmsListener(this);
        CurrencyManager.peekInstance().addBalanceListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The balance view is found through the activity, so it must already be attached. This
        // refreshes a balance that may have changed while the fragment was stopped and had no
        // balance listener.
        TextView balanceView = (TextView) getActivity().findViewById(R.id.settings_account_credits);
        balanceView.setText(getString(R.string.balance, CurrencyManager.peekInstance().getBalance()));
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger2.log("onPause");
        // Undoes the disabling that PurchaseClickListener applies after it starts a non-GOOGLE
        // purchase.
        this.purchaseCreditsView.setEnabled(true);
    }

    @Override
    public void onStop() {
        // Removes exactly the two listeners that onStart added.
        this.eventRegistry.removeSmsListener(this);
        CurrencyManager.peekInstance().removeBalanceListener(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any purchase dialogs and drops the controller's activity, so late payment
        // callbacks post nothing.
        purchaseController.dismissDialogs();
    }

    @Override
    public void onSmsSent(SmsType smsType, String callId, String messageId) {
    }

    @Override
    public void onSmsError(SmsType smsType, SmsError smsError) {
    }

    @Override
    public void onSmsFetched(ArrayList messageList, boolean loadMore) {
    }

    @Override
    public void onAccountResult(Account account, AccountResult result) {
        // Wraps the result with what 1 and calls handleMessage directly, so LogoutHandler runs on
        // whichever thread delivered this callback.
        Message msg = new Message();
        msg.obj = result;
        msg.what = 1;
        this.handler.handleMessage(msg);
    }


    @Override
    public void onBalanceChanged(float balance) {
        // The balance argument is not used. A CreditsBalanceUpdater is posted to the UI thread
        // instead, and nothing is posted once the fragment has no activity.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new CreditsBalanceUpdater(this));
        }
    }
}
