/*
 * Reads the dimensions of a widget spec into objects holding optional start, end and step, their
 * regions, and a style node chained to the parent's. Style is cached: getStyle and getWidgetStyle
 * return the result of the last resolveStyle call, which resolves every region first. Before any
 * resolveStyle call they return the empty style.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements.blocks;

import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.client.pane.state.local.mdml.style.MiMdmlStyleNode;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.ui.style.McStyle;
import com.zalralix.ui.style.MiStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.chart.MiNumberFormat;

import java.math.BigDecimal;

import jaxb.mdml.structure.XDimension;
import jaxb.mdml.structure.XRegion;
import jaxb.mdml.structure.XWidget;

final class McDimension implements MiStyledDimension {
	private final McMdmlStyleNode myStyleNode;

	/**
	 * A null widget yields an empty list; otherwise one dimension per dimension element, in order,
	 * each chained to the given parent style node.
	 */
	static MiList<MiStyledDimension> createFromWidgetSpec(XWidget xWidget, McMdmlStyleNode parentStyleNode) {
		MiList<MiStyledDimension> dimensions = McTypeSafe.createArrayList();
		if(xWidget != null) {
			for(XDimension xDimension: xWidget.getDimensionG()) {
				McDimension dimension = new McDimension(xDimension, parentStyleNode);
				dimensions.add(dimension);
			}
			return dimensions;
		} else {
			return dimensions;
		}
	}

	private MiStyle lastResolvedStyle = McStyle.emptyStyle();
	private final MiOpt<Double> start;
	private final MiOpt<Double> end;
	private final MiOpt<Double> step;
	private final MiList<MiStyledRegion> regions = McTypeSafe.createArrayList();

	private McDimension(XDimension xDimension, McMdmlStyleNode parentStyleNode) {
		// Created first because each region below takes it as its parent style node.
		myStyleNode = McMdmlStyleNode.create(xDimension.getStyle(), xDimension.getStyleElement(), parentStyleNode);
		start = resolveDoublePtr(xDimension.getStart());
		end = resolveDoublePtr(xDimension.getEnd());
		step = resolveDoublePtr(xDimension.getStep());
		for(XRegion xRegion: xDimension.getRegionG()) {
			regions.add(McRegion.create(xRegion, myStyleNode));
		}
	}

	/**
	 * A missing value becomes none; a present one is converted to double, which can round values
	 * that double cannot hold exactly.
	 */
	private MiOpt<Double> resolveDoublePtr(BigDecimal xBigDecimal) {
		if(xBigDecimal == null) {
			return McOpt.<Double> none();
		} else {
			return McOpt.opt(new Double(xBigDecimal.doubleValue()));
		}
	}

	public MiOpt<Double> getStart() {
		return start;
	}

	public MiOpt<Double> getEnd() {
		return end;
	}

	public MiOpt<Double> getStep() {
		return step;
	}

	/**
	 * Returns a new format on each call with undefined prefix and suffix and zero fraction digits,
	 * whatever the dimension's values.
	 */
	public MiNumberFormat getNumberFormat() {
		return new MiNumberFormat() {
			public MiText getSuffix() {
				return McText.undefined();
			}

			public MiText getPrefix() {
				return McText.undefined();
			}

			public MiOpt<Integer> getFractionDigits() {
				return McOpt.opt(0);
			}
		};
	}

	public MiList<MiStyledRegion> getRegions() {
		return regions;
	}

	public MiWidgetStyle getWidgetStyle() {
		return getStyle().getWidgetStyle();
	}

	@Override
	public MiStyle getStyle() {
		return lastResolvedStyle;
	}

	@Override
	public MiStyle resolveStyle(MiEvaluationContext env) {
		// Regions are resolved before this dimension, and each call replaces the cached style used
		// by getStyle.
		for(MiStyledRegion region: regions) {
			region.resolveStyle(env);
		}
		lastResolvedStyle = myStyleNode.resolveStyle(MiMdmlStyleNode.MeContext.FIELD, env);
		return lastResolvedStyle;
	}

}
