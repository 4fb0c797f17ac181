/*
 * Hosts AlertContentView in a title-less, transparent, non-cancelable dialog and plays a
 * three-step scale animation on it. The entry animation grows the view from 1% to full size.
 * EntryAnimationListener then starts the press animation down to 90%, and PressAnimationListener
 * finishes with releaseAnimation back to 100%. The back key is handled in onKeyUp rather than
 * through cancel.
 */
package com.tormerio.alert;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import java.util.Map;

public class AnimatedAlertDialog extends Dialog
{
	private Animation showAnimation;
	private Animation pressAnimation; 
	/**
	 * Package-visible so PressAnimationListener can start it.
	 */
	Animation releaseAnimation;
	

	public AnimatedAlertDialog(final Context context, Map conf, AlertListener2 listener)
	{
		super(context);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background means only the content view's own drawable shows.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		setCancelable(false);
		AlertContentView alertContentView = new AlertContentView(context, conf, this, listener);
		setContentView(alertContentView);
		
		initAnimations();
		// The animations must exist before this call, which is why initAnimations runs first.
		startEntryAnimation(alertContentView);
	}

	// initialize various animations.
	private void initAnimations()
	{
		// entry animation.
		showAnimation = new ScaleAnimation(0.01f, 1.0f, 0.01f, 1.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		showAnimation.setDuration(200);
		// setFillAfter keeps each step's end scale instead of snapping back to the original size.
		showAnimation.setFillAfter(true);
		
		// press animation.
		pressAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		pressAnimation.setFillAfter(true);
		pressAnimation.setDuration(100);
		
		// release animation.
		releaseAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		releaseAnimation.setFillAfter(true);
		releaseAnimation.setDuration(100);
	}

	// entry animation method.
	private void startEntryAnimation(View view)
	{
		showAnimation.setAnimationListener(new EntryAnimationListener(this, view ));
		view.startAnimation(showAnimation);
	}

	// scales the view down after the entry animation, then back up on release.
	final void playPressAnimation(View view)
	{
		pressAnimation.setAnimationListener(new PressAnimationListener(this,view));
		view.startAnimation(pressAnimation); 
	}

	/**
	 * we override the keypress event to help to disable the rate dialog
	 * forever.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean shouldCallSuper = true;
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			// With NeverShowWhenClickBackButton enabled, leaving by back also turns off the exit
			// rate alert and stores the permanent opt out.
			if (AlertManager.getInstance().neverShowOnBack)
			{
				AlertManager.getInstance().canShowExitRateAlert = false;
				AlertManager.getInstance().disableRateAlertForever();
			}

			this.dismiss();

			shouldCallSuper = false;
		}

		// Returning true for back stops the event from reaching the default dialog handling.
		return shouldCallSuper ? super.onKeyUp(keyCode, event) : true;
	}
}
