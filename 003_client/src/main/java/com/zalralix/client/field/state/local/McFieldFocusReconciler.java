/*
 * Carries out a focus change for one field, using the field state, its GUI callback manager and
 * the direction of travel. On retrieve, it asks the GUI to take focus back and then ends editing
 * in the field. On apply, it pushes focus to the GUI in the stored direction and then tells the
 * field that its selection changed.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.client.common.focus.MiFocusReconciler;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.widgets.models.MeDirection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class McFieldFocusReconciler implements MiFocusReconciler {

	private static final Logger logger = LoggerFactory.getLogger(McFieldFocusReconciler.class);
	private final MiFieldState<?> fieldState;
	private final McFieldStateGuiCallbackManager guiCallback;
	private final MeDirection direction;

	McFieldFocusReconciler(final MiFieldState<?> fieldState, final McFieldStateGuiCallbackManager guiCallback, final MeDirection direction) {
		this.guiCallback = guiCallback;
		this.direction = direction;
		this.fieldState = fieldState;
	}

	@Override
	public void reconcileFocusRetrieve() {
		// The debug check avoids building the callback's string when focus logging is off.
		if(logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
			logger.debug(McStandardMarkers.FOCUS, toString());
		}
		guiCallback.retrieveFocus();
		fieldState.endEditing();
	}

	@Override
	public void reconcileFocusApply(final boolean parentHasFocus) {
		if(logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
			logger.debug(McStandardMarkers.FOCUS, toString());
		}
		guiCallback.applyFocus(direction, parentHasFocus);
		fieldState.selectionChanged();
	}

	@Override
	public String toString() {
		// This delegates to the callback manager, so focus log lines name the widget's callback
		// rather than the reconciler.
		return guiCallback.toString();
	}

}
