package com.zalralix.client.pane.state.local.mdml.structure.util;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.parsers.mdml.macros.MiJaxbMacroEnvironment;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.McMdmlLayoutBuilder;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiView;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiSet;

import jaxb.mdml.structure.XDefine;

/**
 * Build time state for an MDML layout of view kind T: pane, evaluation context, macro environment,
 * login rules and group states.
 */
public interface MiLayoutContext<T extends MiView> {

	MiLayoutView getLayoutView();

	McMdmlLayoutBuilder.MeMdmlPaneKind getPaneType();

	MiPaneStateZalralix getPaneState();

	MiEvaluationContext getEvaluationContext();

	MiJaxbMacroEnvironment getMacroEnvironment();

	void setMacroEnvironment(MiJaxbMacroEnvironment macroEnv);

	void addLoginRules(MiSet<MiExpression<McDataValue>> loginRules);

	MiSet<MiExpression<McDataValue>> getLoginRules();

	void bindMacrosToEnvironment(XDefine xdefine);

	int getUniqueNumber();

	MiMdmlGroupState peekGroupState();

	MiMdmlGroupState popGroupState();

	/**
	 * Every group property is optional: the title, the visibility, and the create, update and
	 * delete rules given as boolean expressions.
	 */
	void pushGroupState(MiOpt<String> title, MiOpt<Boolean> visible, MiOpt<MiExpression<McBooleanDataValue>> createRule, MiOpt<MiExpression<McBooleanDataValue>> updateRule,
			MiOpt<MiExpression<McBooleanDataValue>> deleteRule);
}
