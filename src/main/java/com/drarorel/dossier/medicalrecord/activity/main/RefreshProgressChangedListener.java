/*
 * Animates a ProgressBar toward a target value that callers can report from any thread. A single
 * scheduler thread wakes every 30 ms and posts a UI task that raises the shown value by one until
 * it reaches the target. When the bar reaches its maximum, the scheduler is stopped and the bar is
 * hidden.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.view.View;
import android.widget.ProgressBar;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Steps a progress bar up to the last reported progress and hides it once it is full.
 */
public class RefreshProgressChangedListener implements OnProgressChangedListener{
	
	/**
	 * Value last shown on the bar. It is changed only by the posted UI tasks and by stop.
	 */
	private int currentProgress = 0;

	/**
	 * Target written by callers; volatile so that UI-thread tasks see the latest value.
	 */
	private volatile int progress;

	private ProgressBar progressBar;

	private ScheduledThreadPoolExecutor executor;

	@Override
	public void startOn(ProgressBar progressBar) {
		this.progressBar = progressBar;
		this.progressBar.setProgress(0);
		this.progressBar.post(new Runnable() {
			
			@Override
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
			}
		});
		
		// Shutting down any earlier scheduler before restarting means only one tick loop drives
		// the bar.
		if (executor != null) {
			executor.shutdownNow();
		}
		executor = new ScheduledThreadPoolExecutor(1);
		executor.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				ProgressBar progressBar = RefreshProgressChangedListener.this.progressBar;
				progressBar.post(new UpdateProgressTask(progressBar));
				// Stopping also clears progress and currentProgress, so the next startOn begins
				// again from zero.
				if (progressBar.getProgress() == progressBar.getMax()) {
					stop();
				}
			}
		}, 1, 30, TimeUnit.MILLISECONDS);

	}
	
	@Override
	public void startWithInitialProgress(int initialProgress) {
		this.progress = initialProgress;
	}

	private void stop() {
		this.progress = 0;
		this.currentProgress = 0;
		executor.shutdown();
		this.progressBar.post(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public void updateProgress(int progress) {
		this.progress = progress;
	}

	private class UpdateProgressTask implements Runnable {
		
		private final ProgressBar progressBar;
		
		public UpdateProgressTask(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void run() {
			// Advances at most one step per tick. For example, with a target of 3, successive
			// ticks show 0, 1, 2, 3 and then hold until the target rises. Reaching 100 takes about
			// 3 seconds.
			if (currentProgress <= progress) {
				progressBar.setProgress(currentProgress);
				currentProgress++;
			}
		}
		
	}
}
