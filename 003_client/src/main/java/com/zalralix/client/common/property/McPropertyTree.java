/*
 * Builds a property tree either from a given root node or from a root key with an optional string
 * value, handing the root to the generic tree base with its identifier and content types fixed.
 */
package com.zalralix.client.common.property;

import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.tree.McTree;

public class McPropertyTree
		extends McTree<MiPropertyTreeNode, MiIdentifier, MiPropertyTreeNodeContent>
		implements MiPropertyTree {

	private static final long serialVersionUID = 1L;

	public McPropertyTree(MiPropertyTreeNode rootNode) {
		super(rootNode);
	}

	public McPropertyTree(MiKey rootProperty, String value) {
		super(new McPropertyTreeNode(rootProperty, value));
	}

	public McPropertyTree(MiKey rootProperty) {
		super(new McPropertyTreeNode(rootProperty));
	}
}
