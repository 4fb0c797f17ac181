/*
 * Wraps the adapter's notifyDataSetChanged in a Runnable, so a list refresh can be posted to a
 * thread's queue.
 */
package com.zalrano.lion.message;

class NotifyAdapterRunnable implements Runnable {
    final ChatListAdapter adapter;

    NotifyAdapterRunnable(ChatListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}
