package com.zalralix.api.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.connection.McServerConnectionInfo.MeConnectionType;
import com.zalralix.util.McKey;

import org.junit.jupiter.api.Test;

class McServerConnectionInfoTest {

	@Test
	void remoteConnectionNeedsAddressPortMethodAndDatabase() {
		final McServerConnectionInfo complete = new McServerConnectionInfo(McKey.key("https"), McKey.key(" erp.example.org "), 8443, McKey.key("DEMO"));
		assertTrue(complete.isComplete());
		assertTrue(complete.useHttps());
		assertEquals(MeConnectionType.REMOTE, complete.getConnectionType());
		assertEquals("erp.example.org:8443/DEMO (https)", complete.toGUIString());
		assertEquals("https://erp.example.org:8443/", complete.getExternalBaseUrl().toExternalForm());

		final McServerConnectionInfo noDatabase = new McServerConnectionInfo(McKey.key("http"), McKey.key("erp"), 80, McKey.undefined());
		assertTrue(noDatabase.isConnectionConfigured());
		assertFalse(noDatabase.isComplete());

		assertFalse(new McServerConnectionInfo(McKey.key("http"), McKey.key(""), 80, McKey.key("DEMO")).isConnectionConfigured());
		assertFalse(new McServerConnectionInfo(McKey.key("http"), McKey.key("erp"), -1, McKey.key("DEMO")).isConnectionConfigured());
	}

	@Test
	void embeddedConnectionNeedsOnlyAPortAndDefaultsToThisMachine() {
		final McServerConnectionInfo socket = new McServerConnectionInfo(McKey.key("com.zalralix.coupling.SOCKET"), McKey.undefined(), 4711, McKey.key("DEMO"));
		assertEquals(MeConnectionType.EMBEDDED, socket.getConnectionType());
		assertTrue(socket.isComplete());
		assertEquals("localhost", socket.getServerAddress().asString());
		assertFalse(socket.useHttps());
	}
}
