/*
 * Tests the client command-line parser outside a running OSGi platform. A subclass replaces the
 * exiting help path with an exception. A one-time setup installs an in-memory preference store and
 * an empty extension registry when none are present, and a helper captures standard output while a
 * call runs. The tests cover help stopping the parse, version output while parsing goes on, all
 * connection options together with building a client link, and deprecated flags together with
 * error reporting.
 */
package com.zalralix.client.main.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.links.MiClientLink;
import com.zalralix.client.common.preferences.McPreferenceStoreFactory;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class McClientCmdLineHandlerTest {

	/** The launcher's System.exit is replaced by an exception so the test can see where help ends. */
	private static final class McExit extends RuntimeException {
		/**
		 * McExit is unchecked, so the overridden method can throw it without declaring it.
		 */
		private static final long serialVersionUID = 1L;
	}

	private static final class McNoExitHandler extends McClientCmdLineHandler {
		@Override
		protected void printUsageAndExit(final PrintStream out) {
			// Usage goes to the same stream as in the normal path; throwing instead of exiting
			// keeps the test JVM alive and stops parse at this point.
			printUsage(out);
			throw new McExit();
		}
	}

	/**
	 * Without a running platform there is no user location and no extension registry for the
	 * preference store that parse reads; an in-memory store and an empty registry take their place.
	 */
	@BeforeAll
	static void platformWithoutOsgi() throws Exception {
		// The factory's private static field is set through reflection, and only when it is empty,
		// so a store that is already installed stays in place.
		final Field store = McPreferenceStoreFactory.class.getDeclaredField("Instance");
		store.setAccessible(true);
		if (store.get(null) == null) {
			store.set(null, new PreferenceStore());
		}
		// The registry is created with no strategy and one object serving as both master and user
		// token; the provider then always returns that registry.
		if (RegistryFactory.getRegistry() == null) {
			final Object token = new Object();
			final IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, token);
			RegistryFactory.setDefaultRegistryProvider(() -> registry);
		}
	}

	/**
	 * Swaps System.out for a UTF-8 buffer with autoflush and restores the old stream in finally,
	 * even if the runnable throws, then decodes the buffer with the same charset.
	 */
	private static String stdout(final Runnable runnable) {
		final PrintStream old = System.out;
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try {
			runnable.run();
		} finally {
			System.setOut(old);
		}
		return buffer.toString(StandardCharsets.UTF_8);
	}

	@Test
	void helpPrintsVersionThenTheOptionsAndEnds() {
		final McNoExitHandler handler = new McNoExitHandler();
		// assertThrows runs inside the capture, so the help text is collected while the McExit is
		// caught; "-a host1" comes after "-h" on purpose.
		final String out = stdout(() -> assertThrows(McExit.class, () -> handler.parse(new String[] { "-h", "-a", "host1" })));
		// The version header has to be printed before the usage text.
		assertTrue(out.indexOf("Version            :") < out.indexOf("Usage:"), out);
		assertTrue(out.contains("Connection methods:") && out.contains("[--connection <plugin-id>]") && out.contains("[-p, --port <server_port>]"), out);
		// help ends the run before the remaining options are taken over
		assertFalse(handler.getServerAddress().isDefined());
	}

	@Test
	void versionPrintsAndParsingGoesOn() {
		final McClientCmdLineHandler handler = new McClientCmdLineHandler();
		// Unlike help, -v does not stop parsing, so the address after it is still taken.
		final String out = stdout(() -> handler.parse(new String[] { "-v", "-a", "host1" }));
		assertTrue(out.contains("Version            :") && !out.contains("Usage:"), out);
		assertEquals("host1", handler.getServerAddress().asString());
	}

	@Test
	void connectionOptionsEndInTheConnectionInfo() throws Exception {
		final McClientCmdLineHandler handler = new McClientCmdLineHandler();
		// "--address appserver" is a single token and "\"db one\"" keeps its quotes. The asserts
		// below expect the address "appserver" and the database "db one", and "extra" to end up in
		// the additional arguments. With --connection present, --rmi adds no error.
		handler.parse(new String[] { "--rmi", "--connection", "com.example.https", "--address appserver", "-p", "4711", "-s", "\"db one\"",
			"--username", "jdoe", "extra" });
		assertFalse(handler.getErrors().isDefined());
		assertEquals("com.example.https", handler.getConnectMethod().asString());
		assertEquals("appserver", handler.getServerAddress().asString());
		// The port arrives as an Integer parsed from "4711".
		assertEquals(4711, handler.getServerPort().get().intValue());
		assertEquals("db one", handler.getDatabaseShortname().asString());
		assertEquals("jdoe", handler.getUserName().get());
		assertEquals("extra", handler.getAdditionalArguments().iterator().next());

		// a link without host and port takes them from --address and --port
		final MiClientLink link = handler.buildClientLink("db2");
		assertEquals("appserver", link.getServerAddress());
		assertEquals(4711, link.getServerPort());
		// The link's text has to contain the database shortname passed to buildClientLink.
		assertTrue(link.toString().contains("db2"), link.toString());
	}

	@Test
	void deprecatedConnectionFlagsAndBadOptions() {
		final McClientCmdLineHandler socket = new McClientCmdLineHandler();
		// The deprecated --socket flag alone becomes the connection method "SOCKET".
		socket.parse(new String[] { "--socket" });
		assertEquals("SOCKET", socket.getConnectMethod().asString());

		final McClientCmdLineHandler both = new McClientCmdLineHandler();
		// Two connection flags give an error, and neither of them is kept as the method.
		both.parse(new String[] { "--rmi", "--socket" });
		assertTrue(both.getErrors().get().contains("more than one connection method"));
		assertFalse(both.getConnectMethod().isDefined());

		final McClientCmdLineHandler badPort = new McClientCmdLineHandler();
		// A non-numeric port sets an error, and the address given before it is not kept either.
		badPort.parse(new String[] { "-a", "host1", "-p", "high" });
		assertTrue(badPort.getErrors().isDefined());
		assertFalse(badPort.getServerAddress().isDefined());
		// clearErrors empties the error state.
		badPort.clearErrors();
		assertFalse(badPort.getErrors().isDefined());
	}
}
