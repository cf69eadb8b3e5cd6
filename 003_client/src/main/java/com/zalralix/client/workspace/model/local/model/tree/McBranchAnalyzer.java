package com.zalralix.client.workspace.model.local.model.tree;

import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiBranch;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiWorkspacePane;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.collections.McPredicate;
import com.zalralix.util.collections.MiPredicate;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

/**
 *
 * Analyzes the branch hierarchy under an origin branch in order to find the
 * topmost outdated branch.
 *
 */
public final class McBranchAnalyzer {

	private final MiCollection<MiBranch> visibleBranches;
	private final MiBranch originBranch;
	private final MiCollection<MiBranch> referredBranches = McTypeSafe.<MiBranch> createLinkedHashSet();
	private final MiCollection<MiBranch> nonVisibleDataDependentImmediateChildren = McTypeSafe.<MiBranch> createHashSet();
	private final MiMap<MiBranch, MiSet<MiBranch>> inBetweenBranches = McTypeSafe.<MiBranch, MiSet<MiBranch>> createHashMap();

	/**
	 * All sets are computed once here, so later changes to the branch tree are not seen by
	 * getTopmostOutdated.
	 */
	public McBranchAnalyzer(MiBranch originBranch) {
		this.originBranch = originBranch;

		/*
		 * Find all visible branches under the origin branch:
		 */
		this.visibleBranches = originBranch.getBranchModels(true, true, true, false, false, McWorkspaceBranchModelUtil.VISIBLE);
		/*
		 * For each visible branch, collect the non-visible immediate children
		 * whose hidden state depends on data, together with the hidden branches
		 * lying in between.
		 */
		for (final MiBranch visibleBranch : visibleBranches) {
			// Only immediate non-visible children are examined per visible branch, not deeper
			// descendants.
			final MiCollection<MiBranch> immediateChildren = visibleBranch.getBranchModels(false, true, false, false, true,
					McWorkspaceBranchModelUtil.NON_VISIBLE);
			for (final MiBranch immediateChild : immediateChildren) {
				final MiEvaluationContext immediateChildEvaluationContext = immediateChild.getWorkspacePane()
						.getEvaluationContext(MiWorkspacePane.MeEnvironmentContentType.FULL_CONTEXT);
				final MiOpt<Boolean> hidden = immediateChild.getWorkspacePane().isHiddenBySpecificContext(immediateChildEvaluationContext, McOpt.none());
				// Only children whose hidden state the full context cannot decide are treated as
				// data dependent; decided ones are skipped.
				if(hidden.isNone()) { // hidden state not determined by the context
					final MiOpt<Integer> parentHideExprDistance = McWorkspaceBranchModelUtil.calculateHideExpressionDistance(immediateChild);
					if(parentHideExprDistance.isDefined()) {
						// Distance 0 means the child carries the hide expression itself, so only
						// the child is examined.
						if(parentHideExprDistance.get() == 0) {
							nonVisibleDataDependentImmediateChildren.add(immediateChild);
						} else {
							final int distance = McWorkspaceBranchModelUtil.calculateDistance(visibleBranch, immediateChild);
							// Example: distance 3 with hide expression distance 1 gives 2
							// in-between panes; max keeps the count from going negative.
							final int numberOfHiddenInBetweenPanes = Math.max(0, distance - parentHideExprDistance.get());
							inBetweenBranches.putTS(immediateChild, McWorkspaceBranchModelUtil.getNChildrenBetween(numberOfHiddenInBetweenPanes, visibleBranch, immediateChild));
						}
					}
				}
			}

			// Statically hidden immediate children referred to by the visible
			// branch are data dependent as well.
			final MiCollection<MiBranch> immediateStaticallyHiddenChildren = visibleBranch.getBranchModels(false, true, false, true, false,
					McWorkspaceBranchModelUtil.STATICALLY_HIDDEN);
			for (final MiBranch staticallyHiddenChild : immediateStaticallyHiddenChildren) {
				if(visibleBranch.getOutgoingConnections().contains(staticallyHiddenChild)) {
					nonVisibleDataDependentImmediateChildren.add(staticallyHiddenChild);
				}
			}
		}

		/*
		 * Find branches referred to by visible branches which are not visible
		 * themselves:
		 */
		for (final MiBranch vb : visibleBranches) {
			for (final MiBranch referred : vb.getOutgoingConnections()) {
				// Only references leaving the visible set are kept; the linked set keeps discovery
				// order, which decides the fallback result below.
				if(!visibleBranches.containsTS(referred)) {
					referredBranches.add(referred);
				}
			}
		}
	}

	/*
	 * Returns the topmost outdated branch among the examined branches under the
	 * origin branch; if there is none, the first outdated referred branch.
	 */
	public MiOpt<MiBranch> getTopmostOutdated() {
		// The examined set is the origin, the visible branches, the data-dependent children and
		// all in-between branches.
		final MiCollection<MiBranch> examineBranches = McTypeSafe.<MiBranch> createHashSet();
		examineBranches.add(originBranch);
		examineBranches.addAll(visibleBranches);
		examineBranches.addAll(nonVisibleDataDependentImmediateChildren);
		for (final MiSet<MiBranch> set : inBetweenBranches.values()) {
			examineBranches.addAll(set);
		}

		final MiPredicate<MiBranch> outdatedRelevant = new McPredicate<MiBranch>() {
			@Override
			public boolean satisfiedBy(MiBranch candidate) {
				final MiWorkspacePane workspacePane = candidate.getWorkspacePane();
				// Outdated branches found by the search but outside the examined set do not count.
				if(workspacePane.isDataOutdated() && examineBranches.containsTS(candidate)) {
					return true;
				}

				return false;
			}
		};
		final MiOpt<MiBranch> outdated = findTopmostSatisfying(originBranch, outdatedRelevant);
		if(outdated.isDefined()) {
			return outdated;
		}

		// Reached only when no examined branch is outdated; the first outdated referred branch in
		// discovery order wins.
		for (final MiBranch referred : referredBranches) {
			if(referred.getWorkspacePane().isDataOutdated()) {
				return McOpt.opt(referred);
			}
		}

		return McOpt.none();
	}

	/*
	 * Finds the branch under the given branch which satisfies the predicate and
	 * has the smallest distance to it.
	 */
	private MiOpt<MiBranch> findTopmostSatisfying(MiBranch branch, MiPredicate<MiBranch> predicate) {
		MiOpt<MiBranch> result = McOpt.none();
		// Only a strictly smaller distance replaces the result, so ties keep the first candidate;
		// no candidates give none.
		int distance = Integer.MAX_VALUE;

		final MiCollection<MiBranch> candidates = branch.getBranchModels(true, true, true, false, false, predicate);
		for (final MiBranch candidate : candidates) {
			final int d = Math.min(McWorkspaceBranchModelUtil.calculateDistance(branch, candidate), distance);
			if(d < distance) {
				result = McOpt.opt(candidate);
				distance = d;
			}
		}

		return result;
	}

}
