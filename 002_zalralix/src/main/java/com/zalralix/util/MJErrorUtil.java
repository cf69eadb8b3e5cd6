package com.zalralix.util;

import java.security.cert.CertificateException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

/** Tells the kinds of network failure apart, through the chain of causes. */
public final class MJErrorUtil {
	private MJErrorUtil() {
	}

	/** The server's certificate was not accepted. */
	public static boolean isNetworkCommunicationCertificateError(final Throwable e) {
		for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
			if (t instanceof CertificateException || t instanceof SSLHandshakeException && t.getCause() instanceof CertificateException) {
				return true;
			}
		}
		return false;
	}

	/** The SSL/TLS connection to the server failed. */
	public static boolean isNetworkCommunicationSslTlsHttpsError(final Throwable e) {
		for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
			if (t instanceof SSLException) {
				return true;
			}
		}
		return false;
	}
}
