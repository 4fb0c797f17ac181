/*
 * Shows the verification code and target address from the verify_code and target_address extras,
 * with a continue button wired to UpVerifyClickListener. The back handler checks the
 * previous_activity extra. When it names ProvisionActivity, that screen is started again with the
 * account and typed numbers; otherwise the existing SMSVerifyActivity is brought back.
 */
package com.zalrano.lion.prov;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.tormerio.log.Logger2;
import com.belrino.tiger.api.Account;
import com.belrino.tiger.api.AccountResult;

public class UpVerifyActivity extends BaseVerifyActivity {

    @Override
    public void onAccountResult(Account account, AccountResult result) {
        super.onAccountResult(account, result);

        Logger2.debug("onAccountUpdated(" + result + ")");
    }

    @Override
    public void onBackPressed() {
        // previous_activity must be present, because equals is called on it directly.
        if (getIntent().getStringExtra("previous_activity").equals(ProvisionActivity.class.getSimpleName())) {
            Intent intent = new Intent(this, ProvisionActivity.class);
            intent.putExtra("accountName", getIntent().getStringExtra("accountName"));
            intent.putExtra("number", getIntent().getStringExtra("number"));
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, SMSVerifyActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an SMSVerifyActivity already in the task and closes
            // the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("accountName", getIntent().getStringExtra("accountName"));
            startActivity(intent);
        }
        // The default back handling still runs after the new activity is started, so this screen
        // closes.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_up_verify);

        TextView title = (TextView) this.findViewById(R.id.titlebar_title);
        title.setText(R.string.prov_title_up_verify);

        TextView codeView = (TextView) findViewById(R.id.up_verify_code);
        codeView.setText(getIntent().getStringExtra("verify_code"));

        TextView addressView = (TextView) findViewById(R.id.up_verify_address);
        addressView.setText(getIntent().getStringExtra("target_address"));

        TextView continueButton = (TextView) findViewById(R.id.up_verify_continue);
        continueButton.setOnClickListener(new UpVerifyClickListener(this));
    }
}
