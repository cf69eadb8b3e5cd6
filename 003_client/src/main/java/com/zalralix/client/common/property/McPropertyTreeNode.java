/*
 * Holds one keyed node of a property tree. Each node carries a key, a content with an optional
 * value and source, and an identifier, and the constructors that take a parent pass it to the
 * tree-node base. Each addProperty variant creates a child under this node and returns that child,
 * so callers can chain calls down the tree. addResourceProperty builds a small subtree for a file
 * resource, and both the label and toString render the key followed by ": value" when a value is
 * present.
 */
package com.zalralix.client.common.property;

import com.zalralix.util.McFileResource;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McText;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;
import com.zalralix.util.tree.McTreeNode;

public class McPropertyTreeNode
		extends McTreeNode<MiPropertyTreeNode, MiIdentifier, MiPropertyTreeNodeContent>
		implements MiPropertyTreeNode {

	private static final long serialVersionUID = 1L;

	/**
	 * Key naming this node; every constructor sets it once, and the label and toString read it.
	 */
	private final MiKey property;

	// This provides us with a shorthand method for defining grouping nodes that the group children can be attached to if needed.
	public McPropertyTreeNode(MiKey property) {
		super(new McIdentifier(), new McPropertyTreeNodeContent());
		this.property = property;
	}

	public McPropertyTreeNode(MiKey property, String value) {
		super(new McIdentifier(), new McPropertyTreeNodeContent(value));
		this.property = property;
	}

	/**
	 * Uses the caller's content and identifier as given, unlike the other constructors, which each
	 * make a new identifier.
	 */
	public McPropertyTreeNode(MiKey property, MiPropertyTreeNodeContent content, MiIdentifier id) {
		super(id, content);
		this.property = property;
	}

	public McPropertyTreeNode(MiKey property, MiPropertyTreeNode parent) {
		super(new McIdentifier(), new McPropertyTreeNodeContent(), parent);
		this.property = property;
	}

	public McPropertyTreeNode(MiKey property, MiPropertyTreeNodeContent content, MiIdentifier id, MiPropertyTreeNode parent) {
		super(id, content, parent);
		this.property = property;
	}

	public McPropertyTreeNode(MiKey property, String value, MiPropertyTreeNode parent) {
		super(new McIdentifier(), new McPropertyTreeNodeContent(value), parent);
		this.property = property;
	}

	public McPropertyTreeNode(MiKey property, String value, String source, MiPropertyTreeNode parent) {
		super(new McIdentifier(), new McPropertyTreeNodeContent(value, source), parent);
		this.property = property;
	}

	// MiPropertyTreeNode
	@Override
	public MiPropertyTreeNode addProperty(MiKey theProperty) {
		// Returns the new child, not this node, so further calls on the result add grandchildren
		// rather than siblings.
		return new McPropertyTreeNode(theProperty, this);
	}

	@Override
	public MiPropertyTreeNode addProperty(MiKey theProperty, String value) {
		return new McPropertyTreeNode(theProperty, value, this);
	}

	@Override
	public MiPropertyTreeNode addProperty(MiKey theProperty, MiPropertyTreeNodeContent contents, MiIdentifier id) {
		return new McPropertyTreeNode(theProperty, contents, id, this);
	}

	@Override
	public MiPropertyTreeNode addProperty(MiKey theProperty, String value, String source) {
		return new McPropertyTreeNode(theProperty, value, source, this);
	}

	@Override
	public MiPropertyTreeNode addResourceProperty(MiKey theProperty, McFileResource specResource) {
		// The resource name becomes the value and the resource contents, turned into a String,
		// become the source of the new child.
		MiPropertyTreeNode node = new McPropertyTreeNode(theProperty, specResource.getName().asString(), new String(specResource.getContents()), this);
		// Path and origin are stored as source with a null value, while the content type below is
		// stored as the value.
		node.addProperty(MePropertyConstants.PATH.getProperty(), null, specResource.asNamespacedFilename());
		node.addProperty(MePropertyConstants.ORIGIN.getProperty(), null, specResource.getOriginDescriptor());
		node.addProperty(MePropertyConstants.CONTENT_TYPE.getProperty(), specResource.getContentType());
		// Returns the resource node, so callers reach the path, origin and content-type entries
		// through it.
		return node;
	}

	@Override
	public MiText getLabelString() {
		final StringBuilder labelString = new StringBuilder();
		// An undefined key gives an empty label even if a value exists; key "name" with value
		// "main" gives "name: main".
		if (this.property.isDefined()) {
			labelString.append(this.property.asString());
			if (this.getContent().getValue().isDefined()) {
				labelString.append(": ").append(this.getContent().getValue().get());
			}
		}
		return McText.text(labelString.toString());
	}

	@Override
	public MiKey getProperty() {
		return this.property;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// Unlike getLabelString, the key is written here without checking isDefined.
		sb.append(this.getProperty().asString());
		if (this.getContent().getValue().isDefined()) {
			sb.append(": ").append(this.getContent().getValue().get());
		}
		return sb.toString();
	}
}
