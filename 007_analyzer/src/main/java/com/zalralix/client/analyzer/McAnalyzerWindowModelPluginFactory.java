/*
 * Builds the analyzer window model from the client callback and from the window name and base
 * title carried in the framework data, creating a new model on each call.
 */
package com.zalralix.client.analyzer;

import com.zalralix.client.window.model.MiWindowModel4Client;
import com.zalralix.client.window.model.MiWindowModelFactory;
import com.zalralix.client.window.proxy.MiWindowProxy4Model;
import com.zalralix.util.MiWrap;

/**
 * Creates the {@link McAnalyzerWindowModel}.
 */
public class McAnalyzerWindowModelPluginFactory implements MiWindowModelFactory {

	@Override
	public MiWindowModel4Client createWindowModel(final MiWindowModel4Client.MiCallback clientCallback, final MiWindowModel4Client.MiWindowFrameworkData frameworkData,
			final MiWrap<MiWindowProxy4Model> windowProxy) {
		// The model stores the name and title passed here and returns them from getName and
		// getBaseTitle.
		return new McAnalyzerWindowModel(clientCallback, frameworkData.getWindowName(), frameworkData.getWindowBaseTitle(), windowProxy);
	}

}
