/*
 * Runs on the UI thread after messages have loaded. It attaches the adapter to the list, selects
 * the given position, and then refreshes the contact and the title bar.
 */
package com.zalrano.lion.message;

class ScrollToPositionRunnable implements Runnable {
    private final int position;
    final LoadMessagesTask task;

    ScrollToPositionRunnable(LoadMessagesTask loadMessagesTask, int i) {
        this.task = loadMessagesTask;
        this.position = i;
    }

    @Override
    public void run() {
        this.task.activity.messageList.setAdapter(this.task.activity.messageAdapter);
        // A value of 0 disables transcript mode, so the list does not jump to the bottom and the
        // selection below stays in place.
        this.task.activity.messageList.setTranscriptMode(0);
        this.task.activity.messageList.setSelection(this.position);
        this.task.activity.refreshContact();
        this.task.activity.updateTitleBar();
    }
}
