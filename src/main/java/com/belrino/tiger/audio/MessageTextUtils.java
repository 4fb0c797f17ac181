/*
 * Text helpers for outgoing messages. appendInviteLink picks a signature from config and appends
 * it to the text. With no account or an empty account name it uses the plain signature; otherwise
 * it uses a template whose $name is replaced with the account name. replaceInviteeName fills %@
 * with the given name and $InviteeName with the recipient's contact name. If no contact is found,
 * the raw recipient string is used instead.
 */
package com.belrino.tiger.audio;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;

import com.belrino.tiger.api.ApiConstants;
import com.belrino.tiger.api.ContactMatchType;
import com.belrino.tiger.api.Account;
import com.belrino.tiger.api.IContactBase;
import com.belrino.tiger.contacts.ContactsManager;
import com.belrino.tiger.phone.PhoneEngine;
import com.belrino.tiger.prov.ProvManager;
import com.belrino.tiger.util.PhoneNumberUtils;

/**
 * MessageTextUtils for Send Message.
 */
public class MessageTextUtils {


    public static String appendInviteLink(String str) {

        String text;
        Account account = ProvManager.peekInstance().getAccount();
        if (account == null ||
                TextUtils.isEmpty(account.getAccountName())) {
            text = PhoneEngine.getInstance4().getConfig()
                    .getString(ApiConstants.sipToNumberMessageSignatureContent);
        } else {
            String nameText = PhoneEngine.getInstance4().getConfig()
                    .getString(ApiConstants.sipToNumberMessageSignatureContentWithName);
            if (!TextUtils.isEmpty(nameText)) {
                text = nameText.replace("$name", account.getAccountName());
            } else {
                // Reached only when nameText is empty or null, so text takes that same value.
                text = nameText;
            }
        }
        Spannable spannable = new SpannableString(text);
        URLSpan uRLSpan = new URLSpan("http://invite.example");
        spannable.setSpan(uRLSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // An empty signature returns str unchanged. For example, str "Hi" with signature " from
        // me" gives "Hi from me".
        return TextUtils.isEmpty(text) ? str : str + text;
    }

    public static String replaceInviteeName(String text, String name, Message2 message) {
        text = text.replace("%@", name);

         String inviteeName = message.getRecipient();

        IContactBase contract;
        // A recipient that contains @ is looked up as a chat address; any other recipient is
        // looked up as a phone number.
        if (message.getRecipient().contains("@")) {
            contract = ContactsManager.peekInstance()
                    .getContactByKey(message.getRecipient(), ContactMatchType.BY_GTALK);
        } else {
            contract = ContactsManager.peekInstance()
                    .getContactByKey(message.getRecipient(), ContactMatchType.BY_NUMBER);
        }
        // Without a matching contact, inviteeName stays the raw recipient string.
        if (contract != null) {
            inviteeName = contract.getName();
        }
        // For example, "Hello $InviteeName" with no name becomes "Hello". Only a placeholder with
        // a space before it is removed this way; "Hi,$InviteeName" would keep its placeholder.
        if (TextUtils.isEmpty(inviteeName)) {
            text = text.replace(" $InviteeName", ""); // when there is a space before InviteeName,
            // do not show the space
        } else {
            text = text.replace("$InviteeName", inviteeName);
        }
        return text;
    }
}
