package com.zalralix.coupling.socket;

import java.io.Serializable;

/**
 * One message on a coupling socket: the client's request, the server's callback, the client's answer to it, or the
 * server's result. An error travels in place of a value.
 */
final class McCouplingFrame implements Serializable {

	private static final long serialVersionUID = 1L;

	enum MeKind {
		REQUEST, CALLBACK, ANSWER, RESULT
	}

	final MeKind kind;
	final Object value;
	final Throwable error;

	McCouplingFrame(final MeKind kind, final Object value, final Throwable error) {
		this.kind = kind;
		this.value = value;
		this.error = error;
	}

	@Override
	public String toString() {
		return this.kind + (this.error != null ? " error " + this.error : " " + this.value);
	}
}
