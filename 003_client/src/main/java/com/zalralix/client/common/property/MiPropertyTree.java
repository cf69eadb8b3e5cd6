/*
 * Fixes the generic tree to property nodes, identifiers and property contents.
 */
package com.zalralix.client.common.property;

import com.zalralix.util.MiIdentifier;
import com.zalralix.util.tree.MiTree;

public interface MiPropertyTree
		extends MiTree<MiPropertyTreeNode, MiIdentifier, MiPropertyTreeNodeContent> {

}
