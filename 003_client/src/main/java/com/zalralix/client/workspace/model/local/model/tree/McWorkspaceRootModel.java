/*
 * Models the root of a local workspace tree as a branch that owns clumps, limited to Base and
 * Detached types. Many tree queries (all clumps, foreign keys, parent trail, exposed children,
 * unsatisfied branches) are delegated to a generic branch model built around this root. Naming,
 * the top-root flag and the evaluation context come from the root attributes given at
 * construction. State updates go through a single optional callback that registerCallback must set
 * before updateStateWithNewChild is called. The root reports itself as hidden and not visible, and
 * it refuses layout-direction and MDML connection operations by throwing.
 */
package com.zalralix.client.workspace.model.local.model.tree;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.api.parsers.workspace.MiWorkspaceSemantics;
import com.zalralix.api.workspace.MeClumpType;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.client.workspace.common.tree.McWorkspaceRoot;
import com.zalralix.client.workspace.model.MiWorkspaceModel4State;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel;
import com.zalralix.client.workspace.model.local.model.connection.McMountConnection;
import com.zalralix.client.workspace.model.local.model.connection.MiConnection;
import com.zalralix.client.workspace.model.local.model.semantics.McNamePaneMap;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiBoolOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.collections.MiPredicate;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.util.Collection;

public class McWorkspaceRootModel extends McWorkspaceRoot<MiWorkspaceModel.MiClump, MiWorkspaceModel.MiSheaf, MiWorkspaceModel.MiBranch, MiWorkspaceModel.MiWorkspacePane> implements MiWorkspaceModel.MiRoot {

	/**
	 * Generic branch model built around this root; the delegating methods below get their results
	 * from it.
	 */
	private final McGenericWorkspaceBranchModel abstractBranch;

	/**
	 * Starts empty; registerCallback fills it, and allBranchStateCallbacks and
	 * updateStateWithNewChild read it.
	 */
	private MiOpt<MiWorkspaceModel4State.MiBranch.MiCallback> stateCallback = McOpt.none();
	/**
	 * Source of getName, getRefName, isTopRoot and getEvaluationContext.
	 */
	private final MiWorkspaceSemantics.MiRootAttributes rootAttributes;

	public McWorkspaceRootModel(final boolean addDetachedClump, final MiWorkspaceSemantics.MiRootAttributes rootAttributes) {
		this.abstractBranch = new McGenericWorkspaceBranchModel(this);
		this.rootAttributes = rootAttributes;
		// When false, getDetachedClumpModel creates the detached clump on first request.
		if(addDetachedClump) {
			final McDetachedClumpModel detachedClump = new McDetachedClumpModel();
			addClump(detachedClump);
		}
	}


	@Override
	public MiWorkspaceModel.MiBranch getThisBranch() { return this; }

	/**
	 * Walks this root's own clumps and keeps only Base and Detached ones, returning a new list on
	 * each call.
	 */
	private MiList<MiWorkspaceModel4State.MiClump> getStateClumpList() {
		final MiList<MiWorkspaceModel4State.MiClump> clumpList = McTypeSafe.createArrayList();
		for(final MiWorkspaceModel.MiClump clump : this) {
			final MeClumpType type = clump.getType();
			if(type == MeClumpType.Base || type == MeClumpType.Detached) {
				clumpList.add(clump);
			}
		}
		return clumpList;
	}

	@Override
	public Iterable<MiWorkspaceModel4State.MiClump> allClumpModel4States() { return getStateClumpList(); }

	@Override
	public Iterable<MiWorkspaceModel.MiClump> allClumpModels() { return abstractBranch.allClumpModels(); }

	/* MiWorkspaceModel.MiRoot */

	@Override
	public MiConnection getConnection() {
		// A new McMountConnection is created on every call, so two calls never return the same
		// instance.
		return new McMountConnection();
	}

	@Override
	protected boolean isClumpTypeAllowed(final MeClumpType clumpType) {
		// NB: no CompanyBase clumps allowed!
		if(clumpType == MeClumpType.Detached
			|| clumpType == MeClumpType.Base) {
			return true;
		}
		return false;
	}

	@Override
	public MiWorkspaceModel.MiClump getDetachedClumpModel() {
		// Reuses the existing detached clump if there is one; otherwise creates and registers it,
		// so later calls return that same clump.
		final MiOpt<MiWorkspaceModel.MiClump> clump = getClump(MeClumpType.Detached);
		if(clump.isDefined()) {
			return clump.get();
		} else {
			final McDetachedClumpModel detachedClump = new McDetachedClumpModel();
			addClump(detachedClump);
			return detachedClump;
		}
	}

	@Override
	public boolean isExposed(final MiWorkspaceModel.MiWorkspacePane.MeEnvironmentContentType environmentType) {
		return false;
	}

	@Override
	public boolean isIndirectlyExposed(final MiWorkspaceModel.MiWorkspacePane.MeEnvironmentContentType environmentType) {
		return false;
	}

	/**
	 * Root hiding is constant: the hidden expression is TRUE, isHiddenStatically is true,
	 * isVisible is false and isHiddenByContext returns TRUE.
	 */
	@Override
	public MiExpression<McBooleanDataValue> getHiddenExpression() {
		return McExpressionUtil.TRUE;
	}

	@Override
	public boolean isHiddenStatically() {
		return true;
	}

	@Override
	public boolean isTransparent() {
		return false;
	}

	@Override
	public boolean isPending() {
		return getWorkspacePane().isPending();
	}

	/**
	 * All four layout-direction accessors throw UnsupportedOperationException, so callers must not
	 * use them on a root.
	 */
	@Override
	public void setAssistantsDirection(final MiWorkspace.MeLayoutDirection direction) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setEnlargedDirection(final MiWorkspace.MeLayoutDirection direction) {
		throw new UnsupportedOperationException();

	}
	@Override
	public MiWorkspace.MeLayoutDirection getAssistantsDirection() {
		throw new UnsupportedOperationException();
	}

	@Override
	public MiWorkspace.MeLayoutDirection getEnlargedDirection() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void registerCallback(final MiWorkspaceModel4State.MiBranch.MiCallback callback) {
		McAssert.assertNotNull(this.stateCallback, "Callback for workspace-root '" + getName() + "' is allready defined. Only one callback supported");
		// The callback is wrapped in an option; a null argument leaves the option undefined, in
		// which case updateStateWithNewChild throws.
		this.stateCallback = McOpt.opt(callback);
	}

	@Override
	public MiSet<MiForeignKeyDescriptor> getSubPaneBindingForeignKeys() {
		return this.abstractBranch.getSubPaneBindingForeignKeys();
	}

	@Override
	public void ensureUpToDateData() {
		this.abstractBranch.ensureUpToDateData();
	}

	@Override
	public boolean hasOutdatedData() {
		return false;
	}

	/**
	 * Connection changes in either direction throw McError for the root; only the read-only
	 * getOutgoingConnections answers, with an empty set.
	 */
	@Override
	public void connectIngoing(final MiWorkspaceModel.MiBranch consumerBranch, final boolean nestedConnection) {
		throw McError.create("Workspace-root cannot be used in path for MDML-element");
	}

	@Override
	public void disconnectIngoing(final MiWorkspaceModel.MiBranch consumerBranch) {
		throw McError.create("Workspace-root cannot be used in path for MDML-element");
	}

	@Override
	public void connectOutgoing(final MiWorkspaceModel.MiBranch providerBranch, final boolean nestedConnection) {
		throw McError.create("Workspace-root cannot be used in path for MDML-element");
	}

	@Override
	public Collection<MiWorkspaceModel.MiBranch> getOutgoingConnections() {
		return McTypeSafe.emptySet();
	}

	@Override
	public void disconnectAllOutgoing() {
		throw McError.create("Workspace-root cannot be used in path for MDML-element");
	}

	@Override
	public boolean hasExternalReferences() {
		return false;
	}

	/**
	 * The result holds this root when includeThis is set, followed by the branch models of the
	 * base clump, collected with includeOhterDecendants and the two bypass flags.
	 */
	@Override
	public MiCollection<MiWorkspaceModel.MiBranch> getBranchModels(
		final boolean includeThis,
		final boolean includeImmediateChildren,
		final boolean includeOhterDecendants,
		final boolean bypassTransparent,
		final boolean bypassHidden) {
		final MiCollection<MiWorkspaceModel.MiBranch> branches = McTypeSafe.createCollection();
		final boolean addCurrentBranch = includeThis;
		if(addCurrentBranch) {
			branches.add(this);
		}

		// Only the branches of the base clump are included
		final MiCollection<MiWorkspaceModel.MiBranch> subBranches = this.getBaseClump().getBranchModels(
			includeOhterDecendants,
			bypassTransparent,
			bypassHidden);
		// Whatever the base clump returns is appended unfiltered, after the root if it was added.
		branches.addAll(subBranches);

		return branches;
	}

	@Override
	public MiCollection<MiWorkspaceModel.MiBranch> getBranchModels(
		final boolean includeThis,
		final boolean includeImmediateChildren,
		final boolean includeOhterDecendants,
		final boolean bypassTransparent,
		final boolean bypassHidden,
		final MiPredicate<MiWorkspaceModel.MiBranch> branchPredicate) {
		final MiCollection<MiWorkspaceModel.MiBranch> branches = McTypeSafe.createCollection();
		final boolean addCurrentBranch = includeThis;
		// The root is added only when includeThis is set and the predicate accepts it.
		if(addCurrentBranch && branchPredicate.satisfiedBy(this)) {
			branches.add(this);
		}

		// collect the matching branches of all clumps
		if(includeImmediateChildren) {
			for(final MiWorkspaceModel.MiClump clump : allClumpModels()) {
				final MiCollection<MiWorkspaceModel.MiBranch> subBranches =
					clump.getBranchModels(includeOhterDecendants, bypassTransparent, bypassHidden);
				for(final MiWorkspaceModel.MiBranch subBranch : subBranches) {
					if(branchPredicate.satisfiedBy(subBranch)) {
						branches.add(subBranch);
					}
				}
			}
		}

		return branches;
	}

	@Override
	public boolean hasDynamicConnection() {
		return false;
	}

	@Override
	public boolean equalsTS(final MiWorkspaceModel.MiBranch otherBranchModel) {
		// The typed comparison goes through equals, which defers to the superclass, so both give
		// the same answer.
		return equals(otherBranchModel);
	}
	@Override
	@Deprecated
	public boolean equals(final Object obj) {
		return super.equals(obj);
	}
	/**
	 * Kept alongside the equals override so the two stay consistent.
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public Iterable<MiWorkspaceModel4State.MiBranch.MiCallback> allBranchStateCallbacks() {
		final MiList<MiWorkspaceModel4State.MiBranch.MiCallback> list = McTypeSafe.createArrayList();
		// The list holds either zero or one callback, depending on whether registerCallback has
		// stored one.
		if(this.stateCallback.isDefined()) {
			list.add(this.stateCallback.get());
		}
		return list;
	}

	@Override
	public void updateDataStatus() {
		// dummy method
	}

	@Override
	public void applyLink(final MiWorkspaceLink wsLink) {
		throw McError.createNotSupported();
	}

	/**
	 * Matches the exact class objects only: asking for MiRoot or McWorkspaceRootModel returns this
	 * root, and any other class, including other interfaces it implements, returns null.
	 */
	@Override
	public Object getAdapter(final Class adapter) {
		if(adapter.equals(MiWorkspaceModel.MiRoot.class) || adapter.equals(McWorkspaceRootModel.class)) {
			return this;
		}
		return null;
	}

	@Override
	public void updateAppearance() {
		// Appearance is refreshed through the base clump's default sheaf only.
		this.getBaseClump().getDefaultSheaf().updateAppearance();
	}

	@Override
	public void updateStateWithNewChild(final MiWorkspaceModel.MiBranch childBranchModel) {
		// registerCallback must have run first; the new child is passed to the callback's extend,
		// and without a callback McError is thrown naming this root.
		if(this.stateCallback.isDefined()) {
			this.stateCallback.get().extend(childBranchModel);
		} else {
			throw McError.create("Attempt to update branch with new child when there is no callback: " + this);
		}
	}

	@Override
	public McNamePaneMap getNamePaneMap() {
		// The map is read from the workspace pane's name tree on each call, not cached here.
		return this.getWorkspacePane().getNameTree().getNamePaneMap();
	}

	@Override
	public MiOpt<MiWorkspaceModel.MiBranch> getParentBranch(final boolean bypassTransparent, final boolean bypassHidden) {
		// The root has no parent whatever the bypass flags are.
		return McOpt.none();
	}

	@Override
	public MiList<MiWorkspaceModel.MiBranch> getParentTrail() {
		// Unlike getParentBranch, the trail is built by the generic branch model.
		return this.abstractBranch.getParentTrail();
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	/**
	 * Both the reference name and the display name come straight from the root attributes.
	 */
	public MiKey getRefName() {
		return this.rootAttributes.getRefName();
	}

	@Override
	public MiKey getName() {
		return this.rootAttributes.getName();
	}

	/* Misc */

	public boolean isTopRoot() {
		// Whether this is the top root is taken from the root attributes.
		return this.rootAttributes.isTopRoot();
	}

	@Override
	public MiPair<MiSet<MiWorkspaceModel.MiBranch>, MiSet<MiWorkspaceModel.MiBranch>> calculateExposedDependentChildren(final MiWorkspaceModel.MiWorkspacePane.MeEnvironmentContentType environment) {
		return this.abstractBranch.calculateExposedDependentChildren(environment);
	}

	@Override
	public MiOpt<MiWorkspaceModel.MiBranch> findUnsatisfiedBranch() {
		return this.abstractBranch.findUnsatisfiedBranch();
	}

	@Override
	public MiCollection<MiWorkspaceModel.MiBranch> allBranchModels(final boolean includeDetachedClumps) {
		return this.abstractBranch.allBranchModels(includeDetachedClumps);
	}

	@Override
	public boolean hasNoChildren() {
		return this.abstractBranch.hasNoChildren();
	}

	@Override
	public MiOpt<Boolean> isHiddenByContext(final MiWorkspaceModel.MiWorkspacePane.MeEnvironmentContentType environmentContentTypes) {
		// The boolean option is cast to the raw MiOpt type so it can be returned as
		// MiOpt<Boolean>, and it always reports the root as hidden.
		return (MiOpt) MiBoolOpt.TRUE;
	}

	public MiEvaluationContext getEvaluationContext() {
		// Expression evaluation for this root uses the context held by the root attributes.
		return this.rootAttributes.getEvaluationContext();
	}

	@Override
	public boolean hasNoAccess() {
		return false;
	}

}
