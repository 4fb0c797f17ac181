package com.tormerio.APlus;

import com.tormerio.log.Logger2;

import java.util.Timer;
import java.util.TimerTask;

public class BackoffTimer extends Timer {
	private final long maxDelay;
	private final long initialDelay;
	private long nextDelay;

	public BackoffTimer() {
		//40 minutes max, 5 minutes initially
		maxDelay = 40L * (60L * 1000L);
		initialDelay = 5L * (60L * 1000L);
		nextDelay = 0;
	}

	void resetDelay() {
		nextDelay = 0;
	}

	void scheduleWithBackoff(TimerTask task) {
		// Random delay within 5 minutes for the first time
		if (0 == nextDelay) {
			nextDelay = (long) (Math.random() * initialDelay);
		}
		// over 40 minute wait
		if (nextDelay > maxDelay) {
			nextDelay = maxDelay;
		}
		Logger2.log("ihsaplus", "schedule run time is " + nextDelay);
		// reschedule
		schedule(task, nextDelay);

		nextDelay = nextDelay * 2;
	}
}
