/*
 * Answers server callbacks for a pane state by dispatching each callback method through a visitor.
 * Each visit does one of several things: it acts on the pane state (reverting it, or marking it
 * for refresh when an error's cause is a record-changed exception), switches the client into test
 * system mode, or stores a fixed answer in a shared return holder. handleCallback then returns
 * whatever that holder contains, so the result reflects only what the visited method stored.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.McRecordChangedException;
import com.zalralix.api.callbacks.McReturnValue;
import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.client.common.gui.McTestSystemModeHandler;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;

import java.rmi.RemoteException;

final class McPaneStateClientCallback implements MiCallbackHandler {

	private final McPaneStateZalralix paneState;

	McPaneStateClientCallback(McPaneStateZalralix paneState) {
		this.paneState = paneState;
	}

	@Override
	public <T> MiOpt<T> handleCallback(MiCallbackMethod<T> callback) throws RemoteException, Exception {
		// The holder is captured by the anonymous visitor; callback.accept must run before get so
		// the visit can fill it.
		McReturnValue<T> returnValue = new McReturnValue<>();
		MiCallbackMethod.MiVisitor visitor = new MiCallbackMethod.MiVisitor() {
			@Override
			public void entryInUseCallback(MiCallbackMethod.MiEntryInUseCallback cb) {
				// An entry-in-use callback reverts the pane state immediately, with the flags
				// false and true.
				paneState.revert(false, true);
			}

			@Override
			public void errorCallback(MiCallbackMethod.MiErrorCallback cb) {
				MiOpt<Throwable> cause = cb.getCause();
				if (cause.isDefined()) {
					// Only a defined cause that is a McRecordChangedException marks the pane for
					// refresh; other errors, and errors with no cause, are ignored here.
					if (cause.get() instanceof McRecordChangedException) {
						paneState.markForRefreshAfterRecordHasChanged();
					}
				}
			}

			@Override
			public void fileCreatedCallback(MiCallbackMethod.MiFileCreatedCallback cb) {
			}

			@Override
			public void fileRequestedCallback(MiCallbackMethod.MiFileRequestedCallback cb) {
				// File requests are answered with an empty list, so no file is supplied.
				returnValue.set(McTypeSafe.emptyList());
			}

			@Override
			public void notificationCallback(MiCallbackMethod.MiNotificationCallback cb) {
			}

			@Override
			public void removeProgressCallback(MiCallbackMethod.MiRemoveProgressCallback cb) {
			}

			@Override
			public void showProgressCallback(MiCallbackMethod.MiShowProgressCallback cb) {
			}

			@Override
			public void updateProgressCallback(MiCallbackMethod.MiUpdateProgressCallback cb) {
				// Progress updates and warnings are both answered with TRUE.
				returnValue.set(Boolean.TRUE);
			}

			@Override
			public void warningCallback(
				MiCallbackMethod.MiWarningCallback cb) {
				returnValue.set(Boolean.TRUE);
			}

			@Override
			public void setTestSystemMode(MiCallbackMethod.MiSetTestSystemModeCallback cb) {
				// The callback's explanation text is passed to the shared test-system-mode handler
				// instance.
				McTestSystemModeHandler.INSTANCE.enableTestSystemMode(cb.getExplanation());
			}
		};
		callback.accept(visitor);
		return returnValue.get();
	}
}
