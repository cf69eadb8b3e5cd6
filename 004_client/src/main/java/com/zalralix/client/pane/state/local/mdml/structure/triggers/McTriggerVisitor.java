/*
 * Builds a pane trigger from a parsed trigger node by visiting the node and its children.
 * visitTrigger starts a builder with the node's name and condition. Child visits then append steps
 * in traversal order: assignments become assignment steps, validations become validation steps
 * completed by their error child, and refresh nodes add refresh types. Only the trigger node
 * yields a value, and a new visitor is made per trigger because the builders live in fields.
 */
package com.zalralix.client.pane.state.local.mdml.structure.triggers;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.parsers.mdml.ast.MiTrigger;
import com.zalralix.api.parsers.mdml.ast.MiTriggerAssignment;
import com.zalralix.api.parsers.mdml.ast.MiTriggerError;
import com.zalralix.api.parsers.mdml.ast.MiTriggerRefresh;
import com.zalralix.api.parsers.mdml.ast.MiTriggerValidation;
import com.zalralix.api.parsers.mdml.ast.util.McAstVisitor;
import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.expression.MiEvaluable;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

public final class McTriggerVisitor extends McAstVisitor<MiOpt<MiPaneTrigger>> {

	private McPaneTrigger.Builder paneTrigger;
	/**
	 * Set on entering each validation node so that visitTriggerError, reached while traversing
	 * that node's children, fills in the same builder. Error nodes are therefore expected only
	 * inside a validation node.
	 */
	private McValidationStep.Builder currentValidation;

	private McTriggerVisitor() {
	}

	public static MiPaneTrigger createTrigger(final MiTrigger triggerNode) {
		final McTriggerVisitor triggerVistor = new McTriggerVisitor();
		return triggerNode.accept(triggerVistor).get();
	}

	@Override
	public MiOpt<MiPaneTrigger> visitTrigger(final MiTrigger trigger) {
		final MiKey name = trigger.getTriggerName();
		final MiEvaluable<McBooleanDataValue> condition = trigger.getTriggerCondition();

		// Must run before any child visit, since every step and refresh visit writes into this
		// builder.
		this.paneTrigger = new McPaneTrigger.Builder(name);
		this.paneTrigger.setCondition(condition);
		traverseChildren(trigger);
		return McOpt.opt(this.paneTrigger.build());
	}

	@Override
	public MiOpt<MiPaneTrigger> visitTriggerAssign(final MiTriggerAssignment assignment) {
		final McAssignmentStep triggerAssignment = new McAssignmentStep.Builder(assignment.getFieldSource(), assignment.getFieldValue()).build();
		this.paneTrigger.addTriggerStep(triggerAssignment);
		return McOpt.none();
	}

	@Override
	public MiOpt<MiPaneTrigger> visitTriggerValidation(final MiTriggerValidation validation) {
		this.currentValidation = new McValidationStep.Builder(validation.getCondition());
		// Children are traversed before build, so the error details are already in the builder
		// when the step is created and appended.
		traverseChildren(validation);
		this.paneTrigger.addTriggerStep(this.currentValidation.build());
		return McOpt.none();
	}

	@Override
	public MiOpt<MiPaneTrigger> visitTriggerError(final MiTriggerError error) {
		this.currentValidation.setFocusField(error.getFocusField());
		this.currentValidation.setTemplate(error.getTemplate());
		this.currentValidation.setArguments(error.getArguments());
		return McOpt.none();
	}

	@Override
	public MiOpt<MiPaneTrigger> visitTriggerRefresh(final MiTriggerRefresh refresh) {
		this.paneTrigger.setRefreshType(refresh.getRefreshType());
		return McOpt.none();
	}

	@Override
	public MiOpt<MiPaneTrigger> defaultBehavior(final MiAstNode node) {
		return McOpt.none();
	}

}
