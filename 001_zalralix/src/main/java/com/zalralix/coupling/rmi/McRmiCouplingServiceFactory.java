package com.zalralix.coupling.rmi;

import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.coupling.MiCouplingService;
import com.zalralix.coupling.handshake.McHandshakeResponse;
import com.zalralix.coupling.protocol.MiCouplingServiceFactory;

import java.io.IOException;

/**
 * Coupling protocol "rmi" (remote server): the server's RMI registry listens on the port after its HTTP (handshake)
 * port, or on the port the system property {@value #PORT_PROPERTY} names.
 */
public final class McRmiCouplingServiceFactory implements MiCouplingServiceFactory {

	public static final String PORT_PROPERTY = "zalralix.rmi.port";

	@Override
	public MiCouplingService createService(final McServerConnectionInfo connectionInfo, final McHandshakeResponse handshakeResponse) throws IOException {
		return new McRmiCouplingService(connectionInfo.getServerAddress().asString(), Integer.getInteger(PORT_PROPERTY, connectionInfo.getServerPort() + 1));
	}
}
