/*
 * Starts a McClientWebServer on an allocated port with a fixed HTML fragment and probes it over
 * HTTP. A GET of the root with a query gets 200 and a page holding the fragment. The root without
 * a query, and any other path, get 404. The test then pumps the SWT event loop until the server
 * hands the requested URL to the consumer.
 */
package com.zalralix.client.webserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.zalralix.util.McOpt;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

/** Needs an X display (the callback reaches its consumer on the SWT UI thread): run under xvfb-run. */
class McClientWebServerTest {

	/**
	 * Returns the status code and appends the body to the given builder. For a status other than
	 * 200 it reads the error stream instead; when that stream is null, it appends nothing.
	 */
	private static int get(final String url, final StringBuilder body) throws Exception {
		final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		final int status = connection.getResponseCode();
		try (InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream()) {
			body.append(in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		return status;
	}

	@Test
	void callbackOnTheRootWithAQueryReachesTheConsumerOtherRequestsGet404() throws Exception {
		// Without an X display the test is skipped rather than failed.
		assumeTrue(System.getenv("DISPLAY") != null, "no X display");
		final Display display = Display.getDefault();
		final int port = McClientWebServer.allocateWebServerPort(McOpt.none());
		final McClientWebServer server = new McClientWebServer(port, "<p>Login entered</p>\n");
		final AtomicReference<URL> received = new AtomicReference<>();
		try {
			// the browser the server launches gets an address that opens nothing
			server.startWebServerAndBrowser(new URL("file:/nonexistent/login.html"), received::set);
			final String base = "http://127.0.0.1:" + port + "/";
			final StringBuilder page = new StringBuilder();
			assertEquals(200, get(base + "?code=a1&state=s", page));
			// The server places the given fragment inside a body element, as this exact text
			// shows.
			assertTrue(page.toString().contains("<body>\n<p>Login entered</p>\n  </body>"));
			assertEquals(404, get(base, new StringBuilder()));
			assertEquals(404, get(base + "other?code=a1", new StringBuilder()));
			// The consumer runs only when this thread dispatches SWT events, so the test pumps
			// them for up to 5 seconds. When readAndDispatch finds nothing queued, it returns
			// false, and the test sleeps 10 ms instead of spinning.
			final long end = System.currentTimeMillis() + 5000;
			while (received.get() == null && System.currentTimeMillis() < end) {
				if (!display.readAndDispatch()) {
					Thread.sleep(10);
				}
			}
			// Only the root request with a query reaches the consumer. On timeout, String.valueOf
			// gives "null" and the comparison fails.
			assertEquals(base + "?code=a1&state=s", String.valueOf(received.get()));
		} finally {
			// Runs even when an assertion fails, so the port is freed and the display disposed.
			server.stopWebServer();
			display.dispose();
		}
	}
}
