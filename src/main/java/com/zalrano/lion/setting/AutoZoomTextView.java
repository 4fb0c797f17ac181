package com.zalrano.lion.setting;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view that lowers its font size one step at a time until the text fits between its paddings.
 * It never goes below the minimum size.
 */
public class AutoZoomTextView extends TextView {
	//default min and max text size
	private static float DEFAULT_MIN_TEXT_SIZE = 12;
	private static float DEFAULT_MAX_TEXT_SIZE = 32;
	private float textSize;
	private float minTextSize;
	private Paint paint;
	private float density;

	public AutoZoomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.set(this.getPaint());
		textSize = this.getTextSize();
		//fall back to the default max text size when the current size is out of range
		if (textSize <= DEFAULT_MIN_TEXT_SIZE || textSize > DEFAULT_MAX_TEXT_SIZE) {
			textSize = DEFAULT_MAX_TEXT_SIZE;
		}
		minTextSize = DEFAULT_MIN_TEXT_SIZE;
	}

	private void fitTextToWidth(String text, int viewWidth) {
		// Width is 0 before the first layout, so nothing is fitted then. onSizeChanged refits once
		// a real width exists. TextView's constructor sets text before initPaint runs, and this
		// guard keeps the unset paint from being used at that point.
		if (viewWidth > 0) {
			int availableWidth = viewWidth - this.getPaddingLeft() - this.getPaddingRight();
			float targetSize = textSize;
			paint.setTextSize(targetSize);
			//shrink text size while the text is wider than the available width and larger than min text size
			while (targetSize > minTextSize) {
				// The measured width is scaled by density before comparing with the pixel width.
				// For example, 100 measured at density 2.0 counts as 200.
				float textWidth = paint.measureText(text) * density;
				if (textWidth < availableWidth) {
					break;
				}
				targetSize -= 1;
				// When the next size would reach the minimum, the minimum is used without
				// measuring it.
				if (targetSize > minTextSize) {
					paint.setTextSize(targetSize);
				} else {
					targetSize = minTextSize;
					break;
				}
			}
			this.setTextSize(targetSize);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only width changes refit; a height-only change keeps the current size.
		if (w != oldw) {
			fitTextToWidth(this.getText().toString(), this.getWidth());
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		fitTextToWidth(text.toString(), this.getWidth());
	}
}
