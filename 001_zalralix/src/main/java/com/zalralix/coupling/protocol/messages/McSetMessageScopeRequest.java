package com.zalralix.coupling.protocol.messages;

import com.zalralix.api.MiClientRequest;
import com.zalralix.api.sysmsg.McSystemMessage;
import com.zalralix.util.MiKey;

/**
 * Moves a system message (by digest) to another scope, e.g. from new to visible, or hides it.
 */
public final class McSetMessageScopeRequest implements MiClientRequest<Void> {

	private static final long serialVersionUID = 1L;

	private final McSystemMessage.Scope scope;
	private final MiKey digest;

	public McSetMessageScopeRequest(final McSystemMessage.Scope scope, final MiKey digest) {
		this.scope = scope;
		this.digest = digest;
	}

	public McSystemMessage.Scope getScope() {
		return this.scope;
	}

	public MiKey getDigest() {
		return this.digest;
	}

	public String getRequestDescription() {
		return "set scope of message " + this.digest + " to " + this.scope;
	}
}
