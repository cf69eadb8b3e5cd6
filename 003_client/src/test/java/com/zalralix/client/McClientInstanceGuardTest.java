/*
 * Checks that a second client process, started on the same directory, detects the first
 * McClientInstanceGuard and passes a link to it. The test starts the first guard's server with an
 * invoker that records links, then launches this class's main in a new JVM on the same class path.
 * main exits 0 after handing over the link, or 2 when it found no other client. The finally block
 * stops the server even when an assertion fails.
 */
package com.zalralix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.links.MiClientLinkInvoker;
import com.zalralix.util.McOpt;

import java.io.File;
import java.net.URI;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class McClientInstanceGuardTest {

	private static final String LINK = "zalralix://appserver:4711/db1";

	/** The second client: exits 0 after handing the link over, 2 when it found no other instance. */
	public static void main(final String[] args) throws Exception {
		// args[0] is the directory shared with the test, args[1] the link to pass on.
		final McClientInstanceGuard guard = new McClientInstanceGuard(McOpt.opt(args[0]));
		if (!guard.isOtherClientRunning()) {
			System.exit(2);
		}
		guard.getOtherClientLinkInvoker().get().invokeLink(new URI(args[1]));
		System.exit(0);
	}

	@Test
	void secondInstanceFindsTheFirstAndHandsTheLinkOver(@TempDir final Path area) throws Exception {
		final McClientInstanceGuard first = new McClientInstanceGuard(McOpt.opt(area.toString()));
		// A fresh temp directory must show no other client before this guard starts its server.
		assertFalse(first.isOtherClientRunning());

		final BlockingQueue<URI> received = new LinkedBlockingQueue<>();
		final MiClientLinkInvoker invoker = new MiClientLinkInvoker() {
			@Override
			public boolean canAcceptLink(final URI uri) {
				return true;
			}

			@Override
			public void invokeLink(final URI uri) {
				received.add(uri);
			}
		};
		first.startServer(invoker);
		try {
			final String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			final Process second = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), McClientInstanceGuardTest.class.getName(),
				area.toString(), LINK).inheritIO().start();
			// waitFor returns false after 60 seconds, which fails the test instead of letting it
			// hang. An exit value of 2 would mean the child never found the server.
			assertTrue(second.waitFor(60, TimeUnit.SECONDS));
			assertEquals(0, second.exitValue());
			// poll returns null if nothing arrives within 10 seconds, which makes the comparison
			// fail.
			assertEquals(new URI(LINK), received.poll(10, TimeUnit.SECONDS));
		} finally {
			first.stopServer(invoker);
		}
	}
}
