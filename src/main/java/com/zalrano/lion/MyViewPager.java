/*
 * ViewPager whose swiping can be switched off. While swipeable is false, touch interception and
 * touch handling both return false, so drags never turn pages. Swiping starts enabled.
 */
package com.zalrano.lion;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
	private boolean swipeable = true;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (swipeable)
			return super.onInterceptTouchEvent(event);
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (swipeable)
			return super.onTouchEvent(event);
		return false;
	}

	/**
	 * Takes effect from the next touch event; page changes made from code are not affected.
	 */
	public void setSwipeable(boolean swipeable) {
		this.swipeable = swipeable;
	}

}
