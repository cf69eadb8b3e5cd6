/*
 * Creates the analyzer window state for the window framework and pairs it with the wrapped window
 * model that it closes through.
 */
package com.zalralix.client.analyzer;

import com.zalralix.client.common.framework.MiFrameworkData;
import com.zalralix.client.window.model.MiWindowModel4State;
import com.zalralix.client.window.state.MiWindowState4Client;
import com.zalralix.client.window.state.MiWindowStateFactory;
import com.zalralix.util.MiWrapFW;

/**
 * This factory creates a {@link McAnalyzerWindowState}.
 */
public class McAnalyzerWindowStatePluginFactory implements MiWindowStateFactory {

	@Override
	public MiWindowState4Client createWindowState(final MiWrapFW<MiWindowModel4State, MiFrameworkData> windowModel4StateWrapped,
			final MiWindowState4Client.MiCallback callback) {
		// A new state is built on each call, and it unwraps the model once in its constructor.
		return new McAnalyzerWindowState(windowModel4StateWrapped, callback);
	}

}
