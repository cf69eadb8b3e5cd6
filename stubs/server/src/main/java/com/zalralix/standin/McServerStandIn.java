// Stand-in for the zalralix ERP server (not part of this project): its program. Serves the handshake over HTTP and the coupling (RMI, socket) on loopback.
package com.zalralix.standin;

import com.zalralix.coupling.protocol.MiCouplingSession;
import com.zalralix.coupling.rmi.McRmiCouplingServer;
import com.zalralix.coupling.rmi.McRmiCouplingServiceFactory;
import com.zalralix.coupling.socket.McSocketCouplingServer;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Starts with: [--port N] [--data FOLDER] [--kdc PORT] [--update-sites URI,...]. HTTP (handshake, more contexts to come)
 * on port N (default 8765), the RMI coupling on N+1 (or on the port of the system property zalralix.rmi.port) and the
 * socket coupling on N+2, all on 127.0.0.1. With a data folder the records are kept there. The handshake names the update
 * sites (p2 repositories the client installs from at login, asking first) of --update-sites or of the system property
 * {@value #UPDATE_SITES_PROPERTY}.
 */
public final class McServerStandIn implements Closeable {

	public static final int DEFAULT_PORT = 8765;
	public static final String UPDATE_SITES_PROPERTY = "zalralix.standin.updatesites";
	/** Held while the program runs: an RMI registry and its exported objects that nothing holds are collected. */
	private static McServerStandIn running;

	private final HttpServer http;
	private final McRmiCouplingServer rmi;
	private final McSocketCouplingServer socket;
	private final McStandInSwingServer swing;
	private final McStandInLogins logins;

	/** Port 0: any free ports (the RMI coupling then stays off, since its port follows the HTTP port, unless the property names one). */
	public McServerStandIn(final int port, final Path dataFolder) throws IOException {
		final InetAddress loopback = InetAddress.getLoopbackAddress();
		final McStandInApplication application = new McStandInApplication(dataFolder);
		this.swing = new McStandInSwingServer(application);
		final McStandInSwingServer swingServer = this.swing;
		final McStandInLogins loginRoutes = new McStandInLogins(application);
		this.logins = loginRoutes;
		final MiCouplingSession.MiFactory sessions = () -> new McStandInSession(application, swingServer::issueUserToken, loginRoutes);
		this.http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
		application.setHttpAddress("http://" + loopback.getHostAddress() + ":" + this.http.getAddress().getPort());
		final String updateSites = System.getProperty(UPDATE_SITES_PROPERTY, "").trim();
		final String handshake = McStandInApplication.text("handshake.properties")
				+ (updateSites.isEmpty() ? "" : "\nupdatesites.nonversioned=" + updateSites + "\nupdatesites.warning=true\n");
		this.http.createContext("/handshake/1/", exchange -> {
			final byte[] body = handshake.getBytes(StandardCharsets.ISO_8859_1);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
			exchange.sendResponseHeaders(200, body.length);
			try(OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		this.swing.register(this.http);
		this.logins.register(this.http);
		this.http.start();
		final int rmiPort = Integer.getInteger(McRmiCouplingServiceFactory.PORT_PROPERTY, port == 0 ? -1 : port + 1);
		this.rmi = rmiPort < 0 ? null : new McRmiCouplingServer(loopback.getHostAddress(), rmiPort, sessions);
		this.socket = new McSocketCouplingServer(loopback, port == 0 ? 0 : port + 2, sessions);
	}

	/** The Swing client's protocol, under {@value McStandInSwingServer#PATH}. */
	public McStandInSwingServer getSwingServer() {
		return this.swing;
	}

	/** Starts a Kerberos KDC on 127.0.0.1:port for single sign-on; returns the krb5.conf it writes to the folder. */
	public Path startKdc(final int port, final Path folder) throws Exception {
		return this.logins.startKdc(port, folder);
	}

	public int getHttpPort() {
		return this.http.getAddress().getPort();
	}

	public int getSocketPort() {
		return this.socket.getPort();
	}

	@Override
	public void close() throws IOException {
		this.http.stop(0);
		if(this.rmi != null) {
			this.rmi.close();
		}
		this.socket.close();
		this.logins.close();
	}

	public static void main(final String[] args) throws Exception {
		int port = DEFAULT_PORT;
		Path data = null;
		int kdc = -1;
		for(int i = 0; i + 1 < args.length; i += 2) {
			if("--port".equals(args[i])) {
				port = Integer.parseInt(args[i + 1]);
			} else if("--data".equals(args[i])) {
				data = Paths.get(args[i + 1]);
			} else if("--kdc".equals(args[i])) {
				kdc = Integer.parseInt(args[i + 1]);
			} else if("--update-sites".equals(args[i])) {
				System.setProperty(UPDATE_SITES_PROPERTY, args[i + 1]);
			} else {
				throw new IllegalArgumentException("Usage: [--port N] [--data FOLDER] [--kdc PORT] [--update-sites URI,...]");
			}
		}
		final McServerStandIn server = new McServerStandIn(port, data);
		running = server;
		System.out.println("Server stand-in: handshake http://127.0.0.1:" + server.getHttpPort() + "/handshake/1/, rmi " + Integer.getInteger(McRmiCouplingServiceFactory.PORT_PROPERTY, port + 1) + ", socket "
				+ server.getSocketPort() + ", Swing client http://127.0.0.1:" + server.getHttpPort() + McStandInSwingServer.PATH + "/client_start.mml");
		if(kdc >= 0) {
			final Path conf = server.startKdc(kdc, data != null ? data.resolve("kerberos") : Files.createTempDirectory("standin-kdc"));
			System.out.println("Kerberos KDC 127.0.0.1:" + kdc + ", realm " + McStandInKerberos.REALM + ", configuration " + conf);
		}
	}
}
