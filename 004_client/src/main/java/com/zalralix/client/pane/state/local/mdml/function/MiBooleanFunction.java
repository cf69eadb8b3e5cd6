/*
 * Contract for boolean MDML functions: test a condition in an evaluation context, optionally
 * against selected rows, expose the condition's text, and combine with another boolean function
 * through and.
 */
package com.zalralix.client.pane.state.local.mdml.function;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.typesafe.MiList;

public interface MiBooleanFunction extends MiMdmlFunction<McBooleanDataValue> {

	boolean isSatisfied(final MiEvaluationContext context);

	boolean isSatisfied(final MiEvaluationContext context, final MiList<McDataValue> selectedRows);

	public String getValue();

	MiBooleanFunction and(MiBooleanFunction other);

}
