/*
 * Describes the shared state used while building a layout for a view of type T. It gives access to
 * the layout view, the pane kind, the pane state and the evaluation context. It also holds a
 * replaceable macro environment that can take definitions, a store of login rule expressions that
 * grows as rules are added, a source of unique numbers, and group states handled through push,
 * peek and pop.
 */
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

public interface MiLayoutContext<T extends MiView> {

	MiLayoutView getLayoutView();

	McMdmlLayoutBuilder.MeMdmlPaneKind getPaneType();

	MiPaneStateZalralix getPaneState();

	MiEvaluationContext getEvaluationContext();

	MiJaxbMacroEnvironment getMacroEnvironment();

	void setMacroEnvironment(MiJaxbMacroEnvironment macroEnv);

	/**
	 * Login rules are gathered as a set of boolean-valued expressions over data values, so adding
	 * an equal expression twice keeps one entry.
	 */
	void addLoginRules(MiSet<MiExpression<McDataValue>> loginRules);

	MiSet<MiExpression<McDataValue>> getLoginRules();

	void bindMacrosToEnvironment(XDefine xdefine);

	int getUniqueNumber();

	MiMdmlGroupState peekGroupState();

	MiMdmlGroupState popGroupState();

	/**
	 * Every group property is optional: the open specification, the frame, and the metadata,
	 * sortable and filterable expressions.
	 */
	void pushGroupState(MiOpt<String> openSpecification, MiOpt<Boolean> frame, MiOpt<MiExpression<McBooleanDataValue>> metadataExpression, MiOpt<MiExpression<McBooleanDataValue>> sortableExpression,
			MiOpt<MiExpression<McBooleanDataValue>> filterableExpression);
}
