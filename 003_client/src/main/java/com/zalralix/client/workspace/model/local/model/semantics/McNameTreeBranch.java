/*
 * Builds a tree of branches, each mapping names to panes, and flattens it into one name-to-pane
 * map. createBranch registers a new branch with its parent, and add records a name, its pane and
 * whether the name starts a lookup. On the root, getNamePaneMap walks the tree once through
 * buildNameMap. Each branch receives the names its ancestors collected and combines them with its
 * own keys. The result is cached in rootNameMap until clear. The statistics counters are static,
 * shared by all instances and reset on each root call.
 */
package com.zalralix.client.workspace.model.local.model.semantics;

import com.zalralix.api.parsers.workspace.MiNamePaneMap;
import com.zalralix.api.parsers.workspace.MiNameTreeBranch;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiWorkspacePane;
import com.zalralix.util.McKeyTree;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McNameTreeBranch implements MiNameTreeBranch<MiWorkspacePane> {

	private static final Logger logger = LoggerFactory.getLogger(McNameTreeBranch.class);

	private final MiMap<McKeyTree, MiWorkspacePane> paneMap = McTypeSafe.<McKeyTree, MiWorkspacePane> createHashMap();
	/**
	 * Records per key whether the name starts a lookup of its own, as opposed to only extending
	 * parent names.
	 */
	private final MiMap<McKeyTree, Boolean> isNameRootMap = McTypeSafe.<McKeyTree, Boolean> createHashMap();
	private final MiList<MiNameTreeBranch<MiWorkspacePane>> childs = McTypeSafe.<MiNameTreeBranch<MiWorkspacePane>> createArrayList();
	private final boolean isRoot;
	/**
	 * True when the parent is the root. It is passed to key.create when this branch's own names
	 * are derived.
	 */
	private final boolean isFirstLevel;

	/**
	 * Static counters shared by every tree, used only for the debug log in getNamePaneMap.
	 */
	private static int added = 0;
	private static int used = 0;
	private static int notUsed = 0;
	private final McNamePaneMap rootNameMap = McNamePaneMap.create();

	private boolean isNameMapInitialized = false;

	private McNameTreeBranch(final boolean isRoot, final boolean isFirstLevel) {
		this.isRoot = isRoot;
		this.isFirstLevel = isFirstLevel;
	}

	public static McNameTreeBranch createRoot() {
		return new McNameTreeBranch(true, false);
	}

	public static McNameTreeBranch createBranch(final MiNameTreeBranch<MiWorkspacePane> parent) {
		final McNameTreeBranch node = new McNameTreeBranch(false, parent.isRoot());
		parent.addAsChild(node);
		return node;
	}

	@Override
	public void addAsChild(final MiNameTreeBranch<MiWorkspacePane> branch) {
		childs.add(branch);
	}

	/**
	 * Package-private alternative to the registration done in createBranch.
	 */
	void addThisToParent(final McNameTreeBranch parent) {
		parent.addAsChild(this);
	}

	/**
	 * Resetting the flag makes the next getNamePaneMap rebuild rootNameMap from scratch.
	 */
	void clear() {
		paneMap.clear();
		isNameRootMap.clear();
		childs.clear();
		isNameMapInitialized = false;
		rootNameMap.clear();
	}

	/**
	 * Undefined names are dropped unless isUndefinedNameOk is set. The root flag is ORed, so
	 * adding a key as true and then as false keeps it true, while the pane is replaced by the
	 * later add.
	 */
	public void add(final MiKey name, final boolean isNameRoot, final MiWorkspacePane pane, final boolean isUndefinedNameOk, final boolean isUniqueName) {
		if (name.isDefined() || isUndefinedNameOk) {
			final McKeyTree key = McKeyTree.create(name, isUniqueName);
			boolean newIsNameRoot = isNameRoot;
			if (isNameRootMap.containsKeyTS(key)) {
				newIsNameRoot |= isNameRootMap.getTS(key);
			}
			paneMap.put(key, pane);
			isNameRootMap.put(key, newIsNameRoot);
		}
	}

	private void addName(
			final MiSet<McKeyTree> lookupNames,
			final MiNamePaneMap<McKeyTree, MiWorkspacePane> nameMap,
			final McKeyTree name,
			final MiWorkspacePane optPane) {
		// The name always goes into lookupNames, so descendants extend it. Only the first pane
		// stored for a name is kept, and added counts only new entries.
		lookupNames.add(name);
		if (!nameMap.containsKeyTS(name)) {
			added++;
			nameMap.put(name, optPane);
		}
	}

	public McNamePaneMap getNamePaneMap() {
		// Counters reset on every call. When the map is already cached, no build runs, so the
		// debug line reports zeros.
		if (isRoot) {
			added = 0;
			used = 0;
			notUsed = 0;
			final MiSet<McKeyTree> parentNames = McTypeSafe.<McKeyTree> createHashSet();
			if (!isNameMapInitialized) {
				buildNameMap(parentNames, rootNameMap);
				if (logger.isTraceEnabled()) {
					logger.trace(rootNameMap.toString());
				}
			}
			isNameMapInitialized = true;
			if (logger.isDebugEnabled()) {
				logger.debug("Names: {}, added: {}, unused: {}", used, added, notUsed);
			}
		}
		return rootNameMap;
	}

	@Override
	public void buildNameMap(final MiSet<McKeyTree> parentNames, final MiNamePaneMap<McKeyTree, MiWorkspacePane> nameMap) {
		final MiSet<McKeyTree> lookupNames = McTypeSafe.<McKeyTree> createHashSet();
		for (final McKeyTree key : paneMap.keySet()) {
			final MiWorkspacePane optPane = paneMap.getTS(key);
			{ // add this node
				final boolean isNameRoot = isNameRootMap.getTS(key);
				if (isNameRoot) {
					final McKeyTree lookupName = key.create(isFirstLevel);
					// Generated names are not stored and are counted in notUsed.
					if (!lookupName.isGenerated()) {
						addName(lookupNames, nameMap, lookupName, optPane);
						used++;
						if (logger.isTraceEnabled()) {
							logger.trace(" R {}", lookupName.toString());
						}
					} else {
						notUsed++;
						if (logger.isTraceEnabled()) {
							logger.trace("%R {}", lookupName.toString());
						}
					}
				}
			}
			for (final McKeyTree parentName : parentNames) { // copy names to this node
				final McKeyTree lookupName = McKeyTree.create(parentName, key);
				// A combined name is kept when it is unique and absolute, or when it is not
				// generated.
				if ((lookupName.isUnique() && lookupName.isAbsolute()) || !lookupName.isGenerated()) {
					addName(lookupNames, nameMap, lookupName, optPane);
					used++;
					if (logger.isTraceEnabled()) {
						logger.trace("   {}", lookupName.toString());
					}
				} else {
					notUsed++;
					if (logger.isTraceEnabled()) {
						logger.trace("%  {}", lookupName.toString());
					}
				}
			}
		}
		for (final MiNameTreeBranch<MiWorkspacePane> child : childs) { // recurse into children
			// Each child gets a fresh copy of this branch's names, so nothing one child does with
			// its set reaches its siblings.
			final MiSet<McKeyTree> localNames = McTypeSafe.<McKeyTree> createHashSet();
			localNames.addAll(lookupNames);
			child.buildNameMap(localNames, nameMap);
		}
	}

	@Override
	public boolean isRoot() {
		return isRoot;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		for (final McKeyTree key : paneMap.keySet()) {
			final MiWorkspacePane pane = paneMap.getTS(key);
			sb.append("'");
			sb.append(key.toString());
			sb.append("': ");
			sb.append(pane.toString());
			sb.append('\n');
		}
		for (final MiNameTreeBranch treeBranch : childs) {
			sb.append(treeBranch.toString());
			sb.append('\n');
		}
		return sb.toString();
	}
}
