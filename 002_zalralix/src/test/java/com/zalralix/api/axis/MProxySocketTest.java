/*
 * Runs a real SOAP call through Axis with MSocketFactory installed as its socket factory, against
 * a local HTTP server standing in for the application server. The handler records the URL-decoded
 * request body and answers with a canned protocol-version reply. The test checks that the reply is
 * read back as version 1.0 and that the post carries cmd=executeroe with the operation name. A
 * second test checks that MProxySocket refuses any host other than the report web service.
 */
package com.zalralix.api.axis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.namespace.QName;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisProperties;
import org.apache.axis.client.Service;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;
import com.zalralix.api.appcall.MAppCall;
import com.zalralix.client.MEnvironment;
import com.zalralix.client.local.MTextFactory;
import com.zalralix.ws.mswsr.ProtocolversionType;
import com.zalralix.ws.mswsr.Report_BindingStub;

class MProxySocketTest {
	/**
	 * The response body is itself a complete HTTP/1.0 response, with status line and headers,
	 * followed by a SOAP envelope whose protocol version is main 1, sub 0. The assertions on the
	 * stub's result read those two numbers back.
	 */
	private static final String REPLY = "HTTP/1.0 200 OK\r\nContent-Type: text/xml; charset=utf-8\r\n\r\n"
			+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
			+ "<ns:getprotocolversionresponse xmlns:ns=\"http://zalralix.com/ws/mswsr\"><protocolversion><main>1</main><sub>0</sub></protocolversion>"
			+ "</ns:getprotocolversionresponse></soapenv:Body></soapenv:Envelope>";

	@Test
	void soapCallGoesThroughTheServerAsExecuteRoe() throws Exception {
		final AtomicReference<String> posted = new AtomicReference<>();
		// Port 0 lets the system choose a free loopback port. It is read back below for
		// server_port.
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The handler is registered only under mmlpath followed by /general1. The assertions on
		// the posted body can pass only if the call is posted to that path.
		server.createContext("/z/mml/general1", ex -> {
			final ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = ex.getRequestBody()) {
				in.transferTo(body);
			}
			// The body is form-encoded. Decoding it as ISO-8859-1 and then URL-decoding it lets
			// plain substrings such as cmd=executeroe be searched for.
			posted.set(URLDecoder.decode(body.toString(StandardCharsets.ISO_8859_1), StandardCharsets.ISO_8859_1));
			final byte[] reply = REPLY.getBytes(StandardCharsets.UTF_8);
			// The content length is the byte count of the UTF-8 encoding, not the string length,
			// so it matches what is written.
			ex.sendResponseHeaders(200, reply.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		try {
			final Properties p = new Properties();
			p.setProperty("server_port", Integer.toString(server.getAddress().getPort()));
			p.setProperty("mmlpath", "/z/mml");
			final MAppCall appCall = new MAppCall(new MEnvironment(p, "127.0.0.1", "/z", null), MTextFactory.getUnlocalizingMText(), null);
			// The app call is set statically before Axis creates any socket, and it is cleared in
			// the finally block so later tests do not inherit it.
			MSocketFactory.setAppCall(appCall);
			AxisProperties.setProperty("axis.socketFactory", MSocketFactory.class.getName());
			final Service service = new Service(getClass().getResource("/MSWSR/mswsreport.wsdl"), new QName("http://zalralix.com/ws/mswsr", "mswsreport"));
			service.getEngine().setOption(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
			// The endpoint host is MProxySocket.REPORT_WEB_SERVICE, the only host the second test
			// shows is accepted.
			final Report_BindingStub stub = new Report_BindingStub(new URL("http://" + MProxySocket.REPORT_WEB_SERVICE), service);

			final ProtocolversionType v = stub.getprotocolversion().getProtocolversion();
			assertEquals(1, v.getMain());
			assertEquals(0, v.getSub());
			assertTrue(posted.get().contains("cmd=executeroe"), posted.get());
			assertTrue(posted.get().contains("getprotocolversion"), posted.get());
		} finally {
			MSocketFactory.clearAppCall();
			server.stop(0);
		}
	}

	@Test
	void onlyTheReportServiceHostIsServed() {
		// Any other host name makes the constructor throw IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> new MProxySocket(new MAppCall(new MEnvironment(new Properties(), "h", "/z", null), null, null), "example.org"));
	}
}
