/*
 * Singleton provider that gives an action no arguments. Each call returns the result of
 * McParameters.create(), and nothing is stored between calls.
 */
package com.zalralix.api.data.recordvalue;

import com.zalralix.api.container.McParameters;
import com.zalralix.api.container.MiParameters;

public final class McEmptyParameterProvider implements MiParameterProvider {

	private static final McEmptyParameterProvider INSTANCE = new McEmptyParameterProvider();

	private McEmptyParameterProvider() {
	}

	public static MiParameterProvider getInstance() {
		return INSTANCE;
	}

	@Override
	public MiParameters getParameters() {
		return McParameters.create();
	}
}
