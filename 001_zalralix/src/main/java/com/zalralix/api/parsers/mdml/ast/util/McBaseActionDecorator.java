/*
 * Wraps another action and answers every MiBaseAction call, including getChildren, accept and
 * acceptVoid, by forwarding it unchanged to the wrapped action. A subclass overrides only the
 * answers it wants to change; everything else still comes from the wrapped action.
 */
package com.zalralix.api.parsers.mdml.ast.util;

import com.zalralix.api.action.MeVisualState;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.report.MeReportOutputType;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

/**
 * An action that answers everything as the action it wraps; subclasses change single answers.
 */
public class McBaseActionDecorator implements MiBaseAction {

	/**
	 * The wrapped action is fixed at construction, and every method that is not overridden reads
	 * from it. A null here fails on the first forwarded call.
	 */
	private final MiBaseAction action;

	public McBaseActionDecorator(final MiBaseAction action) {
		this.action = action;
	}

	@Override
	public MiKey getName() {
		return this.action.getName();
	}

	@Override
	public MiTitleExpression getTitleExpression() {
		return this.action.getTitleExpression();
	}

	@Override
	public MiTitleExpression getToolTipExpression() {
		return this.action.getToolTipExpression();
	}

	@Override
	public MiKey getIcon() {
		return this.action.getIcon();
	}

	@Override
	public MiOpt<MeVisualState> getAppearance() {
		return this.action.getAppearance();
	}

	@Override
	public MiOpt<MiExpressionAttribute<McBooleanDataValue>> getDisabledExpression() {
		return this.action.getDisabledExpression();
	}

	@Override
	public MiOpt<MiExpressionAttribute<McBooleanDataValue>> getStaticExpression() {
		return this.action.getStaticExpression();
	}

	@Override
	public MiSet<MiExpression<McDataValue>> getLoginRules() {
		return this.action.getLoginRules();
	}

	@Override
	public MiList<MiKey> getPreTriggers() {
		return this.action.getPreTriggers();
	}

	@Override
	public MiList<MiKey> getPostTriggers() {
		return this.action.getPostTriggers();
	}

	@Override
	public MiKey getWizard() {
		return this.action.getWizard();
	}

	@Override
	public MiLayoutName getLayout() {
		return this.action.getLayout();
	}

	@Override
	public MiOpt<Boolean> ignoreWaitingState() {
		return this.action.ignoreWaitingState();
	}

	/**
	 * The context is passed on as is, so the arguments come from the wrapped action for the
	 * caller's context.
	 */
	@Override
	public MiMap<MiKey, MiExpression<?>> getActionArguments(final MiEvaluationContext context) {
		return this.action.getActionArguments(context);
	}

	@Override
	public MiKey getEngineType() {
		return this.action.getEngineType();
	}

	@Override
	public MiOpt<MiExpressionAttribute<McDataValue>> getDocumentNameOpt() {
		return this.action.getDocumentNameOpt();
	}

	@Override
	public MiOpt<MiExpressionAttribute<McDataValue>> getReportNameOpt() {
		return this.action.getReportNameOpt();
	}

	@Override
	public MiOpt<MeReportOutputType> getReportOutputFormatOpt() {
		return this.action.getReportOutputFormatOpt();
	}

	@Override
	public MiKey getModelName() {
		return this.action.getModelName();
	}

	/**
	 * Children come from the wrapped action, so a traversal through this decorator walks the
	 * wrapped action's subtree. A subclass override of a getter above does not change what the
	 * children report.
	 */
	@Override
	public MiList<MiAstNode> getChildren() {
		return this.action.getChildren();
	}

	/**
	 * The visitor is handed to the wrapped action's accept, so which visit method runs, and which
	 * node it gets, are decided there rather than by this class.
	 */
	@Override
	public <T> T accept(final McAstVisitor<T> visitor) {
		return this.action.accept(visitor);
	}

	/**
	 * The void visitor is forwarded to the wrapped action the same way as in accept.
	 */
	@Override
	public void acceptVoid(final McAstVoidVisitor visitor) {
		this.action.acceptVoid(visitor);
	}
}
