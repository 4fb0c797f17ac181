/*
 * Lets the user enter a phone number, either typed or filled in from a result with request code 0,
 * and opens CallingRatesResultActivity for it. queryCallingRate parses the input with
 * libphonenumber against the region from PhoneNumberUtils, and only a number it reports as valid
 * is passed on, formatted as E.164 in the "number" extra; anything else shows an invalid-number
 * alert.
 */
package com.zalrano.lion.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.hitalkphone.hitalk.R;
import com.tormerio.apps.framework.sub.FrameworkApp;
import com.tormerio.app.BaseActivity;
import com.tormerio.app.NotificationCenter;
import com.belrino.tiger.util.PhoneNumberUtils;

public class CallingRatesActivity extends BaseActivity {
	private EditText inputBox;
	TextView getRateButton;

	public void queryCallingRate() {
		String inputNumber = inputBox.getText().toString();
		// Empty input does nothing; a parse failure leaves number null and falls through to the
		// alert.
		if (!inputNumber.isEmpty()) {
			String formatNumber = null;
			String defaultCity = PhoneNumberUtils.getRegionCountry();
			PhoneNumber number = null;
			try {
				number = PhoneNumberUtil.getInstance().parse(inputNumber, defaultCity);
			} catch (NumberParseException e) {
				e.printStackTrace();
			}
			if (number != null && PhoneNumberUtil.getInstance().isValidNumber(number)) {
				Intent newIntent = new Intent(CallingRatesActivity.this, CallingRatesResultActivity.class);
				// E.164 gives a '+' followed by the country code and digits with no spacing, the
				// form CallRateManager.findRateForNumber accepts, since it rejects numbers without
				// a leading '+'.
				formatNumber = PhoneNumberUtil.getInstance().format(number,
						PhoneNumberUtil.PhoneNumberFormat.E164);
				newIntent.putExtra("number", formatNumber);
				startActivity(newIntent);
			} else {
				new AlertDialog.Builder(this).setMessage(R.string.prov_invalid_number)
						.setPositiveButton(R.string.ok, null).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 is handled, and only with RESULT_OK; the extra's value replaces the
		// box text, which also fires the input watcher.
		switch (requestCode) {
			case 0:
				if (resultCode == RESULT_OK) {
					String number = data.getStringExtra("number");
					inputBox.setText(number);
				}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotificationCenter.getInstance().addObserver(FrameworkApp.reportMarketInfo());
		// requestWindowFeature must run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_calling_rates);
		TextView mainTitle = (TextView) this.findViewById(R.id.titlebar_main_text);
		mainTitle.setText(this.getResources().getString(R.string.settings_calling_rates));
		inputBox = (EditText) this.findViewById(R.id.calling_rate_input_box);
		inputBox.addTextChangedListener(new CallingRatesInputWatcher(this));
		((ImageView) findViewById(R.id.calling_rate_select_icon)).setOnClickListener(new CallingRatesSelectOpenListener(this));
		getRateButton = (TextView) findViewById(R.id.calling_rates_get_calling_rate);
		getRateButton.setOnClickListener(new CallingRatesRefreshListener(this));
		findViewById(R.id.ll_back).setOnClickListener(new CallingRatesCloseListener(this));

	}

}
