/*
 * Contract shared by MDML functions: a named pane descendant that exposes an evaluable expression
 * producing values of type T and the list of parameter keys it accepts.
 */
package com.zalralix.client.pane.state.local.mdml.function;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiPane;
import com.zalralix.expression.MiEvaluable;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.MiList;

public interface MiMdmlFunction<T extends McDataValue> extends MiPane.MiPaneDescendant {

	@Override
	MiKey getName();

	MiEvaluable<T> getExpression();

	MiList<MiKey> getParameters();

}
