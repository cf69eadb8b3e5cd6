/*
 * Focus state for one internal control of a pane, identified by an internal widget focus type and
 * an optional name. Focus requests go through the owning pane state, which is handed this part's
 * reconciler; the reconciler then applies or retrieves focus through the GUI callback. Until a GUI
 * callback is registered, the part reports itself invisible, select does nothing and the
 * reconciler does nothing. The GUI side must therefore call registerCallback before focus can
 * reach the widget.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.focus.MiFocusReconciler;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.focus.MeInternalWidgetFocusType;
import com.zalralix.widgets.models.MeDirection;

import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class McInternalPaneControlState implements MiInternalFocusablePart, MiFocusablePanePart {

	private static final Logger logger = LoggerFactory.getLogger(McInternalPaneControlState.class);
	/**
	 * Empty until the GUI registers; every GUI-bound operation checks it first.
	 */
	private MiOpt<MiZalralixPaneState4Gui.MiInternalPaneControlCallback> guiCallback = McOpt.none();
	private final MiPaneStateZalralix paneState;
	/**
	 * There is one reconciler per control, and it is returned for every direction.
	 */
	private final MiFocusReconciler focusReconciler = new McInterPaneControlFocusReconciler();
	private final MeInternalWidgetFocusType widgetType;
	private final MeFocusablePanePartType focusType;
	private final MiKey name;

	McInternalPaneControlState(MiPaneStateZalralix paneState, MeInternalWidgetFocusType type, MeFocusablePanePartType focusType) {
		// Without a name the control uses an undefined key, and toString then shows only the
		// widget type.
		this(paneState, type, focusType, McKey.undefined());
	}

	McInternalPaneControlState(MiPaneStateZalralix paneState, MeInternalWidgetFocusType type, MeFocusablePanePartType focusType, MiKey name) {
		this.paneState = paneState;
		this.widgetType = type;
		this.focusType = focusType;
		this.name = name;
	}

	@Override
	public void requestFocus() {
		// Saves the field focus candidate before asking for focus, then passes this part and its
		// reconciler to the pane state.
		paneState.saveFieldFocusCandidate();
		paneState.requestFocusFor(this, focusReconciler);
	}

	@Override
	public void registerCallback(MiZalralixPaneState4Gui.MiInternalPaneControlCallback callback) {
		// A later registration replaces the earlier callback.
		this.guiCallback = McOpt.<MiZalralixPaneState4Gui.MiInternalPaneControlCallback> opt(callback);
	}

	@Override
	public MiFocusReconciler getFocusReconciler() {
		return focusReconciler;
	}

	@Override
	public MiFocusReconciler getFocusReconciler(MeDirection direction) {
		// The direction is ignored; the same reconciler serves every direction.
		return getFocusReconciler();
	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		// A request for MiInternalFocusablePart returns this object directly; any other type goes
		// to the Eclipse adapter manager.
		if (adapter == MiInternalFocusablePart.class) {
			return this;
		}
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	@Override
	public MeFocusablePanePartType getFocusablePartType() {
		return focusType;
	}

	@Override
	public boolean isVisible() {
		// Returns false both when no callback is registered and when the callback reports the
		// control hidden.
		if (guiCallback.isDefined()) {
			if (guiCallback.get().isVisible()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void select() {
		if (guiCallback.isDefined()) {
			guiCallback.get().select();
		}
	}

	@Override
	public MiKey getName() {
		return name;
	}

	@Override
	public MeInternalWidgetFocusType getWidgetFocusType() {
		return widgetType;
	}

	@Override
	public String toString() {
		// For example, widget type X with name ok prints as "X: ok", and with an undefined name
		// just as "X".
		return this.widgetType.toString() + (name.isDefined() ? ": " + name.asString() : "");
	}

	/**
	 * Forwards focus applies and retrievals to the GUI callback and logs them under the FOCUS
	 * marker; with no callback both calls are ignored.
	 */
	private final class McInterPaneControlFocusReconciler implements MiFocusReconciler {

		@Override
		public void reconcileFocusApply(boolean parentHasFocus) {
			if (guiCallback.isDefined()) {
				if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
					logger.debug(McStandardMarkers.FOCUS, "{}", toString());
				}

				guiCallback.get().applyFocus(parentHasFocus);
			}
		}

		@Override
		public void reconcileFocusRetrieve() {
			if (guiCallback.isDefined()) {
				if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
					logger.debug(McStandardMarkers.FOCUS, "{}", toString());
				}

				guiCallback.get().retrieveFocus();
			}
		}

		@Override
		public String toString() {
			// Uses the outer control's description, so focus log lines name the control.
			return McInternalPaneControlState.this.toString();
		}
	}

}
