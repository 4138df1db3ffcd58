package com.ixrelix.radio;

/**
 * Runs its Runnable again and again on the main thread between start() and stop().
 */
public class TimerController {
	// SKELETON (issue 4)
	public TimerController(Runnable task) { }
	public void start() { }
	public void stop() { }
}
