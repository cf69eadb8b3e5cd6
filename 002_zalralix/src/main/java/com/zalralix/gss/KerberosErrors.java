package com.zalralix.gss;

import java.util.HashMap;
import java.util.Map;

/** The texts of the Kerberos protocol error codes (RFC 4120, 7.5.9). */
public final class KerberosErrors {
	/** Gives a text of its own for a code, naming the user or service; null for the standard text. */
	public interface MessageCallback {
		String getMessage(int code);
	}

	private static final Map<Integer, String> TEXTS = new HashMap<>();

	static {
		TEXTS.put(1, "Client's entry in database has expired");
		TEXTS.put(2, "Server's entry in database has expired");
		TEXTS.put(3, "Requested protocol version not supported");
		TEXTS.put(6, "Client not found in Kerberos database");
		TEXTS.put(7, "Server not found in Kerberos database");
		TEXTS.put(12, "KDC policy rejects request");
		TEXTS.put(14, "KDC has no support for encryption type");
		TEXTS.put(18, "Client's credentials have been revoked");
		TEXTS.put(23, "Password has expired");
		TEXTS.put(24, "Pre-authentication information was invalid");
		TEXTS.put(25, "Additional pre-authentication required");
		TEXTS.put(31, "Integrity check on decrypted field failed");
		TEXTS.put(32, "Ticket expired");
		TEXTS.put(34, "Request is a replay");
		TEXTS.put(37, "Clock skew too great");
		TEXTS.put(41, "Message stream modified (checksum error)");
		TEXTS.put(60, "Generic error");
		TEXTS.put(68, "Wrong realm");
	}

	private KerberosErrors() {
	}

	/** @return the callback's text for the code, else the standard one, else null. */
	public static String getKerberosErrorMessage(final int code, final MessageCallback callback) {
		final String own = callback != null ? callback.getMessage(code) : null;
		return own != null ? own : TEXTS.get(code);
	}
}
