/*
 * Scroll listener for the message list. When scrolling stops at the top of a list of at least 50
 * rows that does not fit on screen, it starts HistoryLoadTask on a new thread to fetch older
 * messages. When the user starts dragging or flinging, it closes the extension and emoticon panels
 * and the soft keyboard.
 */
package com.zalrano.lion.message;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class ChatScrollListener implements OnScrollListener {
    final ChatActivity activity;

    ChatScrollListener(ChatActivity activity) {
        this.activity = activity;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                // Scrolled to the top of a full page: load older messages
                if (activity.messageList.getCount() >= 50
                        && activity.contact != null
                        && activity.messageList.getLastVisiblePosition() != activity.messageList
                        .getCount() - 1) {
                    // The 50-row threshold equals the page size that HistoryLoadTask requests from
                    // the contact manager.
                    if (activity.messageList.getFirstVisiblePosition() == 0) {
                        new Thread(new HistoryLoadTask(ChatScrollListener.this)).start();
                    }
                }
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case OnScrollListener.SCROLL_STATE_FLING:
                activity.inputBar.hideExtendsKeyboard(false);
                activity.inputBar.hideEmoticonKeyboard(false);
                View focus = activity.getCurrentFocus();
                if (focus != null) {
                    // HIDE_NOT_ALWAYS hides the keyboard only if the user did not open it
                    // explicitly.
                    activity.inputBar.getInputMethodManager().hideSoftInputFromWindow(focus.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS, null);
                }
                break;
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }
}
