/*
 * Exposes the configurable properties of an action: title, waiting state, login rules, wizard and
 * layout, document, engine and report settings, arguments, and the triggers that run before and
 * after it.
 */
package com.zalralix.client.common.action;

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

public interface MiActionProperties
{
	MiTitleExpression getTitleExpression();

	MiOpt<Boolean> ignoreWaitingState();

	/**
	 * Methods that take an evaluation context, like this one, may give a different answer for each
	 * context, and the MiOpt results may be empty, so a caller can tell an unset property apart
	 * from a set one.
	 */
	MiOpt<Boolean> isDisabled( MiEvaluationContext context );

	MiOpt<Boolean> isStatic( MiEvaluationContext context );

	MiSet<MiExpression<McDataValue>> getLoginRules();

	MiKey getWizard();

	MiLayoutName getWizardLayoutName();

	MiKey getDocumentName( MiEvaluationContext context );

	MiKey getEngineType();

	MiKey getReportName( MiEvaluationContext context );

	MiOpt<MeReportOutputType> getReportOutputType();

	MiMap<MiKey, MiExpression<?>> getActionArguments( MiEvaluationContext context );

	MiList<MiKey> getPreTriggers();

	MiList<MiKey> getPostTriggers();
}
