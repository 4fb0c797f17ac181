/*
 * Ends the animation chain: once the press animation finishes, it starts the dialog's shared
 * releaseAnimation on the same view, returning it from 90% to full size.
 */
package com.tormerio.alert;

import android.view.View;
import android.view.animation.Animation;

class PressAnimationListener implements Animation.AnimationListener
{

	private final View view;
	final AnimatedAlertDialog dialog;

	PressAnimationListener(AnimatedAlertDialog dialog,View view)
	{
		this.dialog = dialog;
		this.view = view;
	}
	
	@Override
	public void onAnimationStart(Animation animation)
	{

	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{

	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		view.startAnimation(dialog.releaseAnimation);
	}

}
