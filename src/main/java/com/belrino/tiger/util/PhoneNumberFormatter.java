/*
 * Validates and normalizes phone numbers with libphonenumber against one region code, memoizing
 * results in a process-wide singleton. isValidNumber records each checked input either in
 * validCache, mapped to its E.164 form, or in invalidNumbers. normalizeNumber reads the E.164 form
 * back from that cache. Asking for the instance with a different region clears both caches.
 */
package com.belrino.tiger.util;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.HashMap;

public class PhoneNumberFormatter {
    private static PhoneNumberFormatter instance = null;
    private String countryCode;
    private HashMap validCache = new HashMap();
    private ArrayList invalidNumbers = new ArrayList();

    /**
     * countryCode is the region used to parse numbers.
     */
    private PhoneNumberFormatter(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Only the first call's code builds the instance. Later calls with a different code, including
     * a change to or from null, switch the region and drop cached results.
     */
    public synchronized static PhoneNumberFormatter getInstance(String countryCode) {
        if (instance == null) {
            instance = new PhoneNumberFormatter(countryCode);
        } else {
            instance.updateCountryCode(countryCode);
        }
        return instance;
    }

    private void updateCountryCode(String countryCode) {
        if (this.countryCode == null) {
            this.countryCode = countryCode;
            this.validCache.clear();
            this.invalidNumbers.clear();
        } else if (!this.countryCode.equals(countryCode)) {
            this.countryCode = countryCode;
            this.validCache.clear();
            this.invalidNumbers.clear();
        }
    }

    public boolean isValidNumber(String input) {
        if (validCache.containsKey(input)) {
            return true;
        }

        if (invalidNumbers.contains(input)) {
            return false;
        }

        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            // A parse failure is caught below and the input is recorded as invalid, just like a
            // number that parses but fails validation.
            Phonenumber.PhoneNumber number = util.parse(input, this.countryCode);

            if (util.isValidNumber(number)) {
                String validNumber = util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
                validCache.put(input, validNumber);
                return true;
            }
        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        invalidNumbers.add(input);
        return false;
    }

    public String normalizeNumber(String input) {
        if (isValidNumber(input)) {
            return (String) validCache.get(input);
        }
        return input;
    }
}
