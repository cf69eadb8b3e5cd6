/*
 * Holds parsed expressions for a chart data source: base legends at index 0, category legends at
 * index 1, and one value list per category series in document order. All parsing happens in the
 * constructor; the getters then only index into these lists.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements.blocks;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.parsers.mdml.McMdmlParser;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.util.List;

import jaxb.mdml.structure.XDataSource;
import jaxb.mdml.structure.XDataSourceBase;
import jaxb.mdml.structure.XDataSourceCategory;
import jaxb.mdml.structure.XDataSourceSeries;

public class McDataSourceDefinition implements MiDataSourceDefinition {

	private final MiList<MiList<MiExpression<McDataValue>>> legends = McTypeSafe.createArrayList();
	// Values for [series][point]
	private final MiList<MiList<MiExpression<McDataValue>>> values = McTypeSafe.createArrayList();

	/**
	 * Returns one shared instance whose legend and value lists are empty.
	 */
	public static MiDataSourceDefinition undefined() {
		return empty;
	}

	private static final MiDataSourceDefinition empty = new McDataSourceDefinition();

	private McDataSourceDefinition() {
	}

	public McDataSourceDefinition(XDataSource xDataSource) {
		XDataSourceBase base = xDataSource.getBase();
		XDataSourceCategory category = base.getCategory();
		List<XDataSourceSeries> series = category.getSeries();
		MiList<MiExpression<McDataValue>> baseLegends = McMdmlParser.INSTANCE.parseExpressionList(base.getLegends());
		MiList<MiExpression<McDataValue>> categoryLegends = McMdmlParser.INSTANCE.parseExpressionList(category.getLegends());
		legends.add(baseLegends);
		legends.add(categoryLegends);
		for(XDataSourceSeries xDataSourceSeries: series) {
			MiList<MiExpression<McDataValue>> seriesValues = McMdmlParser.INSTANCE.parseExpressionList(xDataSourceSeries.getValues());
			values.add(seriesValues);
		}
	}

	@Override
	public MiList<MiExpression<McDataValue>> getLabels(int i) {
		return legends.get(i);
	}

	@Override
	public MiExpression<McDataValue> getValue(int i, int j) {
		return values.get(i).get(j);
	}

}
