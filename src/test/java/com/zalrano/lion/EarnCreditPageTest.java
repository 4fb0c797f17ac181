package com.zalrano.lion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.zalrano.lion.setting.CreditsActivity;
import com.zalrano.lion.setting.CreditsSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The free-credit page (J31): the first page leads to the credits screen; the out-of-app alert's
 * "later" re-arms the reminders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LionTestApp.class)
public class EarnCreditPageTest {

    private static EarnCreditPageActivity open(CreditsSource source) {
        LionTestApp.waitFor(() -> LionUtils.getFreeDollarText("PageGetButton") != null, 10000);
        EarnCreditPageActivity page = Robolectric.buildActivity(EarnCreditPageActivity.class,
                new Intent().putExtra("fromWhere", source)).setup().get();
        LionTestApp.idle();
        return page;
    }

    @Test
    public void firstPageGetOpensTheCredits() {
        EarnCreditPageActivity page = open(CreditsSource.FROM_EARN_FIRST_PAGE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_earn_free_first_page).getVisibility());
        assertEquals(LionUtils.getFreeDollarText("FirstPageContent"),
                ((TextView) page.findViewById(R.id.tv_first_page_message)).getText().toString());
        page.findViewById(R.id.tv_enter_offerwall_first_page).performClick();
        Intent credits = shadowOf(page).getNextStartedActivity();
        assertEquals(CreditsActivity.class.getName(), credits.getComponent().getClassName());
        assertEquals(CreditsSource.FROM_EARN_FIRST_PAGE, credits.getSerializableExtra("fromWhere"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void outOfAppAlertLaterSchedulesTheReminders() {
        EarnCreditPageActivity page = open(CreditsSource.FROM_EARN_SECOND_PAGE_OUT_APP_STYLE1);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(LionUtils.getFreeDollarText("AlertContent"), shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        LionTestApp.idle();
        assertTrue(page.isFinishing());
        assertNotNull(shadowOf((AlarmManager) page.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }
}
