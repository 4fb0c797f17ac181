package com.zalrano.lion.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A runnable posted to the main thread after a delay, which can be cancelled until it runs.
 */
public class DelayedTask {
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable runnable;

	private DelayedTask(Runnable runnable) {
		this.runnable = runnable;
	}

	public static DelayedTask schedule(Runnable runnable, int delayMillis) {
		DelayedTask task = new DelayedTask(runnable);
		handler.postDelayed(runnable, delayMillis);
		return task;
	}

	public void cancel() {
		handler.removeCallbacks(runnable);
	}
}
