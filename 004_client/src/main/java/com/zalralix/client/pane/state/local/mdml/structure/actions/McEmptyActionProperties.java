/*
 * Action properties that answer every question with "not set": undefined keys, title and layout
 * name, none options, and empty lists, sets and maps. Callers can therefore treat a missing
 * configuration like any other. The one defined answer is ignoreWaitingState, which gives a false
 * option rather than none.
 */
package com.zalralix.client.pane.state.local.mdml.structure.actions;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.dialog.McLayoutName;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.report.MeReportOutputType;
import com.zalralix.client.common.action.MiActionProperties;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiBoolOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.McTypeSafeMap;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

public class McEmptyActionProperties implements MiActionProperties {

	@Override
	public MiTitleExpression getTitleExpression() {
		return McTitleExpression.undefined();
	}

	@Override
	public MiList<MiKey> getPreTriggers() {
		// A list is created on each call, so a caller that adds to the result does not change what
		// later calls return; the same holds for the post-triggers below.
		return McTypeSafe.createArrayList();
	}

	@Override
	public MiList<MiKey> getPostTriggers() {
		return McTypeSafe.createArrayList();
	}

	@Override
	public MiOpt<Boolean> isDisabled(final MiEvaluationContext env) {
		return McOpt.none();
	}

	@Override
	public MiOpt<Boolean> isStatic(final MiEvaluationContext env) {
		return McOpt.none();
	}

	@Override
	public MiOpt<Boolean> ignoreWaitingState() {
		// The raw cast adapts the shared false constant to the generic return type; callers get a
		// defined false, not an empty option.
		return (MiOpt)MiBoolOpt.FALSE;
	}

	@Override
	public MiSet<MiExpression<McDataValue>> getLoginRules() {
		return McTypeSafe.emptySet();
	}

	@Override
	public String toString() {
		// Triggers and login rules are printed through their getters, so they show the same empty
		// values callers get, while the disable and auto-execute entries are fixed text.
		final StringBuffer sb = new StringBuffer();
		sb.append("class: McEmptyActionProperties").append('\n');
		sb.append("preTrigger=").append(getPreTriggers()).append('\n');
		sb.append("postTrigger=").append(getPostTriggers()).append('\n');
		sb.append("disableExpression=Undefined").append('\n');
		sb.append("isAutoExecutable=False").append('\n');
		sb.append("loginRules=").append(getLoginRules()).append('\n');
		return sb.toString();
	}

	@Override
	public MiKey getWizard() {
		return McKey.undefined();
	}

	@Override
	public MiKey getDocumentName(final MiEvaluationContext env) {
		return McKey.undefined();
	}

	@Override
	public MiKey getEngineType() {
		return McKey.undefined();
	}

	@Override
	public MiKey getReportName(final MiEvaluationContext env) {
		return McKey.undefined();
	}

	@Override
	public MiOpt<MeReportOutputType> getReportOutputType() {
		return McOpt.none();
	}

	@Override
	public MiMap<MiKey, MiExpression<?>> getActionArguments(final MiEvaluationContext ctx) {
		return McTypeSafeMap.empty();
	}

	@Override
	public MiLayoutName getWizardLayoutName() {
		return McLayoutName.undefined();
	}

}
