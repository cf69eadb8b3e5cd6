/*
 * Records, for each pane field name, whether a layout has been seen for it. set creates a pane
 * field with default attributes for each name it has not seen before and marks it as having no
 * layout. setHasLayout marks a name as laid out. Names keep their insertion order.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.pane.state.local.mdml.structure.elements.McElementAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiView;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafeMap;
import com.zalralix.util.typesafe.MiSet;

import java.util.LinkedHashMap;

public class McPaneFieldStateMap extends McTypeSafeMap<MiKey, Boolean> implements MiPaneFieldStateMap {

	private static final long serialVersionUID = 1L;

	public McPaneFieldStateMap() {
		// LinkedHashMap keeps insertion order for iteration and for toString output.
		super(new LinkedHashMap<MiKey, Boolean>());
	}

	@Override
	public void set(final MiSet<MiKey> fieldNames, final MiPaneStateZalralix.MiFieldBuilder paneState, final MiLayoutContext<? extends MiView> layoutContext) {
		for (final MiKey fieldName : fieldNames) {
			// Names already present are skipped, so no second pane field is created and a true
			// flag set earlier is not reset.
			if(!super.containsKeyTS(fieldName)) {
				paneState.createPaneField(fieldName, McElementAttributes.defaultElementAttributes(fieldName, layoutContext));
				// Stays false until setHasLayout is called for this name.
				super.put(fieldName, false);
			}
		}
	}

	@Override
	public boolean containsKeyTS(final MiKey key) {
		return super.containsKeyTS(key);
	}

	@Override
	public void setHasLayout(final MiKey fieldName) {
		// Also adds names never passed to set, without creating a pane field for them.
		super.put(fieldName, true);
	}

	@Override
	public boolean hasLayout(final MiKey fieldName) {
		// Unknown names give false rather than a lookup on a missing key.
		if(super.containsKeyTS(fieldName)) {
			return super.getTS(fieldName);
		}
		return false;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McFieldStateMap: ").append(super.toString());
		return sb.toString();
	}
}
