/*
 * Confirms the chosen country and number, then starts account verification. When the chosen
 * country's calling code differs from the parsed number's, it corrects the spinner selection.
 * Codes 1 and 44 are each shared by several countries, so for those it picks the entry whose ISO
 * code is US or GB. For any other code it picks the first entry with the same calling code. It
 * then hides the keyboard, shows dialog 100, logs, and asks the account service to verify the
 * activity's number as TEL, passing false.
 */
package com.zalrano.lion.prov;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.tormerio.log.Logger2;
import com.belrino.tiger.api.AddressType;
import com.belrino.tiger.api.PhoneEngine;

/**
 * Click listener for confirm select
 */
class CountrySelectConfirmListener implements
        DialogInterface.OnClickListener {

	/**
	 * Activity refrence
	 */
    final ProvisionActivity activity;

	/**
	 * Phone number
	 */
    private final PhoneNumber phoneNumber;

	/**
	 * Country intem
	 */
    private final CountryItem country;

	/**
	 * Constructor
	 * @param activity activity reference
	 * @param phoneNumber object
	 * @param country country item
	 */
    CountrySelectConfirmListener(final ProvisionActivity activity, final PhoneNumber phoneNumber,
            final CountryItem country) {
        this.activity = activity;
        this.phoneNumber = phoneNumber;
        this.country = country;
    }

    @Override
  public void onClick(final DialogInterface dialog, final int which) {

        final int countryCode = this.phoneNumber.getCountryCode();

        // If the chosen entry already has the number's calling code, the spinner is not touched,
        // even when code 1 or 44 belongs to a country other than US or GB.
        if (this.country.getCountryCode() != countryCode) {
            // For example, a +1 number while a code-49 entry is chosen jumps to the US entry
            // rather than to whichever code-1 entry comes first.
            if (countryCode == 1) {
                for (int ii = 0; ii < this.activity.countrySpinner.getCount(); ii++) {
                    CountryItem item = (CountryItem) this.activity.countrySpinner
                            .getItemAtPosition(ii);

                    // In each of the three scans, a null item stops the search and leaves the
                    // current selection as it is.
                    if (item == null) {
                        break;
                    }

                    if ("US".equalsIgnoreCase(item.getIso())) {
                        this.activity.countrySpinner.setSelection(ii);
                        break;
                    }
                }
            }
            else if (countryCode == 44) {
                for (int ii = 0; ii < this.activity.countrySpinner.getCount(); ii++) {
                    CountryItem item = (CountryItem) this.activity.countrySpinner
                            .getItemAtPosition(ii);

                    if (item == null) {
                        break;
                    }

                    if ("GB".equalsIgnoreCase(item.getIso())) {
                        this.activity.countrySpinner.setSelection(ii);
                        break;
                    }
                }
            }
            else {

                for (int ii = 0; ii < this.activity.countrySpinner.getCount(); ii++) {
                    CountryItem item = (CountryItem) this.activity.countrySpinner
                            .getItemAtPosition(ii);

                    if (item == null) {
                        break;
                    }

                    if (item.getCountryCode() == countryCode) {
                        this.activity.countrySpinner.setSelection(ii);
                        break;
                    }
                }

            }
        }

        final InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                this.activity.numberEditor.getWindowToken(), 0);

        this.activity.showDialogOnUiThread(100);

        Logger2.log("correct - create account");

        // CountryConfirmListener passes true as the third argument; this path passes false.
        PhoneEngine.getInstance().getAccountService().verifyAccount(AddressType.TEL, this.activity.phoneNumber, false);

    }
}
