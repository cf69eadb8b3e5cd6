/*
 * Layers scope types over a syntax branch: a plain scope of syntax children, a presentation scope
 * that also has presentation children, and a form presentation scope whose presentation children
 * are form descendants.
 */
package com.zalralix.client.pane.state.local.mdml.structure.containers;

import com.zalralix.client.pane.state.local.mdml.structure.MiPresentationNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiSyntaxNode;

public interface MiScope<SCHILD extends MiSyntaxNode> extends MiSyntaxNode.MiBranch<SCHILD> {

	public interface MiPresentationScope<SCHILD extends MiSyntaxNode, PCHILD extends MiPresentationNode>
			extends MiScope<SCHILD>, MiPresentationNode.MiBranch<SCHILD, PCHILD> {}

	public interface MiFormPresentationScope<SCHILD extends MiSyntaxNode, PCHILD extends MiFormDescendant.MiPresentable>
			extends MiFormDescendant.MiPresentable.MiBranch<SCHILD, PCHILD>, MiPresentationScope<SCHILD, PCHILD> {}

}
