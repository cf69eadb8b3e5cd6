package com.zalralix.client.workspace.common.tree;

import com.zalralix.api.workspace.MeClumpType;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import java.util.Collection;
import java.util.EnumSet;

/**
 * A workspace-branch that contains all the info on the (component of the) workspace
 */
public abstract class McWorkspaceRoot<
	C extends MiWorkspaceClump<P, C, S, B>,
	S extends MiWorkspaceSheaf<P, C, S, B>,
	B extends MiWorkspaceBranch<P, C, S, B>,
	P extends MiWorkspacePane>
	extends McWorkspaceBranch<P, C, S, B>
	implements MiWorkspaceRoot<P, C, S, B> {

	/**
	 * Clump types the root refuses in isClumpTypeAllowed; every other type, Base included, is
	 * accepted.
	 */
	private static final EnumSet<MeClumpType> DISALLOWED_CLUMP_TYPES = EnumSet.of(MeClumpType.Empty, MeClumpType.Assistant, MeClumpType.Expansion);

	@Override
	public C getBaseClump() {
		// get the clump of type "Base", or throw an exception if clump do not exist
		final MeClumpType rootType = MeClumpType.Base;
		// A missing Base clump is an error here, not an empty result, so callers never need to
		// check for one.
		final MiOpt<C> optClump = getClump(rootType);
		if(optClump.isNone()) {
			throw McError.create("Clump of type: " + rootType.toString() + " do not exist");
		}
		return optClump.get();
	}

	@Override
	protected boolean isClumpTypeAllowed(final MeClumpType clumpType) {
		return !DISALLOWED_CLUMP_TYPES.contains(clumpType);
	}

	/**
	 * Lazily built caches of the whole tree. Both are emptied by contentChanged and refilled on
	 * the next lookup, allWorkspacePanes or allBranches call.
	 */
	private final MiSet<P> componentSet = McTypeSafe.createHashSet();
	private final MiMap<MiIdentifier, B> branchMap = McTypeSafe.createHashMap();

	@Override
	public P lookupWorkspacePane(final MiIdentifier paneId) {
		final B branch = lookupBranch(paneId);
		return branch.getWorkspacePane();
	}

	@SuppressWarnings("unchecked")
	@Override
	public B lookupBranch(final MiIdentifier paneId) {
		// On a miss the whole tree is walked once before failing, so a pane added since the last
		// build is still found. An id absent from the tree throws.
		if(!this.branchMap.containsKeyTS(paneId)) {
			calculateLookupMap();
			if(!this.branchMap.containsKeyTS(paneId)) {
				throw McError.create("Cannot find branch containing pane with id: " + paneId + " in map for workspace-tree");
			}
		}
		return this.branchMap.getTS(paneId);

	}

	/**
	 * Visits this branch and every branch below it through each clump's branches. If two branches
	 * share a pane id, the first one visited stays in the map.
	 */
	private void addMissingBranchesToLookupMap(final B branch) {
		final P pane = branch.getWorkspacePane();
		final MiIdentifier paneId = pane.getId();
		this.componentSet.add(pane);

		if(!this.branchMap.containsKeyTS(paneId)) {
			this.branchMap.put(paneId, branch);
		}
		for(final MiWorkspaceClump<P, C, S, B> clump : branch) {
			for(final B subBranch : clump.getBranches()) {
				addMissingBranchesToLookupMap(subBranch);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void calculateLookupMap() {
		// make sure this branch and all subsequent branch panes are in the map
		//noinspection RedundantCast
		final B branch = (B)this;
		addMissingBranchesToLookupMap(branch);
	}

	@Override
	public Collection<P> allWorkspacePanes() {
		// An empty set means "not built yet". The root's own pane is always added, so a built set
		// is never empty.
		if(this.componentSet.isEmpty()) {
			calculateLookupMap();
		}
		// The live cache is returned, so a later contentChanged empties what the caller holds.
		return this.componentSet;
	}

	@Override
	public void contentChanged() {
		// Call after the tree changes. Otherwise removed or moved branches stay in the maps.
		this.componentSet.clear();
		this.branchMap.clear();
	}

	@Override
	public boolean isRoot() {
		return true;
	}

	@Override
	public Iterable<B> allBranches() {
		// An empty map means "not built yet". The root's own branch is always added, so a built
		// map is never empty.
		if(this.branchMap.isEmpty()) {
			calculateLookupMap();
		}
		return this.branchMap.values();
	}

	@Override
	public MiOpt<B> getParentBranch() {
		return McOpt.none();
	}

	@Override
	public MiOpt<S> getParentSheaf() {
		return McOpt.none();
	}

	@Override
	public void setParentSheaf(final S aParentSheaf) {
		// The root has no parent sheaf, so this always throws.
		throw McError.create("Cannot set parent for root-branch");
	}

	@SuppressWarnings({"UnusedDeclaration", "unused"})
	private String toStringTreeRoot() {
		return toStringTree();
	}

	@SuppressWarnings({"UnusedDeclaration", "unused"})
	private String toStringTree() {
		return toStringWorkspaceTree(0);
	}

	@Override
	public String toStringWorkspaceTree(final int indentLevel) {
		final StringBuilder sb = new StringBuilder();
		// Two spaces per level; for example, level 2 gives four spaces.
		for(int i = 0; i < 2 * indentLevel; i++) {
			sb.append(" ");
		}
		sb.append("Branch [");
		sb.append(getName().asString());
		sb.append("]\n");
		for(final C clump : allSubClumps()) {
			sb.append(clump.toStringTree(indentLevel + 1));
		}
		return sb.toString();
	}
}
