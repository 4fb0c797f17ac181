/*
 * Checks APlusService against APlusPushService. Starting the service must ask the push side for a
 * token, connect its websocket, turn a push into a started service and recover from a drop.
 * RecordingTimer replaces the service's scheduler, so the reconnect delays can be read and their
 * tasks run by hand instead of after real minutes. The second test uses RecordingTimer alone to
 * trace the back-off sequence and its reset.
 */
package com.tormerio.APlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import stubserver.APlusPushService;
import stubserver.StubServer;

/** APlus: the websocket client reaches the push stand-in, hands a push on, and backs off after a drop. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class APlusServiceTest {

    /** Records what the service schedules instead of waiting minutes for it. */
    static class RecordingTimer extends BackoffTimer {
        /**
         * delays and tasks are parallel lists: index i in both comes from the same schedule call.
         */
        final List<Long> delays = new ArrayList<Long>();
        final List<TimerTask> tasks = new ArrayList<TimerTask>();

        @Override
        public void schedule(TimerTask task, long delay) {
            // There is no super call, so nothing is scheduled for real; a test runs a task itself
            // when it needs it.
            tasks.add(task);
            delays.add(delay);
        }
    }

    private Application app;

    @Before
    public void setUp() {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Checks once straight away, then up to 200 more times 25 ms apart (about 5 s), idling the
     * main looper before each check.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 200 && !met; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }

    @Test
    public void receivesPushAndBacksOffAfterDrop() throws Exception {
        APlusService service = Robolectric.buildService(APlusService.class,
                new Intent("com.tormerio.APlus.Service").putExtra("bundleID", app.getPackageName())).create().get();
        // Baseline count, so the request caused here is read at index asked even if earlier tests
        // left requests behind.
        int asked = APlusPushService.directorRequests.size();
        service.onStartCommand(new Intent(), 0, 1);
        await(() -> APlusPushService.directorRequests.size() > asked);
        final String token = APlusPushService.directorRequests.get(asked);
        // The token begins with the package name followed by "_a_".
        assertTrue(token.startsWith(app.getPackageName() + "_a_"));
        await(() -> service.connection.getState() == com.tormerio.websocket.ConnectionState.CONNECTED && APlusPushService.isConnected(token));

        APlusPushService.push(token, "{\"data\":{\"bundleID\":\"" + app.getPackageName()
                + "\",\"Action\":\"CreditEarned\",\"IMPU\":\"sip:15550001.1@example\"}}");
        // A one-element array lets the lambda store the service it found; getNextStartedService
        // also takes that service off the queue.
        final Intent[] handedOn = new Intent[1];
        await(() -> (handedOn[0] = shadowOf(service).getNextStartedService()) != null);
        assertEquals("com.tormerio.APlus.Received.MSG", handedOn[0].getAction());
        assertEquals("com.tormerio.apps.framework.sub.APPPushReceiver", handedOn[0].getComponent().getClassName());
        assertEquals("CreditEarned", handedOn[0].getStringExtra("Action"));

        // A check frame is only counted, never handed on.
        APlusPushService.push(token, "{\"data\":{\"msgCheck\":\"1\",\"bundleID\":\"" + app.getPackageName() + "\"}}");
        // There is no condition to poll for an absence, so a fixed wait and a looper idle come
        // before checking that nothing was started.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(service).getNextStartedService());

        // The server drops the socket: a reconnect is scheduled with back-off, and running it reconnects.
        RecordingTimer timer = new RecordingTimer();
        // Swapped in only after the connection is up, so the recorded schedule comes from the
        // drop.
        service.scheduler = timer;
        APlusPushService.drop(token);
        await(() -> !timer.tasks.isEmpty());
        assertFalse(APlusPushService.isConnected(token));
        // Runs the recorded reconnect at once instead of after its delay.
        timer.tasks.get(0).run();
        await(() -> APlusPushService.isConnected(token));
    }

    @Test
    public void backoffDoublesUpToFortyMinutesAndResets() {
        RecordingTimer timer = new RecordingTimer();
        for (int i = 0; i < 12; i++) {
            timer.scheduleWithBackoff(new ReconnectTask(null, false));
        }
        long first = timer.delays.get(0);
        // The first delay lies in [0, 5 min).
        assertTrue(first >= 0 && first < 5L * 60 * 1000);
        // Doubling 0 gives 0, so the chain is checked only when the first delay is positive; e.g.
        // 3 min gives 6, 12 and 24, then 40 min from then on, 40 min being 2,400,000 ms.
        if (first > 0) {
            for (int i = 1; i < timer.delays.size(); i++) {
                assertEquals(Math.min(timer.delays.get(i - 1) * 2, 40L * 60 * 1000), (long) timer.delays.get(i));
            }
        }
        // After resetDelay, the thirteenth delay (index 12) is back under 5 minutes.
        timer.resetDelay();
        timer.scheduleWithBackoff(new ReconnectTask(null, false));
        assertTrue(timer.delays.get(12) < 5L * 60 * 1000);
        assertNotNull(timer.tasks.get(12));
    }
}
