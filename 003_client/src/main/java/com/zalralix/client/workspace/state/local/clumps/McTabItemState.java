/*
 * Holds the focus and selection behaviour of one named tab item and forwards it to a GUI callback
 * that may be absent. The owner registers and removes the callback. While none is registered,
 * select and both focus reconciliation steps do nothing. getFocusReconciler returns a stateless
 * inner reconciler that reads the item's current callback only when it runs, so it also sees a
 * callback registered after it was created. Applying or retrieving focus also updates the
 * workspace-navigation context in the context service.
 */
package com.zalralix.client.workspace.state.local.clumps;

import com.zalralix.client.common.focus.MiFocusReconciler;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.client.workspace.state.local.state.MiFocusableBranchPart;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.ui.contexts.McContextService;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class McTabItemState implements MiFocusableBranchPart {
	private static final Logger logger = LoggerFactory.getLogger(McTabItemState.class);
	/**
	 * Starts empty, so select and focus calls made before registerCallback are skipped silently.
	 */
	private MiOpt<MiWorkspaceState4Gui.MiBranch.MiTabItemGuiCallback> guiCallback = McOpt.<MiWorkspaceState4Gui.MiBranch.MiTabItemGuiCallback> none();
	private final MiKey name;

	McTabItemState(MiKey name) {
		this.name = name;
	}

	void registerCallback(MiWorkspaceState4Gui.MiBranch.MiTabItemGuiCallback callback) {
		// Replaces any earlier callback; only one GUI callback is held at a time.
		guiCallback = McOpt.opt(callback);
	}

	void removeCallback() {
		guiCallback = McOpt.<MiWorkspaceState4Gui.MiBranch.MiTabItemGuiCallback> none();
	}

	/*
	 * ---------------------------------- MiFocusableBranchPart INTERFACE -----------------------------------
	 */

	@Override
	public MiFocusReconciler getFocusReconciler() {
		// A new reconciler on every call; it holds nothing itself and reads this item's
		// guiCallback when invoked.
		return new McTabItemFocusReconciler();
	}

	@Override
	public boolean isTabItem() {
		return true;
	}

	/**
	 * Selects the tab in the GUI only when a callback is registered; otherwise this is a no-op.
	 */
	void select() {
		if (this.guiCallback.isDefined()) {
			this.guiCallback.get().selectTabItem();
		}
	}

	@Override
	public String toString() {
		return new StringBuilder()
				.append("Tab item ")
				.append(this.name.asString())
				.toString();
	}

	/*
	 * ----------------------------------- FOCUS RECONCILER ------------------------------------
	 */
	private final class McTabItemFocusReconciler implements MiFocusReconciler {
		@Override
		public void reconcileFocusApply(boolean parentHasFocus) {
			// The context is set only together with the GUI focus change, so without a callback
			// neither one happens.
			if (McTabItemState.this.guiCallback.isDefined()) {
				if (McTabItemState.logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
					// The unqualified toString resolves to the reconciler's own toString below,
					// giving "Tab item " followed by the name.
					McTabItemState.logger.debug(McStandardMarkers.FOCUS, "{}", toString());
				}
				McTabItemState.this.guiCallback.get().applyFocus(parentHasFocus);
				// Passes the same parentHasFocus flag to the context service that the GUI callback
				// received.
				McContextService.getInstance().setContextOnApplyFocus(parentHasFocus, "com.zalralix.ui.contexts.InWorkspaceNavigation");
			}
		}

		@Override
		public void reconcileFocusRetrieve() {
			// Mirrors reconcileFocusApply: without a callback, neither the GUI nor the context is
			// touched.
			if (McTabItemState.this.guiCallback.isDefined()) {
				if (McTabItemState.logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
					McTabItemState.logger.debug(McStandardMarkers.FOCUS, "{}", toString());
				}
				McTabItemState.this.guiCallback.get().retrieveFocus();
				McContextService.getInstance().setContextOnRetrieveFocus("com.zalralix.ui.contexts.InWorkspaceNavigation");
			}
		}

		@Override
		public String toString() {
			return new StringBuilder()
					.append("Tab item ")
					.append(McTabItemState.this.name.asString())
					.toString();
		}
	}

}
