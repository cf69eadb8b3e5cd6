/*
 * Stores environment values in a tree of nodes addressed by dotted paths. Each node keeps its own
 * values in insertion order and its named children in a LinkedHashMap. addValue(path, value) walks
 * and creates the nodes on the way, and new children inherit the creator's contribution id.
 * Lookups walk without creating and return a detached empty node for a missing path. Typed getters
 * filter a node's values by Class.isInstance. getPathContributions walks the subtree depth-first
 * and reports every node below this one that holds values.
 */
package com.zalralix.api.environment;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.eclipse.McPluginId;
import com.zalralix.util.eclipse.MiPluginId;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * An environment node: its values and its child nodes by name.
 */
public final class McEnvironment implements MiEnvironment, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Values are kept in insertion order and duplicates are allowed; getValueOpt and getValue rely
	 * on that order to pick the first match.
	 */
	private final List<Object> values = new ArrayList<>();
	private final Map<String, McEnvironment> children = new LinkedHashMap<>();
	/**
	 * Null when there is no defined plugin id; getContributionId turns null back into
	 * McPluginId.undefined().
	 */
	private final String contributionId;

	public McEnvironment() {
		this(null);
	}

	/** Values contributed by a plugin. */
	public McEnvironment(final MiPluginId contributionId) {
		this.contributionId = contributionId == null || !contributionId.isDefined() ? null : contributionId.asString();
	}

	public McEnvironment addValue(final Object value) {
		this.values.add(value);
		return this;
	}

	/** Adds a value to the node at the path, creating the nodes on the way. */
	public McEnvironment addValue(final String path, final Object value) {
		node(path, true).addValue(value);
		return this;
	}

	/**
	 * Empty names from split are skipped, so "a..b", ".a.b" and "a.b" reach the same node and ""
	 * returns this node. With create false, the first missing name gives null.
	 */
	private McEnvironment node(final String path, final boolean create) {
		McEnvironment node = this;
		for(final String name : path.split("\\.")) {
			if(name.isEmpty()) {
				continue;
			}
			McEnvironment child = node.children.get(name);
			if(child == null) {
				if(!create) {
					return null;
				}
				// Each new node on the way inherits this node's contribution id, not the id of the
				// node it hangs under.
				child = new McEnvironment(getContributionId());
				node.children.put(name, child);
			}
			node = child;
		}
		return node;
	}

	@Override
	public MiEnvironment getEnvironment(final String path) {
		final McEnvironment node = node(path, false);
		// A missing path gives a new empty node that is not attached to the tree: isDefined is
		// false, and values added to it are not seen from here.
		return node == null ? new McEnvironment(getContributionId()) : node;
	}

	@Override
	public boolean isDefined() {
		return !this.values.isEmpty() || !this.children.isEmpty();
	}

	@Override
	public <T> T getValue(final Class<T> type) {
		final MiOpt<T> value = getValueOpt(type);
		if(value.isNone()) {
			throw new NoMatchingElementException("No environment value of type " + type.getName());
		}
		return value.get();
	}

	@Override
	public <T> MiOpt<T> getValueOpt(final Class<T> type) {
		// The first value in insertion order wins, and subtypes match: with values [1, 2.5],
		// asking for Number gives 1.
		for(final Object value : this.values) {
			if(type.isInstance(value)) {
				return McOpt.opt(type.cast(value));
			}
		}
		return McOpt.none();
	}

	@Override
	public <T> MiSet<T> getValues(final Class<T> type) {
		// The set drops values that are equal to an earlier one and keeps the first-seen order.
		final MiSet<T> set = McTypeSafe.createLinkedHashSet();
		set.addAll(listValues(type));
		return set;
	}

	@Override
	public <T> MiList<T> listValues(final Class<T> type) {
		final MiList<T> list = McTypeSafe.createArrayList();
		for(final Object value : this.values) {
			if(type.isInstance(value)) {
				list.add(type.cast(value));
			}
		}
		return list;
	}

	@Override
	public MiList<Object> listValues() {
		return listValues(Object.class);
	}

	@Override
	public MiSet<Class<?>> getTypes() {
		final MiSet<Class<?>> types = McTypeSafe.createLinkedHashSet();
		for(final Object value : this.values) {
			types.add(value.getClass());
		}
		return types;
	}

	@Override
	public MiPluginId getContributionId() {
		return this.contributionId == null ? McPluginId.undefined() : McPluginId.create(this.contributionId);
	}

	/** The paths of all nodes below this one that hold values. */
	@Override
	public Collection<Path> getContributionPaths() {
		// TreeSet orders the paths by their string form, so "a.b" sorts before "b".
		final Collection<Path> paths = new TreeSet<>();
		for(final Map.Entry<Path, MiSet<MiEnvironment>> entry : getPathContributions()) {
			paths.add(entry.getKey());
		}
		return paths;
	}

	@Override
	public MiSet<Map.Entry<Path, MiSet<MiEnvironment>>> getPathContributions() {
		final MiSet<Map.Entry<Path, MiSet<MiEnvironment>>> contributions = McTypeSafe.createLinkedHashSet();
		collect("", contributions);
		return contributions;
	}

	private void collect(final String prefix, final MiSet<Map.Entry<Path, MiSet<MiEnvironment>>> contributions) {
		for(final Map.Entry<String, McEnvironment> child : this.children.entrySet()) {
			// Paths build up from the child names; for example, child "b" under "a" yields "a.b".
			// This node's own values are never reported, because collecting starts from its
			// children.
			final String path = prefix.isEmpty() ? child.getKey() : prefix + "." + child.getKey();
			// A node that has children but no values gets no entry, but its children are still
			// visited; each entry's set holds exactly one node.
			if(!child.getValue().values.isEmpty()) {
				final MiSet<MiEnvironment> nodes = McTypeSafe.createLinkedHashSet();
				nodes.add(child.getValue());
				contributions.add(new AbstractMap.SimpleImmutableEntry<>(new Path(path), nodes));
			}
			child.getValue().collect(path, contributions);
		}
	}

	@Override
	public String toString() {
		return "McEnvironment " + this.values + " " + this.children.keySet();
	}
}
