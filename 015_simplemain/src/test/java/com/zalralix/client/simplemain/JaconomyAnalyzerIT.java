/*
 * Runs the packaged jar as a child JVM, the way the workspace client does, and exchanges
 * serialized Java objects with it over its standard input and output. McChild wraps one child
 * process. Its constructor starts the process and reads the two startup responses, answer sends
 * one request and returns its reply, and ends waits for a clean exit. Each test starts a
 * McServerStandIn on free ports and runs under a preemptive timeout. Every child is killed after
 * each test. On a headless JVM the tests are skipped.
 */
package com.zalralix.client.simplemain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.zalralix.client.analyzer.protocol.requests.McForcedShutdownRequest;
import com.zalralix.client.analyzer.protocol.requests.McGetNewLoginTokenRequest;
import com.zalralix.client.analyzer.protocol.requests.McNeedsSaveRequest;
import com.zalralix.client.analyzer.protocol.requests.McShowReportRequest;
import com.zalralix.client.analyzer.protocol.requests.McShutdownRequest;
import com.zalralix.client.analyzer.protocol.requests.McUpdatePreferencesRequest;
import com.zalralix.client.analyzer.protocol.requests.McWorkbenchBounds;
import com.zalralix.client.analyzer.protocol.requests.MiAnalyzerRequest;
import com.zalralix.client.analyzer.protocol.responses.McAbstractAnalyzerResponse;
import com.zalralix.client.analyzer.protocol.responses.McForcedShutdownResponse;
import com.zalralix.client.analyzer.protocol.responses.McGetNewLoginTokenResponse;
import com.zalralix.client.analyzer.protocol.responses.McNeedsSaveResponse;
import com.zalralix.client.analyzer.protocol.responses.McShowReportResponse;
import com.zalralix.client.analyzer.protocol.responses.McShutdownResponse;
import com.zalralix.client.analyzer.protocol.responses.McStartedHandlingResponse;
import com.zalralix.client.analyzer.protocol.responses.McStartedResponse;
import com.zalralix.client.analyzer.protocol.responses.McUpdatePreferencesResponse;
import com.zalralix.standin.McServerStandIn;
import com.zalralix.standin.McStandInSwingServer;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The packaged jar as the workspace client's Java analyzer: the protocol over its standard input and output. */
class JaconomyAnalyzerIT {

	/** Every analyzer started, ended at the end of each test whatever happened. */
	private static final List<Process> processes = new CopyOnWriteArrayList<>();

	/**
	 * One analyzer process with its object streams. The test must create it, then call answer any
	 * number of times, then call ends.
	 */
	private static final class McChild {
		final McServerStandIn server;
		final Process process;
		final ObjectInputStream in;
		/**
		 * Stays null until the first answer call creates it. Only then is the serialization stream
		 * header written to the child.
		 */
		ObjectOutputStream out;

		McChild(final File jar, final McServerStandIn server) throws Exception {
			this.server = server;
			final HexFormat hex = HexFormat.of();
			this.process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dcom.zalralix.workspaceanalyzer=true", "-jar", jar.getPath(),
					"--username", hex.formatHex("alice".getBytes(StandardCharsets.UTF_8)), "--userimage", "", "--usertoken",
					hex.formatHex(server.getSwingServer().issueUserToken("alice")), "--analyzerurl",
					"http://127.0.0.1:" + server.getHttpPort() + McStandInSwingServer.PATH + "/analyzer_client_start.mml")
							.redirectError(new File(jar.getParentFile(), "analyzer-it.log")).start();
			// Registered before anything is read, so endAnalyzers still kills the process if the
			// startup assertions below fail or time out.
			processes.add(this.process);
			// The ObjectInputStream constructor blocks until the child writes its stream header.
			// The test's assertTimeoutPreemptively bounds that wait.
			this.in = new ObjectInputStream(this.process.getInputStream());
			// The analyzer sends exactly these two responses, in this order, before it takes
			// requests. Any other object fails the test.
			assertInstanceOf(McStartedResponse.class, this.in.readObject());
			assertInstanceOf(McStartedHandlingResponse.class, this.in.readObject());
		}

		/**
		 * Sends one request and returns the first reply that is not a login-token request. The
		 * loop answers each McGetNewLoginTokenRequest with a freshly issued token for alice,
		 * however many come. A reply of any other non-response type fails with a
		 * ClassCastException.
		 */
		McAbstractAnalyzerResponse answer(final MiAnalyzerRequest request) throws Exception {
			if(this.out == null) {
				this.out = new ObjectOutputStream(this.process.getOutputStream());
			}
			send(request);
			Object answer;
			// a call after its session ended makes the analyzer ask for a new login token, as the workspace client answers
			while((answer = this.in.readObject()) instanceof McGetNewLoginTokenRequest) {
				send(new McGetNewLoginTokenResponse("alice", new byte[0], this.server.getSwingServer().issueUserToken("alice")));
			}
			return (McAbstractAnalyzerResponse)answer;
		}

		/**
		 * ObjectOutputStream buffers its output, so without the flush the child would keep waiting
		 * for the object.
		 */
		private void send(final Object object) throws Exception {
			this.out.writeObject(object);
			this.out.flush();
		}

		/**
		 * The child must exit within 20 seconds with status 0. When waitFor returns false,
		 * assertTrue fails first, so exitValue is never called on a live process.
		 */
		void ends() throws Exception {
			assertTrue(this.process.waitFor(20, TimeUnit.SECONDS));
			assertEquals(0, this.process.exitValue());
		}
	}

	/**
	 * The list is static and copy-on-write because children are added on the thread that
	 * assertTimeoutPreemptively uses for its executable. A process that has already exited is
	 * unaffected by destroyForcibly. Clearing the list leaves the next test starting empty.
	 */
	@AfterEach
	void endAnalyzers() {
		processes.forEach(Process::destroyForcibly);
		processes.clear();
	}

	/**
	 * A headless JVM skips the test (an assumption, not a failure). The jar's path comes from the
	 * jaconomy.jar system property.
	 */
	private static File jar() {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the analyzer shows Swing windows");
		return new File(System.getProperty("jaconomy.jar"));
	}

	@Test
	void answersEachRequestOfTheWorkspaceClient() throws Exception {
		final File jar = jar();
		// Port 0 takes any free ports and leaves the RMI coupling off unless its property names a
		// port. A null data folder keeps the records in memory only.
		try(McServerStandIn server = new McServerStandIn(0, null)) {
			// The 120 seconds cover both child startups. The lambda runs on another thread, which
			// is abandoned when the time runs out.
			assertTimeoutPreemptively(Duration.ofSeconds(120), () -> {
				final McChild child = new McChild(jar, server);
				// This is the only request here whose reply is expected to have isOk false.
				assertFalse(assertInstanceOf(McNeedsSaveResponse.class, child.answer(new McNeedsSaveRequest())).isOk());
				assertTrue(assertInstanceOf(McUpdatePreferencesResponse.class,
						child.answer(new McUpdatePreferencesRequest("dd-MM-yyyy", "h:mm:ss aa", ',', 2, '.', false))).isOk());
				assertTrue(assertInstanceOf(McShutdownResponse.class, child.answer(new McShutdownRequest())).isOk());
				child.ends();

				// the report window shows the report; the analyzer then quits with it open
				final McChild report = new McChild(jar, server);
				assertTrue(assertInstanceOf(McShowReportResponse.class,
						report.answer(new McShowReportRequest("A__::UA::CUSTOMERS", new McWorkbenchBounds(0, 0, 800, 600)))).isOk());
				assertTrue(assertInstanceOf(McShutdownResponse.class, report.answer(new McShutdownRequest())).isOk());
				report.ends();
			});
		}
	}

	/**
	 * Only the type of the forced-shutdown reply is checked, but the child must still exit on its
	 * own with status 0.
	 */
	@Test
	void answersAForcedShutdown() throws Exception {
		final File jar = jar();
		try(McServerStandIn server = new McServerStandIn(0, null)) {
			assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
				final McChild forced = new McChild(jar, server);
				assertInstanceOf(McForcedShutdownResponse.class, forced.answer(new McForcedShutdownRequest()));
				forced.ends();
			});
		}
	}
}
