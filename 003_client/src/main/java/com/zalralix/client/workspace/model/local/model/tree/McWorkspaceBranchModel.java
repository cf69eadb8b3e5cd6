/*
 * Models one workspace pane as a node in the client-side workspace tree. It records which other
 * branches it is connected to, hard and loose, ingoing and outgoing, and answers visibility and
 * exposure questions by walking parent, child and connected branches. Clump listing, the hidden
 * expression, the parent trail and data refresh are forwarded to an McGenericWorkspaceBranchModel
 * built around this object, while pending, outdated-data and access state are read from the
 * wrapped pane. An optional state callback drives visibility, data-status updates, detached-clump
 * notification and child extension. connectOutgoing also registers the reverse ingoing link on the
 * provider, and disconnectAllOutgoing removes it again.
 */
package com.zalralix.client.workspace.model.local.model.tree;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.links.MiPaneLink;
import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.api.workspace.MeClumpType;
import com.zalralix.api.workspace.MeConnectionType;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.client.workspace.common.MiWorkspace.MeLayoutDirection;
import com.zalralix.client.workspace.common.tree.McWorkspaceBranch;
import com.zalralix.client.workspace.model.MiWorkspaceModel4State;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiBranch;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiClump;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiSheaf;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiWorkspacePane;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiWorkspacePane.MeEnvironmentContentType;
import com.zalralix.client.workspace.model.local.model.connection.MiConnection;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.collections.McPredicates;
import com.zalralix.util.collections.MiPredicate;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Model of a workspace branch. It holds a reference to the (business-) model for the
 * 'workspace-pane' that the branch represents.
 */
public class McWorkspaceBranchModel extends McWorkspaceBranch<MiWorkspacePane, MiClump, MiSheaf, MiBranch> implements
		MiBranch,
		MiWorkspaceModel4State.MiBranch {

	/**
	 * Copied from the pane once, in the constructor; later changes to the pane are not reflected
	 * here.
	 */
	private final boolean hidden;
	private final boolean empty;

	/**
	 * Its type decides transparency, and its dynamic flag is reported by hasDynamicConnection.
	 */
	private final MiConnection connection;

	/**
	 * Starts as none until registerCallback is called. While none, isVisible is false,
	 * allBranchStateCallbacks is empty and updateStateWithNewChild throws.
	 */
	private MiOpt<MiWorkspaceModel4State.MiBranch.MiCallback> stateCallback = McOpt.none();

	@SuppressWarnings("unused")
	static Boolean first = true;

	/**
	 * Defaults used until the setters below change them.
	 */
	private MeLayoutDirection assistantsDirection = MeLayoutDirection.EAST;
	private MeLayoutDirection enlargedDirection = MeLayoutDirection.SOUTH;
	private final MiWorkspaceModel wsModel;
	/**
	 * Created in the constructor with this branch as its argument; many queries below are
	 * forwarded to it.
	 */
	private final McGenericWorkspaceBranchModel abstractBranch;

	@Override
	public MiClump getDetachedClumpModel() {
		return getDetachedClumpModel(true);
	}

	/**
	 * Returns the existing detached clump if there is one. Otherwise it creates a new one, and
	 * only when addClump is true attaches it and reports it to the state callback; with false the
	 * caller must add it itself, as the constructor does.
	 */
	private MiClump getDetachedClumpModel(boolean addClump) {
		MiOpt<MiClump> clump = getClump(MeClumpType.Detached);
		if(clump.isDefined()) {
			return clump.get();
		}
		McDetachedClumpModel detachedClump = new McDetachedClumpModel();
		if(addClump) {
			addClump(detachedClump);
			if(stateCallback.isDefined()) {
				stateCallback.get().addDetachedClump(detachedClump);
			}
		}
		return detachedClump;
	}

	/**
	 * Only Expansion, Assistant and Detached clumps go into the state view; clumps of any other
	 * type are left out.
	 */
	private boolean doAdd(MiWorkspaceModel4State.MiClump clump4State) {
		MeClumpType type = clump4State.getType();
		if(type == MeClumpType.Expansion || type == MeClumpType.Assistant || type == MeClumpType.Detached) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Builds a new list on each call by iterating this branch's own clumps, so it reflects clumps
	 * added or removed since the previous call.
	 */
	private MiList<MiWorkspaceModel4State.MiClump> getClumpStateModelList() {
		MiList<MiWorkspaceModel4State.MiClump> clumpList = McTypeSafe.createArrayList();
		for(MiWorkspaceModel4State.MiClump clump4state : this) {
			if(doAdd(clump4state)) {
				clumpList.add(clump4state);
			}
		}
		return clumpList;
	}

	@Override
	public MiBranch getThisBranch() {
		return this;
	}

	@Override
	public Iterable<MiClump> allClumpModels() {
		return abstractBranch.allClumpModels();
	}

	@Override
	public Iterable<MiWorkspaceModel4State.MiClump> allClumpModel4States() {
		return getClumpStateModelList();
	}

	/**
	 * The list holds one element when a callback is registered and is empty otherwise.
	 */
	@Override
	public Iterable<MiWorkspaceModel4State.MiBranch.MiCallback> allBranchStateCallbacks() {
		MiList<MiWorkspaceModel4State.MiBranch.MiCallback> list = McTypeSafe.createArrayList();
		if(stateCallback.isDefined())
			list.add(stateCallback.get());
		return list;
	}

	/**
	 * Fields used by getDetachedClumpModel and the delegate are assigned first. The pane is then
	 * set on the superclass and given this branch as its parent. The optional detached clump is
	 * skipped for statically hidden panes, and it is added without any callback notification
	 * because no callback can be registered yet.
	 */
	public McWorkspaceBranchModel(MiWorkspaceModel wsModel, MiWorkspacePane paneModel, MiConnection connection, boolean createDetachedClump) {

		this.wsModel = wsModel;
		this.abstractBranch = new McGenericWorkspaceBranchModel(this);

		this.hidden = paneModel.isHiddenStatically();
		this.empty = paneModel.isEmpty();

		this.connection = connection;

		super.setWorkspacePane(paneModel);
		paneModel.setParentBranch(this);
		if(createDetachedClump && !this.hidden) {
			MiClump detachedClump = getDetachedClumpModel(false);
			addClump(detachedClump);
		}
	}

	@Override
	public boolean isHiddenStatically() {
		return hidden;
	}

	public boolean isEmpty() {
		return empty;
	}

	@Override
	public boolean isPending() {
		return getWorkspacePane().isPending();
	}

	@Override
	public MiConnection getConnection() {
		return connection;
	}

	@Override
	public MeLayoutDirection getAssistantsDirection() {
		return assistantsDirection;
	}

	@Override
	public MeLayoutDirection getEnlargedDirection() {
		return enlargedDirection;
	}

	@Override
	public void setAssistantsDirection(MeLayoutDirection assistantsDirection) {
		this.assistantsDirection = assistantsDirection;
	}

	@Override
	public void setEnlargedDirection(MeLayoutDirection enlargedDirection) {
		this.enlargedDirection = enlargedDirection;
	}

	/**
	 * True when the connection is TRANSPARENT or the pane is empty at call time. This reads the
	 * pane's current state, not the empty field captured at construction.
	 */
	@Override
	public boolean isTransparent() {

		MiConnection currentConnection = getConnection();
		if(currentConnection.getType() == MeConnectionType.TRANSPARENT || getWorkspacePane().isEmpty()) {
			return true;
		}
		else {
			return false;
		}

	}

	/**
	 * The error message names this branch. The given callback, wrapped with McOpt.opt, replaces
	 * the stored one.
	 */
	@Override
	public void registerCallback(MiWorkspaceModel4State.MiBranch.MiCallback callback) {
		StringBuilder message = new StringBuilder();
		message.append("Callback for workspace-branch '");
		message.append(getName());
		message.append("' is allready defined. Only one callback supported");
		McAssert.assertNotNull(stateCallback, message.toString());
		this.stateCallback = McOpt.opt(callback);
	}

	/**
	 * Checks, in order: its own visibility through the callback, then exposure through the
	 * ancestor chain, then exposure of any branch below it. It returns true at the first check
	 * that succeeds.
	 */
	@Override
	public boolean isExposed(MeEnvironmentContentType calculateHiddenEnvironmentContentType) {

		// Visible?
		if(isVisible()) {
			return true;
		}

		// Root or exposed by a parent-branch?
		if(isExposedByParentBranch(this, calculateHiddenEnvironmentContentType))
			return true;

		// Exposed by a sub-branch
		if(isExposedBySubBranches(calculateHiddenEnvironmentContentType))
			return true;

		return false;
	}

	/**
	 * The parent is looked up with transparent and hidden branches bypassed. The branch counts
	 * only if isHiddenByContext gives none. The answer is then yes when that parent is the root,
	 * is visible, or is itself exposed by its own parent. Example: C under P under root, with P
	 * neither root nor visible. If P is hidden by context, the recursive call returns false for P,
	 * so C is false even though C itself is not hidden.
	 */
	private static boolean isExposedByParentBranch(MiBranch branch, MeEnvironmentContentType calculateHiddenEnvironmentContentType) {
		MiOpt<MiBranch> optParentBranch = branch.getParentBranch(true, true);
		McAssert.assertDefined(optParentBranch, "A non-root-branch should always have a parent-branch/root");
		MiOpt<Boolean> hiddenByContext = branch.isHiddenByContext(calculateHiddenEnvironmentContentType);
		boolean includeBranch = hiddenByContext.isNone();

		MiBranch parentBranch = optParentBranch.get();
		if(parentBranch.isRoot())
			return includeBranch;

		if(parentBranch.isVisible())
			return includeBranch;

		if(isExposedByParentBranch(parentBranch, calculateHiddenEnvironmentContentType))
			return includeBranch;

		return false;
	}

	/**
	 * Goes through every branch of every clump of this branch via isExposed, which can recurse
	 * further down. It returns at the first exposed one.
	 */
	private boolean isExposedBySubBranches(MeEnvironmentContentType calculateHiddenEnvironmentContentType) {
		for(MiClump clumpModel : this) {
			for(MiBranch branchModel : clumpModel.getBranches()) {
				if(branchModel.isExposed(calculateHiddenEnvironmentContentType))
					return true;
			}
		}
		return false;
	}

	/**
	 * Visibility is decided only by the state callback; a branch with no callback is never
	 * visible.
	 */
	@Override
	public boolean isVisible() {

		if(stateCallback.isDefined()) {
			if(stateCallback.get().isVisible()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * True if any consumer branch linked by a hard ingoing connection is exposed. Loose consumers
	 * are also checked, but only when the workspace model includes loose connections. Otherwise
	 * the search recurses into child branches through isIndirectlyExposed, not isExposed.
	 */
	@Override
	public boolean isIndirectlyExposed(MeEnvironmentContentType calculateHiddenEnvironmentContentType) {

		// ingoing connection
		for(MiBranch branch : ingoingConnectedBranches) {
			if(branch.isExposed(calculateHiddenEnvironmentContentType))
				return true;
		}

		// loose ingoing connection
		if(wsModel.includeLooseConnectedBranches()) {
			for(MiBranch branch : ingoingLooseConnectedBranches) {
				if(branch.isExposed(calculateHiddenEnvironmentContentType))
					return true;
			}
		}

		// child-branches
		for(MiClump clump : allClumpModels()) {
			for(MiBranch childBranch : clump.allBranchModels()) {
				if(childBranch.isIndirectlyExposed(calculateHiddenEnvironmentContentType))
					return true;
			}
		}
		return false;
	}

	@Override
	public void ensureUpToDateData() {
		abstractBranch.ensureUpToDateData();
	}

	@Override
	public boolean hasOutdatedData() {
		return getWorkspacePane().isDataOutdated();
	}

	@Override
	public boolean hasNoAccess() {
		return getWorkspacePane().hasNoAccess();
	}

	/**
	 * Called on the provider from connectOutgoing; the sets ignore a consumer that is already
	 * present.
	 */
	@Override
	public void connectIngoing(MiBranch consumerBranch, boolean looseConnection) {
		if(looseConnection) {
			ingoingLooseConnectedBranches.add(consumerBranch);
		}
		else {
			ingoingConnectedBranches.add(consumerBranch);
		}
	}

	/**
	 * The hard set is tried first; the loose set is touched only when the consumer was not found
	 * there, so a consumer held in both keeps its loose link.
	 */
	@Override
	public void disconnectIngoing(MiBranch consumerBranch) {
		boolean found = ingoingConnectedBranches.removeTS(consumerBranch);
		if(!found) {
			ingoingLooseConnectedBranches.removeTS(consumerBranch);
		}
	}

	/**
	 * The provider is told first, so both ends hold the link. Only hard connections ask the
	 * workspace model for a postponed data refresh.
	 */
	@Override
	public void connectOutgoing(MiBranch providerBranch, boolean looseConnection) {
		providerBranch.connectIngoing(this, looseConnection);
		if(looseConnection) {
			outgoingLooseConnectedBranches.add(providerBranch);
		}
		else {
			outgoingConnectedBranches.add(providerBranch);
			if(!looseConnection) {
				wsModel.postponedEnsureUpToDateData();
			}
		}
	}

	/**
	 * Returns the field itself with hard connections only; loose ones are not included.
	 */
	@Override
	public Collection<MiBranch> getOutgoingConnections() {
		return outgoingConnectedBranches;
	}

	/**
	 * Each provider drops its ingoing link to this branch before the local sets are cleared, for
	 * hard and loose connections alike.
	 */
	@Override
	public void disconnectAllOutgoing() {
		for(MiBranch branch : outgoingConnectedBranches) {
			branch.disconnectIngoing(this);
		}
		outgoingConnectedBranches.clear();

		for(MiBranch branch : outgoingLooseConnectedBranches) {
			branch.disconnectIngoing(this);
		}
		outgoingLooseConnectedBranches.clear();
	}

	/**
	 * Only outgoing links count. Loose ones count only when the workspace model includes loose
	 * connections.
	 */
	@Override
	public boolean hasExternalReferences() {
		boolean hasLooseExtrenalReference = wsModel.includeLooseConnectedBranches() && outgoingLooseConnectedBranches.size() > 0;
		if(hasLooseExtrenalReference || outgoingConnectedBranches.size() > 0) {
			return true;
		}
		return false;
	}

	@Override
	public MiSet<MiForeignKeyDescriptor> getSubPaneBindingForeignKeys() {

		return abstractBranch.getSubPaneBindingForeignKeys();
	}

	@Override
	public MiCollection<MiBranch> getBranchModels(boolean includeThis, boolean includeImmediateChildren, boolean includeOhterDecendants, boolean bypassTransparent, boolean bypassHidden) {
		// Passes a predicate that accepts every branch, so the result is not filtered.
		return getBranchModels(includeThis, includeImmediateChildren, includeOhterDecendants, bypassTransparent, bypassHidden, McPredicates.<MiBranch> constantlyTrue());
	}

	/**
	 * Asking for further descendants without immediate children is rejected by assertion. A
	 * bypassed branch is left out but still triggers recursion in its place. Example: includeThis
	 * true, children false, branch transparent with bypassTransparent true; the branch is skipped,
	 * and its clumps' branches are collected instead. A pending branch is never added itself,
	 * though its children still can be, and the predicate filters every candidate.
	 */
	@Override
	public MiCollection<MiBranch> getBranchModels(boolean includeThis, boolean includeImmediateChildren, boolean includeOhterDecendants, boolean bypassTransparent, boolean bypassHidden, MiPredicate<MiBranch> branchPredicate) {

		McAssert.assertTrue(includeImmediateChildren || !includeOhterDecendants, "It is not supported to do collect all decendants except immediate children");
		MiCollection<MiBranch> branches = McTypeSafe.createCollection();
		boolean bypassThis = (bypassTransparent && isTransparent()) || (bypassHidden && isHiddenStatically());

		boolean addCurrentBranch = includeThis && !bypassThis;
		boolean doRecursion = (includeThis && bypassThis) || includeImmediateChildren || includeOhterDecendants;

		if(addCurrentBranch && !isPending() && branchPredicate.satisfiedBy(this)) {
			branches.add(this);
		}

		if(doRecursion) {
			for(MiClump clump : allClumpModels()) {
				MiCollection<MiBranch> subBranches = clump.getBranchModels(includeOhterDecendants, bypassTransparent, bypassHidden);
				for(MiBranch subBranch : subBranches) {
					if(branchPredicate.satisfiedBy(subBranch)) {
						branches.add(subBranch);
					}
				}
			}
		}

		return branches;
	}

	/**
	 * The title appears only when defined, and the source name is left out for transparent
	 * branches.
	 */
	@Override
	public String toString() {
		// Starting part of the representation special for the current model
		StringBuilder sb = new StringBuilder();
		sb.append("Branch-model: " + getName().asString());

		if(getWorkspacePane().getTitle().isDefined()) {
			sb.append(", \"").append(getWorkspacePane().getTitle()).append("\" ");
		}

		if(!isTransparent()) {
			sb.append(", source=").append(getWorkspacePane().getSourceName());
		}
		sb.append(" (").append(getWorkspacePane().getType()).append(")");

		// The rest of the representation common for all abstract models
		sb.append("\n").append(super.toString());
		return sb.toString();
	}

	@Override
	public boolean hasDynamicConnection() {
		return getConnection().isDynamic();
	}

	/**
	 * Delegates to equals, which defers to the superclass.
	 */
	@Override
	public boolean equalsTS(MiBranch otherBranch) {
		return this.equals(otherBranch);
	}

	@Override
	@Deprecated
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@SuppressWarnings({ "rawtypes" })
	@Override
	public Object getAdapter(Class adapter) {
		if(adapter.equals(McWorkspaceBranchModel.class) || adapter.equals(MiWorkspaceModel4State.MiBranch.class)) {
			return this;
		}
		else {
			return null;
		}
	}

	@Override
	public MiExpression<McBooleanDataValue> getHiddenExpression() {
		return abstractBranch.getHiddenExpression();
	}

	@Override
	public MiOpt<Boolean> isHiddenByContext(MeEnvironmentContentType environmentContentTypes) {
		return abstractBranch.isHiddenByContext(environmentContentTypes);
	}

	/**
	 * Hash sets, so a given branch appears at most once in each of the four sets.
	 */
	private final MiSet<MiBranch> ingoingConnectedBranches = McTypeSafe.createHashSet();
	private final MiSet<MiBranch> outgoingConnectedBranches = McTypeSafe.createHashSet();

	private final MiSet<MiBranch> ingoingLooseConnectedBranches = McTypeSafe.createHashSet();
	private final MiSet<MiBranch> outgoingLooseConnectedBranches = McTypeSafe.createHashSet();

	/**
	 * Forwards to the registered callback if there is one; with none it does nothing.
	 */
	@Override
	public void updateDataStatus() {
		for(MiWorkspaceModel4State.MiBranch.MiCallback branchState : allBranchStateCallbacks()) {
			branchState.updateDataStatus();
		}
	}

	/**
	 * Detached clumps are skipped, and so is any sheaf whose getAll() is empty.
	 */
	@Override
	public void updateAppearance() {
		for(MiClump clump : allClumpModels()) {
			if(clump.getType() != MeClumpType.Detached) {
				for(MiSheaf sheafModel : clump.allSheafModels()) {
					if(!sheafModel.getAll().isEmpty()) {
						sheafModel.updateAppearance();
					}
				}
			}
		}
	}

	private static final Logger logger = LoggerFactory.getLogger(McWorkspaceBranchModel.class);

	/**
	 * Takes the next pane link from wsLink for this branch's pane, then hands the same wsLink
	 * object to every clump.
	 */
	@Override
	public void applyLink(MiWorkspaceLink wsLink) {
		if(logger.isDebugEnabled()) {
			logger.debug("Applying link to branch '{}'.", getWorkspacePane().getName());
		}
		MiPaneLink paneLink = wsLink.next();
		getWorkspacePane().applyLink(paneLink);

		for(MiClump clump : allClumpModels()) {
			clump.applyLink(wsLink);
		}
	}

	/**
	 * A child can only be reported through a registered callback; without one, McError is thrown
	 * naming this branch.
	 */
	@Override
	public void updateStateWithNewChild(MiBranch childBranchModel) {
		if(stateCallback.isDefined()) {
			stateCallback.get().extend(childBranchModel);
		}
		else {
			throw McError.create("Attempt to update branch with new child when there is no callback: " + this);
		}

	}

	/**
	 * The parent is found through the parent clump, which is asserted to exist, and the clump's
	 * result is wrapped with McOpt.opt.
	 */
	@Override
	public MiOpt<MiBranch> getParentBranch(boolean bypassTransparent, boolean byparseHidden) {
		MiOpt<MiClump> clump = getParentClump();
		McAssert.assertDefined(clump, "A branch should always have a parent-branch and thereby a parent-clump");
		return McOpt.opt(clump.get().getParentBranch(bypassTransparent, byparseHidden));
	}

	/**
	 * This method and the remaining tree queries below are answered by the generic delegate
	 * created in the constructor.
	 */
	@Override
	public MiList<MiBranch> getParentTrail() {
		return abstractBranch.getParentTrail();
	}

	@Override
	public MiPair<MiSet<MiBranch>, MiSet<MiBranch>> calculateExposedDependentChildren(MeEnvironmentContentType calculateHiddenEnvironmentContentType) {
		return abstractBranch.calculateExposedDependentChildren(calculateHiddenEnvironmentContentType);
	}

	@Override
	public MiOpt<MiBranch> findUnsatisfiedBranch() {
		return abstractBranch.findUnsatisfiedBranch();
	}

	@Override
	public MiCollection<MiBranch> allBranchModels(boolean includeDetachedClumps) {
		return abstractBranch.allBranchModels(includeDetachedClumps);
	}

	@Override
	public boolean hasNoChildren() {
		return abstractBranch.hasNoChildren();
	}

}
