package com.tormerio.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.tapjoy.TapjoyConnect;
import com.tormerio.rewards.impl.RewardsManagerImpl;
import com.tormerio.rewards.impl.VendorSelector;
import com.tormerio.util.AppContext;
import com.tormerio.util.LocalConfigLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Rewarded video and offer wall: each configured vendor is tried in turn until one shows or none is left. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RewardsManagerTest {

    private Application app;
    private Activity activity;
    private RewardsManager rewards;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.context = AppContext.appContext = AppContext.application = app;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocalConfigLoader.getInstance().load(app, "config.ya");
        rewards = RewardsManager.getInstance();
        // a new process: no request left from an earlier test
        RewardsManagerImpl.getInstance2().reset();
        rewards.init(app);
        rewards.setPlacement("14155550160");
    }

    private static void await(List<ResultCode> results) throws InterruptedException {
        for (int i = 0; i < 300 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void videoFallsBackThroughEveryVendorAndFailsWithoutFills() throws Exception {

        final List<ResultCode> results = new ArrayList<ResultCode>();
        assertTrue(rewards.showVideo(activity, (code, type) -> results.add(code)));
        // A second request while the first runs is refused.
        assertFalse(rewards.showVideo(activity, (code, type) -> results.add(code)));
        assertEquals(ResultCode.ERROR_ALREADY_EXISTS, results.remove(0));

        await(results);
        assertEquals(1, results.size());
        assertEquals(ResultCode.RESULT_RESOURCE_LOAD_FAIL, results.get(0));
        // The slot is free again.
        assertTrue(rewards.showVideo(activity, null));
    }

    /** Offer wall: Tapjoy (drawn first) has no offers, so the next vendor's wall opens and the request ends; a later tap is taken. */
    @Test
    public void offerWallWithoutTapjoyOffersFallsBackAndALaterTapIsTaken() throws Exception {
        // what the app's start does for Tapjoy; the vendor order's draw picks the listed order
        TapjoyConnect.requestTapjoyConnect(app, "tapjoy-app", "tapjoy-key");
        ReflectionHelpers.setField(VendorSelector.getInstance(), "random", new Random() {
                    @Override
                    public int nextInt(int bound) {
                        return 0;
                    }
                });
        final List<ResultCode> results = new ArrayList<ResultCode>();
        assertTrue(rewards.showOfferWall(activity, (code, type) -> results.add(code)));
        await(results);
        assertEquals(ResultCode.RESULT_SUCCESS, results.get(0));
        assertEquals("com.sponsorpay.publisher.OfferWallActivity",
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertTrue(rewards.showVideo(activity, null));
    }
}
