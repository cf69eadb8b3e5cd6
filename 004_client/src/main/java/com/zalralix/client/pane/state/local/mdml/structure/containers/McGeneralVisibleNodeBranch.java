/*
 * Flattens a list of presentation children into the visible nodes beneath them, depth-first and in
 * child order. getVisibleChildren collects the result for each child and wraps it in a
 * McVisibleNodeChildList. The recursive helper adds a visible node itself without descending into
 * it, recurses through a branch's presentation children, and returns nothing for a node that is
 * neither.
 */
package com.zalralix.client.pane.state.local.mdml.structure.containers;

import com.zalralix.client.pane.state.local.mdml.structure.MiPresentationNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiSyntaxNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiVisibleNode;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

public final class McGeneralVisibleNodeBranch {
	public static <VCHILD extends MiVisibleNode, PCHILD extends MiPresentationNode> MiVisibleNode.MiChildList<VCHILD> getVisibleChildren(MiPresentationNode.MiChildList<PCHILD> presentationChildren) {
		MiList<VCHILD> visibleChildren = McTypeSafe.createArrayList();
		for(PCHILD presentationChild : presentationChildren) {
			visibleChildren.addAll(getVisibleFromPresentationChildren(presentationChild));
		}
		return new McVisibleNodeChildList<>(visibleChildren);
	}

	private static <VCHILD> MiList<VCHILD> getVisibleFromPresentationChildren(MiPresentationNode presentationChild) {
		MiList<VCHILD> visibleChildren = McTypeSafe.createArrayList();
		// The visible check comes first, so a node that is both visible and a branch is returned
		// whole and its children are not added separately.
		if(MiVisibleNode.class.isAssignableFrom(presentationChild.getClass())) {
			visibleChildren.add((VCHILD)presentationChild);
		} else if(MiPresentationNode.MiBranch.class.isAssignableFrom(presentationChild.getClass())) {
			MiPresentationNode.MiBranch<? extends MiSyntaxNode, ? extends MiPresentationNode>  parent = (MiPresentationNode.MiBranch<? extends MiSyntaxNode, ? extends MiPresentationNode>)presentationChild;
			for(MiPresentationNode child : parent.getPresentationChildren()) {
				visibleChildren.addAll(getVisibleFromPresentationChildren(child));
			}
			return visibleChildren;
		}
		return visibleChildren;
	}
}
