package com.zalralix.api.environment;

import com.zalralix.api.McClientContextManager;
import com.zalralix.api.MiClientContext;
import com.zalralix.util.MiOpt;

/**
 * The environment of the current client context (empty before a login).
 */
public final class McEnvironmentManager {

	private McEnvironmentManager() {
	}

	public static MiEnvironment getEnvironment() {
		final MiOpt<MiClientContext> context = McClientContextManager.getClientContext();
		return context.isDefined() ? context.get().getEnvironment() : new McEnvironment();
	}
}
