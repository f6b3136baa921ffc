package com.branorio.util;

/**
 * A class representing a task that can be requested to stop.
 * 
 */
public abstract class StoppableTask implements Runnable {

	/**
	 * The field is volatile so a stop requested from another thread is seen at the task's next
	 * check. run() stops only if it polls wasStopRequested().
	 */
	private volatile boolean mStopRequested;

	/**
	 * Causes the task to stop (in a thread-safe manner).
	 */
	public void requestStop() {
		mStopRequested = true;
	}

	/**
	 * Returns <code>true</code> if the task was requested to stop.
	 */
	public boolean wasStopRequested() {
		return mStopRequested;
	}

}
