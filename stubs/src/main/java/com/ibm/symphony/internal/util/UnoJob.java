/* Stand-in for the host office suite: not the real product code. */
package com.ibm.symphony.internal.util;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/** A job that talks to the office; it is running from schedule() until it is done. */
public abstract class UnoJob extends Job {
	private volatile boolean running;

	protected IJobChangeListener listener = new JobChangeAdapter() {
		public void scheduled(IJobChangeEvent event) {
			running = true;
		}

		public void done(IJobChangeEvent event) {
			running = false;
		}
	};

	public UnoJob(String name) {
		super(name);
		addJobChangeListener(listener);
	}

	public boolean isRunning() {
		return running;
	}
}
