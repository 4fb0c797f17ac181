/*
 * Animates a relative zoom on a PhotoView: each posted run applies the scale growth since the last
 * frame through scaleBy and reposts until the total reaches targetScale.
 */
package com.zalrano.lion.message;

class ScaleAnimationRunnable implements Runnable {
	public ScaleAnimationRunnable(PhotoView view) {
		this.view = view;
	}

	public void stop() {
		running = false;
		stopped = true;
	}

	public void start(float targetScale) {
		if (!running) {
			this.targetScale = targetScale;
			// A per-millisecond step, so the whole change takes about 500 ms: a target of 1.0 adds
			// 0.002 per ms, or 0.032 in a 16 ms frame.
			scaleStep = this.targetScale / 500;
			currentScale = 0;
			lastFrameTime = -1L;
			stopped = false;
			running = true;
			this.view.post(this);
		}
	}

	public void run() {
		if (!stopped) {
			if (this.currentScale != this.targetScale) {
				long currentTime = System.currentTimeMillis();
				long frameLength;
				if (lastFrameTime != -1L) {
					frameLength = currentTime - lastFrameTime;
				} else {
					// The first frame applies nothing and only starts the clock.
					frameLength = 0;
				}

				float currentScaleStep = frameLength * scaleStep;
				if (this.currentScale < this.targetScale
						&& this.currentScale + currentScaleStep > this.targetScale
						|| this.currentScale > this.targetScale
						&& this.currentScale + currentScaleStep < this.targetScale) {
					// The last step is clamped to land exactly on the target, so the equality
					// check below can stop the animation.
					currentScaleStep = this.targetScale - this.currentScale;
				}

				this.view.scaleBy(currentScaleStep, false);
				this.currentScale += currentScaleStep;
				if (this.currentScale == this.targetScale) {
					stop();
				}

				lastFrameTime = currentTime;
			} else {
				stop();
			}

			if (!stopped) {
				this.view.post(this);
			}
		}
	}

	private float currentScale;
	private boolean running;
	private float scaleStep;
	private boolean stopped;
	private float targetScale;
	private long lastFrameTime;
	private final PhotoView view;
}
