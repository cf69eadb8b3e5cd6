/*
 * Holds the state shared while one MDML layout is built. It keeps the layout view, pane kind and
 * pane state it was created with, plus a macro environment, a counter, a group-state stack and a
 * set of login rules that change as the build goes on. Macro definitions are bound into the
 * environment as they are met, so later lookups see earlier defines. The evaluation context is
 * either fixed at creation or taken from the pane state on each request.
 */
package com.zalralix.client.pane.state.local.mdml.structure.util;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.parsers.mdml.macros.McJaxbMacroEnvironment;
import com.zalralix.api.parsers.mdml.macros.MiJaxbMacroEnvironment;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.client.pane.state.local.McPaneStateZalralix;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.McMdmlLayoutBuilder;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiView;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiSet;

import jaxb.mdml.structure.XDefine;

public final class McLayoutContext<T extends MiView> implements MiLayoutContext<T> {

	/**
	 * Fixes the evaluation context for the whole build; the overload without one defers to the
	 * pane state.
	 */
	public static <U extends MiView> MiLayoutContext<U> create(final MiLayoutView layoutView, final McMdmlLayoutBuilder.MeMdmlPaneKind paneType,
			final MiPaneStateZalralix paneState, final MiEvaluationContext evaluationContext) {
		return new McLayoutContext<U>(layoutView, paneType, paneState, McOpt.opt(evaluationContext));
	}

	public static <U extends MiView> MiLayoutContext<U> create(final MiLayoutView layoutView, final McMdmlLayoutBuilder.MeMdmlPaneKind paneType, final McPaneStateZalralix paneState) {
		return new McLayoutContext<U>(layoutView, paneType, paneState, McOpt.<MiEvaluationContext> none());
	}

	// Members ========================================================================================================
	private final MiLayoutView layoutView;
	private final McMdmlLayoutBuilder.MeMdmlPaneKind paneType;
	private final MiPaneStateZalralix paneState;
	/**
	 * Starts empty and is replaced, not changed in place, by setMacroEnvironment and
	 * bindMacrosToEnvironment.
	 */
	private MiJaxbMacroEnvironment macros;
	private final MiOpt<MiEvaluationContext> evaluationContext;

	/**
	 * Next value handed out by getUniqueNumber; it starts at 1.
	 */
	private int count = 1;
	/**
	 * Current top of the group stack. Push and pop replace it with the object the group state
	 * returns, and it starts as the undefined state.
	 */
	private MiMdmlGroupState groupState;
	private final MiSet<MiExpression<McDataValue>> loginRules = McTypeSafe.createHashSet();

	private McLayoutContext(final MiLayoutView layoutView, final McMdmlLayoutBuilder.MeMdmlPaneKind paneType, final MiPaneStateZalralix paneState,
			final MiOpt<MiEvaluationContext> evaluationContext) {
		this.layoutView = layoutView;
		this.paneType = paneType;
		this.paneState = paneState;
		this.macros = McJaxbMacroEnvironment.createEmpty();
		this.evaluationContext = evaluationContext;
		this.groupState = McMdmlGroupState.undefined();
	}

	// MiLayoutContext ==================================================================================================
	@Override
	public MiLayoutView getLayoutView() {
		return layoutView;
	}

	@Override
	public McMdmlLayoutBuilder.MeMdmlPaneKind getPaneType() {
		return paneType;
	}

	@Override
	public MiPaneStateZalralix getPaneState() {
		return paneState;
	}

	@Override
	public MiJaxbMacroEnvironment getMacroEnvironment() {
		return macros;
	}

	@Override
	public MiEvaluationContext getEvaluationContext() {
		// A context given at creation always wins. Otherwise the pane state is asked on every
		// call, so a change of context there is picked up.
		if (evaluationContext.isDefined()) {
			return evaluationContext.get();
		}
		return paneState.getEvaluationContext();
	}

	@Override
	public void setMacroEnvironment(final MiJaxbMacroEnvironment newMacros) {
		this.macros = newMacros;
	}

	@Override
	public void bindMacrosToEnvironment(final XDefine xDefine) {
		macros = macros.bind(xDefine);
	}

	@Override
	public int getUniqueNumber() {
		// Uses post-increment: the first call returns 1, the next returns 2, and so on. The
		// numbers are unique only within this context.
		return count++;
	}

	@Override
	public MiMdmlGroupState peekGroupState() {
		return groupState;
	}

	/**
	 * Returns the state that was on top and makes the state below it current. Popping when nothing
	 * lies below fails the assertion, so each pop needs an earlier matching push.
	 */
	@Override
	public MiMdmlGroupState popGroupState() {
		final MiMdmlGroupState returnValue = groupState;
		final MiOpt<MiMdmlGroupState> rest = groupState.pop();
		McAssert.assertDefined(rest, "Empty group state stack popped.");
		groupState = rest.get();
		return returnValue;
	}

	@Override
	public void pushGroupState(final MiOpt<String> openSpecification, final MiOpt<Boolean> frame, final MiOpt<MiExpression<McBooleanDataValue>> metadataExpression,
			final MiOpt<MiExpression<McBooleanDataValue>> sortableExpression, final MiOpt<MiExpression<McBooleanDataValue>> filterableExpression) {
		groupState = groupState.push(openSpecification, frame, metadataExpression, sortableExpression, filterableExpression);
	}

	@Override
	public void addLoginRules(final MiSet<MiExpression<McDataValue>> additionalLoginRules) {
		// Rules accumulate across calls, and nothing in this class removes them.
		loginRules.addAll(additionalLoginRules);
	}

	@Override
	public MiSet<MiExpression<McDataValue>> getLoginRules() {
		// Returns the field itself, so rules added later also show up in a set obtained earlier.
		return loginRules;
	}
}
