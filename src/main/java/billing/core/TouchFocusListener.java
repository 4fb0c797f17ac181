/*
 * Gives a touched view focus on press and release when it lacks it, and returns false so the view
 * still handles the touch itself.
 */
package billing.core;

import android.view.MotionEvent;
import android.view.View;

final class TouchFocusListener implements View.OnTouchListener {

	TouchFocusListener() {

	}

	@Override
	public boolean onTouch(View pView1, MotionEvent pEvent1) {
		
		switch (pEvent1.getAction()) {

		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
		
		if (!pView1.hasFocus()) pView1.requestFocus();
		break;

		default:
		//Nothing to do
		}
		
		return false;
	}

}
