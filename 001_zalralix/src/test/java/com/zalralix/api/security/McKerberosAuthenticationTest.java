/*
 * Starts an in-process Kerby KDC on a free loopback TCP port, writes a client krb5.conf that
 * points at it and installs that file through the java.security.krb5.conf system property. It then
 * checks that McKerberosAuthentication gets ticket credentials from a name and password only when
 * its settings enable GSS-API. The KDC and the temporary work directory are static and shared, so
 * startKdc must finish before the test runs, and stopKdc shuts the server down afterwards.
 */
package com.zalralix.api.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.credentials.MiKerberosTicketCredentials;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

/** The client's Kerberos login against a KDC on loopback: a service ticket for the server's host-based service. */
class McKerberosAuthenticationTest {
	private static final String REALM = "ZALRALIX.TEST";

	@TempDir
	static Path dir;
	private static SimpleKdcServer kdc;

	@BeforeAll
	static void startKdc() throws Exception {
		final int port;
		// Binding port 0 lets the system pick a free port; the socket is closed at once so the KDC
		// can bind that same port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		((Logger) LoggerFactory.getLogger("org.apache.kerby")).setLevel(Level.OFF);
		kdc = new SimpleKdcServer();
		kdc.setWorkDir(dir.toFile());
		kdc.setKdcRealm(REALM);
		kdc.setKdcHost("127.0.0.1");
		kdc.setKdcTcpPort(port);
		// The KDC listens on TCP only, and the udp_preference_limit = 1 line in the client config
		// makes the Java client send every request over TCP to match.
		kdc.setAllowUdp(false);
		kdc.init();
		kdc.start();
		kdc.createPrincipal("alice", "secret");
		// zalralix/localhost is the Kerberos form of the host-based name zalralix@localhost used
		// in authentication(); dns_canonicalize_hostname = false keeps localhost from being
		// rewritten before the lookup.
		kdc.createPrincipal("zalralix/localhost", "service-secret");
		final Path conf = dir.resolve("client-krb5.conf");
		Files.writeString(conf, "[libdefaults]\ndefault_realm = " + REALM + "\nudp_preference_limit = 1\ndns_canonicalize_hostname = false\n\n[realms]\n"
				+ REALM + " = {\n  kdc = 127.0.0.1:" + port + "\n}\n");
		System.setProperty("java.security.krb5.conf", conf.toString());
	}

	@AfterAll
	static void stopKdc() throws Exception {
		kdc.stop();
	}

	@Test
	void passwordLoginOnlyWhenGssApiIsEnabled() throws Exception {
		final CallbackHandler user = (final Callback[] callbacks) -> {
			for (final Callback c : callbacks) {
				if (c instanceof NameCallback) {
					((NameCallback) c).setName("alice");
				} else if (c instanceof PasswordCallback) {
					((PasswordCallback) c).setPassword("secret".toCharArray());
				}
			}
		};
		final MiKerberosTicketCredentials credentials = authentication(true).getKerberosTicketCredentials(McOpt.opt(user), McOpt.none());
		// The callback supplied the bare name alice, and the principal is completed with the
		// default realm from the client config.
		assertEquals("alice@" + REALM, credentials.getPrincipalName().asString());
		assertEquals("alice", credentials.getLoginName());
		assertTrue(credentials.isComplete());
		// without GSS-API the user is not asked, and there is no cached ticket to fall back on
		assertThrows(LoginException.class, () -> authentication(false).getKerberosTicketCredentials(McOpt.opt(user), McOpt.none()));
	}

	private static McKerberosAuthentication authentication(final boolean gssApi) {
		final McKerberosAuthentication authentication = new McKerberosAuthentication();
		authentication.setKerberosSettings(new McKerberosSettings(McKey.key("zalralix@localhost"), gssApi));
		return authentication;
	}
}
