/*
 * Supplies the parts of the branch interface that can be computed from a wrapped branch alone,
 * reading its pane, clumps, sub-sheaves and parents through that branch's own interface; interface
 * methods it does not compute throw an error. Recursive operations such as refreshing data,
 * finding an unsatisfied branch and collecting exposed and dependent children call the same method
 * on child branches, so each level adds its own result on the way back up. The only state kept is
 * a parent trail that is built on first request and then cached.
 */
package com.zalralix.client.workspace.model.local.model.tree;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.api.workspace.request.connection.MiGenericForeignKeyDescriptor;
import com.zalralix.client.pane.model.MiPaneModel4Workspace;
import com.zalralix.client.workspace.common.MiWorkspace.MeLayoutDirection;
import com.zalralix.client.workspace.common.MiWorkspace.MiSheaf.MiAppearance.MiInspector;
import com.zalralix.client.workspace.model.MiWorkspaceModel4State;
import com.zalralix.client.workspace.model.local.model.McWorkspaceModel;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiBranch;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiClump;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiGenericBranch;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiSheaf;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiWorkspacePane;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiWorkspacePane.MeEnvironmentContentType;
import com.zalralix.client.workspace.model.local.model.connection.MiConnection;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.collections.McPredicates;
import com.zalralix.util.collections.MiPredicate;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.tuples.McPair;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class McGenericWorkspaceBranchModel implements MiGenericBranch {

	/// ----- state -----------------------------------------------------------

	private final MiBranch thisBranch;
	/**
	 * Stays none until getParentTrail first runs and is assigned only there, so once built the
	 * trail is reused for the life of this object.
	 */
	private MiOpt<MiList<MiBranch>> lazyParentTrail = McOpt.none();

	/**
	 * The given branch is the one every computed method reads from and recurses through.
	 */
	McGenericWorkspaceBranchModel(MiBranch branch) {
		this.thisBranch = branch;
	}

	@Override
	public MiConnection getConnection() { throw McError.createUnreachableAbstractMethod(); }

	@Override
	public boolean isHiddenStatically() { throw McError.createUnreachableAbstractMethod(); }

	@Override
	public boolean isTransparent() { throw McError.createUnreachableAbstractMethod(); }

	@Override
	public boolean isPending() { throw McError.createUnreachableAbstractMethod(); }

	@Override
	public boolean hasDynamicConnection() { throw McError.createUnreachableAbstractMethod(); }

	@Override
	public void setAssistantsDirection(MeLayoutDirection assistantsDirection) { throw McError.createUnreachableAbstractMethod(); }

	@Override
	public void setEnlargedDirection(MeLayoutDirection enlargedDirection) { throw McError.createUnreachableAbstractMethod(); }

	@Override
	public boolean isExposed(MeEnvironmentContentType calculateHiddenEnvironmentContentType) { throw McError.createUnreachableAbstractMethod(); }

	@Override
	public boolean isVisible() { throw McError.createUnreachableAbstractMethod(); }

	@Override
	public boolean isIndirectlyExposed(MeEnvironmentContentType calculateHiddenEnvironmentContentType) { throw McError.createUnreachableAbstractMethod(); }

	@Override
	public boolean hasExternalReferences() { throw McError.createUnreachableAbstractMethod(); }

	/**
	 * Throws a not-supported error rather than the unreachable-abstract error used by the
	 * neighbouring methods.
	 */
	@Override
	public void connectIngoing(MiBranch consumerBranch, boolean looseConnection) { throw McError.createNotSupported(); }

	@Override
	public void disconnectIngoing(MiBranch consumerBranch) { throw McError.createUnreachableAbstractMethod(); }

	@Override
	public void connectOutgoing(MiBranch providerBranch, boolean looseConnection) { throw McError.createUnreachableAbstractMethod(); }

	@Override
	public Collection<MiBranch> getOutgoingConnections() { throw McError.createUnreachableAbstractMethod(); }

	@Override
	public void disconnectAllOutgoing() { throw McError.createUnreachableAbstractMethod(); }

	@Override
	public MiClump getDetachedClumpModel() { throw McError.createUnreachableAbstractMethod(); }

	/**
	 * The wrapped branch is itself the iterable of its clumps, so loops over allClumpModels walk
	 * the clumps of thisBranch.
	 */
	@Override
	public Iterable<MiClump> allClumpModels() { return this.thisBranch; }

	@Override
	public MiCollection<MiBranch> getBranchModels(boolean includeThis, boolean includeImmediateChildren, boolean includeOhterDecendants, boolean bypassTransparent, boolean bypassHidden) {
		// Fills in an always-true predicate, so this form keeps every branch the five flags select
		// and gives the same result as the six-argument overload.
		return getBranchModels(includeThis, includeImmediateChildren, includeOhterDecendants, bypassTransparent, bypassHidden, McPredicates.<MiBranch> constantlyTrue());
	}

	@Override
	public MiCollection<MiBranch> getBranchModels(
			boolean includeThis,
			boolean includeImmediateChildren,
			boolean includeOtherDecendants,
			boolean bypassTransparent,
			boolean bypassHidden,
			MiPredicate<MiBranch> predicate) { throw McError.createUnreachableAbstractMethod(); }

	@Override
	public boolean equalsTS(MiBranch otherBranch) { throw McError.createUnreachableAbstractMethod(); }

	@Override
	public void updateDataStatus() { throw McError.createUnreachableAbstractMethod(); }

	@Override
	public void applyLink(MiWorkspaceLink wsLink) { throw McError.createUnreachableAbstractMethod(); }

	/**
	 * Refreshes only children that are exposed or indirectly exposed in the basic context; each
	 * refreshed child may in turn reach its own children, while a child that is neither is skipped
	 * together with its whole subtree.
	 */
	private void ensureExposedChildrenUpToDate() {
		for (final MiClump childClump : allClumpModels()) {
			for (final MiBranch childBranch : childClump.getBranches()) {
				if ((childBranch.isExposed(MeEnvironmentContentType.BASIC_CONTEXT))
					|| (childBranch.isIndirectlyExposed(MeEnvironmentContentType.BASIC_CONTEXT))) {
					childBranch.ensureUpToDateData();
				}
			}
		}
	}

	@Override
	public void ensureUpToDateData() {
		// A global switch picks the strategy: the old one works top-down branch by branch, the new
		// one asks a branch analyzer for the topmost outdated branch and acquires data only there.
		if (McWorkspaceModel.useOldRequestMechanism()) {
			// An outdated, non-empty pane loads its own data and stops, and children are visited
			// only when this pane is current or empty; an outdated but empty pane therefore falls
			// through to its children.
			if (thisBranch.getWorkspacePane().isDataOutdated() && !thisBranch.getWorkspacePane().isEmpty()) {
				thisBranch.getWorkspacePane().getPaneModel().acquireData();
			} else {
				ensureExposedChildrenUpToDate();
			}
		} else {
			final McBranchAnalyzer branchAnalyzer = new McBranchAnalyzer(thisBranch);
			final MiOpt<MiBranch> needsUpdate = branchAnalyzer.getTopmostOutdated();
			// When the analyzer finds nothing outdated, no data request is made.
			if (needsUpdate.isDefined()) {
				needsUpdate.get().getWorkspacePane().getPaneModel().acquireData();
			}
		}
	}

	@Override
	public void updateAppearance() { throw McError.createUnreachableAbstractMethod(); }

	@Override
	public MiSet<MiForeignKeyDescriptor> getSubPaneBindingForeignKeys() {
		// A set, so equal descriptors produced by several children are kept once.
		final MiSet<MiForeignKeyDescriptor> fkDescList = McTypeSafe.createHashSet();
		// Asks for immediate children only, without this branch or deeper descendants, with
		// bypassTransparent set and bypassHidden unset.
		for (final MiBranch targetBranch : thisBranch.getBranchModels(false, true, false, true, false)) {
			final MiWorkspacePane sourceWorkspacePane = thisBranch.getWorkspacePane();
			final MiWorkspacePane targetWorkspacePane = targetBranch.getWorkspacePane();
			final MiConnection connection = targetBranch.getConnection();
			// The source pane resolves the descriptor from the child's connection and pane; a
			// child for which none resolves adds nothing.
			final MiOpt<MiGenericForeignKeyDescriptor> optFkDesc = sourceWorkspacePane.getResolvingForeignKeyDescriptor(connection, targetWorkspacePane);
			if (optFkDesc.isDefined()) {
				fkDescList.add(optFkDesc.get().asNormal());
			}
		}
		return fkDescList;
	}

	@Override
	public void updateStateWithNewChild(MiBranch childBranchModel) { throw McError.createUnreachableAbstractMethod(); }

	@Override
	public MiOpt<MiBranch> getParentBranch(boolean bypassTransparent, boolean byparseHidden) { throw McError.createUnreachableAbstractMethod(); }

	@Override
	public Iterable<MiWorkspaceModel4State.MiBranch.MiCallback> allBranchStateCallbacks() { throw McError.createUnreachableAbstractMethod(); }

	@Override
	public MiOpt<MiBranch> getParentBranch() { throw McError.createUnreachableAbstractMethod(); }

	@Override
	public MiList<MiBranch> getParentTrail() {
		// Built on the first call and cached, so later calls return the same list.
		if (this.lazyParentTrail.isNone()) {
			if (thisBranch.isRoot()) {
				// A root has an empty trail.
				lazyParentTrail = McOpt.opt(McTypeSafe.<MiBranch> emptyList());
			} else {
				final List<MiBranch> trail = new ArrayList<MiBranch>();
				final MiBranch immediateParent = thisBranch.getParentBranch(false, false).get();
				// The trail is ordered nearest first: the immediate parent, then that parent's own
				// cached trail. Example: for C under B under root A, the trail of C is [B, A].
				trail.add(immediateParent);
				trail.addAll(immediateParent.getParentTrail());
				// Stored unmodifiable, so callers cannot alter the cached list.
				this.lazyParentTrail = McOpt.opt(McTypeSafe.<MiBranch> unmodifiableList(trail));
			}
		}
		return this.lazyParentTrail.get();
	}

	/**
	 * Iterates through all children and 1.) selects the children that are exposed and 2. for those that are not exposed, selects the children that are exposed transitively
	 * through them.
	 *
	 * @return a pair (exposed, dependent)
	 */
	@Override
	public MiPair<MiSet<MiBranch>, MiSet<MiBranch>> calculateExposedDependentChildren(MeEnvironmentContentType calculateHiddenEnvironmentContentType) {
		final MiSet<MiBranch> exposed = McTypeSafe.createHashSet();
		final MiSet<MiBranch> dependent = McTypeSafe.createHashSet();

		for (final MiClump childClump : thisBranch.allClumpModels()) {
			for (final MiBranch childBranch : childClump.allBranchModels()) {
				final MiConnection childConnection = childBranch.getConnection();

				// A hindrance connection removes the child and its entire subtree from both result
				// sets.
				if (!childConnection.isHindrance()) {
					// recursively step down and mind our own step (on the way up)
					final MiPair<MiSet<MiBranch>, MiSet<MiBranch>> afterChild = childBranch.calculateExposedDependentChildren(calculateHiddenEnvironmentContentType);

					// Descendant results are merged first, so the sets cover the whole reachable
					// subtree, not only immediate children.
					exposed.addAll(afterChild.getFirst());
					dependent.addAll(afterChild.getSecond());

					// A transparent child is not added itself, but the results of its descendants,
					// already merged above, still count.
					if (!childBranch.isTransparent()) {
						// Only exposed or indirectly exposed children enter exposed, while every
						// non-transparent child enters dependent. Example: a non-transparent child
						// that is neither exposed nor indirectly exposed lands in dependent only.
						if (childBranch.isExposed(calculateHiddenEnvironmentContentType) ||
							childBranch.isIndirectlyExposed(calculateHiddenEnvironmentContentType)) {
							exposed.add(childBranch);
						}
						dependent.add(childBranch); // childBranch is needed by thisBranch
					}
				}
			}
		}

		return McPair.create(exposed, dependent);
	}

	@Override
	public MiCollection<MiBranch> allBranchModels(boolean includeDetachedClumps) {
		// Gathers the branches of every sub-sheaf, passing includeDetachedClumps to each one
		// unchanged.
		final MiCollection<MiBranch> branches = McTypeSafe.createCollection();
		for (final MiSheaf subSheaf : thisBranch.allSubSheaves()) {
			final MiCollection<MiBranch> childBranches = subSheaf.allBranchModels(includeDetachedClumps);
			branches.addAll(childBranches);
		}
		return branches;
	}

	@Override
	public MiOpt<MiBranch> findUnsatisfiedBranch() {
		final MiWorkspacePane workspacePane = thisBranch.getWorkspacePane();

		// A pending pane is neither checked nor searched below, and the result is none.
		if (!workspacePane.isPending()) {
			final MiPaneModel4Workspace paneModel = workspacePane.getPaneModel();
			// Depth-first: this branch is reported before any child, and the first unsatisfied
			// descendant in clump and branch order ends the search.
			if (!paneModel.isPaneConstraintSatisfied()) {
				return McOpt.opt(thisBranch);
			}

			for (final MiClump childClump : thisBranch.allClumpModels()) {
				for (final MiBranch childBranch : childClump.allBranchModels()) {
					final MiOpt<MiBranch> unsatisfiedBranch = childBranch.findUnsatisfiedBranch();
					if (unsatisfiedBranch.isDefined()) {
						return unsatisfiedBranch;
					}
				}
			}
		}

		return McOpt.none();
	}

	@Override
	public MiExpression<McBooleanDataValue> getHiddenExpression() { return thisBranch.getWorkspacePane().getHiddenExpression(); }

	@Override
	public boolean hasNoChildren() {
		// Returns false as soon as any state callback of any sub-sheaf reports a visible branch;
		// with no sub-sheaves or no callbacks the result is true.
		for (final MiSheaf subSheaf : thisBranch.allSubSheaves()) {
			for (final MiWorkspaceModel4State.MiSheaf.MiCallback subSheafStateCallback : subSheaf.allSheafStateCallbacks()) {
				final MiInspector appearanceInspector = subSheafStateCallback.getAppearanceInspector();
				if (appearanceInspector.getNumVisibleBranches() != 0) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public MiOpt<Boolean> isHiddenByContext(MeEnvironmentContentType environmentContentTypes) { return thisBranch.getWorkspacePane().isHiddenByContext(environmentContentTypes); }


}
