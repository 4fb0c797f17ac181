/*
 * An ImageView that tints its background drawable while pressed and restores it on release, and
 * delivers clicks through its own check rather than the framework's. On ACTION_DOWN, onTouchEvent
 * builds a ColorMatrixColorFilter chosen by colorMode. On ACTION_UP or ACTION_CANCEL it puts back
 * an identity matrix. An ACTION_UP that lands inside the view's bounds calls the stored listener.
 * setOnClickListener only stores the listener, so a click fires only if the view was made
 * clickable some other way, such as in XML or with setClickable.
 */
package com.zalrano.lion.message;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.tormerio.log.Logger2;

/** Represents an automatically grayed out image. */
public class AutoGrayImageView extends ImageView {
  /**
   * Selects which matrix ACTION_DOWN applies: B_and_W uses grayscaleValue, Color uses dimmyScale.
   */
  private ColorMode colorMode = ColorMode.B_and_W;
  /**
   * In B_and_W mode each output channel is grayscaleValue × (R+G+B). With 0.2, a white pixel gives
   * 0.2 × 765 = 153 in every channel, a mid gray.
   */
  private float grayscaleValue = 0.2f;
  /**
   * In Color mode each channel is multiplied by this factor, so with 0.6 a channel value of 255
   * becomes 153 while the hue is kept.
   */
  private float dimmyScale = 0.6f;

  /**
   * When false, touches leave the background filter untouched, but the click check below still
   * runs.
   */
  private boolean grayEnabled = true;

  private OnClickListener clickListener;

  public AutoGrayImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ColorMode getColorMode() {
    return colorMode;
  }

  public float getDimmyScale() {
    return dimmyScale;
  }

  /**
   * ACTION_DOWN tints the background, ACTION_UP or ACTION_CANCEL restores it, and an ACTION_UP
   * inside the view fires the stored click listener. Every event is still passed to super.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    Logger2.logWithTag("ihstestclick", "onTouchEvent entrance......, event is:" + event.getAction());
    // Coordinates are relative to the view and truncated to int. They are only used for the
    // inside-bounds test on ACTION_UP.
    final int x = (int) event.getX();
    final int y = (int) event.getY();
    final int width = getWidth();
    final int height = getHeight();
    Logger2.logWithTag("ihstestclick", "onTouchEvent entrance......, x is:" + x + ",y is:" + y);
    Logger2.logWithTag("ihstestclick", "onTouchEvent entrance......, w is:" + width + ",h is:" + height);
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        if (grayEnabled) {
          switch (colorMode) {
            case B_and_W:
              {
                // A ColorMatrix is four rows (R, G, B, A) of five entries: four channel weights
                // and an offset. The first three rows are identical, so R, G and B come out equal
                // (gray), and the last row passes alpha through unchanged.
                float mat[] = {
                  grayscaleValue,
                  grayscaleValue,
                  grayscaleValue,
                  0,
                  0,
                  grayscaleValue,
                  grayscaleValue,
                  grayscaleValue,
                  0,
                  0,
                  grayscaleValue,
                  grayscaleValue,
                  grayscaleValue,
                  0,
                  0,
                  0,
                  0,
                  0,
                  1,
                  0
                };
                // The filter goes on the background drawable, not the image source. A view without
                // a background would have nothing to filter here.
                getBackground().setColorFilter((new ColorMatrixColorFilter(mat)));
                break;
              }
            case Color:
              {
                float colorMat[] = {
                  dimmyScale,
                  0,
                  0,
                  0,
                  0,
                  0,
                  dimmyScale,
                  0,
                  0,
                  0,
                  0,
                  0,
                  dimmyScale,
                  0,
                  0,
                  0,
                  0,
                  0,
                  1,
                  0
                };
                getBackground().setColorFilter((new ColorMatrixColorFilter(colorMat)));
                break;
              }
          }
          invalidate();
        }

        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        if (grayEnabled) {
          // The identity matrix maps each channel to itself, which undoes either press tint.
          float fliters[] = {
            1, 0, 0, 0, 0,
            0, 1, 0, 0, 0,
            0, 0, 1, 0, 0,
            0, 0, 0, 1, 0
          };
          getBackground().setColorFilter(new ColorMatrixColorFilter(fliters));
          invalidate();
        }
        // A click needs all four conditions: a real ACTION_UP (a cancel never clicks), a point in
        // [0,width) × [0,height), a stored listener, and isClickable().
        if (event.getAction() == MotionEvent.ACTION_UP
            && x >= 0 && x < width && y >= 0 && y < height
            && clickListener != null && isClickable()) {
          Logger2.logWithTag("ihstestclick", "clicked......");
          clickListener.onClick(this);
        }
        break;
    }
    // Every event still reaches ImageView, and its return value decides whether this view keeps
    // receiving the gesture.
    return super.onTouchEvent(event);
  }

  public void setColorMode(ColorMode mode) {
    colorMode = mode;
  }

  /**
   * No range check here, unlike setGrayscale.
   */
  public void setDimmyScale(float n) {
    dimmyScale = n;
  }

  /**
   * Values outside [0, 0.5] are silently ignored, so setGrayscale(0.6f) keeps the previous value.
   */
  public void setGrayscale(float deepness) {
    if (deepness > 0.5f || deepness < 0.0f) {
      return;
    }
    grayscaleValue = deepness;
  }

  @Override
  public void setOnClickListener(OnClickListener l) {
    clickListener = l;
  }
}
