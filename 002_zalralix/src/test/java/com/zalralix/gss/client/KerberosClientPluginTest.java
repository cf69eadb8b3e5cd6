/*
 * Runs an in-process Kerby KDC on a free loopback TCP port with the principals alice and the
 * service. It exports the service's key to a keytab and writes a krb5.conf that names this KDC.
 * Each test starts KerberosClientPlugin in a child JVM with REALM, the KDC address, the SPN and
 * the credentials, then checks the exit code and output. A printed ticket is turned from hex into
 * a token and accepted through GSS under a keytab login, and the test compares the client name
 * that the service sees.
 */
package com.zalralix.gss.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The ticket tool run as a command against a KDC on loopback; the service accepts the ticket it prints. */
class KerberosClientPluginTest {
	private static final String REALM = "ZALRALIX.TEST";
	private static final String SERVICE = "zalralix/localhost";

	@TempDir
	static Path dir;
	private static SimpleKdcServer kdc;
	private static String kdcAddress;
	private static File keytab;
	private static Path krb5Conf;

	@BeforeAll
	static void startKdc() throws Exception {
		final int port;
		// Port 0 lets the system pick a free port; the socket is closed before the KDC binds to
		// it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		kdcAddress = "127.0.0.1:" + port;
		kdc = new SimpleKdcServer();
		kdc.setWorkDir(Files.createDirectory(dir.resolve("kdc")).toFile());
		kdc.setKdcRealm(REALM);
		kdc.setKdcHost("127.0.0.1");
		kdc.setKdcTcpPort(port);
		kdc.setAllowUdp(false);
		kdc.init();
		kdc.start();
		kdc.createPrincipal("alice", "secret");
		kdc.createPrincipal(SERVICE, "service-secret");
		keytab = dir.resolve("service.keytab").toFile();
		kdc.exportPrincipal(SERVICE + "@" + REALM, keytab);
		krb5Conf = dir.resolve("krb5.conf");
		// udp_preference_limit = 1 makes the Kerberos client use TCP, which matches the KDC, since
		// UDP is turned off there.
		Files.writeString(krb5Conf, "[libdefaults]\ndefault_realm = " + REALM + "\nudp_preference_limit = 1\n\n[realms]\n" + REALM
				+ " = {\n  kdc = " + kdcAddress + "\n}\n");
		// The same property also serves this JVM's own login and GSS calls in acceptedClient.
		System.setProperty("java.security.krb5.conf", krb5Conf.toString());
	}

	@AfterAll
	static void stopKdc() throws Exception {
		kdc.stop();
	}

	@Test
	void printsATicketTheServiceAccepts() throws Exception {
		// the krb5.conf named by the JVM property is used as it is
		assertEquals("alice@" + REALM, acceptedClient(run(List.of("-Djava.security.krb5.conf=" + krb5Conf), "alice", "secret")));
		// without one, the tool writes its own from REALM and KDC; the credentials come Base64-encoded from the environment
		assertEquals("alice@" + REALM, acceptedClient(run(List.of(), "--env=ZX_CREDS")));
	}

	@Test
	void wrongPasswordIsARejectedLogin() throws Exception {
		final ProcessResult r = start(List.of("-Djava.security.krb5.conf=" + krb5Conf), "alice", "wrong");
		assertEquals(1, r.exit);
		assertTrue(r.stderr.contains("for user: alice"), r.stderr);
		assertEquals("", r.stdout);
	}

	@Test
	void noCredentialsIsAUsageError() throws Exception {
		final ProcessResult r = start(List.of("-Djava.security.krb5.conf=" + krb5Conf));
		assertEquals(255, r.exit, r.stderr);
		assertTrue(r.stderr.contains("credentials expected"), r.stderr);
	}

	private static String run(final List<String> jvmArgs, final String... credentials) throws Exception {
		final ProcessResult r = start(jvmArgs, credentials);
		assertEquals(0, r.exit, r.stderr);
		return r.stdout.trim();
	}

	/** Runs the tool as REALM KDC SPN followed by the credentials arguments. */
	private static ProcessResult start(final List<String> jvmArgs, final String... credentials) throws Exception {
		// The child runs the same java binary and classpath as the test, with the krb5 internals
		// exported to unnamed modules, and with its home and temp directories inside the test
		// directory.
		final List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"--add-exports", "java.security.jgss/sun.security.krb5=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
				"-Duser.home=" + dir.resolve("home"), "-Djava.io.tmpdir=" + dir));
		cmd.addAll(jvmArgs);
		cmd.add(KerberosClientPlugin.class.getName());
		cmd.addAll(List.of(REALM, kdcAddress, SERVICE));
		cmd.addAll(List.of(credentials));
		// Output goes to files rather than pipes, so waitFor cannot stall on a full pipe buffer;
		// each start overwrites the same two files.
		final File out = dir.resolve("out.txt").toFile();
		final File err = dir.resolve("err.txt").toFile();
		final ProcessBuilder pb = new ProcessBuilder(cmd).redirectOutput(out).redirectError(err);
		// The --env=ZX_CREDS case reads the credentials alice:secret from this variable.
		pb.environment().put("ZX_CREDS", Base64.getEncoder().encodeToString("alice:secret".getBytes(StandardCharsets.UTF_8)));
		final int exit = pb.start().waitFor();
		return new ProcessResult(exit, Files.readString(out.toPath()), Files.readString(err.toPath()));
	}

	private record ProcessResult(int exit, String stdout, String stderr) {
	}

	/** The client named in the ticket, as the service that decrypts it with its keytab sees it. */
	private static String acceptedClient(final String hexTicket) throws Exception {
		// Two hex digits make one byte: "6e82" yields 0x6e and 0x82, and the halving drops an odd
		// trailing digit.
		final byte[] token = new byte[hexTicket.length() / 2];
		for (int i = 0; i < token.length; i++) {
			token[i] = (byte) Integer.parseInt(hexTicket.substring(2 * i, 2 * i + 2), 16);
		}
		// The service logs in as acceptor from the keytab without prompting, and storeKey puts its
		// key into the Subject, where accepting needs it.
		final Map<String, String> options = Map.of("useKeyTab", "true", "keyTab", keytab.getPath(), "principal", SERVICE + "@" + REALM,
				"storeKey", "true", "isInitiator", "false", "doNotPrompt", "true");
		final Configuration conf = new Configuration() {
			@Override
			public AppConfigurationEntry[] getAppConfigurationEntry(final String name) {
				return new AppConfigurationEntry[] {new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
						AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options)};
			}
		};
		final LoginContext service = new LoginContext("service", new Subject(), null, conf);
		service.login();
		return Subject.doAs(service.getSubject(), (PrivilegedExceptionAction<String>) () -> {
			// A null credential makes GSS use the default acceptor credentials, which inside doAs
			// come from the service's Subject.
			final GSSContext context = GSSManager.getInstance().createContext((GSSCredential) null);
			context.acceptSecContext(token, 0, token.length);
			return context.getSrcName().toString();
		});
	}
}
