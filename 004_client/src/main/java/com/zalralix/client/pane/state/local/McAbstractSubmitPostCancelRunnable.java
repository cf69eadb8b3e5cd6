/*
 * Reapplies field values to a pane state after a submit, post or cancel, using an optional map
 * from field identifier to a pair of values. setNewValues first clears the buffer table. If the
 * pane is refreshing after a record change, it runs a non-cancelable search refresh instead of
 * applying the map. Otherwise the map must be defined, since it is read with get().
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.values.MiGuiValue;

import java.util.Iterator;
import java.util.Map;

@SuppressWarnings({ "rawtypes", "unchecked" })
abstract class McAbstractSubmitPostCancelRunnable {
	final McPaneStateZalralix paneState;
	final MiOpt<MiMap<MiIdentifier, MiPair<MiGuiValue<?>, MiGuiValue<?>>>> deltaMap;

	McAbstractSubmitPostCancelRunnable(McPaneStateZalralix paneState, MiOpt<MiMap<MiIdentifier, MiPair<MiGuiValue<?>, MiGuiValue<?>>>> deltaMap) {
		this.deltaMap = deltaMap;
		this.paneState = paneState;
	}

	void setNewValues() {
		paneState.clearBufferTable();
		if (!paneState.isRefreshingAfterRecordHasChanged()) {
			Iterator<Map.Entry<MiIdentifier, MiPair<MiGuiValue<?>, MiGuiValue<?>>>> it = deltaMap.get().entrySetTS().iterator();
			while (it.hasNext()) {
				Map.Entry<MiIdentifier, MiPair<MiGuiValue<?>, MiGuiValue<?>>> e = it.next();
				updateField(e);
			}
		} else {
			paneState.getPaneSearchHandler().refreshNonCancelable();
		}
	}

	// Identifiers with no field state are skipped. A closed field takes the pair's first value
	// through the normal setter with both flags true, and an open field has the second value
	// forced.
	private void updateField(Map.Entry<MiIdentifier, MiPair<MiGuiValue<?>, MiGuiValue<?>>> e) {
		final MiOpt<MiPaneFieldState> oFieldState = paneState.getFieldState(e.getKey());
		if (oFieldState.isDefined()) {
			if (oFieldState.get().isClosed(paneState.getCurrentRow())) {
				oFieldState.get().setNewValueFromPane(e.getValue().getFirst(), true, true);
			} else {
				oFieldState.get().forceNewValueFromPane(e.getValue().getSecond());
			}
		}
	}
}
