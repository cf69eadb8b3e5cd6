/*
 * Holds layouts keyed by name over a LinkedHashMap, so iteration follows insertion order. add
 * stores each layout under its own getLayoutName and returns the map for chaining.
 */
package com.zalralix.api.dialog;

import java.util.LinkedHashMap;

import com.zalralix.util.typesafe.McTypeSafeMap;

public final class McLayoutMap extends McTypeSafeMap<MiLayoutName, MiDialogLayout> implements MiLayoutMap {

	private static final long serialVersionUID = 1L;

	public McLayoutMap() {
		super(new LinkedHashMap<MiLayoutName, MiDialogLayout>());
	}

	/**
	 * Adds the layout under its own name.
	 */
	public McLayoutMap add(final MiDialogLayout layout) {
		put(layout.getLayoutName(), layout);
		return this;
	}
}
