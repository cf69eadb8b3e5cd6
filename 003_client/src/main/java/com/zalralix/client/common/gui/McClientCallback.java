/*
 * Handles callbacks that arrive during a request by showing the matching SWT dialog and recording
 * any answer. handleCallback wraps a fresh McReturnValue in a visitor, lets the callback dispatch
 * to the visitor method for its kind, and then returns what that method stored. One progress
 * dialog manager belongs to each instance, so the show, update and remove progress callbacks all
 * act on the same dialog. The message and file dialogs first deactivate the in-pane controls
 * navigation context before they open.
 */
package com.zalralix.client.common.gui;

import com.zalralix.api.McRecordChangedException;
import com.zalralix.api.callbacks.McReturnValue;
import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.messages.McMsg;
import com.zalralix.api.messages.MiMsg;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.layer.gui.messagedialog.McErrorDialogHandler;
import com.zalralix.client.layer.gui.messagedialog.McFileDialog;
import com.zalralix.client.layer.gui.messagedialog.McFileDialogConfigurator;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.client.layer.gui.messagedialog.McProgressDialogManager;
import com.zalralix.client.layer.gui.messagedialog.MiFileDialogConfigurator;
import com.zalralix.ui.contexts.McContextService;
import com.zalralix.util.McFileResource;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiFileSelector;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McErrorUtil;

import java.io.File;
import java.rmi.RemoteException;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;

public final class McClientCallback implements MiCallbackHandler {

	/**
	 * When empty, file-created dialogs get no embed handler.
	 */
	private final MiOpt<MiEmbedHandlerProvider> embedHandlerProvider;
	/**
	 * Created once in the constructor and kept for the life of the instance, so progress state
	 * carries over between separate callbacks.
	 */
	private final McProgressDialogManager progressDialogManager;
	private final MiText title;
	private final MiOpt<IShellProvider> shellProvider;

	@SuppressWarnings("static-method")
	private void deactivatePaneControlContext() {
		McContextService.getInstance().deactivateContext("com.zalralix.ui.contexts.InPaneControlsNavigation");
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private class McMethodCallbackVisitor implements MiCallbackMethod.MiVisitor {
		private final McReturnValue returnValue;

		private McMethodCallbackVisitor(final McReturnValue returnValue) {
			this.returnValue = returnValue;
		}

		@Override
		public void notificationCallback(final MiCallbackMethod.MiNotificationCallback cb) {
			final MiMsg message = cb.getMessage();
			McClientCallback.this.deactivatePaneControlContext();
			// Shows an OK-only dialog and stores nothing, so this callback yields no answer.
			McMessageDialog.showOkDialog(McClientCallback.this.shellProvider, message.asText(), McClientCallback.this.title, SWT.ICON_INFORMATION, false);
		}

		@Override
		public void warningCallback(final MiCallbackMethod.MiWarningCallback cb) {
			final MiMsg message = cb.getMessage();
			McClientCallback.this.deactivatePaneControlContext();
			// OK gives true. The dialog is the auto-closing kind and gets the callback's timeout.
			final boolean ok = McMessageDialog.showAutoCloseOkCancelDialog(McClientCallback.this.shellProvider, message.asText(), McClientCallback.this.title,
					SWT.ICON_QUESTION, cb.getTimeout());
			// The user's choice becomes the callback's result.
			this.returnValue.set(ok);
		}

		@Override
		public void showProgressCallback(final MiCallbackMethod.MiShowProgressCallback cb) {
			final MiText description = cb.getDescription();
			McClientCallback.this.progressDialogManager.showProgressDialog(description, McClientCallback.this.title);
		}

		@Override
		public void updateProgressCallback(final MiCallbackMethod.MiUpdateProgressCallback cb) {
			final double fraction = cb.getFraction();
			final MiText description = cb.getDescription();
			// The manager's answer is stored as the result and tells the caller whether to keep
			// going.
			final boolean continuing = McClientCallback.this.progressDialogManager.updateProgressDialog(fraction, description);
			this.returnValue.set(continuing);
		}

		@Override
		public void removeProgressCallback(final MiCallbackMethod.MiRemoveProgressCallback cb) {
			McClientCallback.this.progressDialogManager.removeProgressDialog();
		}

		@Override
		public void setTestSystemMode(final MiCallbackMethod.MiSetTestSystemModeCallback cb) {
			final MiText explanation = cb.getExplanation();
			// Goes to the process-wide handler, which also releases any behaviors it has been
			// holding back.
			McTestSystemModeHandler.INSTANCE.enableTestSystemMode(explanation);
		}

		@Override
		public void errorCallback(final MiCallbackMethod.MiErrorCallback cb) {
			final MiOpt<Throwable> cause = cb.getCause();
			MiMsg displayMessage;
			MiOpt<? extends Throwable> exception;
			final MiMsg message = cb.getMessage();
			// When a record-changed exception is the cause, the text is replaced by a standard
			// notice that another user or workspace changed the data. The original message id is
			// kept, and no stack trace is shown.
			if (cause.isDefined() && cause.get() instanceof McRecordChangedException) {
				displayMessage = McMsg.msg(McClientText.dataIsChangedByAnotherUserOrInAnotherWorkspace(), message.getId());
				exception = McOpt.none();
			} else {
				displayMessage = message;
				// Without a cause, null is passed. A trace is attached only when
				// McErrorUtil.showStackTraceFor approves the cause.
				if (McErrorUtil.showStackTraceFor(cause.getElse(null))) {
					exception = cause;
				} else {
					exception = McOpt.none();
				}
			}
			McClientCallback.this.deactivatePaneControlContext();
			// The error dialog does not block, and no result is stored.
			McErrorDialogHandler.showNonBlockingError(McClientCallback.this.shellProvider, displayMessage, McClientCallback.this.title, exception);
		}

		@Override
		public void entryInUseCallback(final MiCallbackMethod.MiEntryInUseCallback cb) {
			// Answers FALSE at once without showing any dialog.
			this.returnValue.set(Boolean.FALSE);
		}

		@Override
		public void fileCreatedCallback(final MiCallbackMethod.MiFileCreatedCallback cb) {
			McClientCallback.this.deactivatePaneControlContext();
			final McFileResource fileResource = cb.getFileResource();
			// An embed handler is looked up only when a provider was given; otherwise the dialog
			// gets none.
			final MiOpt<MiEmbedHandler> embedHandler = McClientCallback.this.embedHandlerProvider.isDefined() ? McClientCallback.this.embedHandlerProvider.get().getEmbedHandler() : McOpt
					.<MiEmbedHandler>none();
			// The file name is split into folder and name to preset the save dialog. The dialog is
			// set not to block on open, and no result is stored.
			final File file = new File(fileResource.asFilename(false));
			final MiFileDialogConfigurator fileDialogConfigurator = McFileDialogConfigurator.SaveBuilder.create().setFilterPath(file.getParent()).setFilename(file.getName()).setBlockOnOpen(false)
					.build();
			McFileDialog.handleFileResource(McClientCallback.this.shellProvider, fileResource, fileDialogConfigurator, embedHandler);
		}

		@Override
		public void fileRequestedCallback(final MiCallbackMethod.MiFileRequestedCallback cb) {
			McClientCallback.this.deactivatePaneControlContext();
			final MiFileSelector fileSelector = cb.getFileSelector();
			// For a name such as /tmp/a.csv, this gives filter path /tmp and file name a.csv. A
			// bare name has a null parent.
			final File file = new File(fileSelector.getFilename());
			final McFileDialogConfigurator.OpenBuilder openBuilder = McFileDialogConfigurator.OpenBuilder.create(fileSelector.getFileDialogText());
			openBuilder.setFilterPath(file.getParent()).setFilename(file.getName());
			if (fileSelector.isMultiSelectionEnabled()) {
				openBuilder.allowMultiSelection();
			}
			final MiFileDialogConfigurator fileDialogConfigurator = openBuilder.build();
			// The open dialog's selection becomes the callback's result.
			this.returnValue.set(McFileDialog.showOpenFileDialog(McClientCallback.this.shellProvider, fileDialogConfigurator));
		}

	}

	public McClientCallback(
			final MiText title,
			final MiOpt<MiEmbedHandlerProvider> embedHandlerProvider,
			final MiOpt<IShellProvider> shellProvider) {
		this.title = title;
		this.embedHandlerProvider = embedHandlerProvider;
		this.shellProvider = shellProvider;
		this.progressDialogManager = new McProgressDialogManager();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> callback) throws RemoteException, Exception {
		// A new holder for each call keeps an earlier callback's answer from leaking into this
		// one.
		final McReturnValue<?> returnValue = new McReturnValue<T>();
		final MiCallbackMethod.MiVisitor visitor = new McMethodCallbackVisitor(returnValue);
		// The read below relies on accept having run the visitor method before it returns.
		callback.accept(visitor);
		// The stored value is returned as an MiOpt of the callback's type. The cast is unchecked,
		// so each visitor method must store a value of the type its callback declares.
		return (MiOpt<T>) returnValue.get();
	}

}
