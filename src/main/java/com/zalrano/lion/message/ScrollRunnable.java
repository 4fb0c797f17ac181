/*
 * Spreads a scroll of velocityX and velocityY, which act as the remaining distance, over the first
 * 100 ms after a start delayed by 250 ms. Each frame scrolls a slice and reposts until nothing
 * remains.
 */
package com.zalrano.lion.message;

class ScrollRunnable implements Runnable {

	public ScrollRunnable(PhotoView view) {
		lastTime = -1;
		this.view = view;
	}

	public void stop() {
		running = false;
		stopped = true;
	}

	public boolean start(float velocityX, float velocityY) {
		boolean shouldStart = false;
		if (!running) {
			shouldStart = true;
			lastTime = -1;
			this.velocityX = velocityX;
			this.velocityY = velocityY;
			stopped = false;
			running = true;
			view.postDelayed(this, 250);
		}

		return shouldStart;
	}

	public void run() {
		if (!stopped) {
			long currentTime = System.currentTimeMillis();
			float elapsedTime = lastTime != -1 ? currentTime - lastTime : 0;
			// lastTime is set only on the first frame, so elapsedTime is measured from that frame,
			// not from the previous one.
			if (lastTime == -1) {
				lastTime = currentTime;
			}

			int oneSecond = 100;
			float maxStep;
			float toStepY;
			if (elapsedTime >= oneSecond) {
				maxStep = velocityX;
				toStepY = velocityY;
			} else {
				// The slice is remaining / (100 - elapsed) * 10, capped at the remainder: 50 left
				// at 0 ms moves 5; at 100 ms or later the rest moves at once.
				maxStep = velocityX / (oneSecond - elapsedTime) * 10;
				toStepY = velocityY / (oneSecond - elapsedTime) * 10;
				if (Math.abs(maxStep) > Math.abs(velocityX) || maxStep == Float.NaN) {
					maxStep = velocityX;
				}

				if (Math.abs(toStepY) > Math.abs(velocityY) || toStepY == Float.NaN) {
					toStepY = velocityY;
				}
			}

			view.scrollBy(maxStep, toStepY);
			velocityX -= maxStep;
			velocityY -= toStepY;
			if (velocityX == 0.0F && velocityY == 0.0F) {
				stop();
			}

			if (!stopped) {
				view.post(this);
			}
		}
	}

	private final PhotoView view;
	private boolean running;
	private long lastTime;
	private float velocityX;
	private float velocityY;
	private boolean stopped;
}
