/*
 * Runs a decelerating fling on a PhotoView: start posts this runnable, and each run scrolls by
 * velocity times elapsed seconds, slows both axes and reposts itself until stopped.
 */
package com.zalrano.lion.message;

class FlingRunnable implements Runnable {

	public FlingRunnable(PhotoView view) {
		lastTime = -1;
		this.view = view;
	}

	public void stop() {
		running = false;
		stopped = true;
	}

	public boolean start(float velocityX, float velocityY) {
		boolean res = false;
		// While running, a new start is ignored and returns false.
		if (!running) {
			lastTime = -1;
			res = true;
			this.velocityX = velocityX;
			this.velocityY = velocityY;
			stopped = false;
			running = true;
			view.post(this);
		}

		return res;
	}

	public void run() {
		if (!stopped) {
			long currTime = System.currentTimeMillis();
			// The first frame moves nothing; it only records the clock.
			float elapsedTime = lastTime != -1 ? (currTime - lastTime) / 1000.0F
					: 0;
			lastTime = currTime;
			boolean res = view.scrollBy(this.velocityX * elapsedTime,
					this.velocityY * elapsedTime);
			// Speed falls by one unit per elapsed millisecond, clamped at zero: a 3000 px/s fling
			// ends after about 3 s.
			float elapsedVelocity = elapsedTime * 1000;
			if (velocityX > 0.0F) {
				velocityX = velocityX - elapsedVelocity;
				if (velocityX < 0.0F) {
					velocityX = 0.0F;
				}
			} else {
				velocityX = velocityX + elapsedVelocity;
				if (velocityX > 0.0F) {
					velocityX = 0.0F;
				}
			}
			if (velocityY > 0.0F) {
				velocityY = velocityY - elapsedVelocity;
				if (velocityY < 0.0F) {
					velocityY = 0.0F;
				}
			} else {
				velocityY = velocityY + elapsedVelocity;
				if (velocityY > 0.0F) {
					velocityY = 0.0F;
				}
			}
			// A false result from scrollBy also ends the fling.
			if ((velocityX == 0.0F && velocityY == 0.0F) || !res) {
				stop();
				view.onFlingFinished();
			}
			if (!stopped) {
				view.post(this);
			}
		}
	}

	boolean running;

	private long lastTime;
	private final PhotoView view;
	private float velocityX;
	private float velocityY;
	private boolean stopped;
}
