/*
 * Each factory picks a display text and whether the stack trace is shown: general errors keep it,
 * while network and certificate errors drop it. The display text also becomes the exception
 * message, and any cause is chained through the RuntimeException constructor. McErrorUtil supplies
 * the cause-chain search and the message extraction these factories use.
 */
package com.zalralix.util.errorhandling;

import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLHandshakeException;

import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.messages.McUtilText;

/**
 * The unchecked error of the client. Internal errors show their stack trace; network and
 * certificate errors show only their message.
 */
public class McError extends RuntimeException implements MiErrorInformation {

	private static final long serialVersionUID = 1L;

	private final MiText displayMessage;
	private final boolean showStackTrace;

	protected McError(final MiText displayMessage, final Throwable cause, final boolean showStackTrace) {
		// displayMessage must not be null, since its text is read here for the RuntimeException
		// message.
		super(displayMessage.asString(), cause);
		this.displayMessage = displayMessage;
		this.showStackTrace = showStackTrace;
	}

	public static McError create(final String message) {
		return new McError(McText.text(message), null, true);
	}

	public static McError create(final MiText message) {
		return new McError(message, null, true);
	}

	/**
	 * An McError is returned as it is; any other throwable becomes the cause of a new one.
	 */
	public static McError create(final Throwable cause) {
		// An McError is not wrapped again, so its own message and stack-trace choice are kept.
		if (cause instanceof McError) {
			return (McError) cause;
		}
		// The message is the cause's display message if it has one, else its own message, else its
		// class name.
		return new McError(McErrorUtil.getMessageFrom(cause), cause, true);
	}

	public static McError create(final String message, final Throwable cause) {
		return new McError(McText.text(message), cause, true);
	}

	public static McError create(final MiText message, final Throwable cause) {
		return new McError(message, cause, true);
	}

	public static McError createNetworkException(final Throwable cause) {
		// The cause's message is set inside the network-error text, and the stack trace is hidden.
		return new McError(McUtilText.networkError(McErrorUtil.getMessageFrom(cause).asString()), cause, false);
	}

	public static McError createNetworkExceptionWithMessage(final MiText message, final Throwable cause) {
		return new McError(message, cause, false);
	}

	/**
	 * A certificate error when a certificate problem is in the cause chain, otherwise none.
	 */
	public static MiOpt<McError> createCertificateException(final Throwable throwable) {
		// Searches the cause chain, the throwable itself included, once for each of three
		// certificate-related types; getPrioritized combines the results in the listed order.
		final MiOpt<? extends Throwable> certificateCause = McOpt.getPrioritized(
				McOpt.<Throwable> safecast(McErrorUtil.getCause(throwable, CertificateException.class)),
				McOpt.<Throwable> safecast(McErrorUtil.getCause(throwable, CertPathValidatorException.class)),
				McOpt.<Throwable> safecast(McErrorUtil.getCause(throwable, SSLHandshakeException.class)));
		if (certificateCause.isNone()) {
			return McOpt.none();
		}
		// The text comes from the certificate cause that was found, but the whole original
		// throwable is kept as the cause.
		final MiText message = McUtilText.certificateError(McErrorUtil.getMessageFrom(certificateCause.get()).asString());
		return McOpt.opt(new McError(message, throwable, false));
	}

	public static McError createNotSupported() {
		return create("Not supported");
	}

	public static McError createNotSupported(final String message) {
		return create("Not supported: " + message);
	}

	public static McError createNotYetImplemented() {
		return create("Not yet implemented");
	}

	public static McError createNullPointerException(final String message) {
		// A NullPointerException with the same message is attached as the cause, so its stack
		// trace is recorded along with this error's.
		return new McError(McText.text(message), new NullPointerException(message), true);
	}

	public static McError createUnreachableAbstractMethod() {
		return create("An abstract method that should be unreachable was called");
	}

	public static McError createUnreachableCode() {
		return create("Code that should be unreachable was reached");
	}

	@Override
	public MiText getDisplayMessage() {
		return this.displayMessage;
	}

	@Override
	public boolean showStackTrace() {
		return this.showStackTrace;
	}
}
