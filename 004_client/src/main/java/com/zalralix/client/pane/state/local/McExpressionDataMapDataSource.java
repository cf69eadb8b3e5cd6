/*
 * Turns a pane data source definition into a nested data map by evaluating its expressions.
 * getData builds three entries: keys 0 and 1 hold the evaluated labels of the two label lists. Key
 * 2 holds a grid with one inner map per label of list 0, each holding one value per label of list
 * 1. Every expression is evaluated again on each call with the provider's current context, and the
 * row argument is not used.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.data.datavalue.McDataMapDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.MiDynamicDataSource;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiDataSourceDefinition;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContextProvider;
import com.zalralix.util.errorhandling.McError;

class McExpressionDataMapDataSource implements MiDynamicDataSource<McDataMapDataValue> {

	private final MiEvaluationContextProvider contextProvider;

	private final MiDataSourceDefinition dataSourceDefinition;

	public McExpressionDataMapDataSource(
			final MiEvaluationContextProvider contextProvider,
			final MiDataSourceDefinition dataSourceDefinition) {
		this.contextProvider = contextProvider;
		this.dataSourceDefinition = dataSourceDefinition;
	}

	@Override
	public McDataMapDataValue getData(final int row) {
		try {
			return McDataMapDataValue.builder()
					.put(0, buildLabels(0))
					.put(1, buildLabels(1))
					.put(2, buildValues())
					.build();
		} catch (McEvaluatorException e) {
			// A failure in any expression aborts the whole map and is rethrown as McError.
			throw McError.create(e);
		}
	}

	private McDataValue buildLabels(final int i) throws McEvaluatorException {
		int index = 0;
		final McDataMapDataValue.McBuilder builder = McDataMapDataValue.builder();
		for (final MiExpression<McDataValue> labelExpression : dataSourceDefinition.getLabels(i)) {
			final McDataValue label = evaluate(labelExpression);
			// Labels are keyed by position: 0 for the first expression, 1 for the next, and so on.
			builder.put(index++, label);
		}
		return builder.build();
	}

	private McDataValue buildValues() throws McEvaluatorException {
		final McDataMapDataValue.McBuilder builder = McDataMapDataValue.builder();
		for (int i = 0; i < dataSourceDefinition.getLabels(0).size(); i++) {
			final McDataMapDataValue.McBuilder builderInner = McDataMapDataValue.builder();
			for (int j = 0; j < dataSourceDefinition.getLabels(1).size(); j++) {
				// Note the index order: getValue(j, i) is stored under outer key i and inner key
				// j, e.g. with 2 labels in list 0 and 3 in list 1, getValue(2, 1) ends up at
				// [1][2].
				builderInner.put(j, evaluate(dataSourceDefinition.getValue(j, i)));
			}
			builder.put(i, builderInner.build());
		}
		return builder.build();
	}

	@SuppressWarnings("unchecked")
	private McDataValue evaluate(@SuppressWarnings("rawtypes") final MiExpression value) throws McEvaluatorException {
		// Fetches the evaluation context anew on every call.
		return value.eval(contextProvider.getEvaluationContext());
	}

}
