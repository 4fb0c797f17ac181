/*
 * Second half of showPanel's delayed path: restores panelView to match-parent, then shows the
 * emoticon view at panelHeight with weight 0.
 */
package com.zalrano.lion.message;

import android.view.View;

class ShowEmojiPanelTask implements Runnable {
	final EmoticonPanelBase panel;

	ShowEmojiPanelTask(EmoticonPanelBase panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		android.widget.FrameLayout.LayoutParams panelParam = new android.widget.FrameLayout.LayoutParams(-1, -1);
		this.panel.panelView.setLayoutParams(panelParam);
		android.widget.LinearLayout.LayoutParams emoticonPanelParam = new android.widget.LinearLayout.LayoutParams(-1, this.panel.panelHeight, 0);
		this.panel.emoticonPanelView.setLayoutParams(emoticonPanelParam);
		this.panel.emoticonPanelView.setVisibility(View.VISIBLE);
	}
}
