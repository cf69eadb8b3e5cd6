package com.zalralix.api.parsers.mdml.ast.util;

import com.zalralix.api.action.MeVisualState;
import com.zalralix.api.action.MiNamedAction;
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
 * What every MDML action element says about its action. Unset attributes are undefined keys,
 * undefined titles, empty lists or none.
 */
public interface MiBaseAction extends MiAstNode, MiNamedAction {

	/**
	 * The name of this action in the layout; the model name when none is given.
	 */
	MiKey getName();

	MiTitleExpression getTitleExpression();

	MiTitleExpression getToolTipExpression();

	MiKey getIcon();

	MiOpt<MeVisualState> getAppearance();

	MiOpt<MiExpressionAttribute<McBooleanDataValue>> getDisabledExpression();

	MiOpt<MiExpressionAttribute<McBooleanDataValue>> getStaticExpression();

	MiSet<MiExpression<McDataValue>> getLoginRules();

	MiList<MiKey> getPreTriggers();

	MiList<MiKey> getPostTriggers();

	MiKey getWizard();

	MiLayoutName getLayout();

	MiOpt<Boolean> ignoreWaitingState();

	MiMap<MiKey, MiExpression<?>> getActionArguments(MiEvaluationContext context);

	MiKey getEngineType();

	MiOpt<MiExpressionAttribute<McDataValue>> getDocumentNameOpt();

	MiOpt<MiExpressionAttribute<McDataValue>> getReportNameOpt();

	MiOpt<MeReportOutputType> getReportOutputFormatOpt();
}
