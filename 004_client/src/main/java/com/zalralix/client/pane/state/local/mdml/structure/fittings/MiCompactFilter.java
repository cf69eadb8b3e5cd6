/*
 * Contract for a compact filter branch node: it reports a row limit, an optional cap on
 * suggestions and its column layout, alongside the usual syntax, presentation and visible
 * children.
 */
package com.zalralix.client.pane.state.local.mdml.structure.fittings;

import com.zalralix.client.pane.state.local.mdml.structure.MiPresentationNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiSyntaxNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiVisibleNode;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiColumns;
import com.zalralix.util.MiOpt;

public interface MiCompactFilter extends MiVisibleNode.MiBranch<MiSyntaxNode, MiPresentationNode, MiVisibleNode> {
	public int getMaxRows();

	public MiOpt<Integer> getMaxSuggestions();

	public MiColumns getColumns();
}
