/*
 * Adds dynamic style and visual layout data to presentation nodes: every visible node has insets
 * and a title expression. Branch variants combine the presentation-branch children with margins
 * and a separate visible-children list, and each child kind has its own type parameter bound.
 */
package com.zalralix.client.pane.state.local.mdml.structure;

import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.client.pane.state.local.mdml.style.MiDynamicStyle;
import com.zalralix.util.layout.MiInsets;
import com.zalralix.util.layout.MiMargins;
import com.zalralix.util.typesafe.MiList;

public interface MiVisibleNode extends MiDynamicStyle, MiPresentationNode {

	public MiInsets getInsets();

	public MiTitleExpression getTitleExpression();

	public interface MiBranch<SCHILD extends MiSyntaxNode, PCHILD extends MiPresentationNode, VCHILD extends MiVisibleNode>
			extends MiPresentationNode.MiBranch<SCHILD, PCHILD>, MiVisibleNode {

		public MiMargins getMargins();

		public MiVisibleNode.MiChildList<VCHILD> getVisibleChildren();
	}

	/**
	 * The element bound is MiPresentationNode, so the VCHILD of a branch, which extends
	 * MiVisibleNode, satisfies it.
	 */
	public interface MiChildList<VCHILD extends MiPresentationNode> extends MiList<VCHILD> {}
}
