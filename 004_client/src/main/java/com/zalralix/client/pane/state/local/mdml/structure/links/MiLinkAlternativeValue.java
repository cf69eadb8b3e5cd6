/*
 * Read-only view of one link alternative: its block attributes, its description function, and the
 * action name, URL expression or workspace link expression it targets. McLinkAlternativeValue
 * implements it with stored values.
 */
package com.zalralix.client.pane.state.local.mdml.structure.links;

import com.zalralix.client.common.action.MiUrlExpression;
import com.zalralix.client.common.action.MiWsLinkExpression;
import com.zalralix.client.pane.state.local.mdml.function.McDescriptionFunction;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlockAttributes;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

public interface MiLinkAlternativeValue {

	MiBlockAttributes getBlockAttributes();

	McDescriptionFunction getDescriptionFunction();

	MiKey getActionName();

	MiOpt<MiUrlExpression> getUrl();

	MiOpt<MiWsLinkExpression> getWorkspaceLink();

}
