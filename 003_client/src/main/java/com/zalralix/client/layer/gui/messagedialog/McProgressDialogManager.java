/*
 * Shows JFace progress dialogs for callers that report progress as a fraction. Each show call
 * pushes a state at once and then, on a later UI event, makes that state's runnable and runs it in
 * a cancelable progress dialog. Updates and removal act only on the top state. All public methods
 * share the manager's monitor with the async block.
 */
package com.zalralix.client.layer.gui.messagedialog;

import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;

import java.lang.reflect.InvocationTargetException;
import java.util.Stack;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public final class McProgressDialogManager {

	/**
	 * runnable stays null until the async block for this state runs.
	 */
	private static final class ProgressState {
		McProgressDialogRunnable runnable = null;
	}

	private final Stack<ProgressState> progressStates = new Stack<ProgressState>();

	private ProgressState getProgressState() {
		if(this.progressStates.isEmpty()) { return null; }
		return this.progressStates.peek();
	}

	private McProgressDialogRunnable getProgressRunnable() {
		final ProgressState progressState = getProgressState();
		return progressState == null ? null : progressState.runnable;
	}

	private ProgressState newProgressState() {
		return this.progressStates.push(new ProgressState());
	}

	private boolean removeProgressState() {
		if(this.progressStates.isEmpty()) { return false; }
		this.progressStates.pop();
		return true;
	}

	public synchronized void showProgressDialog(final MiText message, final MiText title) {
		showProgressDialog(message, title, 0.0);
	}

	public synchronized void showProgressDialog(final MiText message, final MiText title, final double fraction) {

		// Pushed at once, so updates and removal made before the dialog opens still find a
		// matching state.
		newProgressState();

		// Display.getCurrent is non-null only on a UI thread, so callers must be on one.
		Display.getCurrent().asyncExec(new Runnable() {
			@Override
			public void run() {
				ProgressState progressState;
				synchronized (McProgressDialogManager.this) {
					progressState = getProgressState();
					// Skips when the state was already removed, or when the top state already has
					// a runnable, so each state opens at most one dialog.
					if(progressState == null || progressState.runnable != null) { return; }
					progressState.runnable = new McProgressDialogRunnable(message, fraction);
				}

				ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());

				try {
					progressDialog.open();
					setTitleForProgressDialog(progressDialog, title);
					// fork=true runs the runnable on another thread, and cancelable=true gives the
					// dialog a Cancel button.
					progressDialog.run(true, true, progressState.runnable);
				} catch (InvocationTargetException e) {
					throw McError.create(e);
				} catch (InterruptedException e) {
					throw McError.create(e);
				}
			}
		});
	}

	public synchronized boolean updateProgressDialog(double fraction, MiText message) {
		final McProgressDialogRunnable progressRunnable = getProgressRunnable();
		// True until a dialog exists, and false only once the user cancels.
		return progressRunnable != null
				? progressRunnable.updateProgress(fraction, message)
				: true;
	}

	public synchronized void removeProgressDialog() {
		final McProgressDialogRunnable progressRunnable = getProgressRunnable();
		if(progressRunnable != null) {
			progressRunnable.endProgress();
		}
		// Pops the state even when no runnable exists yet, so a dialog that has not opened yet
		// never will.
		removeProgressState();
	}

	private static void setTitleForProgressDialog(Window progressDialog, MiText title) {
		Shell shell = progressDialog.getShell();
		String t = title.asString();
		shell.setText(t);
		shell.update();
	}
}
