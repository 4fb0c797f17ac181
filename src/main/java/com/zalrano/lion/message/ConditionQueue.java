/*
 * Bundles one reentrant lock, a condition made from it and an untyped linked list, so callers can
 * guard the list, wait and signal around it.
 */
package com.zalrano.lion.message;

import java.util.LinkedList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ConditionQueue {

	private Lock lock = null;
	private Condition condition = null;
	private LinkedList queue;

	public ConditionQueue() {
		lock = new ReentrantLock();
		condition = lock.newCondition();
		queue = new LinkedList<>();
	}

	public void lock() {
		lock.lock();
	}

	public void unlock() {
		lock.unlock();
	}

	/**
	 * The caller must already hold the lock. An interrupt is printed and swallowed, so this
	 * returns either way.
	 */
	public void await() {
		try {
			condition.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}			
	}

	public void signal() {
		condition.signal();
	}

	public LinkedList getQueue() {
		return queue;
	}
}
