/*
 * Supplies parameters for a named action by evaluating its argument expressions against the pane
 * state each time getParameters is called, so the values reflect the pane at call time rather than
 * at construction.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.container.MiParameters;
import com.zalralix.api.data.recordvalue.MiParameterProvider;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.MiMap;

public final class McNamedActionArgumentProvider implements MiParameterProvider {

	final McPaneStateZalralix paneState;
	final MiMap<MiKey, MiExpression<?>> actionArguments;

	public McNamedActionArgumentProvider(McPaneStateZalralix paneState, MiMap<MiKey, MiExpression<?>> actionArguments) {
		this.paneState = paneState;
		this.actionArguments = actionArguments;
	}

	@Override
	public MiParameters getParameters() {
		return paneState.evaluateActionArguments(this.actionArguments);
	}
}
