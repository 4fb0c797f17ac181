/*
 * Drives calls through the app's screens. Each test first signs up and waits for SIP presence,
 * then uses touches on the dial pad and call key, the call activity's buttons, and peer-side
 * events from Network such as an incoming INVITE or a refused one. touch and pressKey build raw
 * motion events at computed positions. nextStarted drains the app's queue of started activities
 * until it finds the wanted one, so screens are opened in the order the app launched them. Tests
 * wait on the call session's state rather than on fixed sleeps, except where a timer or a long
 * press needs the looper clock advanced.
 */
package com.zalrano.lion.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belrino.tiger.SdkTestSupport;
import com.belrino.tiger.api.CallSession;
import com.belrino.tiger.api.CallState;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.api.PhoneType;
import com.belrino.tiger.api.PresenceStatus;
import com.hitalkphone.hitalk.R;
import com.zalrano.lion.LionTestApp;
import com.zalrano.lion.MainActivity;
import com.zalrano.lion.RealTabHost;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;

import com.zalrano.lion.util.CallLauncher;

import org.fenvavia.tinyWRAP.Network;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Call screens, driven through the screens on the stand-in SIP network.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LionTestApp.class, shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class CallScreensTest {

    private static void signedUpAndOnline(String own) {
        SdkTestSupport.signUp(own);
        // Waits up to 15 s for the SIP phone to report ONLINE, since the tests place or receive
        // calls right after.
        LionTestApp.waitFor(() -> PhoneEngine.getInstance().getCallManager().getPresence(PhoneType.SIP_PHONE) == PresenceStatus.ONLINE, 15000);
    }

    private static MainActivity openMain(String tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("main_init_tag", tab)).setup().get();
        LionTestApp.idle();
        return main;
    }

    private static Fragment shown(MainActivity main, Class<?> type) {
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state; the event is recycled once
        // dispatched, so it must not be kept.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Presses a dial-pad key (row 1-4, column 1-3); a long press holds it past the long-press time. */
    private static void pressKey(DialPadView pad, int row, int column, boolean longPress) {
        // Aims at the key's centre on a 3 by 4 grid: on a 300 by 400 pad, row 4 column 2 lands at
        // x 150, y 350.
        float x = (column - 0.5f) * pad.getWidth() / 3;
        float y = (row - 0.5f) * pad.getHeight() / 4;
        touch(pad, MotionEvent.ACTION_DOWN, x, y);
        if (longPress) {
            // Advancing the main looper's clock by 1000 ms between down and up lets any delayed
            // long-press handling run before the release.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
        touch(pad, MotionEvent.ACTION_UP, x, y);
    }

    private static void dial(DialPadView pad, String digits) {
        for (char c : digits.toCharArray()) {
            // Digit 0 sits at row 4 column 2; digits 1 to 9 fill rows 1 to 3 left to right, so '5'
            // gives row 2 column 2 and '9' gives row 3 column 3.
            int key = c - '0';
            if (key == 0) {
                pressKey(pad, 4, 2, false);
            } else {
                pressKey(pad, (key - 1) / 3 + 1, (key - 1) % 3 + 1, false);
            }
        }
    }

    /** The next activity the app started that matches (component class name or action); earlier ones are skipped. */
    private static Intent nextStarted(String match) {
        Intent intent;
        // Every intent taken that does not match is dropped from the queue, so a later call cannot
        // find an activity started before the one returned here.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (match.equals(intent.getAction()) || (intent.getComponent() != null && match.equals(intent.getComponent().getClassName()))) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + match);
    }

    private static CallActivity openCallScreen(Intent intent) {
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, intent).setup().get();
        LionTestApp.idle();
        return screen;
    }

    @Test
    public void dialpadCallConnectsShowsTheTimerAndHangsUp() {
        signedUpAndOnline("+14155550130");
        MainActivity main = openMain("dialpad");
        KeypadFragment keypad = (KeypadFragment) shown(main, KeypadFragment.class);
        // A positive width shows that layout has run; pressKey's coordinates depend on it.
        assertTrue(keypad.dialPadView.getWidth() > 0);

        // The long-pressed 0 key is what supplies the leading + that the input assertion below
        // expects.
        pressKey(keypad.dialPadView, 4, 2, true);
        dial(keypad.dialPadView, "14155550199");
        assertEquals("+14155550199", keypad.inputView.getRawInput());

        // The call key is found by position: it is the third child of the bottom bar, which is the
        // keypad root's fifth child, so reordering that layout breaks these lookups.
        View callKey = ((DialpadBottomBar) ((android.view.ViewGroup) keypad.getView()).getChildAt(4)).getChildAt(2);
        touch(callKey, MotionEvent.ACTION_DOWN, 1, 1);
        touch(callKey, MotionEvent.ACTION_UP, 1, 1);
        // Placing the call clears the typed number.
        assertEquals("", keypad.inputView.getRawInput());
        CallActivity screen = openCallScreen(nextStarted(CallActivity.class.getName()));
        CallSession call = PhoneEngine.getInstance().getCallManager().getCurrentSession();
        LionTestApp.waitFor(() -> call.getState() == CallState.ACTIVE, 10000);
        // Two seconds on the looper clock give the active call's status line time to show an mm:ss
        // timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(((TextView) screen.findViewById(R.id.calling_status)).getText().toString().matches("\\d\\d:\\d\\d"));

        screen.findViewById(R.id.calling_keypad_end).performClick();
        LionTestApp.waitFor(() -> screen.isFinishing(), 10000);
        assertEquals(CallState.IDLE, call.getState());
        // After the call ends, the dialer is expected to keep exactly one listener.
        LionTestApp.waitFor(() -> PhoneEngine.getInstance().getDialer().getListeners().size() == 1, 5000);

        // an empty call key brings the last number back; add-contact takes it to the editor
        touch(callKey, MotionEvent.ACTION_DOWN, 1, 1);
        touch(callKey, MotionEvent.ACTION_UP, 1, 1);
        assertEquals("+14155550199", keypad.inputView.getRawInput());
        DialpadBottomBar bar = (DialpadBottomBar) callKey.getParent();
        // The bar's fifth child is the add-contact key; its insert-or-edit intent carries the
        // number in the phone extra.
        touch(bar.getChildAt(4), MotionEvent.ACTION_DOWN, 1, 1);
        touch(bar.getChildAt(4), MotionEvent.ACTION_UP, 1, 1);
        assertEquals("+14155550199", nextStarted(Intent.ACTION_INSERT_OR_EDIT).getStringExtra("phone"));
        // the balance opens the credits screen
        bar.creditView.performClick();
        // Only the presence of a fromWhere extra is checked, not its value.
        assertNotNull(nextStarted("com.zalrano.lion.setting.CreditsActivity").getSerializableExtra("fromWhere"));
    }

    /** Places a call the way the app's screens do and opens the call screen it starts. */
    private static CallActivity callFromMain(MainActivity main, String number) {
        CallLauncher.startCall(main, number, null, false, CallLauncher.kCallFromWhere_Keypad, null);
        return openCallScreen(nextStarted(CallActivity.class.getName()));
    }

    @Test
    public void incomingCallRingsAndSlidingRightAnswers() {
        signedUpAndOnline("+14155550131");
        // a free call from another app user, addressed as the app's own stack sends it
        Network.deliverInvite("\"+14155550188\" <sip:+14155550188.ffffff.1@sipagent.example>",
                "\"+14155550131\" <sip:+14155550131.1@sipagent.example>", Network.peerSdp());
        // Polls up to 10 s for the INVITE to make the app start an activity; peek leaves that
        // activity in the queue for nextStarted.
        LionTestApp.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        CallActivity screen = openCallScreen(nextStarted(CallActivity.class.getName()));
        CallSession call = PhoneEngine.getInstance().getCallManager().getCurrentSession();
        assertEquals(CallState.RINGING, call.getState());
        assertEquals("+14155550188", ((TextView) screen.findViewById(R.id.calling_remote_name)).getText().toString());
        assertEquals(screen.getString(R.string.call_status_incoming_call),
                ((TextView) screen.findViewById(R.id.calling_status)).getText().toString());

        // The ring panel's content layout and the slider knob share a FrameLayout parent, whose
        // second child is the knob.
        FrameLayout ringRoot = (FrameLayout) screen.ringPanel.contentLayout.getParent();
        assertEquals(View.VISIBLE, ringRoot.getVisibility());
        View knob = ringRoot.getChildAt(1);
        // A down at the knob's centre and an up at 90% of its width, with no move events between,
        // counts as a slide to the right, which answers the call.
        touch(knob, MotionEvent.ACTION_DOWN, knob.getWidth() * 0.5f, knob.getHeight() * 0.5f);
        touch(knob, MotionEvent.ACTION_UP, knob.getWidth() * 0.9f, knob.getHeight() * 0.5f);
        LionTestApp.waitFor(() -> call.getState() == CallState.ACTIVE, 10000);
        // Once the call is active, the ring panel is hidden.
        assertEquals(View.GONE, ringRoot.getVisibility());

        screen.findViewById(R.id.calling_keypad_end).performClick();
        LionTestApp.waitFor(() -> screen.isFinishing(), 10000);
        assertEquals(CallState.IDLE, call.getState());
    }

    @Test
    public void inCallControlsMuteHoldSpeakerKeypadCarrierAndContacts() {
        Context context = RuntimeEnvironment.getApplication();
        // A ready SIM is set before the call screen is built, since hasSim is asserted true right
        // after.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        signedUpAndOnline("+14155550132");
        CallActivity screen = callFromMain(openMain("dialpad"), "+14155550177");
        assertTrue(screen.hasSim);
        CallSession call = PhoneEngine.getInstance().getCallManager().getCurrentSession();
        LionTestApp.waitFor(() -> call.getState() == CallState.ACTIVE, 10000);

        screen.findViewById(R.id.calling_mute).performClick();
        // Mute and hold are read back from screenWakeController; the speaker state is read from
        // the AudioManager.
        assertTrue(screen.screenWakeController.isMuted());
        screen.findViewById(R.id.calling_speaker).performClick();
        assertTrue(((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        screen.findViewById(R.id.calling_hold).performClick();
        assertTrue(screen.screenWakeController.isOnHold());

        screen.findViewById(R.id.calling_keypad).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.calling_keypad_hide).getVisibility());
        // The in-call keypad is expected inside fragment_container with a LinearLayout as its
        // first child; the hide button then closes it again.
        assertTrue(((android.view.ViewGroup) screen.findViewById(R.id.fragment_container)).getChildAt(0) instanceof android.widget.LinearLayout);
        screen.findViewById(R.id.calling_keypad_hide).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.calling_keypad_hide).getVisibility());

        screen.findViewById(R.id.calling_contacts).performClick();
        nextStarted(CallingContactActivity.class.getName());

        // Handing the call to the carrier asks for confirmation. The positive button starts an
        // ACTION_CALL to the same number as a tel: URI, and the SIP call and the screen then end.
        screen.findViewById(R.id.calling_carrier).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LionTestApp.idle();
        Intent carrier = nextStarted(Intent.ACTION_CALL);
        assertEquals("tel:+14155550177", carrier.getDataString());
        LionTestApp.waitFor(() -> screen.isFinishing(), 10000);
        assertEquals(CallState.IDLE, call.getState());
    }

    @Test
    public void busyAnswerShowsTheBusyAlertAndOkEndsTheScreen() {
        signedUpAndOnline("+14155550133");
        // Network is told to refuse the next INVITE with SIP status 486, which should bring up the
        // busy alert.
        Network.refuseNextInvite(486, "Busy Here");
        CallActivity screen = callFromMain(openMain("dialpad"), "+14155550166");
        // Waits up to 10 s until the latest dialog is an AlertDialog that is showing.
        LionTestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.calling_remote_busy_message), shadowOf(alert).getMessage().toString());
        // The negative button is the alert's OK, which closes the call screen.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        LionTestApp.idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void testCallScreenCallsOnceSipIsOnline() {
        signedUpAndOnline("+14155550134");
        FirstCallActivity first = Robolectric.buildActivity(FirstCallActivity.class).setup().get();
        LionTestApp.idle();
        // With SIP online, the first-call screen's button is enabled and labelled to call now.
        assertTrue(first.callButton.isEnabled());
        assertEquals(first.getString(R.string.firstcall_call_now), first.callText.getText().toString());

        first.callButton.performClick();
        assertTrue(first.isFinishing());
        // Pressing it records already_test_call in the app's package-named preferences and
        // finishes the screen.
        assertTrue(first.getSharedPreferences(first.getPackageName(), Context.MODE_PRIVATE).getBoolean("already_test_call", false));
        nextStarted(CallActivity.class.getName());
        CallSession call = PhoneEngine.getInstance().getCallManager().getCurrentSession();
        // The call goes to the number in the test_call_number string resource.
        assertEquals(first.getString(R.string.test_call_number), call.getCallerId());
        // Hanging up and idling leave no session open at the end of the test.
        call.hangUp();
        LionTestApp.idle();
    }
}
