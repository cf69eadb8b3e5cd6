package com.zalralix.client.axis;

import com.zalralix.api.MDialogAPICallback;
import com.zalralix.api.axis.MWebServiceCallReceiver;
import com.zalralix.client.WorkAroundJava17u25;
import com.zalralix.util.MJEventUtil;
import com.zalralix.util.MUncheckedExternalError;

import javax.swing.SwingUtilities;

/**
 * Forwards results to handleResultImpl, optionally on the EDT, and sends errors to the alert
 * handler or rethrows them on the EDT.
 */
public abstract class MWebServiceCallAdapter implements MWebServiceCallReceiver {

	private final boolean handleResultOnEDT;
	private final MDialogAPICallback.Alert alertHandler;

	public MWebServiceCallAdapter(boolean handleResultOnEDTParam, MDialogAPICallback.Alert alertHandlerParam) {
		this.handleResultOnEDT = handleResultOnEDTParam;
		this.alertHandler = alertHandlerParam;
	}

	public MWebServiceCallAdapter(MDialogAPICallback.Alert alertHandlerParam) {
		// Results are handled on the EDT by default.
		this(true, alertHandlerParam);
	}

	@Override
	public final void handleResult(final Object result) {
		if (handleResultOnEDT) {
			MJEventUtil.invokeOnEDT(new Runnable() {
				@Override
				public void run() {
					WorkAroundJava17u25.workAroundJAva17u25EventQueueBug(MWebServiceCallAdapter.this, new Runnable() {
						@Override
						public void run() {
							handleResultImpl(result);
						}
					});
				}
			});
		} else {
			handleResultImpl(result);
		}
	}

	/**
	 *
	 * Handles the result; called on the EDT when handleResultOnEDT is set.
	 *
	 * @param result
	 */
	public abstract void handleResultImpl(Object result);

	@Override
	public void handleException(final String userFriendlyErrorMessage, final Exception e) {
		// With no alert handler, the error ends up as an uncaught exception on the EDT, not in the
		// calling thread.
		if (alertHandler != null) {
			alertHandler.showError(userFriendlyErrorMessage, e);
		} else {
			// without an alert handler, rethrow later on the Swing EDT instead of in the caller's thread
			javax.swing.SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					throw new MUncheckedExternalError(userFriendlyErrorMessage, e);
				}
			});
		}
	}

	@Override
	public void handleOutOfMemoryError(final String userFriendlyErrorMessage, final OutOfMemoryError e) {
		if (alertHandler != null) {
			// Only the message reaches the alert handler; the OutOfMemoryError itself is not
			// passed on.
			alertHandler.showError(userFriendlyErrorMessage);
		} else {
			// without an alert handler, rethrow later on the Swing EDT instead of in the caller's thread
			javax.swing.SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					throw new MUncheckedExternalError(userFriendlyErrorMessage, e);
				}
			});
		}
	}
}
