package com.ixrelix.radio;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs its Runnable again and again on the main thread between start() and stop(), every 500 ms.
 */
public class TimerController {
	private static final long INTERVAL = 500L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable task;
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			task.run();
			handler.postDelayed(this, INTERVAL);
		}
	};

	public TimerController(Runnable task) {
		this.task = task;
	}

	public void start() {
		if (!running) {
			running = true;
			handler.postDelayed(tick, INTERVAL);
		}
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(tick);
	}
}
