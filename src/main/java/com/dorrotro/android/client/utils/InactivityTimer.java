/*
 * Calls the listener once after timeoutMillis milliseconds, unless stop() or a new start() comes
 * first, because start() always cancels any pending countdown. The CountDownTimer's tick interval
 * equals its duration, so onTick carries no work.
 */
package com.dorrotro.android.client.utils;

import android.os.CountDownTimer;

/*
 * Creates an instance of inactivity timer.
 */
public class InactivityTimer {
	
	private final ITimeoutListener listener;
	private final int timeoutMillis;
	private CountDownTimer timer = null;
	
	public InactivityTimer(final ITimeoutListener listener, int timeout) {
		this.listener = listener;
		this.timeoutMillis = timeout;
	}
	
	/**
	 * Sets a countdown timer.
	 */
	public void start() {
		
		stop();
		
		timer = new CountDownTimer(timeoutMillis, timeoutMillis) {
			
			@Override
			public void onTick(long millisUntilFinished) {}
		
			@Override
			public void onFinish() {
				// timer is cleared before the listener runs, so the listener may call start()
				// again to restart the countdown.
				if (timer != null) {
					timer = null;
					Logger.d("InactivityTimer", this + ".onTimeout");
					listener.onTimeOut();
				}
			}
		};
		
		timer.start();
		
	}
	
	/**
	 * Cancels the countdown timer.
	 */
	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	

}
