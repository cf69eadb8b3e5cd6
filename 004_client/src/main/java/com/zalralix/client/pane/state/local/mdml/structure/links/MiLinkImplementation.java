/*
 * Declares what a link offers the block builder: an optional runtime action, a title function and
 * block attributes, all derived from pane state except the getter for block attributes, which
 * takes no arguments.
 */
package com.zalralix.client.pane.state.local.mdml.structure.links;

import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.function.McDescriptionFunction;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlockAttributes;
import com.zalralix.util.MiOpt;

/**
 * This interface is used to capture the "link-like" features used by the
 * block builder.
 * 
 */
public interface MiLinkImplementation {
	public MiOpt<MiAction> getRuntimeAction(MiPaneStateZalralix paneState);

	/**
	 * Takes the link to describe as an explicit argument, separate from the receiver, together
	 * with the pane state.
	 */
	public McDescriptionFunction computeTitleFunction(MiLinkImplementation link, MiPaneStateZalralix paneState);

	public MiBlockAttributes updateBlockAttributes(MiPaneStateZalralix paneState);

	public MiBlockAttributes getBlockAttributes();

}
