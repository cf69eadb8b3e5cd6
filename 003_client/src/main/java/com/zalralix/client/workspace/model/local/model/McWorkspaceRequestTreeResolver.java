/*
 * Works out which panes of a workspace must take part in a data request started from one pane,
 * then builds the nested request tree that the workspace proxy factory assembles. The constructor
 * sets the requesting branch and a likely request root. buildWorkspaceRequest then runs resolve,
 * whose phases fill category sets in a set order because each phase reads the sets filled before
 * it, and merges them into branchesToInclude. The recursive build walks from the computed top
 * branch down through clumps and emits a node only for included branches. For each pane it chooses
 * between fresh and reused data and collects panes whose data must be outdated; those are marked
 * on the UI thread once the whole tree exists, and the gathered inclusion reasons are logged at
 * debug level.
 */
package com.zalralix.client.workspace.model.local.model;

import static com.zalralix.client.workspace.model.local.model.McWorkspaceModelUtils.resolveOptimizationVariant;
import static com.zalralix.client.workspace.model.local.model.tree.McWorkspaceBranchModelUtil.NON_VISIBLE;
import static com.zalralix.client.workspace.model.local.model.tree.McWorkspaceBranchModelUtil.NON_VISIBLE_DATA_DEPENDANT;
import static com.zalralix.client.workspace.model.local.model.tree.McWorkspaceBranchModelUtil.STATICALLY_NON_HIDDEN;
import static com.zalralix.client.workspace.model.local.model.tree.McWorkspaceBranchModelUtil.VISIBLE;
import static com.zalralix.client.workspace.model.local.model.tree.McWorkspaceBranchModelUtil.calculateDistance;
import static com.zalralix.client.workspace.model.local.model.tree.McWorkspaceBranchModelUtil.calculateHideExpressionDistance;
import static com.zalralix.client.workspace.model.local.model.tree.McWorkspaceBranchModelUtil.getNChildrenBetween;
import static com.zalralix.requestrunner.request.MeDataFetchOptimizationVariant.NO_REFRESH;
import static com.zalralix.util.McOpt.none;
import static com.zalralix.util.McOpt.opt;
import static com.zalralix.util.errorhandling.McAssert.assertDefined;
import static com.zalralix.util.typesafe.McTypeSafe.convertSet;
import static com.zalralix.util.typesafe.McTypeSafe.createArrayList;
import static com.zalralix.util.typesafe.McTypeSafe.createHashMap;
import static com.zalralix.util.typesafe.McTypeSafe.createHashSet;
import static com.zalralix.util.typesafe.McTypeSafe.createLinkedHashSet;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.api.pane.request.MeRequestType.MeGeneric;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.MiWorkspacePaneRequestDescriptor;
import com.zalralix.api.workspace.request.MiWorkspaceRequestTreeNode;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.api.workspace.request.connection.MiGenericForeignKeyDescriptor;
import com.zalralix.api.workspace.request.connection.MiRestrictionDescriptor;
import com.zalralix.api.workspace.request.connection.MiReversedForeignKeyDescriptor;
import com.zalralix.client.pane.model.MiPaneModel4Workspace;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace;
import com.zalralix.client.workspace.model.local.expressions.McWorkspacePaneFunctionResolver;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiBranch;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiClump;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiWorkspacePane.MeEnvironmentContentType;
import com.zalralix.client.workspace.model.local.model.connection.MiConnection;
import com.zalralix.client.workspace.model.local.model.connection.MiConnection.MiVisitor;
import com.zalralix.client.workspace.model.local.model.connection.MiForeignKeyConnection;
import com.zalralix.client.workspace.model.local.model.connection.MiMountConnection;
import com.zalralix.client.workspace.model.local.model.connection.MiRestrictionConnection;
import com.zalralix.client.workspace.model.local.model.connection.MiTransparentConnection;
import com.zalralix.client.workspace.model.local.model.connection.MiWithConnection;
import com.zalralix.client.workspace.proxy.MiWorkspaceProxy4Model;
import com.zalralix.client.workspace.proxy.MiWorkspaceProxy4Model.MiConnectionDescriptor;
import com.zalralix.client.workspace.proxy.MiWorkspaceProxy4Model.MiFactory;
import com.zalralix.client.workspace.proxy.MiWorkspaceProxy4Model.MiRequestProperties;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.analysis.McExpressionAnalyzer;
import com.zalralix.requestrunner.request.MeDataFetchOptimizationVariant;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;
import com.zalralix.util.collections.McPredicate;
import com.zalralix.util.tuples.McPair;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import java.util.EnumSet;
import java.util.Map;

import jaxb.mdml.structure.XeRefreshType;
import jaxb.mwsl.structure.XeComponentType;

import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * State is filled by resolve inside buildWorkspaceRequest and then read again by the recursive
 * builders and by the pruning predicate.
 */
public class McWorkspaceRequestTreeResolver {
	private static final Logger logger = LoggerFactory.getLogger(McWorkspaceRequestTreeResolver.class);

	private final MiWorkspaceModel workspaceModel;
	private final MiWorkspaceProxy4Model workspaceProxy;
	/**
	 * The wrapped request of the initiating pane. Its type, side effects and outdate-all setting
	 * are read through the workspace proxy, and only the requesting pane's node gets it for
	 * planning data partitions.
	 */
	private final MiWrap<MiPaneProxy4Workspace.MiPaneRequest> paneRequest;

	/**
	 * The topmost branch within this requests reach.
	 */
	private final MiWorkspaceModel.MiBranch likelyRequestRoot;

	private final MeRequestType requestType;
	private final MiIdentifier requestingPaneId;
	/**
	 * Resolved from requestingPaneId by a lookup from the workspace root. Every collection phase
	 * and the root path search start from it.
	 */
	private final MiWorkspaceModel.MiBranch requestingBranch;
	/**
	 * Ancestors of the requesting branch. A pane whose parent branch is outside this set is
	 * treated as below the requesting pane when its optimization variant is resolved.
	 */
	private final MiSet<MiWorkspaceModel.MiBranch> requestingParentTrailPanes = createHashSet();

	/**
	 * A WORKSPACE flag makes the whole request count as having side effects. The flags are also
	 * passed on to optimization variant resolution.
	 */
	private final MiSet<XeRefreshType> refreshFlags;
	/**
	 * Reasons for including each branch. They are filled almost entirely under debug logging and
	 * written out at the end of buildWorkspaceRequest.
	 */
	private final MiList<String> explanations = createArrayList();

	/**
	 * Branches below the likely request root that pass the VISIBLE filter, kept in insertion
	 * order.
	 */
	private final MiCollection<MiWorkspaceModel.MiBranch> visibleBranches = createLinkedHashSet();
	/**
	 * Elements of dynamicBranches are pairs of (visible branch, matching switch field name)
	 */
	private final MiCollection<MiPair<MiWorkspaceModel.MiBranch, MiKey>> dynamicBranches = createLinkedHashSet();
	/**
	 * Non-visible children of visible branches whose visibility depends on data. Also holds the
	 * branches between such a child and its visible ancestor that the child's hide expression
	 * reaches.
	 */
	private final MiCollection<MiWorkspaceModel.MiBranch> nonVisibleDataDependentImmediateChildren = createLinkedHashSet();
	/**
	 * Siblings of visible dynamic branches whose dynamic foreign key uses the same switch field.
	 */
	private final MiCollection<MiWorkspaceModel.MiBranch> relatedDynamicBranches = createLinkedHashSet();
	/**
	 * Children whose data may decide whether an already included parent is hidden, filled
	 * recursively.
	 */
	private final MiCollection<MiWorkspaceModel.MiBranch> childrenThatMayImplyHidingOfParent = createLinkedHashSet();
	/**
	 * Targets of outgoing connections from the examined branches. Every member also has an entry
	 * in branchUsages.
	 */
	private final MiCollection<MiWorkspaceModel.MiBranch> externalReferences = createLinkedHashSet();
	/**
	 * Branches looked up from forceIncludePanesInRequest.
	 */
	private final MiCollection<MiWorkspaceModel.MiBranch> enforecedBranches = createLinkedHashSet();
	/**
	 * Ancestors added while climbing from included branches up to the single top branch.
	 */
	private final MiCollection<MiWorkspaceModel.MiBranch> parentPathBranches = createLinkedHashSet();
	/**
	 * Union of all categories plus the requesting branch. buildBranchRequest emits a node only for
	 * members of this set.
	 */
	private final MiCollection<MiWorkspaceModel.MiBranch> branchesToInclude = createHashSet();
	/**
	 * Maps each externally referenced branch to the branches that refer to it. canBePruned uses it
	 * to see whether a reference comes from outside a subtree.
	 */
	private final MiMap<MiWorkspaceModel.MiBranch, MiSet<MiWorkspaceModel.MiBranch>> branchUsages = createHashMap();

	/**
	 * <b>true</b> when the action has side effects, the workspace is to be refreshed, or a filter pane is met while
	 * collecting the root paths. Hindrance connections then do not stop the search for the request root.
	 */
	private boolean isWorkspaceRootRequest = false;
	/**
	 * True when the action implies side effects or a workspace refresh is requested. It roots the
	 * request at the workspace root and is the starting value of isWorkspaceRootRequest.
	 */
	private final boolean actionHasSideEffects;
	/**
	 * Pane ids that must be part of the request; each is looked up from the workspace root.
	 */
	private final MiSet<MiIdentifier> forceIncludePanesInRequest;

	/**
	 * The single common ancestor found by calculateRootPaths; the request tree is built from here
	 * down.
	 */
	private MiWorkspaceModel.MiBranch topBranch;

	/**
	 * For these request types, a pane above the requesting pane whose data is not outdated is
	 * requested with its present data instead of being fetched again.
	 */
	private static final MiSet<MeRequestType> REUSE_DATA_IN_DIRTY_PANE_REQUESTS = convertSet(EnumSet.of(MeRequestType.REFRESH, MeRequestType.NAVIGATE_TO_ROW));

	/**
	 * Assignment order matters here: getLikelyRequestRoot reads requestType, requestingBranch and
	 * actionHasSideEffects, so those are set before it is called. explanations is already usable
	 * because field initializers run before the constructor body.
	 */
	public McWorkspaceRequestTreeResolver(MiWorkspaceModel workspaceModel, MiWrap<MiPaneProxy4Workspace.MiPaneRequest> paneRequest, MiIdentifier requestingPaneId,
			MiSet<XeRefreshType> refreshFlags, MiSet<MiIdentifier> forceIncludePanesInRequest) {
		this.workspaceModel = workspaceModel;
		this.workspaceProxy = workspaceModel.getProxy();
		this.paneRequest = paneRequest;
		this.requestType = workspaceProxy.getRequestType(paneRequest);
		this.refreshFlags = refreshFlags;
		this.requestingPaneId = requestingPaneId;
		this.requestingBranch = workspaceModel.getRoot().lookupBranch(requestingPaneId);
		this.requestingParentTrailPanes.addAll(requestingBranch.getParentTrail());
		// Example: an action without side effects but with a WORKSPACE refresh flag still counts
		// as side-effecting, so the likely request root becomes the workspace root.
		this.actionHasSideEffects = workspaceProxy.actionImpliesSideEffects(this.paneRequest) || this.refreshFlags.containsTS(XeRefreshType.WORKSPACE);
		this.isWorkspaceRootRequest = actionHasSideEffects;
		this.likelyRequestRoot = getLikelyRequestRoot();
		this.forceIncludePanesInRequest = forceIncludePanesInRequest;
	}

	/**
	 * Runs the phases in dependency order. Visible branches come first and also record dynamic
	 * ones, then data-dependent hidden children, then the phases that read those results. The root
	 * paths come last, read every earlier set and set topBranch.
	 */
	private void resolve() {
		if(logger.isDebugEnabled()) {
			explanations.add(identifyBranch(requestingBranch) + " is included because it INITIATES THE REQUEST");
		}

		calculateVisibleBranches();
		calculateNonVisibleDataDependentBranches();

		// Initialize requests skip the dynamic-sibling and hide-by-children phases and only follow
		// references into the requesting pane's own subtree.
		if(!requestType.isLike(MeGeneric.INITIALIZE)) {
			calculateRelatedDynamicBranches();
			calculateChildBranchesThatMayHideParent();
			calculateExternalReferences(false);
		}
		else {
			calculateExternalReferences(true);
		}

		calculateForcedBranchesToInclude();
		calculateRootPaths();

		// The requesting branch is added explicitly, so it is included even when no category
		// caught it.
		branchesToInclude.add(requestingBranch);
		branchesToInclude.addAll(visibleBranches);
		branchesToInclude.addAll(nonVisibleDataDependentImmediateChildren);
		branchesToInclude.addAll(relatedDynamicBranches);
		branchesToInclude.addAll(childrenThatMayImplyHidingOfParent);
		branchesToInclude.addAll(externalReferences);
		branchesToInclude.addAll(enforecedBranches);
		branchesToInclude.addAll(parentPathBranches);
	}

	/**
	 * Requests with side effects are rooted at the workspace root and initialize requests at the requesting branch.
	 * Otherwise walks up from the requesting branch to the nearest non-filter hindrance point or the root.
	 */
	private MiWorkspaceModel.MiBranch getLikelyRequestRoot() {
		if(logger.isDebugEnabled()) {
			explanations.add("REQUEST OF TYPE: " + requestType);
		}

		// Starts at the workspace root, which is the answer whenever the action has side effects.
		MiWorkspaceModel.MiBranch branchModel = workspaceModel.getRoot();
		if(!actionHasSideEffects) {
			branchModel = requestingBranch;
			if(!requestType.isLike(MeGeneric.INITIALIZE)) {
				// walk up to root or first hindrance edge
				while(!isHindrancePoint(branchModel)) {
					if(branchModel.isRoot()) {
						break;
					}
					// Each non-root branch is expected to have a parent clump; the walk climbs to
					// the branch that owns that clump.
					MiOpt<MiClump> parentClump = branchModel.getParentClump();
					branchModel = parentClump.get().getParentBranch(true, false);
				}
				if(logger.isDebugEnabled()) {
					if(branchModel.isRoot()) {
						explanations.add("The LIKELY REQUEST ROOT is " + identifyBranch(branchModel)
						+ " because there are no mounted non-filter parent panes above the requesting pane even though the request does not have side-effects");
					}
					else {
						explanations.add("The LIKELY REQUEST ROOT is " + identifyBranch(branchModel)
						+ " because the request does not have side-effects and this is the nearest mounted parent pane");
					}
				}
			}
			else {
				if(logger.isDebugEnabled()) {
					explanations.add("The LIKELY REQUEST ROOT is " + identifyBranch(branchModel) + " because the request is of type " + requestType);
				}
			}
		}
		else {
			if(logger.isDebugEnabled()) {
				explanations.add(
						"The LIKELY REQUEST ROOT is " + identifyBranch(branchModel) + " because the requst of type " + requestType + " has side effects");
			}
		}
		return branchModel;
	}

	/**
	 * True only for a hindrance connection on a pane whose type is not FILTER, so filter panes
	 * never end the upward walk.
	 */
	private boolean isHindrancePoint(MiWorkspaceModel.MiBranch branch) {
		MiConnection connection = branch.getConnection();
		if(connection.isHindrance()) {
			if(branch.getWorkspacePane().getType() != XeComponentType.FILTER) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For each visible branch with a dynamic connection, looks up the binding foreign key on the
	 * parent pane by the connection's foreign-key name. A defined switch field records the pair
	 * for calculateRelatedDynamicBranches.
	 */
	private void calculateVisibleBranches() {
		visibleBranches.addAll(likelyRequestRoot.getBranchModels(true, true, true, false, false, VISIBLE));
		for(MiWorkspaceModel.MiBranch vb : visibleBranches) {
			if(vb.getConnection().isDynamic()) {
				MiOpt<MiWorkspaceModel.MiBranch> parentBranch = vb.getParentBranch(true, false);
				if(parentBranch.isDefined()) {
					MiOpt<MiForeignKeyDescriptor> fkDescriptor = parentBranch.get().getWorkspacePane().getPaneModel()
							.getBindingForeignKey(vb.getConnection().getForeignKeyName());
					MiOpt<MiKey> switchFieldName = fkDescriptor.get().getSwitchFieldName();
					if(switchFieldName.isDefined()) {
						dynamicBranches.add(McPair.create(vb, switchFieldName.get()));
					}
				}
			}
			// The requesting branch already has its own explanation, so it is not repeated here.
			if(logger.isDebugEnabled() && !vb.equalsTS(requestingBranch)) {
				explanations.add(identifyBranch(vb) + " is included because it is VISIBLE");
			}
		}
	}

	/**
	 * Sorts non-visible immediate children of visible branches by hide expression distance. No
	 * distance means the child is not added and zero adds it directly. A larger value adds the
	 * branches between the child and its visible ancestor that its hide expression may depend on.
	 */
	private void calculateNonVisibleDataDependentBranches() {
		MiMap<MiWorkspaceModel.MiBranch, MiSet<MiWorkspaceModel.MiBranch>> inBetweenBranches = createHashMap();
		for(MiWorkspaceModel.MiBranch visibleBranch : visibleBranches) {

			MiCollection<MiWorkspaceModel.MiBranch> immediateChildren = visibleBranch.getBranchModels(false, true, false, false, true, NON_VISIBLE);

			// find the children that is potentially hidden no other matter what and split them from those that may hide operational/visual depended on state of children
			for(MiWorkspaceModel.MiBranch immediateChild : immediateChildren) {
				MiOpt<Integer> parentHideExprDistance = calculateHideExpressionDistance(immediateChild);
				if(parentHideExprDistance.isDefined()) {
					if(parentHideExprDistance.get() == 0) {
						// immediateChild is potentially invisible regardless of data lower in the hierarchy
						nonVisibleDataDependentImmediateChildren.add(immediateChild);
					}
					else {
						// Example: distance 3 from the visible branch with hide expression
						// distance 1 gives 2 in-between panes. Distance 1 with hide distance 2
						// gives max(0, -1) = 0.
						int distance = calculateDistance(visibleBranch, immediateChild);
						// no matter how deep we should examine subpanes there is a possibility of immediateChild being hidden
						int numberOfHiddenInBetweenPanes = Math.max(0, distance - parentHideExprDistance.get());
						inBetweenBranches.putTS(immediateChild, getNChildrenBetween(numberOfHiddenInBetweenPanes, visibleBranch, immediateChild));
					}
				}
			}
		}

		// This loop runs before the in-between branches are merged, so it only explains the
		// children added directly.
		if(logger.isDebugEnabled()) {
			for(MiWorkspaceModel.MiBranch nvb : nonVisibleDataDependentImmediateChildren) {
				explanations.add(identifyBranch(nvb) + " is included because it's title is (potentially) visible and its appearance is "
						+ "DEPENDTANT OF IT'S OWN DATA (and/or data of children)");
			}
		}

		for(Map.Entry<MiWorkspaceModel.MiBranch, MiSet<MiWorkspaceModel.MiBranch>> ibb : inBetweenBranches.entrySetTS()) {
			for(MiWorkspaceModel.MiBranch inBetweenBranch : ibb.getValue()) {
				// The check stops a branch reached from several children from getting a second
				// explanation; the set itself already ignores duplicates.
				if(!nonVisibleDataDependentImmediateChildren.containsTS(inBetweenBranch)) {
					nonVisibleDataDependentImmediateChildren.add(inBetweenBranch);
					if(logger.isDebugEnabled()) {
						explanations.add(identifyBranch(inBetweenBranch) + " is included because the title of " + identifyBranch(ibb.getKey())
								+ " is potentially visible DEPENDING ON DATA of this branch");
					}
				}
			}
		}
	}

	/**
	 * For each recorded dynamic branch, scans the other branches of its parent sheaf. It includes
	 * those whose dynamic binding foreign key, looked up by connection name, has the same switch
	 * field, unless the basic context hides them.
	 */
	private void calculateRelatedDynamicBranches() {
		for(MiPair<MiWorkspaceModel.MiBranch, MiKey> dynamicBranchSpec : dynamicBranches) {
			MiWorkspaceModel.MiBranch dynamicBranch = dynamicBranchSpec.getFirst();
			MiKey matchingSwitchFieldName = dynamicBranchSpec.getSecond();
			MiOpt<MiWorkspaceModel.MiSheaf> parentSheaf = dynamicBranch.getParentSheaf();
			if(parentSheaf.isDefined()) {
				for(MiWorkspaceModel.MiBranch branch : parentSheaf.get().allBranchModels(false)) {
					// add branch to result if
					// 1) Branch is not the dynamicContext branch
					// 2) Branch represent a dynamic context
					// 3) Its switch field name matches that of the dynamicBranch
					// 4) Branch is not hidden by the basic context

					if(!branch.equalsTS(dynamicBranch)) {
						MiConnection connection = branch.getConnection();
						if(connection.isDynamic()) {
							MiOpt<MiWorkspaceModel.MiBranch> parentBranch = branch.getParentBranch(true, false);
							MiOpt<MiForeignKeyDescriptor> bindingForeignKey = parentBranch.get().getWorkspacePane().getPaneModel()
									.getBindingForeignKey(connection.getName());
							MiOpt<MiKey> switchFieldName = bindingForeignKey.isDefined() ? bindingForeignKey.get().getSwitchFieldName() : McOpt.<MiKey> none();
							if(bindingForeignKey.isDefined() && switchFieldName.isDefined() && switchFieldName.get().equalsTS(matchingSwitchFieldName)) {
								MiOpt<Boolean> hiddenByContext = branch.isHiddenByContext(MeEnvironmentContentType.BASIC_CONTEXT);
								// An undefined hidden-by-context result counts as not hidden, so
								// only a definite true leaves the branch out.
								if(hiddenByContext.isNone() || !hiddenByContext.get()) {
									relatedDynamicBranches.add(branch);
									if(logger.isDebugEnabled()) {
										explanations.add(identifyBranch(branch) + " is included because its DYNAMIC FOREIGN KEY uses same switch field as that of "
												+ identifyBranch(dynamicBranch));
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Starts from the branches the earlier phases included. External references and forced
	 * branches are not part of it, since they are computed later.
	 */
	private void calculateChildBranchesThatMayHideParent() {
		MiCollection<MiWorkspaceModel.MiBranch> examineBranches = createHashSet();
		examineBranches.addAll(visibleBranches);
		examineBranches.addAll(nonVisibleDataDependentImmediateChildren);
		examineBranches.addAll(relatedDynamicBranches);
		recursivelyCollectDependingOnChildren(examineBranches, childrenThatMayImplyHidingOfParent);
	}

	/**
	 * For a branch whose hide expression depends on having no children, adds its data-dependent
	 * hidden children only when none of its children pass STATICALLY_NON_HIDDEN. It then repeats
	 * on the added children. The recursion only moves downward, so it ends at leaves.
	 */
	private void recursivelyCollectDependingOnChildren(MiCollection<MiWorkspaceModel.MiBranch> examineBranches, MiCollection<MiWorkspaceModel.MiBranch> resultCollection) {
		for(MiWorkspaceModel.MiBranch examineBranch : examineBranches) {
			if(isBranchDependantOfChildren(examineBranch)) {
				MiCollection<MiWorkspaceModel.MiBranch> mayHideParentBranches = examineBranch.getBranchModels(false, true, false, false, true, NON_VISIBLE_DATA_DEPENDANT);
				MiCollection<MiWorkspaceModel.MiBranch> staticallyNonHiddenChildren = examineBranch
						.getBranchModels(false, true, false, false, true,
								STATICALLY_NON_HIDDEN);

				// Example: a parent with one statically non-hidden child and two data-dependent
				// ones adds nothing. With no statically non-hidden child, both data-dependent ones
				// are added and examined in turn.
				if(staticallyNonHiddenChildren.isEmpty()) {
					for(MiWorkspaceModel.MiBranch b : mayHideParentBranches) {
						resultCollection.add(b);
						if(logger.isDebugEnabled()) {
							explanations.add(identifyBranch(b) + " is included because ITS PARENT'S VISUAL STATE DEPENDS ON THIS CHILD.");
						}
					}
					recursivelyCollectDependingOnChildren(mayHideParentBranches, resultCollection);
				}
			}
		}
	}

	/**
	 * Follows outgoing connections of the visible, related dynamic and requesting branches. With
	 * requestingSubTreeOnly set, only targets inside the requesting branch's subtree count.
	 * Non-visible data-dependent branches are not examined for references.
	 */
	private void calculateExternalReferences(boolean requestingSubTreeOnly) {
		MiCollection<MiWorkspaceModel.MiBranch> examineBranches = createHashSet();
		examineBranches.addAll(visibleBranches);
		examineBranches.addAll(relatedDynamicBranches);

		examineBranches.add(requestingBranch);

		MiCollection<MiWorkspaceModel.MiBranch> examineSubTree;
		if(requestingSubTreeOnly) {
			examineSubTree = requestingBranch.getBranchModels(false, true, true, false, false);
		}
		else {
			examineSubTree = createHashSet();
		}

		for(MiWorkspaceModel.MiBranch examineBranch : examineBranches) {
			for(MiWorkspaceModel.MiBranch connectedBranch : examineBranch.getOutgoingConnections()) {
				if(!requestingSubTreeOnly || examineSubTree.containsTS(connectedBranch)) {
					// The referrer is recorded in branchUsages even when the target was already
					// present, so branchUsages lists every referrer of a target.
					boolean newContribution = externalReferences.add(connectedBranch);

					if(!branchUsages.containsKeyTS(connectedBranch)) {
						branchUsages.putTS(connectedBranch, McTypeSafe.<MiWorkspaceModel.MiBranch> createHashSet());
					}
					branchUsages.getTS(connectedBranch).add(examineBranch);
					if(logger.isDebugEnabled()) {
						if(newContribution) {
							// The explanation is only written for a new target that no earlier
							// category already explains.
							if(!connectedBranch.equalsTS(requestingBranch) && !visibleBranches.containsTS(connectedBranch)
									&& !nonVisibleDataDependentImmediateChildren.containsTS(connectedBranch) && !relatedDynamicBranches.containsTS(connectedBranch)
									&& !childrenThatMayImplyHidingOfParent.containsTS(connectedBranch)) {

								explanations.add(identifyBranch(connectedBranch) + " is included because IT IS REFERRED BY " + identifyBranch(examineBranch));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Adds every forced pane. The explanation is skipped when an earlier category already covers
	 * the pane.
	 */
	private void calculateForcedBranchesToInclude() {
		for(MiIdentifier enforcePaneId : forceIncludePanesInRequest) {
			MiWorkspaceModel.MiBranch enforceBranch = workspaceModel.getRoot().lookupBranch(enforcePaneId);
			enforecedBranches.add(enforceBranch);

			if(logger.isDebugEnabled()) {
				if(!enforceBranch.equalsTS(requestingBranch) && !visibleBranches.containsTS(enforceBranch)
						&& !nonVisibleDataDependentImmediateChildren.containsTS(enforceBranch) && !relatedDynamicBranches.containsTS(enforceBranch)
						&& !childrenThatMayImplyHidingOfParent.containsTS(enforceBranch)
						&& !externalReferences.containsTS(enforceBranch)) {
					explanations.add(identifyBranch(enforceBranch) + " is included because it is ENFORCED BY THE OPERATIONAL CONTEXT");
				}
			}
		}
	}

	/**
	 * Climbs from every included branch towards the root, adding non-included ancestors to
	 * parentPathBranches and stopping at root candidates. It then climbs again from the candidates
	 * until one remains, and that one becomes topBranch.
	 */
	private void calculateRootPaths() {
		MiCollection<MiWorkspaceModel.MiBranch> examineBranches = createHashSet();
		examineBranches.add(requestingBranch);
		examineBranches.addAll(visibleBranches);
		examineBranches.addAll(nonVisibleDataDependentImmediateChildren);
		examineBranches.addAll(relatedDynamicBranches);
		examineBranches.addAll(childrenThatMayImplyHidingOfParent);
		examineBranches.addAll(externalReferences);
		examineBranches.addAll(enforecedBranches);

		MiSet<MiWorkspaceModel.MiBranch> rootCandidates = createHashSet();
		for(MiWorkspaceModel.MiBranch examineBranch : examineBranches) {
			// In this first pass the likely request root also counts as a candidate when it is
			// itself one of the examined branches.
			collectParentBranches(examineBranch, parentPathBranches, rootCandidates, true);
		}

		// Climb further up from the current root candidates, collecting the ancestors on the way into the root path,
		// until only one root candidate is left.
		while(rootCandidates.size() > 1) { // continue until a single common ancestor branch is found
			// Later passes pass false, so a candidate that is the likely request root climbs past
			// itself. An ancestor that was already collected ends a climb without adding a
			// candidate, which is how paths meeting at one ancestor shrink to one candidate.
			examineBranches.clear();
			examineBranches.addAll(rootCandidates);
			rootCandidates.clear();
			for(MiWorkspaceModel.MiBranch examineBranch : examineBranches) {
				collectParentBranches(examineBranch, parentPathBranches, rootCandidates, false);
			}
		}

		// Only checked when assertions are enabled at runtime.
		assert rootCandidates.size() == 1 : "No root branch found";

		// Assigns the remaining candidate.
		for(MiWorkspaceModel.MiBranch rootBranch : rootCandidates) {
			topBranch = rootBranch;
		}

		if(logger.isDebugEnabled()) {
			explanations.add("The ROOT of the request is: " + identifyBranch(topBranch));
		}
	}

	private void collectParentBranches(MiWorkspaceModel.MiBranch branch, MiCollection<MiWorkspaceModel.MiBranch> resultCollection,
			MiCollection<MiWorkspaceModel.MiBranch> rootCandidates, boolean considerLikelyRoot) {

		// Meeting a FILTER pane turns this into a workspace-root request. From then on
		// isRootCandidate no longer stops at hindrance connections.
		if(branch.getWorkspacePane().getType() == XeComponentType.FILTER) {
			isWorkspaceRootRequest = true;
		}

		// Because && binds tighter than ||, this reads isRoot() || (considerLikelyRoot && branch
		// equals the likely request root).
		if(branch.isRoot() || considerLikelyRoot && branch.equalsTS(likelyRequestRoot)) {
			rootCandidates.add(branch);
		}
		else {
			MiOpt<MiWorkspaceModel.MiBranch> optParent = branch.getParentBranch(false, false);
			if(optParent.isDefined()) {
				MiWorkspaceModel.MiBranch parent = optParent.get();
				// A parent that a category already includes, or that was already collected, ends
				// this climb; neither the parent nor a candidate is added.
				if(!visibleBranches.containsTS(parent) && !nonVisibleDataDependentImmediateChildren.containsTS(parent)
						&& !relatedDynamicBranches.containsTS(parent) && !childrenThatMayImplyHidingOfParent.containsTS(parent)
						&& !resultCollection.containsTS(parent) && !externalReferences.containsTS(parent)) {

					resultCollection.add(parent);
					// Example: climbing from C, whose parent B has a hindrance connection in a
					// request that is not a workspace-root request. B is added to the path and
					// becomes a candidate instead of being climbed past.
					if(!isRootCandidate(parent)) {
						collectParentBranches(parent, resultCollection, rootCandidates, considerLikelyRoot);
					}
					else {
						// promote parent to a root branchCandidate
						rootCandidates.add(parent);
					}
					if(logger.isDebugEnabled()) {
						explanations.add(identifyBranch(parent) + " is included because it's ON THE ROOT PATH from " + identifyBranch(branch));
					}
				}
			}
		}
	}

	/**
	 * A branch ends a climb when it is the root, when it has a hindrance connection and the
	 * request is not a workspace-root request, or when it is the likely request root.
	 */
	private boolean isRootCandidate(MiWorkspaceModel.MiBranch branch) {
		if(branch.isRoot()) {
			return true;
		}
		else if(!isWorkspaceRootRequest && branch.getConnection().isHindrance()) {
			return true;
		}
		else if(branch.equalsTS(likelyRequestRoot)) {
			return true;
		}
		return false;
	}

	/**
	 * Partially evaluates the hidden expression in the basic context and checks whether what
	 * remains still calls the has-no-children function. If it does, the branch's visibility
	 * depends on its children.
	 */
	private boolean isBranchDependantOfChildren(MiWorkspaceModel.MiBranch branch) {
		McExpressionAnalyzer<McBooleanDataValue> analyzer = new McExpressionAnalyzer<McBooleanDataValue>(branch.getHiddenExpression())
				.partiallyEvaluateWithoutErrorHandling(branch.getWorkspacePane().getEvaluationContext(MeEnvironmentContentType.BASIC_CONTEXT));

		return analyzer.getFunctions().containsTS(McWorkspacePaneFunctionResolver.HAS_NO_CHILDREN_FUNCTION_NAME);
	}

	/**
	 * Writes the collected explanations in insertion order at debug level.
	 */
	private void logExplanations() {
		for(String explanation : explanations) {
			if(logger.isDebugEnabled()) {
				logger.debug("{}", explanation);
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("McWorkspaceRequestTreeResolver for workspace ").append(workspaceModel.getName()).append(" ('").append(workspaceModel.getTitle())
				.append(".)");
		return sb.toString();
	}

	/**
	 * Produces text in the form *Pane name ('title') (type); the root gets a fixed label instead.
	 */
	private String identifyBranch(MiWorkspaceModel.MiBranch branch) {
		if(branch.isRoot()) {
			return dataBranchMark(branch) + "Pane <workspace root>";
		}
		else {
			StringBuilder sb = new StringBuilder(dataBranchMark(branch)).append("Pane ").append(branch.getName().asString()).append(" ('")
					.append(branch.getWorkspacePane().getTitle()).append("')").append(" (").append(branch.getWorkspacePane().getType())
					.append(")");
			return sb.toString();
		}
	}

	private String dataBranchMark(MiWorkspaceModel.MiBranch branch) {
		// Branches that are neither transparent nor the root are prefixed with an asterisk.
		return branch.isTransparent() || branch.isRoot() ? "" : "*";
	}

	/**
	 * Timestamps from System.nanoTime for the trace timing of buildWorkspaceRequest.
	 */
	private long time_before = 0;
	private long time_after = 0;

	boolean retried = false;

	/**
	 * Resolves the included branches, builds the tree from topBranch and fills
	 * collectPanesToOutdate. Panes are marked only after the tree is built, so checks during the
	 * build see the data state from before this request. Returns none when topBranch is not in
	 * branchesToInclude.
	 */
	public MiOpt<MiWorkspaceRequestTreeNode> buildWorkspaceRequest(final MiSet<MiIdentifier> collectPanesToOutdate) {
		time_before = System.nanoTime();

		resolve();

		boolean requestHasSideEffects = actionHasSideEffects;

		// Any included pane whose read implies side effects makes the whole request
		// side-effecting; one such pane is enough, hence the break.
		for(MiWorkspaceModel.MiBranch branch : branchesToInclude) {
			if(branch.getWorkspacePane().getPaneModel().readImpliesSideEffects()) {
				requestHasSideEffects = true;
				break;
			}
		}

		// True when the top branch is the requesting pane itself, so every node of the tree is
		// built as being below it.
		boolean currentPaneIsBelowRequestPane = requestingPaneId.equalsTS(topBranch.getId());
		MiOpt<MiWorkspaceModel.MiBranch> optParentBranch = topBranch.getParentBranch(true, false);
		MiWorkspaceModel.MiBranch parentBranch;
		// The top branch serves as its own parent when it has none, so buildConnectionDescriptor
		// then starts from its own pane.
		if(optParentBranch.isDefined()) {
			parentBranch = optParentBranch.get();
		}
		else {
			parentBranch = topBranch;
		}

		MiOpt<MiWorkspaceRequestTreeNode> topBranchRequest = buildBranchRequest(parentBranch, topBranch, requestingPaneId, currentPaneIsBelowRequestPane,
				requestHasSideEffects, collectPanesToOutdate);

		if(logger.isTraceEnabled()) {
			time_after = System.nanoTime();
			// Integer division of nanoseconds by 1,000,000; for example, 2,500,000 ns is logged as
			// 2 ms.
			logger.trace("Time to build workspace request: {}ms", (time_after - time_before) / 1000000);
		}

		// syncExec runs the marking on the UI thread and blocks until it finishes, so the panes
		// are marked before this method returns.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {

				for(MiIdentifier paneId : collectPanesToOutdate) {
					MiWorkspaceModel.MiWorkspacePane workspacePane = workspaceModel.getRoot().lookupWorkspacePane(paneId);
					workspacePane.markDataOutDated();
					// After a pane is marked, its parent branch updates its data status.
					workspacePane.getParentBranch().get().updateDataStatus();
				}
			}
		});

		if(logger.isDebugEnabled()) {
			explanations.add("----------------------------");
			logExplanations();
		}

		return topBranchRequest;
	}

	/**
	 * Recursively builds the node for currentBranch and its sub-branches. A branch outside
	 * branchesToInclude yields none and its subtree is not visited, but its panes may already have
	 * been collected for outdating.
	 */
	private MiOpt<MiWorkspaceRequestTreeNode> buildBranchRequest(MiWorkspaceModel.MiBranch parentBranch, MiWorkspaceModel.MiBranch currentBranch,
			MiIdentifier originatingRequestPaneId,
			boolean currentPaneIsBelowRequestPane, boolean hasSideEffect,
			MiSet<MiIdentifier> collectPanesToOutdate) {

		MiList<MiWorkspaceRequestTreeNode> subPaneRequestList = createArrayList();
		MiWorkspaceModel.MiWorkspacePane currentWorkspacePane = currentBranch.getWorkspacePane();

		boolean branchShouldRequestData = branchesToInclude.containsTS(currentBranch);
		boolean isOutdateDataForAllPanes = workspaceProxy.outdateDataForAllPanes(paneRequest);
		// Outdating covers everything when the proxy says so or when this branch is at or below
		// the requesting pane.
		boolean mustOutdateDataForAllPanes = isOutdateDataForAllPanes || currentPaneIsBelowRequestPane;

		prepareOutdateDataForSubBranches(currentBranch, branchShouldRequestData, mustOutdateDataForAllPanes, collectPanesToOutdate);

		if(!branchShouldRequestData) {
			return McOpt.<MiWorkspaceRequestTreeNode> none();
		}

		boolean currentPaneIsImmediateParentOfBoundRequestingPane = false;
		boolean currentPaneIsBelowCurrentPane = currentPaneIsBelowRequestPane;

		for(final MiWorkspaceModel.MiClump clump : currentBranch) {
			// Once the current pane is the requesting pane, all its clumps are built as lying
			// below the requesting pane.
			currentPaneIsBelowCurrentPane |= originatingRequestPaneId.equalsTS(currentWorkspacePane.getId());
			MiList<MiWorkspaceRequestTreeNode> subPaneRequests = buildClumpRequest(currentBranch, clump, originatingRequestPaneId, currentPaneIsBelowCurrentPane,
					hasSideEffect, collectPanesToOutdate);

			for(MiWorkspaceRequestTreeNode subPaneRequest : subPaneRequests) {
				// If any child node is a bound action pane, this pane counts as its immediate
				// parent when its own optimization variant is chosen.
				currentPaneIsImmediateParentOfBoundRequestingPane |= subPaneRequest.isBoundActionPane();
				subPaneRequestList.add(subPaneRequest);
			}
		}

		// The node is created only after its children, because their bound-action flag feeds into
		// it. The children are then attached in clump order.
		MiConnectionDescriptor connectDesc = buildConnectionDescriptor(parentBranch, currentBranch);

		MiWorkspaceRequestTreeNode treeNodeRequest = buildWorkspacePaneRequest(connectDesc, currentWorkspacePane, paneRequest, originatingRequestPaneId,
				currentPaneIsBelowRequestPane,
				currentPaneIsImmediateParentOfBoundRequestingPane, hasSideEffect);

		for(MiWorkspaceRequestTreeNode subPaneRequest : subPaneRequestList) {
			treeNodeRequest.addRequestTreeNode(subPaneRequest);
		}

		return McOpt.opt(treeNodeRequest);
	}

	/**
	 * Builds a child node for each branch of the clump, with the clump's owner as parent. Branches
	 * that yield none are left out.
	 */
	private MiList<MiWorkspaceRequestTreeNode> buildClumpRequest(MiWorkspaceModel.MiBranch parentBranch, MiWorkspaceModel.MiClump clump,
			MiIdentifier originatingRequestPaneId, boolean currentPaneIsBelowRequestPane, boolean hasSideeffect, MiSet<MiIdentifier> collectPanesToOutdate) {

		MiList<MiWorkspaceRequestTreeNode> paneRequestList = createArrayList();

		for(MiWorkspaceModel.MiBranch branch : clump.getBranchModels(false, true, false)) {
			MiOpt<MiWorkspaceRequestTreeNode> optPaneRequests = buildBranchRequest(parentBranch, branch, originatingRequestPaneId, currentPaneIsBelowRequestPane,
					hasSideeffect, collectPanesToOutdate);
			if(optPaneRequests.isDefined()) {
				paneRequestList.add(optPaneRequests.get());
			}
		}

		return paneRequestList;
	}

	private void prepareOutdateDataForSubBranches(MiWorkspaceModel.MiBranch currentBranch, boolean branchShouldRequestData, boolean outdateDataForAllBranches,
			MiSet<MiIdentifier> panesToOutdate) {

		// There are three cases. An included branch passes (true, false, false). A non-included
		// branch that must outdate everything passes (true, true, true). Otherwise all flags are
		// false.
		boolean outdateCurrentBranch = branchShouldRequestData || outdateDataForAllBranches;
		boolean outdateSubBranches = !branchShouldRequestData && outdateDataForAllBranches;

		MiCollection<MiBranch> branches = currentBranch.getBranchModels(outdateCurrentBranch, outdateSubBranches, outdateSubBranches, false, false);

		for(MiBranch subBranch : branches) {
			// Only panes whose data is not already outdated are collected.
			if(!subBranch.getWorkspacePane().isDataOutdated()) {
				panesToOutdate.add(subBranch.getId());
			}
		}
	}

	/**
	 * Chooses between a reuse node and a freshly planned node for one pane. The fresh path
	 * resolves an optimization variant and asks the pane model for data partitions according to
	 * it.
	 */
	private MiWorkspaceRequestTreeNode buildWorkspacePaneRequest(MiWorkspaceProxy4Model.MiConnectionDescriptor connectDesc,
			final MiWorkspaceModel.MiWorkspacePane currentWorkspacePane,
			MiWrap<MiPaneProxy4Workspace.MiPaneRequest> originatingPaneRequest,
			MiIdentifier originatingRequestPaneId,
			boolean currentPaneIsBelowRequestPane,
			boolean currentPaneIsImmediateParentOfBoundRequestingPane,
			boolean hasSideEffects) {

		// For refresh and navigate-to-row requests, panes above the requesting pane that still have up-to-date data
		// reuse that data.
		if(!currentWorkspacePane.getId().equalsTS(originatingRequestPaneId) && !currentPaneIsBelowRequestPane
				&& !currentWorkspacePane.isDataOutdated()
				&& REUSE_DATA_IN_DIRTY_PANE_REQUESTS.containsTS(workspaceProxy.getRequestType(originatingPaneRequest))) {

			if(logger.isTraceEnabled()) {
				explanations.add("Deciding REUSE of pane " + identifyBranch(currentWorkspacePane.getParentBranch().get())
						+ " because pane is above request pane, has data, and because of request type.");
			}

			return buildReuseDataWorkspacePaneRequest(connectDesc, currentWorkspacePane, originatingRequestPaneId);
		}

		MiIdentifier wsPaneId = currentWorkspacePane.getId();
		MiPaneModel4Workspace paneModel = currentWorkspacePane.getPaneModel();

		MiRequestProperties requestProperties = workspaceProxy.getFactory().createRequestProperties(originatingPaneRequest);
		// A pane whose parent branch is not an ancestor of the requesting branch is treated as
		// below the requesting pane even when the flag passed in is false.
		boolean considerAsBelowRequestingPane = currentPaneIsBelowRequestPane
				|| !requestingParentTrailPanes.containsTS(currentWorkspacePane.getParentBranch().get());

		MeDataFetchOptimizationVariant optimizationVariant = resolveOptimizationVariant(requestProperties, currentWorkspacePane, originatingRequestPaneId,
				considerAsBelowRequestingPane, currentPaneIsImmediateParentOfBoundRequestingPane, hasSideEffects, refreshFlags);

		// Get pane request instance and make fetch plan according to optimization variant
		boolean isRequestPane = wsPaneId.equalsTS(originatingRequestPaneId);
		MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> optPaneRequest = none();
		// Only the requesting pane's partitions are planned with the originating pane request;
		// every other pane gets none.
		if(isRequestPane) {
			optPaneRequest = opt(originatingPaneRequest);
		}

		MiWrap<MiPaneProxy4Workspace.MiDataPartitionList> dataPartitions = paneModel.getDataPartitions(optimizationVariant, optPaneRequest);

		MiWrap<MiPaneProxy4Workspace.MiPaneDescriptor> paneDesc = paneModel.getPaneDescriptor();
		MiContainerPaneName paneName = currentWorkspacePane.getContainerPaneName();
		MiIdentifier containerId = currentWorkspacePane.getPaneContainerDesignator();
		MiWorkspacePaneRequestDescriptor wsPaneDesc = getProxyFactory().createWorkspacePaneDescriptor(wsPaneId, paneName, containerId, paneDesc, connectDesc,
				dataPartitions,
				getCouplingServicePruningExpression(currentWorkspacePane));

		return getProxyFactory().createRequestTreeNode(wsPaneDesc, isRequestPane,
				connectDesc.isBoundByImmediateParent());
	}

	/**
	 * Builds a request tree node that reuses the present data of the pane instead of refreshing it.
	 */
	private MiWorkspaceRequestTreeNode buildReuseDataWorkspacePaneRequest(MiWorkspaceProxy4Model.MiConnectionDescriptor connectDesc,
			MiWorkspaceModel.MiWorkspacePane seedingWorkspacePane, MiIdentifier originatingRequestPaneId) {

		// Unlike the fresh path, no optimization variant is resolved. Partitions use NO_REFRESH
		// with no pane request, and the descriptor comes from createReuseWorkspacePaneDescriptor.
		MiPaneModel4Workspace paneModel = seedingWorkspacePane.getPaneModel();

		// Get pane request instance and make fetch plan according to optimization variant
		boolean isRequestPane = seedingWorkspacePane.getId().equalsTS(originatingRequestPaneId);
		MiWrap<MiPaneProxy4Workspace.MiDataPartitionList> dataPartitions = paneModel.getDataPartitions(NO_REFRESH, none());

		MiContainerPaneName paneName = seedingWorkspacePane.getContainerPaneName();
		MiIdentifier containerId = seedingWorkspacePane.getPaneContainerDesignator();

		MiWorkspacePaneRequestDescriptor wsPaneDesc = getProxyFactory()
				.createReuseWorkspacePaneDescriptor(seedingWorkspacePane.getId(), paneName, containerId, paneModel.getPaneDescriptor(),
						connectDesc,
						dataPartitions,
						getCouplingServicePruningExpression(seedingWorkspacePane));

		return getProxyFactory().createRequestTreeNode(wsPaneDesc, isRequestPane,
				connectDesc.isBoundByImmediateParent());
	}

	/**
	 * Returns the pane's hidden expression, partially evaluated in the basic context, when its
	 * branch can be pruned, and the FALSE constant otherwise. With server pruning off, canBePruned
	 * returns false, so this is always FALSE.
	 */
	private MiExpression<McBooleanDataValue> getCouplingServicePruningExpression(MiWorkspaceModel.MiWorkspacePane seedingWorkspacePane) {
		boolean canBePruned = canBePruned(seedingWorkspacePane.getParentBranch().get());
		if(canBePruned) {
			McExpressionAnalyzer<McBooleanDataValue> analyzer = new McExpressionAnalyzer<McBooleanDataValue>(seedingWorkspacePane.getHiddenExpression());
			return analyzer
					.partiallyEvaluateWithoutErrorHandling(seedingWorkspacePane.getEvaluationContext(MeEnvironmentContentType.BASIC_CONTEXT)).getExpression();
		}
		else {
			return McExpressionUtil.FALSE;
		}
	}

	/**
	 * Maps the target branch's connection kind to a proxy connection descriptor through a visitor.
	 * The foreign-key descriptor is resolved from the parent pane for every kind, but only the
	 * binding and restriction cases use it and require it to be defined.
	 */
	private MiConnectionDescriptor buildConnectionDescriptor(MiWorkspaceModel.MiBranch parentBranch, MiWorkspaceModel.MiBranch targetBranch) {
		MiWorkspaceModel.MiWorkspacePane srcWorkspacePane = parentBranch.getWorkspacePane();
		MiConnection connection = targetBranch.getConnection();

		MiWorkspaceModel.MiWorkspacePane targetWorkspacePane = targetBranch.getWorkspacePane();

		final MiFactory proxyFactory = getProxyFactory();
		final MiOpt<MiGenericForeignKeyDescriptor> genericForeignKeyDescriptor = srcWorkspacePane.getResolvingForeignKeyDescriptor(connection,
				targetWorkspacePane);

		MiConnectionDescriptor connectionDesc = connection.accept(new MiVisitor<MiConnectionDescriptor>() {

			@Override
			public MiConnectionDescriptor visitForeignKeyBinding(MiForeignKeyConnection connection) {
				assertDefined(genericForeignKeyDescriptor, "Foreign-key: '" + connection.getName().asString() + "' not defined");
				MiForeignKeyDescriptor foreignKeyDescriptor = genericForeignKeyDescriptor.get().asNormal();
				return proxyFactory.createBindConnection(foreignKeyDescriptor);
			}

			@Override
			public MiConnectionDescriptor visitRestriction(MiRestrictionConnection connection) {
				assertDefined(genericForeignKeyDescriptor, "Reversed foreign-key: '" + connection.getName().asString() + "' not defined");
				// A restriction uses the reversed form of the foreign key, wrapped in a
				// restriction descriptor before the connection is created.
				MiReversedForeignKeyDescriptor revForeignKeyDescriptor = genericForeignKeyDescriptor.get().asReversed();
				MiRestrictionDescriptor restrictionDescriptor = proxyFactory.createRestrictionDescriptor(revForeignKeyDescriptor);
				return proxyFactory.createRestrictionConnection(restrictionDescriptor);
			}

			@Override
			public MiConnectionDescriptor visitMountConnection(MiMountConnection connection) {
				return proxyFactory.createMountConnection();
			}

			@Override
			public MiConnectionDescriptor visitWithBinding(MiWithConnection connection) {
				return proxyFactory.createWithConnection();
			}

			@Override
			public MiConnectionDescriptor visitTransparentConnection(MiTransparentConnection connection) {
				return proxyFactory.createTransparentConnection();
			}
		});
		return connectionDesc;
	}

	private MiFactory getProxyFactory() {
		return workspaceProxy.getFactory();
	}

	/**
	 * A branch can be pruned only if every externally referenced branch in its subtree is referred
	 * to solely from the branch itself or its descendants; the result is then the server pruning
	 * switch. Each referenced branch found has a branchUsages entry, because
	 * calculateExternalReferences adds both together.
	 */
	private boolean canBePruned(MiWorkspaceModel.MiBranch branch) {
		MiCollection<MiWorkspaceModel.MiBranch> referencedBranchesInSubTree = branch.getBranchModels(true, true, true, true, false, IS_REFERENCED_EXTERNALLY);
		for(MiWorkspaceModel.MiBranch referencedBranch : referencedBranchesInSubTree) {
			MiSet<MiWorkspaceModel.MiBranch> usedByBranches = branchUsages.getTS(referencedBranch);
			for(MiWorkspaceModel.MiBranch usedByBranch : usedByBranches) {
				MiCollection<MiWorkspaceModel.MiBranch> parentTrail = usedByBranch.getParentTrail();
				// branch will not be pruned if it used from outside the subtree anchored with the pruned branch.
				if(!usedByBranch.equalsTS(branch) && !parentTrail.containsTS(branch)) {
					return false;
				}
			}
		}
		return USE_SERVER_PRUNING;
	}

	/**
	 * Reads externalReferences at call time, so it reflects the set as resolve left it.
	 */
	private final McPredicate<MiWorkspaceModel.MiBranch> IS_REFERENCED_EXTERNALLY = new isReferencedExternally();

	private final class isReferencedExternally extends McPredicate<MiWorkspaceModel.MiBranch> {
		@Override
		public boolean satisfiedBy(MiBranch candidate) {
			return externalReferences.containsTS(candidate);
		}
	}

	/**
	 * Read once at class load from the useServerPruning system property. Only the exact value true
	 * turns it on; an absent property or any other value leaves it false.
	 */
	private static boolean USE_SERVER_PRUNING;
	static {
		String prop = System.getProperty("useServerPruning");
		USE_SERVER_PRUNING = prop != null && prop.equals("true");
	}
};
