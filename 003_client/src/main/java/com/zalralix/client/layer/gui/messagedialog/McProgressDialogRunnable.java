/*
 * Runs inside a progress dialog and blocks on its monitor until other threads report progress, end
 * it or cancel. Progress is a fraction scaled to 100 work units, and each update adds only the
 * change since the previous one. All state is guarded by this object's monitor; wait releases it
 * so that updateProgress and endProgress can get in.
 */
package com.zalralix.client.layer.gui.messagedialog;

import com.zalralix.util.MiText;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

final class McProgressDialogRunnable implements IRunnableWithProgress {
	private static final int MAX_WORK = 100;

	/**
	 * Milliseconds per wait, so an end or a cancel is seen within half a second even without a
	 * notify.
	 */
	private static final int MAX_WAITING_TIME = 500;

	private boolean isProgressUpdated = false;
	private boolean isProgressEnded = false;

	/**
	 * Builds up across several updates made before the waiting thread wakes.
	 */
	private int workDoneSinceLastUpdate;
	private int workDoneSoFar;

	private IProgressMonitor progressMonitor;

	private MiText message;

	McProgressDialogRunnable(MiText message, double fraction) {
		this.message = message;
		this.workDoneSinceLastUpdate = 0;
		this.workDoneSoFar = convertFractionToWork(fraction);
	}

	@Override
	public synchronized void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		this.progressMonitor = monitor;
		monitor.beginTask(message.asString(), MAX_WORK);
		if(workDoneSoFar > 0) {
			// Reports the starting fraction given to the constructor, such as 25 units for 0.25.
			progressMonitor.worked(workDoneSoFar);
		}
		waitForUpdate();
	}

	synchronized void waitForUpdate() {
		while (!isDone()) {
			while (!isProgressUpdated) {
				try {
					wait(MAX_WAITING_TIME);
					if(isDone()) {
						// Leaves the inner loop so the outer one can see that it is done and
						// return.
						isProgressUpdated = true;
					}
				} catch (InterruptedException e) {
					// Turns an interrupt into a cancel, which isDone sees on the next check.
					progressMonitor.setCanceled(true);
				}
			}
			progressMonitor.worked(workDoneSinceLastUpdate);
			workDoneSinceLastUpdate = 0;
			progressMonitor.setTaskName(message.asString());
			isProgressUpdated = false;
		}
	}

	synchronized boolean updateProgress(double fraction, MiText newProgressMessage) {
		if(progressMonitor != null) {
			// Wakes the waiter at once, and false tells the caller that the user cancelled.
			if(progressMonitor.isCanceled()) {
				notifyAll();
				return false;
			}

			isProgressUpdated = true;
			// From 0.25 to 0.6, 35 units are added, since the monitor only takes increments.
			workDoneSinceLastUpdate += convertFractionToWork(fraction) - workDoneSoFar;
			workDoneSoFar = convertFractionToWork(fraction);
			message = newProgressMessage;
			notifyAll();
		}
		// Before run has a monitor the update is dropped, but true is still returned.
		return true;
	}

	synchronized void endProgress() {
		isProgressEnded = true;
		if(progressMonitor != null) {
			progressMonitor.done();
			notifyAll();
		}
	}

	private boolean isDone() {
		if(isProgressEnded || progressMonitor.isCanceled()) {
			return true;
		}
		return false;
	}

	private int convertFractionToWork(double fraction) {
		return (int)(fraction * MAX_WORK);
	}
}
