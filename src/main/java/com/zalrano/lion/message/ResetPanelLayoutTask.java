/*
 * Restores panelView to match-parent in both directions; togglePanel schedules it 400 ms after
 * shrinking the panel.
 */
package com.zalrano.lion.message;

class ResetPanelLayoutTask implements Runnable {
	final EmoticonPanelBase panel;

	ResetPanelLayoutTask(EmoticonPanelBase panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		android.widget.FrameLayout.LayoutParams panelParam = new android.widget.FrameLayout.LayoutParams(-1, -1);
		this.panel.panelView.setLayoutParams(panelParam);
	}
}
