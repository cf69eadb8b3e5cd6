// Stand-in for the zalralix ERP server (not part of this project): a Kerberos KDC on loopback (Apache Kerby) with the sample's users, and the check of a client's service ticket for the stand-in (JGSS, with the service key the KDC exports).
package com.zalralix.standin;

import com.zalralix.api.security.McKerberosSettings;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.apache.kerby.kerberos.kerb.KrbException;
import org.apache.kerby.kerberos.kerb.server.KdcConfigKey;
import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;

/**
 * The KDC of realm {@value #REALM} on 127.0.0.1 (TCP): a principal for each user of the sample with their password, and the
 * stand-in's service zalralix/127.0.0.1, whose key goes to a keytab. Its Kerberos configuration (krb5.conf) is written to the
 * work folder, for kinit and for the client.
 */
final class McStandInKerberos implements Closeable {

	static final String REALM = "ZALRALIX.DEMO";
	/** The service as the client names it (host-based). */
	static final String SERVICE = "zalralix@127.0.0.1";
	private static final String SERVICE_PRINCIPAL = "zalralix/127.0.0.1";

	private final SimpleKdcServer kdc;
	private final Path configuration;
	private final Configuration acceptor;

	McStandInKerberos(final int port, final Path folder, final Map<String, String> passwords) throws IOException, KrbException {
		Files.createDirectories(folder);
		this.kdc = new SimpleKdcServer();
		this.kdc.setWorkDir(folder.toFile());
		this.kdc.setKdcRealm(REALM);
		this.kdc.setKdcHost("127.0.0.1");
		this.kdc.setKdcTcpPort(port);
		this.kdc.setAllowUdp(false);
		// MIT kinit cannot answer the pre-authentication Kerby asks for (its salt is sent empty)
		this.kdc.getKdcConfig().setBoolean(KdcConfigKey.PREAUTH_REQUIRED, false);
		// writes krb5.conf and points this JVM's Kerberos at it; written again here with the KDC's address
		this.kdc.init();
		this.configuration = folder.resolve("krb5.conf");
		Files.writeString(this.configuration, "[libdefaults]\n  default_realm = " + REALM + "\n  udp_preference_limit = 1\n  dns_canonicalize_hostname = false\n"
				+ "  rdns = false\n\n[realms]\n  " + REALM + " = {\n    kdc = 127.0.0.1:" + port + "\n    master_kdc = 127.0.0.1:" + port + "\n  }\n");
		System.setProperty("java.security.krb5.conf", this.configuration.toString());
		this.kdc.start();
		for(final Map.Entry<String, String> user : passwords.entrySet()) {
			this.kdc.createPrincipal(user.getKey(), user.getValue());
		}
		final Path keytab = folder.resolve("standin.keytab");
		Files.deleteIfExists(keytab);
		this.kdc.createAndExportPrincipals(keytab.toFile(), SERVICE_PRINCIPAL);
		final AppConfigurationEntry entry = new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
				AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Map.of("useKeyTab", "true", "keyTab", keytab.toString(), "storeKey", "true",
						"isInitiator", "false", "doNotPrompt", "true", "principal", SERVICE_PRINCIPAL + "@" + REALM));
		this.acceptor = new Configuration() {
			@Override
			public AppConfigurationEntry[] getAppConfigurationEntry(final String name) {
				return new AppConfigurationEntry[] {entry};
			}
		};
	}

	/** The stand-in's service; a ticket from the user's ticket cache only, no password asked. */
	McKerberosSettings settings() {
		return new McKerberosSettings(McKey.key(SERVICE), false);
	}

	Path getConfiguration() {
		return this.configuration;
	}

	/** The user (without realm) whose service ticket the token holds, if it is valid. */
	MiOpt<String> user(final byte[] token) throws Exception {
		final LoginContext service = new LoginContext("standin-kerberos", new Subject(), null, this.acceptor);
		service.login();
		try {
			return Subject.doAs(service.getSubject(), (PrivilegedExceptionAction<MiOpt<String>>)() -> {
				final GSSContext context = GSSManager.getInstance().createContext((GSSCredential)null);
				try {
					context.acceptSecContext(token, 0, token.length);
					final String name = context.isEstablished() ? context.getSrcName().toString() : "";
					return name.endsWith("@" + REALM) ? McOpt.opt(name.substring(0, name.length() - REALM.length() - 1)) : McOpt.none();
				} finally {
					context.dispose();
				}
			});
		} catch(final PrivilegedActionException e) {
			System.err.println("Kerberos ticket refused: " + e.getException());
			return McOpt.none();
		} finally {
			service.logout();
		}
	}

	@Override
	public void close() throws IOException {
		try {
			this.kdc.stop();
		} catch(final KrbException e) {
			throw new IOException(e);
		}
	}
}
