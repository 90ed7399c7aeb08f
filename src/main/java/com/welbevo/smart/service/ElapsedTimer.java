/*
 * Measures elapsed wall-clock time minus paused spans and reports it to a listener at a fixed
 * interval. A TimerControl owns a Handler, and while running, a daemon java.util.Timer queues a
 * tick message on it every interval milliseconds. The handler computes current time minus
 * startTime minus pausedMillis and reports hundredths of a second (millisecond mode) or an
 * HH:MM:SS string with whole seconds. togglePause starts, pauses and resumes. All timing fields
 * live on the outer instance, so every control returned by createControl shares one clock.
 */
package com.welbevo.smart.service;

import android.os.Handler;
import android.os.Message;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ElapsedTimer {

	/**
	 * Integer division drops the remainder, so 2500 paused milliseconds report as 2.
	 */
	public long getPausedSeconds() {
		if (this.pausedMillis > 0) {
			return this.pausedMillis / 1000;
		}
		return 0;
	}

	private Timer timer = null;
	private TimerTask task = null;
	private Date now;
	private Message tickMessage = null;

	private boolean running = false;
	/**
	 * The new period takes effect only when togglePause next schedules a new Timer.
	 */
	private long interval = 1000;
	private long elapsedMillis = 0;
	private long elapsed = 0;

	private long pausedMillis = 0;
	/**
	 * -1 means no pause is pending; togglePause adds a pause's length to pausedMillis only when
	 * this is above -1.
	 */
	private long pauseStart = -1;
	private long resumeTime = -1;
	private long startTime = 0;
	private long currentTime = 0;

	private int state = 0; // 0 = not started, 1 = started

	/**
	 * The task reads this on each run, so a change alters the format of the next tick.
	 */
	private boolean millisecondMode = false;

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setMillisecondMode(boolean isMillisecond) {
		this.millisecondMode = isMillisecond;
	}

	
	
	public interface TickListener {
		void onTick(String elapsedTime, long elapsedSeconds);
	}

	public class TimerControl {
		private TickListener listener;
		/**
		 * The no-argument Handler binds to the Looper of the thread that builds the TimerControl,
		 * so onTick runs there and not on the Timer thread.
		 */
		public Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2:
					now = new Date();
					currentTime = now.getTime();
					elapsedMillis = currentTime - startTime - pausedMillis;
					// Hundredths of a second: 1234 ms gives 123.
					elapsed = elapsedMillis / 10;
					if (listener != null) {
						listener.onTick("毫秒级别", elapsed);
					}
					break;
				case 1:
					now = new Date();
					currentTime = now.getTime();
					elapsedMillis = currentTime - startTime - pausedMillis;
					// Example: 3723500 ms gives 3723 s, then hour 1 with remainder 123, then
					// minute 2 and second 3, so "01:02:03" and elapsed 3723.
					long millisRest = elapsedMillis / 1000;
					int hour = (int) (millisRest / 3600);// 时
					millisRest %= 3600;
					int minute = (int) (millisRest / 60);// 分
					millisRest %= 60;
					int second = (int) millisRest;// 秒
					elapsed = hour * 60 * 60 + minute * 60 + second;
					if (listener != null) {
						listener.onTick(String.format("%1$02d:%2$02d:%3$02d",
								hour, minute, second), elapsed);
					}
					break;
				default:

				}
				super.handleMessage(msg);
			}

		};

		public void setInterval(long interval) {
			ElapsedTimer.this.setInterval(interval);
		}

		public void setMillisecondMode(boolean isMillisecond) {
			ElapsedTimer.this.setMillisecondMode(isMillisecond);
		}

		public void setListener(TickListener listener) {
			this.listener = listener;
		}

		public void reset() {
			if (timer != null) {
				task.cancel();
				task = null;
				timer.cancel();
				timer.purge();
				timer = null;
				if (tickMessage != null) {
					// Drops ticks already queued before the cancel, so none arrive after the
					// reset.
					handler.removeMessages(tickMessage.what);
				}
			}
			// also while paused, when the timer is already gone
			elapsedMillis = 0;
			running = false;
			pausedMillis = 0;
			pauseStart = -1;
			resumeTime = -1;
			startTime = 0;
			currentTime = 0;
			state = 0;

		}

		/**
		 * Zeroes the clock, then toggles. If it was paused, this starts a new run from now. If it
		 * was running, it restarts startTime and then pauses at once, leaving the clock paused at
		 * zero.
		 */
		public void clear() {
			elapsedMillis = 0;
			elapsed = 0;
			state = 0;
			startTime = 0;
			pausedMillis = 0;
			pauseStart = -1;
			togglePause();

		}

		/**
		 * The field running is true while ticking and false while stopped. The first call creates
		 * the timer and records startTime.
		 */
		public void togglePause() {
			if (timer == null) {
				if (task == null) {
					task = new TimerTask() {
						@Override
						public void run() {
							// Each run needs its own Message because a sent message belongs to the
							// queue until it is handled.
							if (tickMessage == null) {
								tickMessage = new Message();
							} else {
								tickMessage = Message.obtain();
							}
							if (millisecondMode) {
								tickMessage.what = 2;
							} else {
								tickMessage.what = 1;
							}
							handler.sendMessage(tickMessage);
						}
					};
				}
				
				// A daemon timer does not keep the process alive. A zero delay makes the first
				// tick fire immediately.
				timer = new Timer(true);
				timer.schedule(task, 0, interval);
			}
			if (state == 0) {// 空闲，
				now = new Date();
				startTime = now.getTime();
				state = 1;
			}
			if (!running) {// 开始或继续计时，累加上次暂停的时长
				running = true;
				// Example: pauseStart 10000 and resume 13000 add 3000 ms to pausedMillis.
				if (pauseStart > -1) {
					now = new Date();
					resumeTime = now.getTime();
					pausedMillis = pausedMillis + (resumeTime - pauseStart);
					resumeTime = -1;
					pauseStart = -1;
				}
			} else {// 停止定时器并记录暂停开始时间
				running = false;
				try {
					task.cancel();
					task = null;
					timer.cancel();
					timer.purge();
					timer = null;
					now = new Date();
					pauseStart = now.getTime();
					handler.removeMessages(tickMessage.what);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public TimerControl createControl() {
		return new TimerControl();
	}

}
