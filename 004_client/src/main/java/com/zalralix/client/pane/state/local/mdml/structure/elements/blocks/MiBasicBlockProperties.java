/*
 * Exposes a block's type together with its start and end tab stop definitions.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements.blocks;

import com.zalralix.client.pane.state.local.mdml.structure.elements.configuration.MiTabStopDefinition;

public interface MiBasicBlockProperties {
	MeBlock getBlockType();

	MiTabStopDefinition getStartTabStop();

	MiTabStopDefinition getEndTabStop();
}
