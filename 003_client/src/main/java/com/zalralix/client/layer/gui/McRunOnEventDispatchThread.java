package com.zalralix.client.layer.gui;

import org.eclipse.swt.widgets.Display;

public abstract class McRunOnEventDispatchThread implements Runnable {

	/**
	 * Enum for when to run.
	 */
	public static enum MeInitialAction {
		/** Runs immediately in the calling thread.*/
		RunNow,
		RunDetached,
		/** Does nothing, just inits */
		DontRun;

		/**
		 * RunNow runs the runner here, RunDetached queues it on the display's (SWT) user-interface
		 * thread; DontRun returns without running the runner.
		 */
		void dispatch(final Runnable runner) {
			if(RunNow.equals(this)) {
				runner.run();
			} else if(RunDetached.equals(this)) {
				Display.getDefault().asyncExec(runner);
			}
		}
	}

	/**
	 * Run.
	 *
	 * @param action - when to run; RunNow runs it immediately in this thread.
	 */
	public McRunOnEventDispatchThread(final MeInitialAction action) {
		// With RunNow, run() executes inside this constructor, before any subclass fields are
		// initialized.
		action.dispatch(this);
	}

	/**
	 * In case you use MeInitialAction.DontRun in the constructor and later change strategy
	 */
	public void runNow() {
		MeInitialAction.RunNow.dispatch(this);
	}

	/**
	 * In case you use MeInitialAction.DontRun in the constructor and later change strategy
	 */
	public void runDetached() {
		MeInitialAction.RunDetached.dispatch(this);
	}

}
