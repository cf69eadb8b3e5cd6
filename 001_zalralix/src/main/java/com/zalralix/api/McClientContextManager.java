package com.zalralix.api;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

/**
 * The client context of the running code: the one an action runs in (runInContext), else the global one set after login.
 */
public final class McClientContextManager {

	private static volatile MiClientContext globalContext;
	private static final ThreadLocal<MiClientContext> currentContext = new InheritableThreadLocal<>();

	private McClientContextManager() {
	}

	/** null clears it. */
	public static void setGlobalContext(final MiClientContext context) {
		globalContext = context;
	}

	public static MiOpt<MiClientContext> getClientContext() {
		final MiClientContext current = currentContext.get();
		return McOpt.opt(current != null ? current : globalContext);
	}

	/** Runs the action as the context's subject, with the context as the current one. */
	public static <T> T runInContext(final MiClientContext context, final PrivilegedAction<T> action) {
		final MiClientContext previous = currentContext.get();
		currentContext.set(context);
		try {
			return Subject.doAs(context.getSubject(), action);
		} finally {
			if(previous == null) {
				currentContext.remove();
			} else {
				currentContext.set(previous);
			}
		}
	}

	/** Without a context the action runs as it is. */
	public static <T> T runInContext(final MiOpt<MiClientContext> context, final PrivilegedAction<T> action) {
		return context.isDefined() ? runInContext(context.get(), action) : action.run();
	}

	/** As above; the action's exception comes through as it is. */
	public static <T> T runInContext(final MiOpt<MiClientContext> context, final PrivilegedExceptionAction<T> action) throws Exception {
		if(context.isNone()) {
			return action.run();
		}
		final MiClientContext previous = currentContext.get();
		currentContext.set(context.get());
		try {
			return Subject.doAs(context.get().getSubject(), action);
		} catch(final PrivilegedActionException e) {
			throw e.getException();
		} finally {
			if(previous == null) {
				currentContext.remove();
			} else {
				currentContext.set(previous);
			}
		}
	}
}
