package com.zalralix.httpclient;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class McSimpleHTTPClientTest {

	private HttpServer server;

	private static final McSimpleHTTPClient.ResponseHandler<String> HANDLER = new McSimpleHTTPClient.ResponseHandler<String>() {
		@Override
		public String onOK(final String entity, final List<String> setCookies) {
			return entity + "|" + new TreeSet<>(setCookies);
		}

		@Override
		public String onError(final int statusCode) {
			return "error " + statusCode;
		}
	};

	@BeforeEach
	void start() throws IOException {
		this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		this.server.createContext("/handshake/1/", exchange -> {
			final byte[] body = "protocol=http\u00e9".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().put("Set-Cookie", Arrays.asList("SESSION=1; Path=/", "NODE=a"));
			exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try(OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		this.server.createContext("/missing/", exchange -> {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
		});
		this.server.start();
	}

	@AfterEach
	void stop() {
		this.server.stop(0);
	}

	private URI uri(final String path) {
		return URI.create("http://127.0.0.1:" + this.server.getAddress().getPort() + path);
	}

	@Test
	void okGivesBodyAndCookiesOtherStatusGivesTheStatus() throws IOException {
		assertEquals("protocol=http\u00e9|[NODE=a, SESSION=1; Path=/]", new McSimpleHTTPClient(uri("/handshake/1/")).execute(HANDLER));
		assertEquals("error 400", new McSimpleHTTPClient(uri("/missing/")).execute(HANDLER));
	}
}
