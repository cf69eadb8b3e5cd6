/*
 * Represents the URL field as a focusable pane part of internal-focus type, whose focus is applied
 * through an optional GUI callback. Each getFocusReconciler overload returns a new reconciler and
 * ignores any direction. The reconciler reads the outer callback only when it runs, so after
 * removeCallback applying focus does nothing. Retrieving focus is a no-op.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.focus.MiCommonFocusGuiCallback;
import com.zalralix.client.common.focus.MiFocusReconciler;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.models.MeDirection;

import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * <b>System layer:</b> Zalralix
 */
final class McUrlFieldFocusState implements MiFocusablePanePart {

	private static final Logger logger = LoggerFactory.getLogger(McUrlFieldFocusState.class);

	/**
	 * Starts as none; the constructor wraps the given callback and removeCallback resets it to
	 * none.
	 */
	private MiOpt<MiCommonFocusGuiCallback> guiCallback = McOpt.none();


	McUrlFieldFocusState(final MiCommonFocusGuiCallback callback) {
		this.guiCallback = McOpt.opt(callback);
	}


	void removeCallback() {
		this.guiCallback = McOpt.none();
	}


	@Override
	public MiFocusReconciler getFocusReconciler() {
		return new McUrlFieldFocusReconciler();
	}


	@SuppressWarnings("unchecked")
	public Object getAdapter(final Class adapter) {
		// Adapter lookup is handed to the Eclipse platform adapter manager instead of being
		// answered by this class.
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}


	@Override
	public MiFocusReconciler getFocusReconciler(final MeDirection direction) {
		return new McUrlFieldFocusReconciler();
	}


	@Override
	public MeFocusablePanePartType getFocusablePartType() {
		return MeFocusablePanePartType.INTERNAL_FOCUS;
	}

	private class McUrlFieldFocusReconciler implements MiFocusReconciler {

		/**
		 * Applies the focus to the URL field if a GUI callback is registered.
		 */
		public void reconcileFocusApply(final boolean parentHasFocus) {		if (McUrlFieldFocusState.this.guiCallback.isDefined()) {
				// The debug line logs this reconciler's own toString, "URL field", under the focus
				// marker.
				if (McUrlFieldFocusState.logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
					McUrlFieldFocusState.logger.debug(McStandardMarkers.FOCUS, "{}", toString());
				}
				McUrlFieldFocusState.this.guiCallback.get().applyFocus(parentHasFocus);
			}
		}


		@Override
		public void reconcileFocusRetrieve() {
			// nothing
		}


		@Override
		public String toString() {
			return "URL field";
		}

	}
}
