/*
 * Stores the measured keyboard height in memory and in shared preferences 600 ms after a size
 * change, unless a newer change cancels it first.
 */
package com.zalrano.lion.message;

import com.tormerio.log.Logger2;

class SaveKeyboardHeightTask implements Runnable {
	final KeyboardResizeLayout layout;

	SaveKeyboardHeightTask(KeyboardResizeLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		// Writes only on change; the "deviceconfig" key is the one getStableKeyboardHeight reads,
		// and commit writes synchronously.
		if(EmoticonPanelBase.stableKeyboardHeight != EmoticonPanelBase.keyboardHeightDelta) {
			EmoticonPanelBase.stableKeyboardHeight = EmoticonPanelBase.keyboardHeightDelta;
			this.layout.getContext().getSharedPreferences("deviceconfig", 0).edit().putInt("stableKeyboardHeight", EmoticonPanelBase.stableKeyboardHeight).commit();
			Logger2.log("calling onsize change, write into sharedpref, stableKeyboardHeight = " + EmoticonPanelBase.stableKeyboardHeight);
		}

	}
}
