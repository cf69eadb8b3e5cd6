/*
 * Dynamic string data source that evaluates one selection expression with the provider's current
 * evaluation context each time data is requested; the row argument is ignored.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.data.datavalue.MiDynamicDataSource;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContextProvider;
import com.zalralix.util.errorhandling.McError;

class McExpressionSelectionSource implements MiDynamicDataSource<McStringDataValue> {

	private final MiEvaluationContextProvider contextProvider;

	private final MiExpression<McStringDataValue> selectionSource;

	public McExpressionSelectionSource(
			final MiEvaluationContextProvider contextProvider,
			final MiExpression<McStringDataValue> selectionSource) {
		this.contextProvider = contextProvider;
		this.selectionSource = selectionSource;
	}

	@Override
	public McStringDataValue getData(final int row) {
		try {
			return selectionSource.eval(contextProvider.getEvaluationContext());
		} catch (McEvaluatorException e) {
			// Evaluation failures are rethrown as McError, so getData declares no checked
			// exception.
			throw McError.create(e);
		}
	}

}
