package com.zalralix.eclipse.ui;

import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Display;

/**
 * Runs work on the SWT display thread; on that thread itself the work runs at once.
 */
public class McDisplayExecutor implements Executor {

	private final Display display;

	public McDisplayExecutor() {
		this(Display.getDefault());
	}

	public McDisplayExecutor(final Display display) {
		this.display = display;
	}

	@Override
	public void execute(final Runnable runnable) {
		asyncExec(runnable);
	}

	public void asyncExec(final Runnable runnable) {
		if (!this.display.isDisposed()) {
			this.display.asyncExec(runnable);
		}
	}

	public void syncExec(final Runnable runnable) {
		if (this.display.getThread() == Thread.currentThread()) {
			runnable.run();
		} else if (!this.display.isDisposed()) {
			this.display.syncExec(runnable);
		}
	}
}
