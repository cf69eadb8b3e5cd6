/*
 * Tests how the restart manager builds the command line for a relaunch. Before each test the
 * launcher's system properties are set to a VM path, no VM arguments, a command line that carries
 * a user, a password and a database, and no exit data. restartClientIfPossible either returns
 * without writing exit data, when the language stays the same, or throws
 * McRestartRequiredException with the relaunch code after writing the new newline-separated
 * command line into eclipse.exitdata. The expected command lines start with the VM, keep the
 * original tokens with language, credentials and database replaced or dropped, and end with
 * address, port and connection method from the server info.
 */
package com.zalralix.client.main.local;

import static com.zalralix.util.McKey.key;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.api.credentials.McPasswordVerifyCredentials;
import com.zalralix.api.credentials.MiUserCredentials;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.eclipse.equinox.app.IApplication;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class McClientRestartManagerTest {

	/**
	 * Connection key, address, port 4711 and database "db1"; these fill -s, -a, -p and
	 * --connection in the expected command lines.
	 */
	private final McServerConnectionInfo server = new McServerConnectionInfo(key("com.example.https"), key("appserver"), 4711, key("db1"));

	/** The launcher's command line as the platform hands it over, one token a line. */
	@BeforeEach
	void launchedWith() {
		// Switched off before each test, and the expected command lines below are written for that
		// state.
		McClientRestartHelper.disableDevelopmentMode();
		System.setProperty("eclipse.vm", "/opt/jre/bin/java");
		// With no VM arguments, the expected lists go straight from the VM path to the first
		// launcher token.
		System.clearProperty("eclipse.vmargs");
		System.setProperty("eclipse.commands", String.join("\n", "-os", "linux", "-nl", "en", "--username", "old", "--password", "secret", "-s", "olddb"));
		// Cleared so that a null value after a call shows that no relaunch was written.
		System.clearProperty("eclipse.exitdata");
	}

	private static List<String> relaunchCommandLine() {
		// The exit data is split back into tokens at each newline.
		return Arrays.asList(System.getProperty("eclipse.exitdata").split("\n"));
	}

	@Test
	void userInAnotherLanguageRelaunchesAsThatUserInTheirLanguage() {
		final MiOpt<McZalralixUserPrincipal> user = McOpt.opt(new McZalralixUserPrincipal(McOpt.<MiUserCredentials> opt(new McPasswordVerifyCredentials("jdoe", "pw2")),
			key("db2"), Locale.GERMANY));

		// same language: no restart
		McClientRestartManager.restartClientIfPossible(this.server, Locale.GERMANY, user);
		// The session is already German and so is the user, so nothing is written.
		assertEquals(null, System.getProperty("eclipse.exitdata"));

		// English session and German user: -nl becomes "de_DE", username and password come from
		// the principal's credentials, and -s comes from the principal's "db2", not from the
		// server's "db1".
		final McRestartRequiredException restart = assertThrows(McRestartRequiredException.class,
			() -> McClientRestartManager.restartClientIfPossible(this.server, Locale.ENGLISH, user));
		assertEquals(IApplication.EXIT_RELAUNCH, restart.getTerminationCode());
		assertEquals(Arrays.asList("/opt/jre/bin/java", "-os", "linux", "-nl", "de_DE", "--username", "jdoe", "--password", "pw2", "-s", "db2", "-a", "appserver",
			"-p", "4711", "--connection", "com.example.https"), relaunchCommandLine());
	}

	@Test
	void restartWithoutUserDropsTheCredentials() {
		// Without a user, "--username old" stays, the "--password secret" pair is dropped and -s
		// becomes the server's "db1".
		assertThrows(McRestartRequiredException.class, () -> McClientRestartManager.restartClientIfPossible(this.server));
		assertEquals(Arrays.asList("/opt/jre/bin/java", "-os", "linux", "-nl", "en", "--username", "old", "-s", "db1", "-a", "appserver", "-p", "4711",
			"--connection", "com.example.https"), relaunchCommandLine());
	}

	@Test
	void restartWithoutUserDropsEveryPasswordGiven() {
		// Two password pairs this time; the expected result below drops both.
		System.setProperty("eclipse.commands", String.join("\n", "-os", "linux", "-nl", "en", "--username", "old", "--password", "secret", "--password", "secret2", "-s", "olddb"));

		assertThrows(McRestartRequiredException.class, () -> McClientRestartManager.restartClientIfPossible(this.server));
		assertEquals(Arrays.asList("/opt/jre/bin/java", "-os", "linux", "-nl", "en", "--username", "old", "-s", "db1", "-a", "appserver", "-p", "4711",
			"--connection", "com.example.https"), relaunchCommandLine());
	}
}
