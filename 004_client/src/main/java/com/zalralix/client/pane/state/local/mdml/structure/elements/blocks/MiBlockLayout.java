/*
 * Read-only layout of one placed block: column and span, width and height sizes, form-element and
 * own insets, maximum width without insets, and anchoring, on top of the basic block properties.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements.blocks;

import com.zalralix.client.pane.state.local.mdml.local.McBlockSizes;
import com.zalralix.ui.attributes.MeAnchoringStrategy;
import com.zalralix.util.layout.MiInsets;
import com.zalralix.util.layout.MiSizes;

public interface MiBlockLayout extends MiBasicBlockProperties {
	public int getColumn();

	public int getSpan();

	public McBlockSizes getWidth();

	public MiInsets getFormElementInsets();

	public MiInsets getInsets();

	public MiSizes getHeight();

	public int getMaxWidthWithoutInsets();

	public MeAnchoringStrategy getAnchoringStrategy();
}
