/*
 * Frame layout that reads the soft keyboard's height from its own height changes and schedules
 * that height to be saved once it holds steady.
 */
package com.zalrano.lion.message;

import android.content.Context;
import android.widget.FrameLayout;

class KeyboardResizeLayout extends FrameLayout {
	final EmoticonPanelBase panel;

	KeyboardResizeLayout(EmoticonPanelBase panel, Context context) {
		super(context);
		this.panel = panel;
	}

	@Override
	protected void onSizeChanged(int width, int keyboardHeight, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, keyboardHeight, oldWidth, oldHeight);
		// The first reported height becomes the baseline for every later comparison.
		if(this.panel.lastKeyboardHeight == 0) {
			this.panel.lastKeyboardHeight = keyboardHeight;
		}

		// Skips the first layout (oldHeight 0) and same-height passes. Example: baseline 1800, new
		// height 1000 gives a delta of 800, and a save is scheduled for 600 ms later.
		if(keyboardHeight != oldHeight && oldHeight != 0 && this.panel.lastKeyboardHeight > 0) {
			if(this.panel.pendingStableTask != null) {
				this.panel.pendingStableTask.cancel();
			}

			// the layout shrinks by the height of the soft keyboard
			EmoticonPanelBase.keyboardHeightDelta = this.panel.lastKeyboardHeight - keyboardHeight;
			if(EmoticonPanelBase.keyboardHeightDelta > 0) {
				this.panel.pendingStableTask = this.panel.postDelayedTask(new SaveKeyboardHeightTask(this), 600);
			}
		}

	}
}
