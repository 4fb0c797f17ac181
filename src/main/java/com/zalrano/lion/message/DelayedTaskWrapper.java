/*
 * Runs a task scheduled by EmoticonPanelBase.postDelayedTask, first removing its own handle from
 * pendingTasks, so that list holds only tasks not yet run.
 */
package com.zalrano.lion.message;

import com.zalrano.lion.util.DelayedTask;

class DelayedTaskWrapper implements Runnable {
	final EmoticonPanelBase panel;
	private final Runnable task;
	DelayedTask scheduled;

	DelayedTaskWrapper(EmoticonPanelBase panel, Runnable runnable) {
		this.panel = panel;
		this.task = runnable;
	}

	@Override
	public void run() {
		this.panel.pendingTasks.remove(this.scheduled);
		this.task.run();
	}
}
