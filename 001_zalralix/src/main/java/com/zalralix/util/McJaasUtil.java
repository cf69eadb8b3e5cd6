package com.zalralix.util;

import java.security.AccessController;
import java.security.Principal;

import javax.security.auth.Subject;

import com.zalralix.util.errorhandling.McError;

/**
 * Finds principals of the subject the code runs as (see Subject.doAs).
 */
public final class McJaasUtil {

	private McJaasUtil() {
	}

	@SuppressWarnings("removal")
	public static <T> MiOpt<T> getOptPrincipal(final Class<T> type) {
		return getOptPrincipal(Subject.getSubject(AccessController.getContext()), type);
	}

	/**
	 * The subject's first principal of the type; none without a subject or such a principal.
	 */
	public static <T> MiOpt<T> getOptPrincipal(final Subject subject, final Class<T> type) {
		if (subject != null) {
			for (final Principal principal : subject.getPrincipals()) {
				if (type.isInstance(principal)) {
					return McOpt.opt(type.cast(principal));
				}
			}
		}
		return McOpt.none();
	}

	public static <T> T getPrincipal(final Class<T> type) {
		final MiOpt<T> principal = getOptPrincipal(type);
		if (principal.isNone()) {
			throw McError.create("No principal of type " + type.getName() + " in the current subject");
		}
		return principal.get();
	}
}
