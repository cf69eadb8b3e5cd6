/*
 * Holds a finished menu layout: an ordered list of members, each a single action or a group of
 * actions, the groups in collapse order, and a set of action names that answers whether an action
 * is in the layout. The nested builder starts with a standard group and a default group filled
 * from the available actions. Callers can then move actions to the root, change the standard
 * group's title and extend the collapse order; build() drops empty groups, matches collapse-order
 * names to built groups and evaluates titles. Lookups scan members in order and return the first
 * match. dispose() disposes every member action and empties the lists, so it belongs last.
 */
package com.zalralix.client.pane.state.local.mdml.structure.actions;

import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.parsers.mdml.McMdmlDefaultSettings;
import com.zalralix.client.common.action.MiLayoutActions;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiBuilder;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.collections.McPredicate;
import com.zalralix.util.collections.MiPredicate;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.util.Iterator;

/*
 * This class is necessary to link the MDML elements with the Eclipse Action implementations.
 * The MDML elements are the source of the menus. The menu structure is represented by this class.
 *
 */
public final class McLayoutActions implements MiLayoutActions {

	/**
	 * Display order of the layout; each entry answers either asAction() or asGroup().
	 */
	private final MiList<MiMember> members;
	/**
	 * Contains only groups that exist after building, ordered by the builder's collapse-order
	 * names.
	 */
	private final MiList<MiLayoutActionGroup> collapseOrder;
	/**
	 * Filled from the gross included actions and read only by isActionInLayout, so that answer
	 * does not depend on which members survived building.
	 */
	private final MiSet<MiKey> grossActions;

	// implements: MiLayoutActions
	@Override
	public MiList<MiMember> getMembers() {
		return members;
	}

	public MiList<MiLayoutActionGroup> collapseOrder() {
		return collapseOrder;
	}

	// implements: MiLayoutActions

	@Override
	public MiOpt<MiLayoutAction> getAction(final MiKey actionName) {
		return getActionFromPredicate(new McActionNamePredicate(actionName));
	}

	public MiOpt<MiLayoutAction> getActionBySpecName(final MiKey actionName) {
		return getActionFromPredicate(new McSpecModelNamePredicate(actionName));
	}

	@Override
	public MiOpt<MiLayoutAction> getActionByModelName(final MiKey modelName) {
		return getActionFromPredicate(new McModelNamePredicate(modelName));
	}

	/**
	 * Members are checked in list order. A member's direct action is tested before the actions
	 * inside its group. The first hit wins; if nothing matches the result is none.
	 */
	private MiOpt<MiLayoutAction> getActionFromPredicate(final MiPredicate<MiLayoutAction> predicate) {
		for (final MiLayoutActions.MiMember member : members) {
			// check Direct actions
			final MiOpt<MiLayoutActions.MiLayoutAction> asAction = member.asAction();
			if (asAction.isDefined() && predicate.satisfiedBy(asAction.get())) {
				return asAction;
			}

			// check Actions in group
			final MiOpt<MiLayoutActions.MiLayoutActionGroup> asGroup = member.asGroup();
			if (asGroup.isDefined()) {
				for (final MiLayoutActions.MiLayoutAction action : asGroup.get().getLayoutActions()) {
					if (predicate.satisfiedBy(action)) {
						return McOpt.opt(action);
					}
				}
			}

		}
		return McOpt.none();
	}

	@Override
	public boolean isActionInLayout(final MiKey actionName) {
		// Set lookup by name only; members and groups are not consulted.
		return grossActions.containsTS(actionName);
	}

	// implements: MiLayoutActions
	@Override
	public void dispose() {
		// Actions held directly as members and actions inside groups are disposed by this loop.
		for (final MiMember member : members) {
			final MiOpt<MiLayoutAction> asAction = member.asAction();
			if (asAction.isDefined()) {
				asAction.get().dispose();
			}
			final MiOpt<MiLayoutActionGroup> asGroup = member.asGroup();
			if (asGroup.isDefined()) {
				for (final MiLayoutAction action : asGroup.get().getLayoutActions()) {
					action.dispose();
				}
			}
		}
		// Emptying the lists after disposal makes later lookups return none instead of disposed
		// actions.
		members.clear();
		collapseOrder.clear();
	}

	// -------------------------------------------------
	// --- Implementation Helpers
	// -------------------------------------------------

	private static class McActionNamePredicate extends McPredicate<MiLayoutAction> {
		private final MiKey actionName;

		McActionNamePredicate(final MiKey actionName) {
			this.actionName = actionName;
		}

		@Override
		public boolean satisfiedBy(final MiLayoutAction candidate) {
			final MiOpt<MiLayoutAction> asAction = candidate.asAction();
			// A candidate whose asAction() is undefined never matches.
			return asAction.isDefined() ? asAction.get().getName().equalsTS(this.actionName) : false;
		}
	}

	private static class McModelNamePredicate extends McPredicate<MiLayoutAction> {
		private final MiKey modelName;

		McModelNamePredicate(final MiKey modelName) {
			this.modelName = modelName;
		}

		@Override
		public boolean satisfiedBy(final MiLayoutAction candidate) {
			final MiOpt<MiLayoutAction> asAction = candidate.asAction();
			return asAction.isDefined() ? asAction.get().getModelName().equalsTS(this.modelName) : false;
		}
	}

	private static class McSpecModelNamePredicate extends McPredicate<MiLayoutAction> {
		private final MiKey actionName;

		McSpecModelNamePredicate(final MiKey actionName) {
			this.actionName = actionName;
		}

		@Override
		public boolean satisfiedBy(final MiLayoutAction candidate) {
			final MiOpt<MiLayoutAction> asAction = candidate.asAction();
			// Compares against the model name of the action's spec, not the action's own model
			// name as McModelNamePredicate does.
			return asAction.isDefined() ? asAction.get().getActionSpec().getModelName().equalsTS(
					this.actionName) : false;
		}
	}

	/**
	 * Takes the builder's list and set objects by reference, so build() must have filled them
	 * before this constructor runs.
	 */
	private McLayoutActions(final McBuilder builder) {
		this.members = builder.members;
		this.collapseOrder = builder.collapseOrder;
		this.grossActions = builder.grossActions;
	}

	/**
	 * Collects member builders in order and turns them into members in build(). The seed groups
	 * are moved while building: standard() sends the standard group to the end, and build() then
	 * sends the default group after it.
	 */
	static class McBuilder implements MiBuilder<MiLayoutActions> {

		/**
		 * Initial capacity sized for the two predefined groups.
		 */
		private static final int TYPICAL_NUMBER_OF_ACTION_GROUPS = 2;
		private final MiList<MiMember> members = McTypeSafe.createArrayList();
		private final MiList<MiLayoutActionGroup> collapseOrder = McTypeSafe.createArrayList(TYPICAL_NUMBER_OF_ACTION_GROUPS);
		/**
		 * Names resolved into collapseOrder during build(). It starts as default then standard;
		 * names from collapseOrder() are appended after them.
		 */
		private final MiList<MiKey> collapseOrderIDs = McTypeSafe.createArrayList(TYPICAL_NUMBER_OF_ACTION_GROUPS);
		private final McLayoutActionGroup.McBuilder stdBuilder;
		private final McLayoutActionGroup.McBuilder appBuilder;
		/**
		 * Order here becomes the order of members; it holds both group builders and single-action
		 * builders.
		 */
		MiList<McActionsMember.McBuilder<?, ?>> builders;
		private final MiSet<MiKey> grossActions = McTypeSafe.createHashSet();
		private final MiEvaluationContext evaluationContext;

		McBuilder(final McAvailableActions availableActions, final MiEvaluationContext evaluationContext) {
			super();
			this.collapseOrderIDs.add(McMdmlDefaultSettings.DEFAULT_ACTIONS_GROUP_NAME);
			this.collapseOrderIDs.add(McMdmlDefaultSettings.STANDARD_ACTIONS_GROUP_NAME);
			this.builders = McTypeSafe.createArrayList(TYPICAL_NUMBER_OF_ACTION_GROUPS);
			this.stdBuilder = new McLayoutActionGroup.McBuilder(McMdmlDefaultSettings.STANDARD_ACTIONS_GROUP_NAME, new McTitleExpression(
					McClientText.standardActionsGroupTitle().asString()));
			this.appBuilder = new McLayoutActionGroup.McBuilder(McMdmlDefaultSettings.DEFAULT_ACTIONS_GROUP_NAME, new McTitleExpression(
					McClientText.defaultActionsGroupTitle().asString()));
			// Standard is registered before default, so with no later moves the standard group
			// comes first.
			group(this.stdBuilder);
			group(this.appBuilder);
			// Each included action goes into the standard or the default group according to
			// isStandard().
			for (final McAvailableAction action : availableActions.computeIncludedActions()) {
				action(action.getLayoutAction(), action.isStandard());
			}
			for (final McAvailableAction action : availableActions.getGrossIncludedActions()) {
				grossAction(action.getLayoutAction());
			}
			// The context is used only in build() to evaluate titles.
			this.evaluationContext = evaluationContext;
		}

		McBuilder action(final MiLayoutAction action, final boolean isStandard) {
			if (isStandard) {
				this.stdBuilder.action(action);
			} else {
				this.appBuilder.action(action);
			}
			return this;
		}

		McBuilder grossAction(final MiLayoutAction action) {
			// Only the name is kept; the action itself is not added to any group.
			this.grossActions.add(action.getName());
			return this;
		}

		McBuilder group(final McLayoutActionGroup.McBuilder groupBuilder) {
			this.builders.add(groupBuilder);
			return this;
		}

		McBuilder collapseOrder(final MiList<MiKey> newCollapseOrder) {
			// Appended after the two default names. A name listed twice puts the same group into
			// collapseOrder twice.
			this.collapseOrderIDs.addAll(newCollapseOrder);
			return this;
		}

		// Overrides

		void moveToRoot(final MiKey actionName) {
			// If no group holds the action, nothing changes. Otherwise the action becomes a root
			// member placed after every builder present now.
			final MiOpt<MiLayoutAction> removed = removeActionFromGroup(actionName);
			if (removed.isDefined()) {
				final MiLayoutAction layoutAction = removed.get();
				this.builders.add(new McLayoutAction.McBuilder(layoutAction));
			}
		}

		MiOpt<MiLayoutAction> removeAction(final MiKey actionName) {
			return removeActionFromGroup(actionName);
		}

		/**
		 * remove an Action from it's group (eventual emptied groups are cleaned later
		 *
		 * @param actionName
		 * @return
		 */
		private MiOpt<MiLayoutAction> removeActionFromGroup(final MiKey actionName) {
			// Only group builders are searched, in builder order. Just the first action with a
			// matching name is removed. A group left empty stays here and is skipped by build().
			for (final McActionsMember.McBuilder<?, ?> builder : this.builders) {
				if (builder.isGroupBuilder()) {
					final McLayoutActionGroup.McBuilder groupBuilder = (McLayoutActionGroup.McBuilder) builder;
					for (final Iterator<MiLayoutAction> iterator = groupBuilder.getMembers().iterator(); iterator.hasNext();) {
						final MiLayoutAction layoutAction = iterator.next();
						if (layoutAction.getName().equalsTS(actionName)) {
							iterator.remove();
							return McOpt.opt(layoutAction);
						}
					}
				}
			}
			return McOpt.none();
		}

		void standard(final MiTitleExpression titleExpression, final MiTitleExpression toolTipExpression) {
			// Removing and re-adding moves the standard group to the end of the builders. Title
			// and tooltip are replaced only when the given expression is defined.
			this.builders.removeTS(this.stdBuilder);
			group(this.stdBuilder);
			if (titleExpression.isDefined()) {
				this.stdBuilder.titleExpression(titleExpression);
			}
			if (toolTipExpression.isDefined()) {
				this.stdBuilder.toolTipExpression(toolTipExpression);
			}
		}

		// implements: MiBuilder<MiLayoutActions>

		@Override
		public MiLayoutActions build() {
			// Moves the default group to the end. For example [standard, default, rootAction]
			// becomes [standard, rootAction, default].
			this.builders.removeTS(this.appBuilder);
			group(this.appBuilder);

			for (final McActionsMember.McBuilder<?, ?> builder : this.builders) {
				if (builder.isGroupBuilder()) {
					final McLayoutActionGroup.McBuilder groupBuilder = (McLayoutActionGroup.McBuilder) builder;
					// Empty groups produce no member, so they also never enter collapseOrder.
					if (!groupBuilder.getMembers().isEmpty()) {
						this.members.add(groupBuilder.build());
					}
				} else {
					// Non-group builders produce single actions, used directly as members.
					this.members.add((MiMember) builder.build());
				}
			}
			for (final MiKey name : this.collapseOrderIDs) {
				// Names with no matching built group are skipped.
				final MiOpt<MiLayoutActionGroup> group = findMemberGroup(name);
				if (group.isDefined()) {
					this.collapseOrder.add(group.get());
				}
			}
			for (final MiMember member : this.members) {
				final MiOpt<MiLayoutActionGroup> groupOpt = member.asGroup();
				if (groupOpt.isDefined()) {
					// A group's actions have their titles evaluated before the group's own title.
					for (final MiMember groupMember : groupOpt.get().getLayoutActions()) {
						groupMember.evaluateTitleExpression(this.evaluationContext);
					}
				}
				member.evaluateTitleExpression(this.evaluationContext);
			}
			return new McLayoutActions(this);
		}

		private MiOpt<MiLayoutActionGroup> findMemberGroup(final MiKey name) {
			for (final MiMember member : this.members) {
				// Both conditions are needed: an action member with the same name as a group is
				// ignored.
				if (member.getName().equalsTS(name) && member.asGroup().isDefined()) {
					return member.asGroup();
				}
			}
			return McOpt.none();
		}
	}

}
