/*
 * Rearranges actions already held in a layout-actions builder so they follow the order section of
 * an actions definition; nothing happens when no order is defined. Each group in the order pushes
 * a fresh group builder on a stack. Each action reference found while that group's children are
 * visited is taken out of the main builder and appended to the group on top of the stack. When the
 * group's children are done, the group is popped and handed to the main builder. A reference
 * outside any group is moved to the root instead. The stack is the only state shared between
 * visits, so a reference always lands in the innermost open group.
 */
package com.zalralix.client.pane.state.local.mdml.structure.actions;

import com.zalralix.api.action.MeVisualState;
import com.zalralix.api.parsers.mdml.McMdmlDefaultSettings;
import com.zalralix.api.parsers.mdml.ast.MiActionGroup;
import com.zalralix.api.parsers.mdml.ast.MiActionReference;
import com.zalralix.api.parsers.mdml.ast.MiActions;
import com.zalralix.api.parsers.mdml.ast.MiActionsOrder;
import com.zalralix.api.parsers.mdml.ast.MiStandardActions;
import com.zalralix.client.common.action.MiLayoutActions;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiStack;

/**
 * The purpose of this class is to reorder the existing actions of a given {@link McLayoutActions.McBuilder}. Only actions
 * affected by the given <code>MiActions</code> are reordered.
 *
 */
final class McOrderActionsVisitor extends McBaseActionsVisitor {

	private final McLayoutActions.McBuilder builder;
	private final MiStack<McLayoutActionGroup.McBuilder> groupStack;

	McOrderActionsVisitor(final MiEvaluationContext env, final McLayoutActions.McBuilder builder) {
		super(env);
		this.builder = builder;
		this.groupStack = McTypeSafe.<McLayoutActionGroup.McBuilder> createStack();
	}

	/**
	 * An empty stack means the reference sits directly in the order section rather than inside a
	 * group.
	 */
	private void reorderAction(final MiActionReference action) {
		if (this.groupStack.isEmpty()) {
			// The action is a member of the root group. Move that action to root as well.
			this.builder.moveToRoot(action.getReferencedActionName());
		}
		else {
			final MiOpt<MiLayoutActions.MiLayoutAction> layoutAction = this.builder.removeAction(action.getReferencedActionName());
			// If the main builder has no action under that name, the reference is skipped and the
			// group gets nothing for it.
			if (layoutAction.isDefined()) {
				this.groupStack.peek().action(layoutAction.get());
			}
		}
	}

	private McLayoutActionGroup.McBuilder createDefaultGroupBuilder(final MiActionGroup actionGroup) {
		// A group without an explicit appearance falls back to the standard visual state for
		// groups.
		final MeVisualState visualState = actionGroup.getAppearance().isDefined() ? actionGroup.getAppearance().get() : McMdmlDefaultSettings.STANDARD_VISUAL_STATE_FOR_GROUPS;
		return new McLayoutActionGroup.McBuilder(actionGroup.getName(), actionGroup.getTitleExpression())
			.visualState(visualState)
			.toolTipExpression(actionGroup.getToolTipExpression())
			.isCollapsible(actionGroup.getGroupedType().isCollapsible())
			.isGroupable(actionGroup.getGroupedType().isGroupable())
			.icon(actionGroup.getIcon());
	}

	@Override
	public void visitActions(final MiActions actions) {
		if (actions.getOrder().isDefined()) {
			actions.getOrder().get().acceptVoid(this);
		}
	}

	public void visitActionsOrder(final MiActionsOrder actionsOrder) {
		this.traverseChildren(actionsOrder);
	}

	public void visitStandardActions(final MiStandardActions standardActions) {
		this.builder.standard(standardActions.getTitleExpression(), standardActions.getTooltipExpression());
	}

	public void visitActionGroup(final MiActionGroup actionGroup) {
		// The push must come before the children are visited, so their references find this group
		// on top of the stack; the pop afterwards restores the enclosing group. A nested group is
		// given to the main builder, not added to its parent group.
		this.groupStack.push(this.createDefaultGroupBuilder(actionGroup));
		this.traverseChildren(actionGroup);
		McAssert.assertFalse(this.groupStack.isEmpty(), "Invalid state. Stack should contain builder for group "
			+ actionGroup.getName());
		this.builder.group(this.groupStack.pop());
	}

	public void visitActionReference(final MiActionReference actionReference) {
		this.reorderAction(actionReference);
	}
}
