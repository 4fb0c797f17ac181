package com.zalrano.lion.call;

import android.os.Handler;
import android.os.Looper;

import com.belrino.tiger.api.CallSession;

/**
 * The in-call timer. While started it reports the call's talk time in whole seconds to its
 * DurationListener once a second, on the main thread.
 */
class CallAudioController {
    private final DurationListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new ResetRunnable(this);
    private CallSession call;
    private boolean running;
    /** A tick is posted and has not run yet. */
    boolean scheduled;

    CallAudioController(CallActivity activity) {
        this.listener = activity;
    }

    void setCall(CallSession call) {
        this.call = call;
    }

    void start() {
        running = true;
    }

    /**
     * Reports the time now and keeps the ticks going.
     */
    void update() {
        refresh();
    }

    void refresh() {
        if (!running || call == null) {
            return;
        }
        listener.onTick(call.getDuration() / 1000);
        if (!scheduled) {
            scheduled = true;
            handler.postDelayed(tick, 1000);
        }
    }

    void stop() {
        running = false;
        scheduled = false;
        handler.removeCallbacks(tick);
    }

    void release() {
        stop();
        call = null;
    }
}
