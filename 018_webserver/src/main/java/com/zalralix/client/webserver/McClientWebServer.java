/*
 * Runs a Jetty server bound to the loopback address so that an external browser can return to the
 * client after login. The caller picks a port with allocateWebServerPort and passes it to the
 * constructor. startWebServerAndBrowser installs the request handler, and adds a listener that
 * opens the given URL in the system browser once the server has started. A request on the root
 * path that carries a query string is rebuilt into a full URL and passed to the consumer on the
 * SWT UI thread, while the browser receives a page wrapping the configured HTML. stopWebServer
 * shuts the server down.
 */
package com.zalralix.client.webserver;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.tuples.MiPair;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.URL;
import java.util.function.Consumer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.util.component.AbstractLifeCycle;
import org.eclipse.jetty.util.component.LifeCycle;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;

/** localhost web-server receiving the login callback from an external browser */
public class McClientWebServer {
	private final Server server;
	private final String loginInformationEnteredHTML;

	public McClientWebServer(int localPort, String loginInformationEnteredHTML) {
		// Binding to the loopback address keeps the server reachable only from the same machine.
		server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), localPort));
		this.loginInformationEnteredHTML = loginInformationEnteredHTML;
	}

	private static class Handler extends AbstractHandler {
		private final String loginInformationEnteredHTML;
		final Consumer<URL> requestURLConsumer;

		public Handler(Consumer<URL> requestURLConsumer, String loginInformationEnteredHTML) {
			this.requestURLConsumer = requestURLConsumer;
			this.loginInformationEnteredHTML = loginInformationEnteredHTML;
		}

		@Override
		public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
			try {
				response.setContentType("text/html;charset=utf-8");
				final String pathInfo = baseRequest.getPathInfo();
				// Only the root path is served; any other path, and the root without a query
				// string, gets an empty 404 reply.
				if(pathInfo.equals("/")) {
					final MiOpt<String> queryString = baseRequest.getQueryString() != null ? McOpt.opt("?" + baseRequest.getQueryString()) : McOpt.none();
					if(queryString.isDefined()) {
						final StringBuffer requestURL = baseRequest.getRequestURL();
						requestURL.append(queryString.get());
						// The consumer runs later on the SWT display thread, so it may touch
						// widgets; a URL parse error is raised on that thread, not in this
						// request.
						Display.getDefault().asyncExec(() -> {
							try {
								requestURLConsumer.accept(new URL(requestURL.toString()));
							} catch(final MalformedURLException mue) {
								throw McError.create("Could not parse request URL", mue);
							}
						});

						final String loginDoneHTML = new StringBuilder()
								.append("<!DOCTYPE html>\n")
								.append("<html lang=\"en\">\n")
								.append("  <head>\n")
								.append("    <meta charset=\"UTF-8\">\n")
								.append("  </head>\n")
								.append("\n")
								.append("  <body>\n")
								.append(loginInformationEnteredHTML)
								.append("  </body>\n")
								.append("</html>\n")
								.toString();

						response.setStatus(HttpServletResponse.SC_OK);
						response.getWriter().println(loginDoneHTML);
					} else {
						response.setStatus(HttpServletResponse.SC_NOT_FOUND);
						response.getWriter().println("");
					}
				} else {
					response.setStatus(HttpServletResponse.SC_NOT_FOUND);
					response.getWriter().println("");
				}
			} finally {
				// Marking the request handled in finally stops Jetty from passing it on, even when
				// writing the response throws.
				baseRequest.setHandled(true);
			}
		}
	}

	public static int allocateWebServerPort(MiOpt<MiPair<Integer, Integer>> externalBrowserPortRange) {

		/*
		 * Both ends of the port range are included.
		 * The first port in the range that can be bound is returned.
		 */
		if(externalBrowserPortRange.isDefined()) {
			// These checks require the first port to be no greater than the second and both to lie
			// within 0 to 65535 before any bind is tried.
			McAssert.assertTrue(externalBrowserPortRange.get().getFirst() <= externalBrowserPortRange.get().getSecond(),
					"Unexpected reversed external browser port range {}", externalBrowserPortRange.get());

			McAssert.assertTrue(externalBrowserPortRange.get().getFirst() >= 0x0 && externalBrowserPortRange.get().getFirst() <= 0xFFFF,
					"External browser port range start {} outside IANA range",
					externalBrowserPortRange.get().getFirst());
			McAssert.assertTrue(externalBrowserPortRange.get().getSecond() >= 0x0 && externalBrowserPortRange.get().getSecond() <= 0xFFFF,
					"External browser port range end {} outside IANA range",
					externalBrowserPortRange.get().getSecond());

			// Each port is tried by binding a socket and closing it again; ports that fail to bind
			// are skipped, so a range of 8000 to 8002 with 8000 busy returns 8001.
			for(int port = externalBrowserPortRange.get().getFirst(); port <= externalBrowserPortRange.get().getSecond(); ++port) {
				try(ServerSocket serverSocket = new ServerSocket(port)){
					return serverSocket.getLocalPort();
				} catch(final IOException e) {
					continue;
				}
			}
			throw McError.create("Could not find port number in port range: " + externalBrowserPortRange.get());
		}

		// Port 0 asks the operating system for any free port, and its number is read before the
		// socket closes.
		try(ServerSocket serverSocket = new ServerSocket(0)){
			return serverSocket.getLocalPort();
		} catch(final IOException ioe) {
			throw McError.create("Could find new port number for web server", ioe);
		}
	}

	public void startWebServerAndBrowser(URL url, Consumer<URL> externalWebDialogBrowser) {
		server.setHandler(new Handler(externalWebDialogBrowser, loginInformationEnteredHTML));
		// The browser is launched only after the lifecycle reports that the server has started, so
		// the callback port is already listening when the login page redirects to it.
		server.addLifeCycleListener(new AbstractLifeCycle.AbstractLifeCycleListener() {
			@Override
			public void lifeCycleStarted(LifeCycle event) {
				Display.getDefault().asyncExec(() -> Program.launch(url.toExternalForm()));
			}
		});

		try {
			server.start();
		} catch(final Exception e) {
			throw McError.create("Could not start Jetty web server", e);
		}
	}

	public void stopWebServer() {
		try {
			// Checking isRunning makes a stop before start, or a second stop, do nothing.
			if(server.isRunning()) {
				server.stop();
			}
		} catch(final Exception e) {
			throw McError.create("Could not stop Jetty web server", e);
		}
	}
}
