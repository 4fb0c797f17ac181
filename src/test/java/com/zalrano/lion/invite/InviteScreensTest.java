/*
 * Tests the invite flow. The invite button on the main screen opens a channel dialog, which starts
 * `InviteActivity` with the chosen channel; from there the invitations go out as SMS or as an
 * email intent. `smsAndEmailAvailable` sets up the shadowed device with a ready SIM and a
 * resolvable mail app before sign-up. `openInvite` builds the activity and waits for its adapter,
 * because the list is filled asynchronously. As in the contacts tests, `nextStarted` drains the
 * started-activity queue up to the first intent that matches.
 */
package com.zalrano.lion.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.belrino.tiger.SdkTestSupport;
import com.hitalkphone.hitalk.R;
import com.zalrano.lion.LionTestApp;
import com.zalrano.lion.MainActivity;
import com.zalrano.lion.RealTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Inviting friends: the channel picker on the contacts tab, then the invite list by SMS or
 * email.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LionTestApp.class, shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class InviteScreensTest {

    /** A device that can send both SMS (a ready SIM) and email (a mail app). */
    private static void smsAndEmailAvailable() {
        // Enables the telephony feature, sets the SIM state to ready and registers a resolver
        // entry for a `mailto:` `ACTION_SENDTO` intent, so both channels count as available.
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.telephony", true);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
    }

    private static Intent nextStarted(String match) {
        Intent intent;
        // Drops each queued intent whose action and component class both differ from `match`, and
        // throws once the queue runs out.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (match.equals(intent.getAction()) || (intent.getComponent() != null && match.equals(intent.getComponent().getClassName()))) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + match);
    }

    private static InviteActivity openInvite(Intent intent) {
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
        // The adapter field is null until the contact list has loaded.
        LionTestApp.waitFor(() -> invite.adapter != null, 10000);
        return invite;
    }

    @Test
    public void heartPageInviteBySmsSelectsAllTogglesOneAndSends() {
        smsAndEmailAvailable();
        SdkTestSupport.addDeviceContact("Ann Abel", "+14155550251");
        SdkTestSupport.addDeviceContact("Ben Bell", "+14155550252");
        SdkTestSupport.signUp("+14155550250");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LionTestApp.idle();
        LionTestApp.waitFor(() -> com.belrino.tiger.api.PhoneEngine.getInstance().getRecordService().getAllContacts().size() == 2, 20000);

        main.findViewById(R.id.tv_invite_now).performClick();
        // Item 0 of the channel dialog is SMS, passed as the `inviteBy` extra.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent byInvite = nextStarted(InviteActivity.class.getName());
        assertEquals("SMS", byInvite.getStringExtra("inviteBy"));
        InviteActivity invite = openInvite(byInvite);
        TextView selectAllText = (TextView) invite.findViewById(R.id.invite_select_all_text);
        assertEquals(invite.getString(R.string.select_all), selectAllText.getText().toString());
        // On the SMS channel no contact starts selected, and the toggle reads "select all".
        assertEquals(0, invite.adapter.getSelectedContacts().size());

        invite.findViewById(R.id.invite_select_all).performClick();
        // Select all checks both contacts and flips the label to "deselect all".
        assertEquals(2, invite.adapter.getSelectedContacts().size());
        assertEquals(invite.getString(R.string.deselect_all), selectAllText.getText().toString());
        // the second row (after the first initial's header) is Ann; a tap unchecks her
        invite.adapter.onItemClick(invite.contactList, invite.adapter.getView(1, null, invite.contactList), 1, 1);
        assertEquals(1, invite.adapter.getSelectedContacts().size());

        invite.findViewById(R.id.invite_send).performClick();
        // Sending texts only the one contact still selected, then shows a toast and finishes the
        // activity.
        assertEquals("+14155550252", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(invite.getString(R.string.invite_invitation_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(invite.isFinishing());
    }

    @Test
    public void inviteByEmailPutsSeveralRecipientsInBcc() {
        smsAndEmailAvailable();
        // Each entry holds a name, an email address and a phone number; the email is inserted as a
        // data row on the raw contact just added.
        for (String[] friend : new String[][] {{"Cat Cole", "cat@mail.example", "+14155550261"}, {"Dan Dale", "dan@mail.example", "+14155550262"}}) {
            long raw = SdkTestSupport.addDeviceContact(friend[0], friend[2]);
            ContentValues email = new ContentValues();
            email.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
            email.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            email.put(ContactsContract.CommonDataKinds.Email.ADDRESS, friend[1]);
            RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, email);
        }
        SdkTestSupport.signUp("+14155550260");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LionTestApp.waitFor(() -> com.belrino.tiger.api.PhoneEngine.getInstance().getRecordService().getAllContacts().size() == 2, 20000);

        main.findViewById(R.id.tv_invite_now).performClick();
        // Item 1 of the channel dialog is email.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        InviteActivity invite = openInvite(nextStarted(InviteActivity.class.getName()));
        // email addresses start checked
        assertEquals(2, invite.adapter.getSelectedContacts().size());
        invite.findViewById(R.id.invite_send).performClick();
        Intent mail = nextStarted(Intent.ACTION_SENDTO);
        // The `To` field holds one fixed address from resources, while the two friends go in BCC.
        assertEquals(invite.getString(R.string.invite_bcc_main_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(2, mail.getStringArrayExtra(Intent.EXTRA_BCC).length);
        assertEquals(invite.getString(R.string.invite_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
