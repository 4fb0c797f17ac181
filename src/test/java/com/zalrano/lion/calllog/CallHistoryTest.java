/*
 * Signs up an account, records two calls to different numbers through the SDK dialer and opens the
 * main activity on the history tab to check the call log end to end. It covers the All page, the
 * detail screen, a redial from a row, the Missed page and clearing. The history tab rebuilds its
 * child pages whenever one is shown, so `page` is called again after each tab switch rather than
 * keeping an old reference. Every check polls with `LionTestApp.waitFor`, because the SDK fills
 * the log asynchronously.
 */
package com.zalrano.lion.calllog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.widget.ListView;

import com.belrino.tiger.SdkTestSupport;
import com.belrino.tiger.api.CallSession;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.PhoneType;
import com.belrino.tiger.api.PresenceStatus;
import com.belrino.tiger.api.PhoneEngine;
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

/**
 * The history tab: grouped rows from the SDK's call log, the missed page, the detail screen
 * and clearing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LionTestApp.class, shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class CallHistoryTest {

    private static final String OWN = "+14155550140";

    // Finds the history tab's child page whose adapter uses the given filter, and throws with the
    // filter's name when no page matches.
    private static CallLogFragment page(CallLogFragment2 history, CallLogFilter filter) {
        for (Fragment fragment : history.getChildFragmentManager().getFragments()) {
            CallLogFragment page = (CallLogFragment) fragment;
            if (page.adapter.filter == filter) {
                return page;
            }
        }
        throw new AssertionError(filter.name());
    }

    @Test
    public void historyListsCallsMissedPageDetailAndClear() {
        SdkTestSupport.signUp(OWN);
        long now = System.currentTimeMillis();
        // The first call is dated two days back (2 × 86400000 ms = 172,800,000 ms) so that the two
        // calls are far apart in time.
        PhoneEngine.getInstance().getDialer().setProperties("+14155550901", OWN, now - 86400000L * 2, CallType.SIP_TO_NUMBER);
        PhoneEngine.getInstance().getDialer().setProperties("+14155550902", OWN, now, CallType.SIP_TO_NUMBER);
        // Waits until the dialer holds both recorded calls before any screen reads them.
        LionTestApp.waitFor(() -> PhoneEngine.getInstance().getDialer().getListeners().size() == 2, 5000);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("main_init_tag", "history")).setup().get();
        LionTestApp.idle();
        CallLogFragment2 history = null;
        // If several fragments are `CallLogFragment2`, the last one in the manager's order is
        // used.
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (fragment instanceof CallLogFragment2) {
                history = (CallLogFragment2) fragment;
            }
        }
        CallLogFragment all = page(history, CallLogFilter.ALL);
        LionTestApp.waitFor(() -> all.adapter.getCount() == 2, 5000);
        // showing the tab marks the missed calls seen
        LionTestApp.waitFor(() -> PhoneEngine.getInstance().getDialer().getContent() == 0, 5000);

        ListView list = (ListView) all.getView().findViewById(R.id.history_calllog_list);
        // Row 0 is the newer call: the detail screen below shows only the +14155550902 record.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Other activities may have been started before the detail screen, so earlier intents are
        // skipped until the one for `CallLogInfoActivity` comes up.
        while (!CallLogInfoActivity.class.getName().equals(detail.getComponent().getClassName())) {
            detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        CallLogInfoActivity info = Robolectric.buildActivity(CallLogInfoActivity.class, detail).setup().get();
        LionTestApp.waitFor(() -> info.adapter.getCount() == 1, 5000);
        assertEquals("+14155550902", ((com.belrino.tiger.api.MessageRecord) info.adapter.getItem(0)).content);

        // the row's call button calls the number back
        LionTestApp.waitFor(() -> PhoneEngine.getInstance().getCallManager().getPresence(PhoneType.SIP_PHONE) == PresenceStatus.ONLINE, 15000);
        // The call button needs the SIP presence to be online, which the wait above ensures.
        all.adapter.getView(0, null, list).findViewById(R.id.history_list_item_call_area).performClick();
        CallSession redial = PhoneEngine.getInstance().getCallManager().getCurrentSession();
        assertEquals("+14155550902", redial.getCallerId());
        redial.hangUp();
        // The outgoing redial appears as a third row on the All page.
        LionTestApp.waitFor(() -> all.adapter.getCount() == 3, 5000);

        // the missed page (a page is made anew each time it is shown)
        history.getView().findViewById(R.id.call_log_tab_missed).performClick();
        LionTestApp.idle();
        // Two missed calls are expected here, so the redial is not on this page.
        CallLogFragment missed = page(history, CallLogFilter.MISSED);
        LionTestApp.waitFor(() -> missed.adapter.getCount() == 2, 5000);
        history.getView().findViewById(R.id.call_log_clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Clearing from the Missed page is confirmed with the dialog's positive button.
        LionTestApp.waitFor(() -> missed.adapter.getCount() == 0, 5000);
        history.getView().findViewById(R.id.call_log_tab_all).performClick();
        LionTestApp.idle();
        CallLogFragment allAgain = page(history, CallLogFilter.ALL);
        // Only the redial is left on the All page, so clearing the Missed page removed only the
        // missed calls.
        LionTestApp.waitFor(() -> allAgain.adapter.getCount() == 1, 5000);
        assertEquals(1, PhoneEngine.getInstance().getDialer().getListeners().size());
    }
}
