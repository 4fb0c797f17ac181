/*
 * Contract between the emoticon UI and the activity that lays out the panel: show, toggle, and
 * report a selection.
 */
package com.zalrano.lion.message;

import android.view.View;

import com.tormerio.emoticon.EmoticonGroupType;

/**
 * Implemented by the panel that shows emoticons
 */
public interface EmoticonPanelListener {

	void showPanel(View contentView, int keyBoardHeight);

	void togglePanel(View contentView, boolean visible);

	void onEmoticonSelected(EmoticonGroupType type, String tagText, Object relatedData);
}
