/*
 * Declares a keyed property-tree node: its key, ways to attach a child by key with an optional
 * value, source, content or identifier, a way to attach a file resource, and a display label.
 */
package com.zalralix.client.common.property;

import com.zalralix.util.McFileResource;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;
import com.zalralix.util.tree.MiTreeNode;

public interface MiPropertyTreeNode
		extends MiTreeNode<MiPropertyTreeNode, MiIdentifier, MiPropertyTreeNodeContent> {

	public abstract MiKey getProperty();

	public abstract MiPropertyTreeNode addProperty(MiKey property);

	public abstract MiPropertyTreeNode addProperty(MiKey property, String value);

	public abstract MiPropertyTreeNode addProperty(MiKey property, MiPropertyTreeNodeContent contents, MiIdentifier id);

	public abstract MiPropertyTreeNode addProperty(MiKey property, String value, String source);

	public abstract MiPropertyTreeNode addResourceProperty(MiKey property, McFileResource specResource);

	public abstract MiText getLabelString();

}
