package com.zalralix.coupling.protocol.session;

import com.zalralix.api.MiClientRequest;
import com.zalralix.api.environment.McEnvironment;

/**
 * Asks for the session's environment values again (e.g. after the configuration changed on the server).
 */
public final class McEnvironmentRequest implements MiClientRequest<McEnvironment> {

	private static final long serialVersionUID = 1L;
}
