package com.belrino.tiger.sip;

import com.belrino.tiger.api.CallType;
import com.belrino.tiger.prov.Account;
import com.belrino.tiger.prov.ProvManager;
import com.belrino.tiger.util.PhoneNumberUtils;

/**
 * Sip address builder.
 *
 */
public class SipAddressBuilder {

    /**
     * Build sip uri.
     *
     * @param id User id.
     * @param remoteUri Remote uri or number.
     * @param callType Type of the call.
     * @param addrType Type of the address.
     * @return Sip uri.
     */
    public static String buildAddress(final String id, final String remoteUri,
            final CallType callType, final int addrType) {
        String normalizedRemote = remoteUri;
        // Addresses containing "@", and the exact string "1001", are passed through unnormalized.
        // remoteUri must be non-null.
        if (!remoteUri.contains("@") && !remoteUri.equals("1001")) {
            normalizedRemote = PhoneNumberUtils.normalizeNumber(remoteUri);
        }

        if (CallType.SIP_TO_NUMBER == callType) {
            // The prefix depends on whether the current account has verified this id.
            String prefix = SipAddressBuilder.isSpecialUser(id) ? "98800" :
                    "98700";

            // Replace "+" with the prefix, otherwise put the prefix in front.
            if (normalizedRemote.startsWith("+")) {
                // replace() swaps every "+", not just the leading one. For example, "+15551234"
                // becomes "9870015551234", and "5551234" becomes "987005551234".
                normalizedRemote = normalizedRemote.replace("+", prefix);
            } else {
                normalizedRemote = prefix + normalizedRemote;
            }
        }

        return PhoneNumberUtils.buildSipAddress(addrType, normalizedRemote);
    }

    /**
     * Check whether the current account has verified the given user.
     *
     * @param userId The user id to check.
     * @return true if the account is present and the user is verified.
     */
    public static boolean isSpecialUser(final String userId) {
        // Returns false while provisioning holds no account.
        Account account = (Account) ProvManager.peekInstance().getAccount();
        if (account == null) {
            return false;
        } else {
            return account.isSubAccountVerified(userId);
        }
    }

}
