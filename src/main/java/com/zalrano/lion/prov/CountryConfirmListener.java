/*
 * Runs when the user confirms the number in the country dialog. If the parsed number's calling
 * code differs from the chosen country, it selects the first spinner entry with that code. It then
 * hides the soft keyboard from the number field and shows dialog 100. Last, it asks the account
 * service to verify the activity's phone number as a TEL address, passing true.
 */
package com.zalrano.lion.prov;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.belrino.tiger.api.AddressType;
import com.belrino.tiger.api.PhoneEngine;

/**
 * Listener for confirm country
 */
class CountryConfirmListener implements
        DialogInterface.OnClickListener {

	/**
	 * Activiy reference
	 */
    final ProvisionActivity activity;

	/**
	 * Phone number
	 */
    private final PhoneNumber phoneNumber;

	/**
	 * Country item
	 */
    private final CountryItem country;

	/**
	 * Constructor
	 * @param activity activity reference
	 * @param phoneNumber phone number object
	 * @param country country item
	 */
    CountryConfirmListener(final ProvisionActivity activity, final PhoneNumber phoneNumber,
            final CountryItem country) {
        this.activity = activity;
        this.phoneNumber = phoneNumber;
        this.country = country;
    }

    @Override
  public void onClick(DialogInterface dialog, int which) {

        final int countryCode = this.phoneNumber.getCountryCode();

        // For example, a number parsed with code 33 while a code-49 entry is chosen selects the
        // first code-33 entry; if none matches, the selection stays as it was.
        if (this.country.getCountryCode() != countryCode) {
            for (int ii = 0; ii < this.activity.countrySpinner.getCount(); ii++) {
                CountryItem item = (CountryItem) this.activity.countrySpinner
                        .getItemAtPosition(ii);

                // A null item ends the scan early, leaving the current selection unchanged.
                if (item == null) {
                    break;
                }

                if (item.getCountryCode() == countryCode) {
                    this.activity.countrySpinner.setSelection(ii);
                    break;
                }
            }

        }

        final InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                this.activity.numberEditor.getWindowToken(), 0);

        this.activity.showDialogOnUiThread(100);

        // The activity's phoneNumber field is what gets verified, not the parsed PhoneNumber held
        // by this listener.
        PhoneEngine.getInstance().getAccountService().verifyAccount(AddressType.TEL, this.activity.phoneNumber, true);

    }
}
