package com.zalralix.util.errorhandling;

import org.slf4j.Logger;

import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;

public final class McErrorUtil {

	private McErrorUtil() {
	}

	/**
	 * The first throwable of the given type in the cause chain, the throwable itself included.
	 */
	public static <T extends Throwable> MiOpt<T> getCause(final Throwable throwable, final Class<T> type) {
		Throwable current = throwable;
		while (current != null) {
			if (type.isInstance(current)) {
				return McOpt.opt(type.cast(current));
			}
			if (current.getCause() == current) {
				break;
			}
			current = current.getCause();
		}
		return McOpt.none();
	}

	public static boolean isCausedBy(final Throwable throwable, final Class<? extends Throwable> type) {
		return getCause(throwable, type).isDefined();
	}

	/**
	 * The display message of an error that has one, else its message, else its class name.
	 */
	public static MiText getMessageFrom(final Throwable throwable) {
		if (throwable instanceof MiErrorInformation) {
			return ((MiErrorInformation) throwable).getDisplayMessage();
		}
		final String message = throwable.getMessage();
		return McText.text(message != null ? message : throwable.getClass().getName());
	}

	/**
	 * No throwable has no stack trace to show; an error that tells decides itself.
	 */
	public static boolean showStackTraceFor(final Throwable throwable) {
		if (throwable == null) {
			return false;
		}
		return !(throwable instanceof MiErrorInformation) || ((MiErrorInformation) throwable).showStackTrace();
	}

	public static void log(final Logger logger, final Throwable throwable, final String message) {
		if (logger.isErrorEnabled()) {
			logger.error(message, throwable);
		}
	}
}
