/*
 * Supplies unevaluated expressions for a block's data: labels from a start index, and values
 * addressed by row and value index.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements.blocks;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.typesafe.MiList;

public interface MiDataSourceDefinition {

	public MiList<MiExpression<McDataValue>> getLabels(int start);

	public MiExpression<McDataValue> getValue(int row, int valueIndex);
}
