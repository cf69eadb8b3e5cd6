/*
 * Forwards pane GUI callbacks to one registered delegate, which can be set, replaced or removed at
 * any time. Each method checks for a delegate first, and the fallback without one differs by
 * method. handleCallback, showOkCancelDialog and showYesNoCancelDialog throw an McError,
 * showQuestionDialog answers false and getFilterGuiAdapter returns an empty option. The other
 * forwarding methods do nothing. Focus changes also update UI context activation after forwarding.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.ui.contexts.McContextService;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.models.filterpane.MiFilterPaneWidgetModel;

import java.rmi.RemoteException;

final class McPaneStateGuiCallbackManager implements MiZalralixPaneState4Gui.MiCallback {

	/**
	 * Holds at most one delegate and starts empty until registerCallback is called.
	 */
	private MiOpt<MiZalralixPaneState4Gui.MiCallback> paneGuiCallbackOpt = McOpt.none();

	private static final String GUI_PANE_CALLBACK_IS_UNDEFINED_MESSAGE = "The GUI pane callback is undefined";

	void registerCallback(MiZalralixPaneState4Gui.MiCallback callback) {
		// A second registration replaces the earlier delegate rather than adding to it.
		paneGuiCallbackOpt = McOpt.opt(callback);
	}

	void removeCallback() {
		paneGuiCallbackOpt = McOpt.none();
	}

	/**
	 * Lets callers check for a delegate before calling a method that throws when none is set.
	 */
	boolean isDefined() {
		return paneGuiCallbackOpt.isDefined();
	}

	@Override
	public <T> MiOpt<T> handleCallback(MiCallbackMethod<T> callback) throws RemoteException, Exception {
		if (paneGuiCallbackOpt.isDefined()) {
			MiZalralixPaneState4Gui.MiCallback paneGuiCallback = paneGuiCallbackOpt.get();
			return paneGuiCallback.handleCallback(callback);
		} else {
			// Without a delegate a server callback cannot be answered, so this fails instead of
			// returning a default.
			throw McError.create(GUI_PANE_CALLBACK_IS_UNDEFINED_MESSAGE);
		}
	}

	@Override
	public void showNotificationDialog(MiText message) {
		// Notification and error dialogs are dropped without notice when no delegate is
		// registered.
		if (paneGuiCallbackOpt.isDefined()) {
			MiZalralixPaneState4Gui.MiCallback paneGuiCallback = paneGuiCallbackOpt.get();
			paneGuiCallback.showNotificationDialog(message);
		}
	}

	@Override
	public void showErrorDialog(MiText message) {
		if (paneGuiCallbackOpt.isDefined()) {
			MiZalralixPaneState4Gui.MiCallback paneGuiCallback = paneGuiCallbackOpt.get();
			paneGuiCallback.showErrorDialog(message);
		}
	}

	@Override
	public boolean showQuestionDialog(MiText question) {
		if (paneGuiCallbackOpt.isDefined()) {
			MiZalralixPaneState4Gui.MiCallback paneGuiCallback = paneGuiCallbackOpt.get();
			return paneGuiCallback.showQuestionDialog(question);
		} else {
			// With no delegate the question counts as answered no.
			return false;
		}
	}

	@Override
	public boolean showOkCancelDialog(MiText message) {
		if (paneGuiCallbackOpt.isDefined()) {
			MiZalralixPaneState4Gui.MiCallback paneGuiCallback = paneGuiCallbackOpt.get();
			return paneGuiCallback.showOkCancelDialog(message);
		} else {
			// OK/Cancel and Yes/No/Cancel have no default answer here, so a missing delegate
			// throws.
			throw McError.create(GUI_PANE_CALLBACK_IS_UNDEFINED_MESSAGE);
		}
	}

	@Override
	public McMessageDialog.MeOptions showYesNoCancelDialog(MiText message) {
		if (paneGuiCallbackOpt.isDefined()) {
			MiZalralixPaneState4Gui.MiCallback paneGuiCallback = paneGuiCallbackOpt.get();
			return paneGuiCallback.showYesNoCancelDialog(message);
		} else {
			throw McError.create(GUI_PANE_CALLBACK_IS_UNDEFINED_MESSAGE);
		}
	}

	@Override
	public MiOpt<MiFilterPaneWidgetModel> getFilterGuiAdapter(MiZalralixPaneState4Gui.MiFilter paneState) {
		if (paneGuiCallbackOpt.isDefined()) {
			MiZalralixPaneState4Gui.MiCallback paneGuiCallback = paneGuiCallbackOpt.get();
			return paneGuiCallback.getFilterGuiAdapter(paneState);
		} else {
			// With no delegate, no filter widget model is available.
			return McOpt.none();
		}
	}

	@Override
	public void layoutChanged() {
		if (paneGuiCallbackOpt.isDefined()) {
			MiZalralixPaneState4Gui.MiCallback paneGuiCallback = paneGuiCallbackOpt.get();
			paneGuiCallback.layoutChanged();
		}
	}

	@Override
	public void applyCompactMode(MiWorkspace.MeLayoutType compactMode) {
		if (paneGuiCallbackOpt.isDefined()) {
			MiZalralixPaneState4Gui.MiCallback paneGuiCallback = paneGuiCallbackOpt.get();
			paneGuiCallback.applyCompactMode(compactMode);
		}
	}

	@Override
	public void updateDirtyState() {
		if (paneGuiCallbackOpt.isDefined()) {
			MiZalralixPaneState4Gui.MiCallback paneGuiCallback = paneGuiCallbackOpt.get();
			paneGuiCallback.updateDirtyState();
		}
	}

	@Override
	public void applyFocus(boolean parentHasFocus) {
		if (paneGuiCallbackOpt.isDefined()) {
			MiZalralixPaneState4Gui.MiCallback paneGuiCallback = paneGuiCallbackOpt.get();
			paneGuiCallback.applyFocus(parentHasFocus);
			// After the delegate applies focus, the workspace context is set according to
			// parentHasFocus and both filter contexts are deactivated; all of this context work is
			// skipped when no delegate is set.
			McContextService.getInstance().setContextOnApplyFocus(parentHasFocus, "com.zalralix.ui.contexts.InZalralixWorkspace");
			McContextService.getInstance().deactivateContext("com.zalralix.ui.contexts.InFilter");
			McContextService.getInstance().deactivateContext("com.zalralix.ui.contexts.InFilterSearch");
		}
	}

	@Override
	public void retrieveFocus() {
		if (paneGuiCallbackOpt.isDefined()) {
			MiZalralixPaneState4Gui.MiCallback paneGuiCallback = paneGuiCallbackOpt.get();
			paneGuiCallback.retrieveFocus();
			// After the delegate retrieves focus, the workspace context is set again through the
			// context service.
			McContextService.getInstance().setContextOnRetrieveFocus("com.zalralix.ui.contexts.InZalralixWorkspace");
		}
	}

	@Override
	public String toString() {
		// With no delegate the string is empty; otherwise it is the delegate's own text.
		return paneGuiCallbackOpt.isDefined() ? paneGuiCallbackOpt.get().toString() : "";
	}
}
