/*
 * Feeds key=value handshake text to McHandshakeReader and checks the protocol, version rule,
 * database list and update sites it yields, and which missing or malformed entries make reading
 * fail.
 */
package com.zalralix.coupling.handshake;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.connection.McDatabaseInfo;
import com.zalralix.api.version.McVersion;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

class McHandshakeReaderTest {

	@Test
	void readsAllSections() throws IOException {
		// Lines are joined with newlines; databases lists names separated by a space, and each
		// name may have its own database.<name>.company entry.
		final McHandshake handshake = McHandshakeReader.getInstance().readHandshake(String.join("\n",
				"protocol=http",
				"server.version=10.2.0",
				"compatibility.allowed=[10.0,11.0)",
				"databases=DEMO TEST",
				"database.DEMO.company=Demo Company",
				"updatesites=http://localhost/update/10.2",
				"updatesites.nonversioned=http://localhost/extras",
				"updatesites.warning=true"));
		assertEquals("http", handshake.getRemoteProtocolKey().asString());
		assertTrue(handshake.getVersionConfiguration().get().getCompatibilityRule().isCompatible(McVersion.McBuilder.parse("10.5")));
		final List<McDatabaseInfo> databases = handshake.getApplicationConfiguration().get().getInstalledDatabases();
		assertEquals("Demo Company", databases.get(0).getCompany().asString());
		// TEST has no company entry, so its company falls back to the database name.
		assertEquals("TEST", databases.get(1).getCompany().asString());
		// The versioned and the non-versioned update site are counted together.
		assertEquals(2, handshake.getUpdateSites().size());
		assertTrue(handshake.hasNonVersionedUpdateSites());
		assertTrue(handshake.getShowInstallAndUpdateWarning());
	}

	@Test
	void optionalSectionsMayBeMissingButNotTheProtocol() throws IOException {
		final McHandshake minimal = McHandshakeReader.getInstance().readHandshake("protocol=https\n");
		assertTrue(minimal.getApplicationConfiguration().isNone());
		assertTrue(minimal.getVersionConfiguration().isNone());
		assertFalse(minimal.hasNonVersionedUpdateSites());
		// A missing protocol line fails, as does a server.version that is not a number.
		assertThrows(IOException.class, () -> McHandshakeReader.getInstance().readHandshake("server.version=1.0\n"));
		assertThrows(IOException.class, () -> McHandshakeReader.getInstance().readHandshake("protocol=http\nserver.version=one\n"));
	}
}
