/*
 * Describes one block of a form element as the basic block properties plus the insets and
 * anchoring strategy used to place it.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements.configuration;

import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBasicBlockProperties;
import com.zalralix.ui.attributes.MeAnchoringStrategy;
import com.zalralix.util.layout.MiInsets;

public interface MiBlockDefinition extends MiBasicBlockProperties {

	public MiInsets getInsets();

	public MeAnchoringStrategy getAnchoringStrategy();

}
