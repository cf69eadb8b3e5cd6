/*
 * Creates the socket coupling client, preferring the socket port announced in the handshake.
 */
package com.zalralix.coupling.socket;

import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.coupling.MiCouplingService;
import com.zalralix.coupling.handshake.McHandshakeResponse;
import com.zalralix.coupling.protocol.MiCouplingServiceFactory;

import java.io.IOException;

/**
 * Coupling protocol "socket" (embedded server): the coupling socket is the port of the connection info.
 */
public final class McSocketCouplingServiceFactory implements MiCouplingServiceFactory {

	@Override
	public MiCouplingService createService(final McServerConnectionInfo connectionInfo, final McHandshakeResponse handshakeResponse) throws IOException {
		final int handshakePort = handshakeResponse.getHandshake().getSocketPort();
		// A negative handshake port means no port was announced, so the connection info's port is
		// used; for example, -1 with server port 8080 connects to 8080.
		final int port = handshakePort >= 0 ? handshakePort : connectionInfo.getServerPort();
		return new McSocketCouplingService(connectionInfo.getServerAddress().asString(), port);
	}
}
