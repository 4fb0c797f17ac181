package com.zalrano.lion.message;

/**
 * Runs the task that postDelayedTask scheduled.
 */
class DelayedTaskWrapper implements Runnable {
	final EmoticonPanelBase panel;
	private final Runnable task;

	DelayedTaskWrapper(EmoticonPanelBase panel, Runnable runnable) {
		this.panel = panel;
		this.task = runnable;
	}

	@Override
	public void run() {
		this.panel.pendingTasks.remove(this.task);
		this.task.run();
	}
}
