/*
 * Builds a window's menu as a tree. createRootMenuNode makes a root named "#root" with no parent.
 * addSubNode makes a child whose parent is the node it was called on, appends it and returns it,
 * so deeper levels are added by calling addSubNode on the returned child. Children keep the order
 * they were added in.
 */
package com.zalralix.api.menu;

import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class McZalralixMenuNode implements MiZalralixMenuNode {

	/**
	 * Every root from createRootMenuNode gets this name, so a name lookup for "#root" finds the
	 * root itself.
	 */
	public static final MiKey ROOT_NODE_NAME = McKey.key("#root");

	private final MiKey name;
	private final McMenuItemAttributes attributes;
	private final MiOpt<MiZalralixMenuNode> parent;
	private final List<MiZalralixMenuNode> subNodes = new ArrayList<>();

	private McZalralixMenuNode(final MiKey name, final McMenuItemAttributes attributes, final MiOpt<MiZalralixMenuNode> parent) {
		this.name = name;
		this.attributes = attributes;
		this.parent = parent;
	}

	public static MiZalralixMenuNode createRootMenuNode(final McMenuItemAttributes attributes) {
		return new McZalralixMenuNode(ROOT_NODE_NAME, attributes, McOpt.none());
	}

	/**
	 * Duplicate names are not checked; lookups by name return the first one found depth first.
	 */
	public McZalralixMenuNode addSubNode(final MiKey nodeName, final McMenuItemAttributes nodeAttributes) {
		final McZalralixMenuNode node = new McZalralixMenuNode(nodeName, nodeAttributes, McOpt.opt(this));
		this.subNodes.add(node);
		return node;
	}

	@Override
	public MiKey getName() {
		return this.name;
	}

	@Override
	public McMenuItemAttributes getAttributes() {
		return this.attributes;
	}

	@Override
	public MiOpt<MiZalralixMenuNode> getParent() {
		return this.parent;
	}

	@Override
	public Iterable<MiZalralixMenuNode> getSubNodes() {
		// A read-only view, so children can be added only through addSubNode; later additions show
		// up in the view.
		return Collections.unmodifiableList(this.subNodes);
	}

	@Override
	public boolean hasSubNodes() {
		return !this.subNodes.isEmpty();
	}

	@Override
	public boolean isGroup() {
		return this.attributes.isGroup();
	}

	@Override
	public String toString() {
		return this.name.asString();
	}
}
