/*
 * Stands in for a network socket for Axis calls to the report web service. Request bytes written
 * to the output stream are kept in memory. getInputStream sends them as text through
 * MAppCall.executeROE and returns the reply, so the request must be fully written before the input
 * stream is asked for.
 */
package com.zalralix.api.axis;

import com.zalralix.api.appcall.MAppCall;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.axis.AxisFault;

public class MProxySocket extends Socket {

	public static final String REPORT_WEB_SERVICE = "mswsr.zalralix.com";

	private InputStream in;
	private final ByteArrayOutputStream out;
	private final MAppCall appCall;
	private final String webService;

	public MProxySocket(MAppCall appCall, String webService) {
		// A null app call is rejected here rather than at request time, and any host other than
		// REPORT_WEB_SERVICE is refused.
		if (appCall == null) { throw new NullPointerException(); }
		this.appCall = appCall;
		if (webService.equals(REPORT_WEB_SERVICE)) {
			this.webService = REPORT_WEB_SERVICE;
		} else {
			throw new IllegalArgumentException("Unknown web service host: " + webService);
		}
		out = new ByteArrayOutputStream();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		try {
			// Each call sends the whole buffer again, decoded with the platform default charset.
			String requestXML = out.toString();
			in = appCall.executeROE(requestXML);
		} catch (Exception e) {
			// Any failure is rethrown as an AxisFault that keeps the cause.
			throw new AxisFault(e.getMessage(), e);
		}
		return in;
	}

	@Override
	public OutputStream getOutputStream() {
		return out;
	}
}
