package com.zalralix.coupling.protocol;

import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.coupling.MiCouplingService;
import com.zalralix.coupling.handshake.McHandshakeResponse;

import java.io.IOException;

/**
 * A coupling protocol (contribution id = connect method, e.g. "http", "socket"): opens the link to a server.
 */
public interface MiCouplingServiceFactory {

	MiCouplingService createService(McServerConnectionInfo connectionInfo, McHandshakeResponse handshakeResponse) throws IOException;
}
