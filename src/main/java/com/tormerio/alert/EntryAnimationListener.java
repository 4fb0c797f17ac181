/*
 * Chains the dialog's animations: when the entry scale-up finishes on the given view, it starts
 * the dialog's press animation on the same view. Start and repeat events are ignored.
 */
package com.tormerio.alert;

import android.view.View;
import android.view.animation.Animation;

class EntryAnimationListener implements Animation.AnimationListener
{

	private final View view;
	final AnimatedAlertDialog dialog;  

	EntryAnimationListener(AnimatedAlertDialog dialog,View view)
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

	/*
	 * this will make a scale down when animation ends.
	 */
	@Override
	public void onAnimationEnd(Animation animation)
	{
		dialog.playPressAnimation(view);
	}

}
