/*
 * Root syntax node whose children are layouts; it returns the upper, table and filter views for a
 * given layout view.
 */
package com.zalralix.client.pane.state.local.mdml.structure.preamble;

import com.zalralix.api.view.MiLayoutView;
import com.zalralix.client.pane.state.local.mdml.structure.MiSyntaxNode;

public interface MiMdml extends MiSyntaxNode.MiBranch<MiLayout> {
	public MiView getUpperView(MiLayoutView layoutView);
	public MiView getTableView(MiLayoutView layoutView);
	public MiView getFilterView(MiLayoutView layoutView);
}
