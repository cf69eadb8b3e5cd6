/*
 * Provides shared predicates that sort workspace branches by visibility and by how their hide
 * expressions evaluate. It also provides helpers that measure how far up the branch tree a hide
 * expression reaches. Each expression check builds an analyzer over a branch's hidden expression
 * and partially evaluates it against the pane's evaluation context for a given environment content
 * type. The data-dependent predicate compares the expression's dot depth from
 * calculateHideExpressionDistance with the branch levels from calculateDistance, counted up to the
 * nearest run of statically hidden ancestors.
 */
package com.zalralix.client.workspace.model.local.model.tree;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.functions.McCommonWorkspaceFunctions;
import com.zalralix.client.workspace.model.local.expressions.McWorkspacePaneFunctionResolver;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiBranch;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiClump;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiWorkspacePane.MeEnvironmentContentType;
import com.zalralix.expression.analysis.McExpressionAnalyzer;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.collections.McPredicate;
import com.zalralix.util.collections.MiPredicate;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import org.apache.commons.lang.StringUtils;

public final class McWorkspaceBranchModelUtil {

	/**
	 * Matches non-visible branches whose hiding depends on data; its two constant instances differ
	 * in the evaluation context used and in whether the revealed-in-parent check runs before the
	 * distance test.
	 */
	private static final class McNonVisibleDataDependentBranchPredicate extends McPredicate<MiBranch> {

		private final MeEnvironmentContentType environmentContentType;
		private final boolean checkRevealed;
		/**
		 * Sentinel index meaning no statically hidden ancestor was found, so the candidate itself
		 * is used.
		 */
		private static final int USE_CURRENT_BRANCH = -1;

		private McNonVisibleDataDependentBranchPredicate(MeEnvironmentContentType environmentContentType, boolean checkForNonConstant) {
			this.environmentContentType = environmentContentType;
			checkRevealed = checkForNonConstant;
		}

		@Override
		public boolean satisfiedBy(MiBranch candidate) {
			if (candidate.isVisible()) {
				return false;
			}
			McExpressionAnalyzer<McBooleanDataValue> analyzer = new McExpressionAnalyzer<McBooleanDataValue>(candidate.getHiddenExpression())
					.partiallyEvaluateWithoutErrorHandling(candidate.getWorkspacePane().getEvaluationContext(this.environmentContentType));

			MiBranch nearestChildOfVisualParentClump = getNearestParentClumpChildThroughHidden(candidate);
			// This block decides the result only when the branch found above has a parent clump
			// that is not minimized; otherwise control falls through to the distance test.
			if (checkRevealed) {
				MiOpt<MiClump> visualParentClump = nearestChildOfVisualParentClump.getParentClump();
				if (visualParentClump.isDefined() && !visualParentClump.get().isMinimized()) {
					// needs to be revealed in context of parent context or is always revealed
					boolean isNotConstant = !analyzer.isConstant();
					MiOpt<Boolean> currentlyHidden = candidate.isHiddenByContext(MeEnvironmentContentType.BASIC_CONTEXT);
					// An undefined hidden-by-context value counts as hidden, so an expression that
					// folds to constant FALSE is taken as revealing the branch.
					boolean isBeingRevealed = currentlyHidden.getElse(true) && analyzer.isConstantValue(McBooleanDataValue.FALSE);
					if (isNotConstant || isBeingRevealed) {
						return true;
					} else {
						return false;
					}
				}
			}
			// test distance of hidde expressions of 'candidate' based on parent clump
			MiOpt<Integer> hideExprDistance = McWorkspaceBranchModelUtil.calculateHideExpressionDistance(candidate);
			if (hideExprDistance.isDefined()) {
				boolean isSelfDependent = hideExprDistance.get() <= McWorkspaceBranchModelUtil.calculateDistance(nearestChildOfVisualParentClump, candidate);
				return isSelfDependent;
			}
			return false;
		}

		/**
		 * Walks the parent trail from its first entry while ancestors are statically hidden and
		 * returns the last one in that unbroken run; it returns the candidate when the trail is
		 * empty or its first entry is not statically hidden.
		 */
		private MiBranch getNearestParentClumpChildThroughHidden(MiBranch candidate) {
			MiList<MiBranch> parentTrail = candidate.getParentTrail();
			int parentIndex = USE_CURRENT_BRANCH;
			int considerIndex = 0;
			while (considerIndex < parentTrail.size()) {
				MiBranch ancestor = parentTrail.get(considerIndex);
				if (ancestor.isHiddenStatically()) {
					parentIndex = considerIndex;
					considerIndex += 1;
				} else {
					// Jumping the index to the size ends the loop at the first ancestor that is
					// not statically hidden.
					considerIndex = parentTrail.size();
				}
			}
			if (parentIndex == USE_CURRENT_BRANCH) {
				return candidate;
			} else {
				return parentTrail.get(parentIndex);
			}
		}
	}

	private static final class McStaticlyHiddenBranchPredicate extends McPredicate<MiBranch> {

		@Override
		public boolean satisfiedBy(MiBranch candidate) {
			return candidate.isHiddenStatically();
		}
	}

	private static final class McStaticlyNonHiddenBranchPredicate extends McPredicate<MiBranch> {

		@Override
		public boolean satisfiedBy(MiBranch candidate) {
			McExpressionAnalyzer<McBooleanDataValue> analyzer = new McExpressionAnalyzer<McBooleanDataValue>(candidate.getHiddenExpression())
					.partiallyEvaluateWithoutErrorHandling(candidate.getWorkspacePane().getEvaluationContext(MeEnvironmentContentType.BASIC_CONTEXT));
			// Only a hide expression that folds to constant FALSE in the basic context matches; a
			// non-constant or TRUE result does not.
			return analyzer.isConstantValue(McBooleanDataValue.FALSE);
		}
	}

	private static final class McVisibleBranchPredicate extends McPredicate<MiBranch> {

		private final boolean visibility;

		private McVisibleBranchPredicate(boolean visiblity) {
			this.visibility = visiblity;
		}

		@Override
		public boolean satisfiedBy(MiBranch candidate) {
			if (candidate.isVisible() == visibility) {
				return true;
			}
			return false;
		}
	}

	private McWorkspaceBranchModelUtil() {}

	public final static MiPredicate<MiBranch> VISIBLE = new McVisibleBranchPredicate(true);
	public final static MiPredicate<MiBranch> NON_VISIBLE = new McVisibleBranchPredicate(false);
	public final static MiPredicate<MiBranch> NON_VISIBLE_DATA_DEPENDANT = new McNonVisibleDataDependentBranchPredicate(
			MeEnvironmentContentType.BASIC_CONTEXT, false);
	public final static MiPredicate<MiBranch> NON_VISIBLE_DATA_DEPENDANT_IN_PARENT_CONTEXT = new McNonVisibleDataDependentBranchPredicate(
			MeEnvironmentContentType.PURE_PARENT_EVNVIRONMENT_CONTEXT, true);
	public final static MiPredicate<MiBranch> STATICALLY_NON_HIDDEN = new McStaticlyNonHiddenBranchPredicate();
	public final static MiPredicate<MiBranch> STATICALLY_HIDDEN = new McStaticlyHiddenBranchPredicate();

	/**
	 * Depth reported for self-dependent expressions; zero is never greater than any branch
	 * distance.
	 */
	private static final MiOpt<Integer> SELF_DEPENDENT = McOpt.opt(0);

	/**
	 * Returns zero for self-dependent expressions, otherwise the smallest dot count among the
	 * canonical keys of variables left after partial evaluation in the basic context, or none when
	 * no variables remain.
	 */
	public static MiOpt<Integer> calculateHideExpressionDistance(MiBranch branch) {
		McExpressionAnalyzer<McBooleanDataValue> analyzer = new McExpressionAnalyzer<McBooleanDataValue>(branch.getHiddenExpression())
				.partiallyEvaluateWithoutErrorHandling(branch.getWorkspacePane().getEvaluationContext(MeEnvironmentContentType.BASIC_CONTEXT));
		if (isSelfDependent(analyzer)) {
			return SELF_DEPENDENT;
		}
		int shortest = Integer.MAX_VALUE;
		for (MiKey var : analyzer.getVariables()) {
			// Dots count qualification levels, e.g. keys a.b and a.b.c give 1 and 2, so the result
			// is 1.
			shortest = Math.min(shortest, StringUtils.countMatches(var.asCanonical(), "."));
		}
		if (shortest < Integer.MAX_VALUE) {
			return McOpt.opt(shortest);
		}
		return McOpt.none();
	}

	/**
	 * Self-dependent means the expression still holds an unqualified variable or calls one of the
	 * three has-no functions named below.
	 */
	private static boolean isSelfDependent(McExpressionAnalyzer<McBooleanDataValue> analyzer) {
		if (analyzer.containsNonQualifiedVariables()) {
			return true;
		}
		for (MiKey function : analyzer.getFunctions()) {
			if (function.equalsTS(McCommonWorkspaceFunctions.HAS_NO_SEED_FUNCTION_NAME) ||
				function.equalsTS(McCommonWorkspaceFunctions.HAS_NO_RECORDS_FUNCTION_NAME) ||
				function.equalsTS(McWorkspacePaneFunctionResolver.HAS_NO_CHILDREN_FUNCTION_NAME)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts parent steps by recursion from the descendant up to the ancestor, skipping
	 * transparent parents so they add no step; if the parents run out first, the steps taken so
	 * far are returned.
	 */
	public static int calculateDistance(MiBranch ancestor, MiBranch decendant) {
		if (ancestor.equalsTS(decendant)) {
			return 0;
		}
		MiOpt<MiBranch> parentBranch = decendant.getParentBranch(true, false);
		// in order to consider parents in transparent clumpmodels we might need the "parent including transparent branches" which might be the correct parent
		if (ancestor.isTransparent()) {
			MiOpt<MiBranch> parentInclTransparent = decendant.getParentBranch(false, false);
			if (parentInclTransparent.isDefined() && parentInclTransparent.get().equalsTS(ancestor)) {
				parentBranch = parentInclTransparent;
			}
		}
		if (parentBranch.isNone()) {
			return 0;
		} else {
			return 1 + calculateDistance(ancestor, parentBranch.get());
		}
	}

	/**
	 * Takes entries in order until numberOfChildren non-transparent ones are counted; transparent
	 * entries are added without being counted, so the set may exceed that number. The index is not
	 * bounded by the list size, so callers must not ask for more non-transparent entries than
	 * exist.
	 */
	public static MiSet<MiBranch> getNChildrenBetween(int numberOfChildren, MiBranch ancestor, MiBranch decendant) {
		MiSet<MiBranch> childrenBetween = McTypeSafe.createHashSet();
		if (numberOfChildren <= 0) {
			return childrenBetween;
		}
		MiList<MiBranch> allBetween = getAllChildrenBetween(ancestor, decendant);
		int children = 0;
		int index = 0;
		while (children < numberOfChildren) {
			MiBranch child = allBetween.get(index++);
			if (!child.isTransparent()) {
				children++;
			}
			childrenBetween.add(child);
		}
		return childrenBetween;
	}

	/**
	 * Lists direct parents, transparent ones included, from the descendant's parent up to and
	 * including the ancestor, nearest first, stopping at the root; e.g. A over B over C gives [B,
	 * A].
	 */
	private static MiList<MiBranch> getAllChildrenBetween(MiBranch ancestor, MiBranch decendant) {
		if (ancestor.equalsTS(decendant) || decendant.isRoot()) {
			return McTypeSafe.createLinkedList();
		}
		MiOpt<MiBranch> parentBranch = decendant.getParentBranch(false, false);
		if (parentBranch.isNone()) {
			return McTypeSafe.createLinkedList();
		} else {
			MiList<MiBranch> childrenBetween = getAllChildrenBetween(ancestor, parentBranch.get());
			// Prepending after the recursive call places each lower parent ahead of the higher
			// ones already collected.
			childrenBetween.add(0, parentBranch.get());
			return childrenBetween;
		}
	}

}
