/*
 * Holds the root of a tree of group, action and separator nodes that describes a menu. Replacing
 * the root through setRootNode notifies the registered ChangeListeners so views can rebuild. The
 * tree itself is not watched: adding to a group after the model exists sends no notice.
 */
package com.zalralix.widgets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.zalralix.util.MListenerSupport;

/** A menu whose entries change while the client runs (e.g. favourites): a tree of groups and actions. */
public class MCDynamicMenuModel {
	/**
	 * Common base type, so a group's children can mix groups, actions and separators.
	 */
	public abstract static class MDynamicMenuNode {
	}

	/** A submenu with a title. */
	public static class MDynamicMenuGroupNode extends MDynamicMenuNode {
		private final String title;
		private final List<MDynamicMenuNode> children = new ArrayList<>();

		public MDynamicMenuGroupNode(final String title) {
			this.title = title;
		}

		public String getTitle() {
			return this.title;
		}

		public void add(final MDynamicMenuNode child) {
			this.children.add(child);
		}

		/**
		 * Returns a read-only view, so callers cannot add through it but do see later add calls.
		 */
		public List<MDynamicMenuNode> getChildren() {
			return Collections.unmodifiableList(this.children);
		}
	}

	/** An entry that runs an action. */
	public static class MDynamicMenuActionNode extends MDynamicMenuNode {
		private final Action action;

		public MDynamicMenuActionNode(final Action action) {
			this.action = action;
		}

		public Action getAction() {
			return this.action;
		}
	}

	/** A line between entries. */
	public static class MDynamicMenuSeparatorNode extends MDynamicMenuNode {
	}

	private MDynamicMenuNode root;
	/**
	 * The Fire callback casts each listener to ChangeListener and gives it a ChangeEvent whose
	 * source is this model.
	 */
	private final MListenerSupport listeners = new MListenerSupport(new MListenerSupport.Fire() {
		@Override
		public void changed(final Object listener) {
			((ChangeListener) listener).stateChanged(new ChangeEvent(MCDynamicMenuModel.this));
		}
	});

	/**
	 * Setting the root here fires nothing, because no listener can be registered yet.
	 */
	public MCDynamicMenuModel(final MDynamicMenuNode root) {
		this.root = root;
	}

	public MDynamicMenuNode getRootNode() {
		return this.root;
	}

	/** Replaces the entries and tells the listeners. */
	public void setRootNode(final MDynamicMenuNode root) {
		this.root = root;
		// Fires even if the new root is the same object, which lets a caller announce changes made
		// inside the tree.
		this.listeners.fireChanged();
	}

	public void addListener(final ChangeListener l) {
		this.listeners.addListener(l);
	}

	public void removeListener(final ChangeListener l) {
		this.listeners.removeListener(l);
	}
}
