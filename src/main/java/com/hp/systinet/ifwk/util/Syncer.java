package com.hp.systinet.ifwk.util;

/**
 * System common object for synchronize threads, pipe signals between them etc.
 */

public class Syncer {

	/* Possible states. Needs to be updated if other is addded. */
	/** Start, or continue in installing process. */
	public static final int RUN = 0;
	/** Suspend current installing process. */
	public static final int SUSPEND = 1;
	/** Abolish current installing process. */
	public static final int STOP = 2;

	/** Current state of the main thread. */ 
	public int state = RUN;
	
	/** Object for synchronization. */
	public final Object lock = new Object();

	/**
	 * Unsynchronized read. Callers take lock before acting on STOP or SUSPEND.
	 */
	public int getState() {
		return state;
	}
}
