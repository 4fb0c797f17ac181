/*
 * Shows the header for the number passed in the "number" extra and starts loading its rate. The
 * number is looked up as a contact key: a match puts the contact's name in the title, with the
 * number as subtitle only for a PhoneContact, and no match puts the number itself in the title. A
 * progress dialog that cannot be cancelled is opened and held in loadingDialog before RateLoadTask
 * starts.
 */
package com.zalrano.lion.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.tormerio.apps.framework.sub.FrameworkApp;
import com.tormerio.app.BaseActivity;
import com.tormerio.app.NotificationCenter;
import com.belrino.tiger.api.ContactMatchType;
import com.belrino.tiger.api.IContactBase;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.contacts.PhoneContact;

public class  CallingRatesResultActivity extends BaseActivity {
	String phoneNumber;
	private IContactBase contact;
	ProgressDialog loadingDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotificationCenter.getInstance().addObserver(FrameworkApp.reportMarketInfo());
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_calling_rates_result);
		TextView numberText = (TextView)findViewById(R.id.titlebar_main_text);
		TextView subNameText = (TextView)findViewById(R.id.titlebar_sub_text);
		Intent intent = getIntent();
		phoneNumber = intent.getStringExtra("number");
		contact = PhoneEngine.getInstance().getRecordService().getContactByKey(phoneNumber, ContactMatchType.BY_NUMBER);
		numberText.setTypeface(Typeface.DEFAULT);
		subNameText.setTypeface(Typeface.DEFAULT);
		// For a match that is not a PhoneContact, the subtitle keeps its layout visibility and
		// text.
		if (contact != null) {
			numberText.setText(contact.getName());
			if (contact instanceof PhoneContact){
				subNameText.setText(phoneNumber);
				subNameText.setVisibility(View.VISIBLE);
			}
		}else{
			numberText.setText(phoneNumber);
		}
		findViewById(R.id.ll_back).setOnClickListener(new CallingRatesResultCloseListener(this));
		loadingDialog = ProgressDialog.show(this, null, getString(R.string.load), false, false);
		new RateLoadTask(this).execute();

	}
}
