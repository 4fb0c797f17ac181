package com.tormerio.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.tormerio.util.AppContext;
import com.tormerio.util.LocalConfigLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** J32 rewarded video: each configured vendor is tried in turn; with no fills the request ends as a load failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RewardsManagerTest {

    @Test
    public void videoFallsBackThroughEveryVendorAndFailsWithoutFills() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = AppContext.appContext = AppContext.application = app;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocalConfigLoader.getInstance().load(app, "config.ya");
        RewardsManager rewards = RewardsManager.getInstance();
        rewards.init(app);
        rewards.setPlacement("14155550160");

        final List<ResultCode> results = new ArrayList<ResultCode>();
        assertTrue(rewards.showVideo(activity, (code, type) -> results.add(code)));
        // A second request while the first runs is refused.
        assertFalse(rewards.showVideo(activity, (code, type) -> results.add(code)));
        assertEquals(ResultCode.ERROR_ALREADY_EXISTS, results.remove(0));

        for (int i = 0; i < 50 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, results.size());
        assertEquals(ResultCode.RESULT_RESOURCE_LOAD_FAIL, results.get(0));
        // The slot is free again.
        assertTrue(rewards.showVideo(activity, null));
    }
}
