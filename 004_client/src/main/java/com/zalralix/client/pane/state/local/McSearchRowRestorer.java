/*
 * Records the restrictions of the pane's visible fields when constructed and can later put them
 * back and notify the pane. Fields with no restriction at that time are not recorded, so restoring
 * leaves them untouched.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

import java.util.Map;

final class McSearchRowRestorer {
	private final MiMap<MiPaneFieldState, MiRestrictionGuiValue<?>> restrictionMap = McTypeSafe.createHashMap();
	private final McPaneStateZalralix paneState;

	McSearchRowRestorer(final McPaneStateZalralix paneState) {
		for (final MiPaneFieldState paneField : paneState.getVisibleFields()) {
			final MiOpt<MiRestrictionGuiValue<?>> ptr = paneField.getRestriction();
			if (ptr.isDefined()) {
				restrictionMap.putTS(paneField, ptr.get());
			}
		}
		this.paneState = paneState;
	}

	@SuppressWarnings("synthetic-access")
	void restoreSearchRowValues() {
		for (final Map.Entry<MiPaneFieldState, MiRestrictionGuiValue<?>> element : restrictionMap.entrySetTS()) {
			element.getKey().setRestriction(element.getValue());
		}
		// Called once after all fields are set, so the pane synchronizes with the whole restored
		// set.
		paneState.restrictionUpdated();
	}
}
