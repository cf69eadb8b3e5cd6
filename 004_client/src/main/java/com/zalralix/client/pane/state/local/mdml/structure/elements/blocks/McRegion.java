/*
 * Represents a styled region read from an XRegion. It keeps its own style node chained to the
 * parent style node, and optional start and end positions converted from BigDecimal to double.
 * getStyle returns the style cached by the most recent resolveStyle call, and this is empty until
 * the first call.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements.blocks;

import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.client.pane.state.local.mdml.style.MiMdmlStyleNode;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.ui.style.McStyle;
import com.zalralix.ui.style.MiStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import java.math.BigDecimal;

import jaxb.mdml.structure.XRegion;

final class McRegion implements MiStyledRegion {
	static MiStyledRegion create(final XRegion xRegion, final McMdmlStyleNode parentStyleNode) {
		return new McRegion(xRegion, parentStyleNode);
	}

	private final McMdmlStyleNode myStyleNode;

	/**
	 * Cached result of resolveStyle; getStyle and getWidgetStyle read only this value.
	 */
	private MiStyle lastResolvedStyle = McStyle.emptyStyle();

	private final MiOpt<Double> start;
	private final MiOpt<Double> end;

	private McRegion(final XRegion xRegion, final McMdmlStyleNode parentStyleNode) {
		this.myStyleNode = McMdmlStyleNode.create(xRegion.getStyle(), xRegion.getStyleElement(), parentStyleNode);
		this.start = this.resolveDoublePtr(xRegion.getStart());
		this.end = this.resolveDoublePtr(xRegion.getEnd());
	}

	/**
	 * A null value from XRegion becomes none; a present value goes through doubleValue, which may
	 * round very precise decimals.
	 */
	private MiOpt<Double> resolveDoublePtr(final BigDecimal xBigDecimal) {
		if (xBigDecimal == null) {
			return McOpt.none();
		}
		return McOpt.opt(new Double(xBigDecimal.doubleValue()));
	}

	public MiOpt<Double> getStart() {
		return this.start;
	}

	public MiOpt<Double> getEnd() {
		return this.end;
	}

	public MiWidgetStyle getWidgetStyle() {
		return this.getStyle().getWidgetStyle();
	}

	@Override
	public MiStyle getStyle() {
		return this.lastResolvedStyle;
	}

	@Override
	public MiStyle resolveStyle(final MiEvaluationContext env) {
		// Regions always resolve their style in the FIELD context, and the result replaces the
		// cached style.
		this.lastResolvedStyle = this.myStyleNode.resolveStyle(MiMdmlStyleNode.MeContext.FIELD, env);
		return this.lastResolvedStyle;
	}
}
