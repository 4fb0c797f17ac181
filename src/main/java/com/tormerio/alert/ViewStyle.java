/*
 * Holds one child's layout values for AlertContentView, with float sizes truncated to int. The
 * defaults align to the parent top and center horizontally. AlertContentView uses leftMargin as
 * the body's height.
 */
package com.tormerio.alert;

import android.widget.RelativeLayout;

class ViewStyle
{
	/*
	 * AlertContentView
	 */
	final AlertContentView owner;
	public int alignRule;
	public int anchorRule;
	public int topMargin;
	public int width;
	public int leftMargin;
	public int textColor;
	public int textSize;

	
	public ViewStyle(AlertContentView owner, float topM, float w, float lm, int textColor,int textsize)
	{
		this.owner = owner;

		alignRule = RelativeLayout.ALIGN_PARENT_TOP;
		anchorRule = RelativeLayout.CENTER_HORIZONTAL;

		topMargin = (int) topM;
		width = (int) w;
		leftMargin = (int) lm;
		this.textColor = textColor;
		this.textSize = textsize;
		
	}
	
	
}
