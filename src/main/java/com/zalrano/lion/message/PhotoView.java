package com.zalrano.lion.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows one photo fitted to the view. When zoomable it pans with a finger, flings, pinches, and
 * zooms in or out on a double tap. The scale is relative to the fitted size: 1 shows the whole
 * photo, 2 shows it twice as large.
 */
public class PhotoView extends View {
	private static final float MAX_SCALE = 4.0F;

	private Bitmap bitmap;
	private final Matrix drawMatrix = new Matrix();
	private boolean zoomable;
	/** Scale relative to the fitted size. */
	private float scale = 1.0F;
	/** Left and top of the drawn photo in view pixels. */
	private float left;
	private float top;
	private boolean laidOut;

	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private final FlingRunnable flingRunnable;
	private final ScrollRunnable scrollRunnable;
	private final ScaleAnimationRunnable scaleAnimation;
	private final ZoomAnimationRunnable zoomAnimation;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		flingRunnable = new FlingRunnable(this);
		scrollRunnable = new ScrollRunnable(this);
		scaleAnimation = new ScaleAnimationRunnable(this);
		zoomAnimation = new ZoomAnimationRunnable(this);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				flingRunnable.stop();
				scrollRunnable.stop();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scrollBy(-distanceX, -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				flingRunnable.start(velocityX, velocityY);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomAnimation.start(scale, scale > 1.0F ? 1.0F : 2.0F, e.getX(), e.getY());
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				setScale(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				// Zoomed out below the fitted size: grow back to it.
				if (scale < 1.0F) {
					scaleAnimation.start(1.0F - scale);
				}
			}
		});
	}

	public void setZoomable(boolean zoomable) {
		this.zoomable = zoomable;
	}

	/**
	 * Shows a new photo fitted and centred; null clears the view.
	 */
	public void setPhoto(Bitmap bitmap) {
		stopAnimations();
		this.bitmap = bitmap;
		scale = 1.0F;
		centre();
		invalidate();
	}

	/**
	 * Replaces the photo by another version of it (the full image after the thumbnail), keeping
	 * the current zoom.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		keepInBounds();
		invalidate();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public float getScale() {
		return scale;
	}

	/**
	 * Moves the photo by dx, dy, as far as its edges allow. Returns false when it could not move.
	 */
	public boolean scrollBy(float dx, float dy) {
		float oldLeft = left;
		float oldTop = top;
		left += dx;
		top += dy;
		keepInBounds();
		invalidate();
		return oldLeft != left || oldTop != top;
	}

	/**
	 * Adds delta to the scale, around the view's centre; keepInBounds also pulls the edges back.
	 */
	public void scaleBy(float delta, boolean keepInBounds) {
		zoomTo(scale + delta, getWidth() / 2.0F, getHeight() / 2.0F);
		if (keepInBounds) {
			keepInBounds();
		}
		invalidate();
	}

	/**
	 * Sets the scale, keeping the photo point under pivotX, pivotY where it is.
	 */
	public void setScale(float newScale, float pivotX, float pivotY) {
		zoomTo(newScale, pivotX, pivotY);
		keepInBounds();
		invalidate();
	}

	/**
	 * After a fling, an edge pulled past the view slides back in.
	 */
	public void onFlingFinished() {
		float oldLeft = left;
		float oldTop = top;
		keepInBounds();
		float dx = left - oldLeft;
		float dy = top - oldTop;
		left = oldLeft;
		top = oldTop;
		if (dx != 0 || dy != 0) {
			scrollRunnable.start(dx, dy);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!zoomable || bitmap == null) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		laidOut = w > 0 && h > 0;
		centre();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		if (!laidOut) {
			centre();
		}
		float drawScale = fitScale() * scale;
		drawMatrix.reset();
		drawMatrix.postScale(drawScale, drawScale);
		drawMatrix.postTranslate(left, top);
		canvas.drawBitmap(bitmap, drawMatrix, null);
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAnimations();
		super.onDetachedFromWindow();
	}

	private void stopAnimations() {
		flingRunnable.stop();
		scrollRunnable.stop();
		scaleAnimation.stop();
		zoomAnimation.stop();
	}

	/** Scale that fits the whole photo into the view. */
	private float fitScale() {
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return 1.0F;
		}
		return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
	}

	private float drawnWidth() {
		return bitmap == null ? 0 : bitmap.getWidth() * fitScale() * scale;
	}

	private float drawnHeight() {
		return bitmap == null ? 0 : bitmap.getHeight() * fitScale() * scale;
	}

	private void zoomTo(float newScale, float pivotX, float pivotY) {
		newScale = Math.max(0.5F, Math.min(MAX_SCALE, newScale));
		float ratio = newScale / scale;
		left = pivotX - (pivotX - left) * ratio;
		top = pivotY - (pivotY - top) * ratio;
		scale = newScale;
	}

	private void centre() {
		left = (getWidth() - drawnWidth()) / 2.0F;
		top = (getHeight() - drawnHeight()) / 2.0F;
	}

	/** A photo smaller than the view is centred; a larger one may not show a gap at an edge. */
	private void keepInBounds() {
		float width = drawnWidth();
		float height = drawnHeight();
		if (width <= getWidth()) {
			left = (getWidth() - width) / 2.0F;
		} else {
			left = Math.min(0, Math.max(getWidth() - width, left));
		}
		if (height <= getHeight()) {
			top = (getHeight() - height) / 2.0F;
		} else {
			top = Math.min(0, Math.max(getHeight() - height, top));
		}
	}
}
