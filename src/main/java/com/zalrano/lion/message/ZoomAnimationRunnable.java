/*
 * Animates a PhotoView from one absolute scale to another about a fixed pivot, setting the scale
 * from elapsed time on each posted run until the target is reached.
 */
package com.zalrano.lion.message;

class ZoomAnimationRunnable implements Runnable {

	public ZoomAnimationRunnable(PhotoView view) {
		this.view = view;
	}

	public void stop() {
		running = false;
		stopped = true;
	}

	public boolean start(float scale, float targetScale, float zoomCenterX,
			float zoomCenterY) {
		boolean flag = false;
		if (!running) {
			flag = true;
			pivotX = zoomCenterX;
			pivotY = zoomCenterY;
			this.targetScale = targetScale;
			startTime = System.currentTimeMillis();
			startScale = scale;
			zoomingIn = this.targetScale > startScale;
			// Linear over 300 ms: going from 1.0 to 2.0, the step is 1/300 per ms, giving 1.5 at
			// 150 ms.
			scaleStep = (this.targetScale - startScale) / 300;
			running = true;
			stopped = false;
			view.post(this);

		}
		return flag;
	}

	public void run() {
		if (!stopped) {
			long currentTime = System.currentTimeMillis();
			long elapsed = currentTime - startTime;
			float currentScale = startScale + scaleStep * elapsed;
			view.setScale(currentScale, pivotX, pivotY);
			// Stops once the scale reaches or passes the target in the direction of travel, then
			// snaps to the exact target.
			if (currentScale == targetScale
					|| zoomingIn == currentScale > targetScale) {
				view.setScale(targetScale, pivotX, pivotY);
				stop();
			}

			if (!stopped) {
				view.post(this);
			}
		}
	}
	private float pivotX;
	private float pivotY;
	private boolean running;
	private float scaleStep;
	private boolean stopped;
	private float startScale;
	private float targetScale;
	private long startTime;
	private boolean zoomingIn;
	private final PhotoView view;
}
