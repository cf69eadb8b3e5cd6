/*
 * Describes one tab stop by its position, its tab type and whether it is exposed.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements.configuration;

import com.zalralix.layout.MeTabType;

public interface MiTabStopDefinition {
	public abstract int getPosition();

	public abstract MeTabType getTabType();

	public abstract boolean isExposed();

	/**
	 * Deprecated so that callers compare through equalsTS, which accepts only tab stop
	 * definitions.
	 */
	@Deprecated
	@Override
	public abstract boolean equals(Object other);

	/**
	 * Type safe equals method.
	 */
	public abstract boolean equalsTS(MiTabStopDefinition other);
}
