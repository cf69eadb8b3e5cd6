package com.zalralix.client.client.model.util;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;
import org.eclipse.swt.widgets.Display;

/**
 * Forwards the progress of work running off the UI thread to a monitor that belongs to the UI:
 * every report runs on the display thread, in order, without blocking the worker.
 */
public class McProgressMonitor extends ProgressMonitorWrapper {

	private final Display display;

	public McProgressMonitor(final IProgressMonitor monitor, final Display display) {
		super(monitor);
		this.display = display;
	}

	private void inDisplay(final Runnable runnable) {
		if (this.display.isDisposed()) {
			return;
		}
		if (Thread.currentThread() == this.display.getThread()) {
			runnable.run();
		} else {
			this.display.asyncExec(runnable);
		}
	}

	@Override
	public void beginTask(final String name, final int totalWork) {
		inDisplay(() -> super.beginTask(name, totalWork));
	}

	@Override
	public void done() {
		inDisplay(() -> super.done());
	}

	@Override
	public void internalWorked(final double work) {
		inDisplay(() -> super.internalWorked(work));
	}

	@Override
	public void setTaskName(final String name) {
		inDisplay(() -> super.setTaskName(name));
	}

	@Override
	public void subTask(final String name) {
		inDisplay(() -> super.subTask(name));
	}

	@Override
	public void worked(final int work) {
		inDisplay(() -> super.worked(work));
	}
}
