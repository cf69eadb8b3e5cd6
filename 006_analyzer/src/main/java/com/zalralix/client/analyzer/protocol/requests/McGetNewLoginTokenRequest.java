/*
 * A request that carries no data. accept routes it to the visitor's getNewLoginToken method, which
 * performs the call.
 */
package com.zalralix.client.analyzer.protocol.requests;

import java.io.IOException;

public class McGetNewLoginTokenRequest extends McAbstractWSCRequest {

	private static final long serialVersionUID = 1L;

	@Override
	public void accept(MiWSCRequest.MiVisitor visitor) throws IOException, InterruptedException {
		visitor.getNewLoginToken(this);
	}
}
