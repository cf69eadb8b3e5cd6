/*
 * Integration tests that run the packaged client launcher script from client.dir against an
 * McServerStandIn, and drive its windows through the xdotool command. Each test is skipped when
 * DISPLAY is unset. Every client run writes its output to its own log beside the client folder,
 * and gets a temporary user.home through the ZALRALIX_VMARGS environment variable, so settings
 * saved in one run are read by the next run of the same test. run is the shared driver: it starts
 * the client, polls for message boxes, connection dialogs and the main window, and hands the
 * window to a McUser callback. It then sends File > Exit and asserts exit code 0.
 */
package com.zalralix.client.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.zalralix.coupling.rmi.McRmiCouplingServiceFactory;
import com.zalralix.standin.McServerStandIn;

import java.io.Reader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The assembled client against the stand-in, driven as a user drives it (xdotool on its window). */
class McClientWindowLayoutIT {

	/**
	 * xdotool's --name treats this as a regular expression, and the caret anchors it at the start
	 * of the main window's title.
	 */
	private static final String WINDOW = "^Zalralix - alice";

	/** File > Exit saves the window's bounds, and the next login opens the window with them. */
	@Test
	void theNextLoginOpensTheWindowAsTheUserLeftIt(@TempDir final Path home) throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "the client opens a window");
		// With port 0 the server picks free ports, and the tests read them back through
		// getSocketPort and getHttpPort.
		try(McServerStandIn server = new McServerStandIn(0, null)) {
			final List<String> command = start(server);
			final String first = run(command, home, "", 1, McClientWindowLayoutIT::notAsked, window -> {
				// on a slow start the client takes the user's size late, or its own first size after it: the user sizes it again, a second apart, until it holds
				String geometry = "";
				// geometry starts empty, so the body runs at least once. getwindowgeometry --shell
				// prints WINDOW=, X=, Y=, WIDTH= and HEIGHT= lines, so subList(1, 5) keeps X
				// through HEIGHT, which join to "X=40 Y=30 WIDTH=900 HEIGHT=650" once the window
				// holds the requested bounds.
				for(final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30); !geometry.equals("X=40 Y=30 WIDTH=900 HEIGHT=650")
						&& System.nanoTime() < end; geometry = String.join(" ", xdotool("getwindowgeometry", "--shell", window).subList(1, 5))) {
					// A single xdotool call chains the resize, the move and a one-second sleep.
					// --sync waits until each change has been applied to the window.
					xdotool("windowsize", "--sync", window, "900", "650", "windowmove", "--sync", window, "40", "30", "sleep", "1");
				}
				assertEquals("X=40 Y=30 WIDTH=900 HEIGHT=650", geometry);
			});
			final String layout = windowLayout(home);
			// x and y must match exactly, but width only has to be present in the stored layout.
			// The first run's log is attached to the failure message.
			assertTrue(layout.contains("x=\"40\"") && layout.contains("y=\"30\"") && layout.contains("width="), layout + "\n" + first);

			// The second run only watches, every 500 ms for up to 10 s, because the client must
			// restore the saved bounds by itself.
			final String second = run(command, home, "", 2, McClientWindowLayoutIT::notAsked, window -> {
				String geometry = "";
				for(final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10); !geometry.equals("X=40 Y=30 WIDTH=900 HEIGHT=650")
						&& System.nanoTime() < end; Thread.sleep(500)) {
					geometry = String.join(" ", xdotool("getwindowgeometry", "--shell", window).subList(1, 5));
				}
				assertEquals("X=40 Y=30 WIDTH=900 HEIGHT=650", geometry);
			});
			// Restoring the saved layout must not log an IllegalArgumentException or a second
			// workbench.
			assertFalse(second.contains("IllegalArgumentException") || second.contains("Workbench already exists"), second);
		}
	}

	/** A first start without connection options asks for the server, then offers the server's company; the next start connects without asking. */
	@Test
	void aFirstStartAsksForTheServerOnce(@TempDir final Path home) throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "the client opens a window");
		final int rmiPort;
		// Port 0 finds a free port number. The socket is closed again right away, so the client's
		// RMI coupling can bind that port.
		try(ServerSocket free = new ServerSocket(0)) {
			rmiPort = free.getLocalPort();
		}
		// Set in the test JVM and also passed to the client through vmargs. The finally block
		// clears it again, so later tests do not see it.
		System.setProperty(McRmiCouplingServiceFactory.PORT_PROPERTY, String.valueOf(rmiPort));
		try(McServerStandIn server = new McServerStandIn(0, null)) {
			// Unlike start, this command has no -a, -p or --socket options, so the client has no
			// server to connect to and must ask for one.
			final List<String> command = List.of(System.getProperty("client.dir") + "/zalralix-client", "--username", "alice", "--password", "secret");
			// The leading space separates this option from the -Duser.home option that run puts in
			// front of it.
			final String vmargs = " -D" + McRmiCouplingServiceFactory.PORT_PROPERTY + "=" + rmiPort;
			// The polling in run reports a visible dialog again on every pass. The set records
			// each window id once, in order of first sight.
			final Set<String> dialogs = new LinkedHashSet<>();
			final String first = run(command, home, vmargs, 3, dialog -> {
				// the first dialog: the server and its port typed; the second: the server's company as offered
				if(dialogs.add(dialog) && dialogs.size() == 1) {
					xdotool("windowfocus", "--sync", dialog, "type", "--delay", "50", "127.0.0.1\t" + server.getHttpPort());
					xdotool("key", "Return");
				} else if(dialogs.size() == 2) {
					xdotool("windowfocus", "--sync", dialog, "key", "Return");
				}
			}, window -> {});
			// Exactly two distinct dialogs must have appeared: the server settings and the company
			// offer.
			assertEquals(2, dialogs.size(), first);
			// This run uses the same home, so it must connect with the settings the first run
			// saved. notAsked fails the test if any dialog opens.
			run(command, home, vmargs, 4, McClientWindowLayoutIT::notAsked, window -> {});
		} finally {
			System.clearProperty(McRmiCouplingServiceFactory.PORT_PROPERTY);
		}
	}

	/** Started hidden with the tray, the client keeps running after the login with no window shown; a second start shows it. */
	@Test
	void aHiddenStartKeepsRunningUntilShown(@TempDir final Path home) throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "the client opens a window");
		try(McServerStandIn server = new McServerStandIn(0, null)) {
			final List<String> command = start(server);
			final Path log = Path.of(System.getProperty("client.dir")).resolveSibling("window-layout-it-hidden.log");
			// This run does not go through run, because run waits for a visible window and this
			// window must stay hidden.
			final ProcessBuilder builder = new ProcessBuilder(start(server, "--showSystemTray", "--hideWhenStarting")).redirectErrorStream(true)
					.redirectOutput(log.toFile());
			builder.environment().put("ZALRALIX_VMARGS", "-Duser.home=" + home);
			final Process client = builder.start();
			try {
				// Polls the log every 500 ms for up to 90 s for the line that marks a finished
				// login. The assertion fails early if the client process exits.
				for(final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(90); !Files.readString(log).contains("Got all new and visible messages");) {
					assertTrue(System.nanoTime() < end && client.isAlive(), "no login\n" + Files.readString(log));
					Thread.sleep(500);
				}
				// Sixteen passes half a second apart, about 8 s in all, give system messages time
				// to appear and be dismissed before the check for a hidden window.
				for(int i = 0; i < 16; i++, Thread.sleep(500)) {
					dismissMessages();
				}
				// The client must still be running while no visible main window exists.
				assertTrue(client.isAlive() && xdotool("search", "--onlyvisible", "--name", WINDOW).isEmpty(), Files.readString(log));
				// The second start reuses the builder's environment, so it runs with the same
				// home. Its output is discarded, it is given up to 60 s to end, and its exit value
				// is not checked.
				builder.command(command).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor(60, TimeUnit.SECONDS);
				String window = null;
				for(final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30); window == null; Thread.sleep(500)) {
					assertTrue(System.nanoTime() < end, "not shown\n" + Files.readString(log));
					window = xdotool("search", "--onlyvisible", "--name", WINDOW).stream().findFirst().orElse(null);
				}
				// alt+f opens the File menu, and x picks Exit after the one-second pause lets the
				// menu open.
				xdotool("windowfocus", "--sync", window, "key", "alt+f", "sleep", "1", "key", "x");
				assertTrue(client.waitFor(60, TimeUnit.SECONDS), "File > Exit did not end the client\n" + Files.readString(log));
			} finally {
				// Child processes are destroyed before the parent, because destroying the parent
				// alone leaves its children running.
				client.descendants().forEach(ProcessHandle::destroyForcibly);
				client.destroyForcibly();
			}
		}
	}

	/** alice's start over the stand-in's socket. */
	private static List<String> start(final McServerStandIn server, final String... options) {
		// Any extra options are appended after these common ones, for example --showSystemTray and
		// --hideWhenStarting for the hidden start.
		final List<String> command = new ArrayList<>(List.of(System.getProperty("client.dir") + "/zalralix-client", "--username", "alice", "--password",
				"secret", "-a", "127.0.0.1", "-p", String.valueOf(server.getSocketPort()), "--socket", "-s", "DEMO"));
		command.addAll(List.of(options));
		return command;
	}

	/**
	 * Like a Consumer of a window id whose method may throw any exception, so callbacks can call
	 * xdotool and Thread.sleep without wrapping them.
	 */
	private interface McUser {
		void uses(String window) throws Exception;
	}

	/**
	 * Passed as the asked callback wherever any connection dialog means a failure.
	 */
	private static void notAsked(final String connectionDialog) {
		fail("the connection dialog opened");
	}

	/**
	 * Starts the client, waits for its window (dismissing the stand-in's system messages, showing each connection dialog to asked), lets
	 * the user act, ends it with File > Exit; its output.
	 */
	private static String run(final List<String> command, final Path home, final String vmargs, final int number, final McUser asked, final McUser user)
			throws Exception {
		// number keeps the logs of the runs apart. For example, the second run of the layout test
		// writes window-layout-it-2.log.
		final Path log = Path.of(System.getProperty("client.dir")).resolveSibling("window-layout-it-" + number + ".log");
		final ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile());
		builder.environment().put("ZALRALIX_VMARGS", "-Duser.home=" + home + vmargs);
		final Process client = builder.start();
		try {
			String window = null;
			// Each pass is 100 ms apart, for up to 90 s. The test fails with the log if time runs
			// out or the client exits before its window appears.
			for(final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(90); window == null; Thread.sleep(100)) {
				if(System.nanoTime() > end || !client.isAlive()) {
					fail("no window\n" + Files.readString(log));
				}
				dismissMessages();
				// Every visible server-settings dialog goes to asked on each pass, so asked must
				// cope with seeing the same dialog several times.
				for(final String dialog : xdotool("search", "--onlyvisible", "--name", "^Change server settings")) {
					asked.uses(dialog);
				}
				window = xdotool("search", "--onlyvisible", "--name", WINDOW).stream().findFirst().orElse(null);
			}
			user.uses(window);
			// Kept in an array so the same File > Exit keystrokes can be sent again after a busy
			// dialog is cancelled.
			final String[] exit = { "windowfocus", "--sync", window, "key", "alt+f", "sleep", "0.3", "key", "x" };
			xdotool(exit);
			// Waits in 500 ms steps for up to 60 s for the client to end.
			for(final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60); !client.waitFor(500, TimeUnit.MILLISECONDS);) {
				if(System.nanoTime() > end) {
					fail("File > Exit did not end the client\n" + Files.readString(log));
				}
				// the workspace still loads: the user cancels and exits again
				for(final String busy : xdotool("search", "--onlyvisible", "--name", "^Request in Progress")) {
					xdotool("windowfocus", "--sync", busy, "key", "Escape", "sleep", "1");
					xdotool(exit);
				}
			}
			// A non-zero exit after File > Exit fails the test with the whole log.
			assertEquals(0, client.exitValue(), Files.readString(log));
			return Files.readString(log);
		} finally {
			client.descendants().forEach(ProcessHandle::destroyForcibly);
			client.destroyForcibly();
		}
	}

	/** The user dismisses the stand-in's system messages. */
	private static void dismissMessages() throws Exception {
		// Message boxes whose titles start with Maintenance or Welcome are confirmed with Return.
		for(final String message : xdotool("search", "--onlyvisible", "--name", "^(Maintenance|Welcome)")) {
			xdotool("windowfocus", "--sync", message, "key", "Return");
		}
	}

	/** The layout that the window stored in the user's metadata under the home folder. */
	private static String windowLayout(final Path home) throws Exception {
		try(Stream<Path> files = Files.walk(home)) {
			// The cast turns the stream into an Iterable, so the loop can return from inside while
			// try-with-resources still closes the walk. Path.endsWith compares whole name
			// elements, so only files named exactly metadata.properties match.
			for(final Path file : (Iterable<Path>)files.filter(file -> file.endsWith("metadata.properties"))::iterator) {
				final Properties metadata = new Properties();
				// ISO-8859-1 is the encoding that Properties.load uses for byte streams, so
				// reading through a Reader with it gives the same result.
				try(Reader reader = Files.newBufferedReader(file, StandardCharsets.ISO_8859_1)) {
					metadata.load(reader);
				}
				for(final String key : metadata.stringPropertyNames()) {
					// The value of the first key found that ends in windowlayout is returned, and
					// the search stops there.
					if(key.endsWith("windowlayout")) {
						return metadata.getProperty(key);
					}
				}
			}
		}
		// fail always throws, so this return only satisfies the compiler.
		return fail("no window layout under " + home);
	}

	/** The lines that xdotool prints (ended after 30 s). */
	private static List<String> xdotool(final String... arguments) throws Exception {
		final List<String> command = new ArrayList<>(List.of("xdotool"));
		command.addAll(List.of(arguments));
		// stderr is discarded, so search misses and warnings stay out of the test output.
		final Process xdotool = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// A call that has not finished after 30 s is killed, and whatever it printed by then is
		// returned.
		if(!xdotool.waitFor(30, TimeUnit.SECONDS)) {
			xdotool.destroyForcibly();
		}
		// Each printed line is one result. For a search, an empty list means no matching window.
		return new String(xdotool.getInputStream().readAllBytes(), StandardCharsets.UTF_8).lines().toList();
	}
}
