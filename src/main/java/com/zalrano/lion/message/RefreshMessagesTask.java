/*
 * Reloads the chat's whole message list by requesting history for the contact, with -1 for both
 * count and time, and handing the result to the adapter.
 */
package com.zalrano.lion.message;

class RefreshMessagesTask implements Runnable {
    final ChatActivity activity;

    RefreshMessagesTask(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.messageAdapter
                .setMessages(activity.contactManager.getHistory(activity.contact, -1,
                        -1L));
    }
}
