package org.fenvavia.ngn.media;

/**
 * Named worker thread of SinglePlayoutThread; it runs until m_started is cleared.
 */
public class MyWorkerThread extends Thread {
	public volatile boolean m_started;

	public MyWorkerThread(String name) {
		super(name);
		setDaemon(true);
	}

	@Override
	public synchronized void start() {
		m_started = true;
		super.start();
	}

	@Override
	public void run() {
		while (m_started) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
	}
}
