/*
 * Declares group settings held as optional values. push takes an open specification, a frame flag
 * and three boolean expressions, each wrapped in MiOpt, and returns a MiMdmlGroupState, while the
 * getters return MiOpt values.
 */
package com.zalralix.client.pane.state.local.mdml.structure.util;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiOpt;

public interface MiMdmlGroupState {
	public MiMdmlGroupState push(MiOpt<String> newOpenSpecification, MiOpt<Boolean> newFrame, MiOpt<MiExpression<McBooleanDataValue>> newMetadataExpression,
			MiOpt<MiExpression<McBooleanDataValue>> newSortableExpression, MiOpt<MiExpression<McBooleanDataValue>> newFilterableExpression);

	/**
	 * The result is a MiOpt, so callers must handle the case where it holds no state.
	 */
	public MiOpt<MiMdmlGroupState> pop();

	public MiOpt<MiExpression<McBooleanDataValue>> getClosedCreate();

	public MiOpt<MiExpression<McBooleanDataValue>> getClosedUpdate();

	public MiOpt<Boolean> isFrame();

	public MiOpt<MiExpression<McBooleanDataValue>> getMetadataExpression();

	public MiOpt<MiExpression<McBooleanDataValue>> getSortableExpression();

	public MiOpt<MiExpression<McBooleanDataValue>> getFilterableExpression();
}
