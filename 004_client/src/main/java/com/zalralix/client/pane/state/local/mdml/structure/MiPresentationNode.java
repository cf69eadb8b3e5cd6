package com.zalralix.client.pane.state.local.mdml.structure;

import com.zalralix.client.pane.state.local.mdml.structure.containers.MeLayoutDirection;
import com.zalralix.client.pane.state.local.mdml.style.MiMdmlStyleNode;
import com.zalralix.util.layout.MiSizes;
import com.zalralix.util.typesafe.MiList;

/**
 * MiPresentationNodes mostly reflect the syntax tree. When a scope is activated or when inner scopes
 * are pushed out to the parent, this will no longer be true.
 */
public interface MiPresentationNode extends MiSyntaxNode {

	/**
	 * Child list that also reports how its children are laid out; branch heights combine child
	 * heights according to it.
	 */
	public static interface MiChildList<PCHILD extends MiPresentationNode> extends MiList<PCHILD> {
		MeLayoutDirection getLayoutDirection();
	}

	public static interface MiBranch<SCHILD extends MiSyntaxNode, PCHILD extends MiPresentationNode> extends MiSyntaxNode.MiBranch<SCHILD>, MiPresentationNode {

		// Resolving
		void resolvePresentationChildren();

		/**
		 * Flattened list in which each scope is replaced by its children; it needs the
		 * presentation children resolved first.
		 */
		void resolveScopeTransparentPresentationChildren();

		// Getting 
		MiPresentationNode.MiChildList<PCHILD> getPresentationChildren();

		MiPresentationNode.MiChildList<PCHILD> getScopeTransparentPresentationChildren();

		// Adding children
		void addPresentationChild(PCHILD child);
	}

	// Layout attributes
	void resetSizes();

	/**
	 * McAbstractPresentationNode.McBranch caches this value, so call resetSizes after its children
	 * change.
	 */
	MiSizes getHeight();

	/**
	 * Both implementations here return 0.
	 */
	int getBaseline();

	MiMdmlStyleNode getMyStyleNode();

	MeLayoutDirection getFixedLayoutDirection();

}
