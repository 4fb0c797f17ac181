/*
 * Activity base that sizes the emoticon panel against the soft keyboard. KeyboardResizeLayout
 * measures the keyboard from size changes into the static keyboardHeightDelta, and
 * SaveKeyboardHeightTask stores it as stableKeyboardHeight; isKeyboardVisible and
 * getStableKeyboardHeight read these. showPanel and togglePanel switch between keyboard and
 * emoticon tray by first pinning panelView to a fixed height, then restoring it 400 ms later
 * through ShowEmojiPanelTask or ResetPanelLayoutTask. Every delayed task goes through
 * postDelayedTask, so onDestroy can cancel those not yet run.
 */
package com.zalrano.lion.message;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.hitalkphone.hitalk.R;
import com.tormerio.app.BaseActivity;
import com.tormerio.emoticon.EmoticonGroupType;
import com.tormerio.emoticon.view.EmoticonMetadata;
import com.tormerio.log.Logger2;
import com.zalrano.lion.util.DelayedTask;
import com.belrino.tiger.api.MessageFactory;
import com.belrino.tiger.api.StickerMessage;

import java.util.ArrayList;
import java.util.Map;

/**
 * Activity base that resizes the emoticon panel around the soft keyboard
 */
public abstract class EmoticonPanelBase extends BaseActivity implements EmoticonPanelListener {
	/**
	 * Keyboard height that is written in stone
	 */
	static int stableKeyboardHeight 	= 0;
	/**
	 * Soft keyboard current height
	 */
	static int keyboardHeightDelta 		= 0;
	/**
	 * Set in onCreate; getStableKeyboardHeight needs it for its fallback, so that fallback works
	 * only after some instance has been created.
	 */
	private static DisplayMetrics defaultDisplayMetrics;
	/**
	 * Static, so shared by all instances: the latest 400 ms layout task, cancelled by
	 * cancelPendingHide and replaced by each new delayed showPanel or togglePanel call.
	 */
	private static DelayedTask pendingHideTask;
	/**
	 * Handles of tasks from postDelayedTask that have not run yet; DelayedTaskWrapper removes each
	 * one as it runs.
	 */
	final ArrayList pendingTasks = new ArrayList();

	/**
	 * Pending keyboard-height save; KeyboardResizeLayout cancels it on each size change, so only a
	 * height that holds for 600 ms is stored.
	 */
	DelayedTask pendingStableTask;
	/**
	 * The main area of the panel - at runtime this frame is resized 
	 */
	View panelView;
	/**
	 * The emoticon view inside {@link #panelView}
	 * */
	View emoticonPanelView;
	/**
	 * Height last passed to showPanel; ShowEmojiPanelTask sizes the tray with it.
	 */
	int panelHeight;
	/**
	 * Height from the first layout pass, 0 until then; the keyboard height is this value minus the
	 * current height.
	 */
	int lastKeyboardHeight = 0;

	public static int getStableKeyboardHeight(Context context) {
		// Order: the in-memory value if positive, then the stored preference, then two fifths of
		// the screen height, e.g. 768 px on a 1920 px screen.
		return stableKeyboardHeight > 0 ? stableKeyboardHeight : context.getSharedPreferences("deviceconfig", 0).getInt("stableKeyboardHeight", defaultDisplayMetrics.heightPixels * 2 / 5);
	}

	public static boolean isKeyboardVisible() {
		return keyboardHeightDelta > 0;
	}

	public static void cancelPendingHide() {
		if(pendingHideTask != null) {
			pendingHideTask.cancel();
		}

	}

	public DelayedTask postDelayedTask(Runnable runnable, int delay) {
		DelayedTaskWrapper wrapper = new DelayedTaskWrapper(this, runnable);
		DelayedTask delayedTask = DelayedTask.schedule(wrapper, delay);
		// The wrapper gets its own handle only after scheduling, so it can remove itself from
		// pendingTasks when it runs.
		wrapper.scheduled = delayedTask;
		this.pendingTasks.add(delayedTask);
		return delayedTask;
	}

	/**
	 * @see com.zalrano.lion.message.EmoticonPanelListener#showPanel(android.view.View, int)
	 */
	@Override
	public void showPanel(View emotionView, int keyBoardHeight) {
		this.panelHeight = keyBoardHeight;
		this.emoticonPanelView = emotionView;
		cancelPendingHide();
		// Keyboard up: panelView is pinned at its current pixel height (-1 means match-parent
		// width) and the tray is shown 400 ms later. Keyboard down: the tray is shown at once at
		// panelHeight.
		if(isKeyboardVisible()) {
			Logger2.log("hiding multi buttons panel in delayed async task");
			int panelHeight = this.panelView.getHeight();
			android.widget.FrameLayout.LayoutParams extendPanelParam = new android.widget.FrameLayout.LayoutParams(-1, panelHeight);
			this.panelView.setLayoutParams(extendPanelParam);
			pendingHideTask = this.postDelayedTask(new ShowEmojiPanelTask(this), 400);
		} else {
			android.widget.LinearLayout.LayoutParams emoticonPanelParam = new android.widget.LinearLayout.LayoutParams(-1, this.panelHeight, 0);
			this.emoticonPanelView.setLayoutParams(emoticonPanelParam);
			this.emoticonPanelView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * @see com.zalrano.lion.message.EmoticonPanelListener#togglePanel(android.view.View, boolean)
	 */
	@Override
	public void togglePanel(View contentView, boolean visible) {
		cancelPendingHide();
		if(!visible) {
			Logger2.log("hide emoji and do not show key board");
			contentView.setVisibility(View.GONE);
			android.widget.FrameLayout.LayoutParams panelParam = new android.widget.FrameLayout.LayoutParams(-1, -1);
			this.panelView.setLayoutParams(panelParam);
		} else {
			// The tray height counts only while it is visible. Example: a 1200 px panel with a 500
			// px tray becomes 700 px; the tray is hidden and ResetPanelLayoutTask restores
			// match-parent after 400 ms.
			int emoticonTrayHeight = this.emoticonPanelView.getHeight();
			if(this.emoticonPanelView.getVisibility() != View.VISIBLE) {
				emoticonTrayHeight = 0;
			}

			int panelViewHeight = this.panelView.getHeight();
			android.widget.FrameLayout.LayoutParams replacementLayoutParam = new android.widget.FrameLayout.LayoutParams(-1, panelViewHeight - emoticonTrayHeight);
			this.panelView.setLayoutParams(replacementLayoutParam);
			this.emoticonPanelView.setVisibility(View.GONE);
			pendingHideTask = this.postDelayedTask(new ResetPanelLayoutTask(this), 400);
		}

	}

	/**
	 * @see com.zalrano.lion.message.EmoticonPanelListener#onEmoticonSelected(com.tormerio.emoticon.EmoticonGroupType, java.lang.String, java.lang.Object)
	 */
	@Override
	public void onEmoticonSelected(EmoticonGroupType type, String tagText, Object relatedData) {
		if(type == EmoticonGroupType.STICKER || type == EmoticonGroupType.ANIMATED_STICKER) {
			this.onStickerSelected(relatedData);
		}

	}

	public abstract void onStickerSelected(Object sticker);

	public StickerMessage buildMessageFromData(Object selectedSticker) {
		// Expects an ArrayList whose first element is a Map of sticker metadata; other shapes
		// throw. Sizes are halved with integer division, so 241x200 becomes 120x100.
		ArrayList selectedStickerDataList = (ArrayList)selectedSticker;
		Map selectedStickerData = (Map)selectedStickerDataList.get(0);
		EmoticonMetadata selectedStickerItem = new EmoticonMetadata(selectedStickerData);
		int emoticonType = selectedStickerItem.getType().code;
		String emoticonName = selectedStickerItem.getName();
		String emoticonVersion = selectedStickerItem.getVersion();
		int height = selectedStickerItem.getSize().height / 2;
		int width = selectedStickerItem.getSize().width / 2;
		return MessageFactory.newStickerMessage(emoticonType, emoticonVersion, emoticonName, width, height);
	}

	/**
	 * Creates the panel view within a {@link KeyboardResizeLayout} container
	 */
	public void initPanelView() {
		this.panelView = new KeyboardResizeLayout(this, this);
	}

	public View getPanelView() {
		return this.panelView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.getWindow().getDecorView().setBackgroundColor(this.getResources().getColor(R.color.emoticon_page_bg));
		// The panel view and display metrics are set up before super.onCreate, so both already
		// exist while it runs.
		this.initPanelView();
		defaultDisplayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(defaultDisplayMetrics);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		ArrayList pendingTasksCopy = this.pendingTasks;
		for (Object pendingTasksCopy1 : pendingTasksCopy) {
			((DelayedTask) pendingTasksCopy1).cancel();
		}
		// Cancelled tasks never run, so their wrappers never remove them; clearing empties the
		// list.
		this.pendingTasks.clear();
		super.onDestroy();
	}
}
