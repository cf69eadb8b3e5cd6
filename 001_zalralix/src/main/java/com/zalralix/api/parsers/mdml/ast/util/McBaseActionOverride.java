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
import com.zalralix.util.McKey;
import com.zalralix.api.expression.title.McTitleExpressionUtil;

/**
 * An action whose own settings win; what it leaves unset comes from the original action.
 */
public class McBaseActionOverride extends McBaseActionDecorator {

	private final MiBaseAction original;
	private final MiBaseAction override;

	public McBaseActionOverride(final MiBaseAction original, final MiBaseAction override) {
		super(override);
		this.original = original;
		this.override = override;
	}

	@Override
	public MiKey getName() {
		return McKey.getPrioritized(this.override.getName(), this.original.getName());
	}

	@Override
	public MiTitleExpression getTitleExpression() {
		return McTitleExpressionUtil.getPrioritized(this.override.getTitleExpression(), this.original.getTitleExpression());
	}

	@Override
	public MiTitleExpression getToolTipExpression() {
		return McTitleExpressionUtil.getPrioritized(this.override.getToolTipExpression(), this.original.getToolTipExpression());
	}

	@Override
	public MiKey getIcon() {
		return McKey.getPrioritized(this.override.getIcon(), this.original.getIcon());
	}

	@Override
	public MiOpt<MeVisualState> getAppearance() {
		return this.override.getAppearance().isDefined() ? this.override.getAppearance() : this.original.getAppearance();
	}

	@Override
	public MiOpt<MiExpressionAttribute<McBooleanDataValue>> getDisabledExpression() {
		return this.override.getDisabledExpression().isDefined() ? this.override.getDisabledExpression() : this.original.getDisabledExpression();
	}

	@Override
	public MiOpt<MiExpressionAttribute<McBooleanDataValue>> getStaticExpression() {
		return this.override.getStaticExpression().isDefined() ? this.override.getStaticExpression() : this.original.getStaticExpression();
	}

	@Override
	public MiSet<MiExpression<McDataValue>> getLoginRules() {
		return this.override.getLoginRules().isEmpty() ? this.original.getLoginRules() : this.override.getLoginRules();
	}

	@Override
	public MiList<MiKey> getPreTriggers() {
		return this.override.getPreTriggers().isEmpty() ? this.original.getPreTriggers() : this.override.getPreTriggers();
	}

	@Override
	public MiList<MiKey> getPostTriggers() {
		return this.override.getPostTriggers().isEmpty() ? this.original.getPostTriggers() : this.override.getPostTriggers();
	}

	@Override
	public MiKey getWizard() {
		return McKey.getPrioritized(this.override.getWizard(), this.original.getWizard());
	}

	@Override
	public MiLayoutName getLayout() {
		return this.override.getLayout().isDefined() ? this.override.getLayout() : this.original.getLayout();
	}

	@Override
	public MiOpt<Boolean> ignoreWaitingState() {
		return this.override.ignoreWaitingState().isDefined() ? this.override.ignoreWaitingState() : this.original.ignoreWaitingState();
	}

	@Override
	public MiMap<MiKey, MiExpression<?>> getActionArguments(final MiEvaluationContext context) {
		return this.override.getActionArguments(context).isEmpty() ? this.original.getActionArguments(context) : this.override.getActionArguments(context);
	}

	@Override
	public MiKey getEngineType() {
		return McKey.getPrioritized(this.override.getEngineType(), this.original.getEngineType());
	}

	@Override
	public MiOpt<MiExpressionAttribute<McDataValue>> getDocumentNameOpt() {
		return this.override.getDocumentNameOpt().isDefined() ? this.override.getDocumentNameOpt() : this.original.getDocumentNameOpt();
	}

	@Override
	public MiOpt<MiExpressionAttribute<McDataValue>> getReportNameOpt() {
		return this.override.getReportNameOpt().isDefined() ? this.override.getReportNameOpt() : this.original.getReportNameOpt();
	}

	@Override
	public MiOpt<MeReportOutputType> getReportOutputFormatOpt() {
		return this.override.getReportOutputFormatOpt().isDefined() ? this.override.getReportOutputFormatOpt() : this.original.getReportOutputFormatOpt();
	}

	@Override
	public MiKey getModelName() {
		return McKey.getPrioritized(this.override.getModelName(), this.original.getModelName());
	}
}
