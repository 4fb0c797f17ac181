/*
 * Caps the width a parent offers this LinearLayout at a settable maximum, then measures it as
 * LinearLayout normally does.
 */
package mp.billing;

import android.content.Context;
import android.widget.LinearLayout;

public class MaxWidthLinearLayout extends LinearLayout {

	private int maxWidth = Integer.MAX_VALUE;
	private Context context;
	
	public MaxWidthLinearLayout(Context context) {
		super(context);
		this.context = context;
	}
	
	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    final int specMode = MeasureSpec.getMode(widthMeasureSpec);
	    final int specWidth = MeasureSpec.getSize(widthMeasureSpec);

	    // Only the size is clamped and the mode is kept: AT_MOST 1080 with maxWidth 600 becomes
	    // AT_MOST 600, and the default MAX_VALUE leaves the spec unchanged.
	    final int w = Math.min(specWidth, maxWidth);
	    
	    super.onMeasure(MeasureSpec.makeMeasureSpec(w, specMode), heightMeasureSpec);
	}
}
