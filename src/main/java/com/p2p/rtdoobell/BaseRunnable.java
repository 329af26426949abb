package com.p2p.rtdoobell;

/**
 * Base of the door-bell background tasks that are queued on the managers' executors; each
 * subclass puts its work in run().
 */
public abstract class BaseRunnable implements Runnable {

	public BaseRunnable() {
	}
}
