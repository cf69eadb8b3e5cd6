/*
 * Finds the named class and its public one-String method on every invoke, then calls that method
 * on the target. Any reflective failure, whether a missing class, a missing method or an exception
 * thrown by the setter itself, becomes MInternalError.
 */
package com.zalralix.client.local;

import java.lang.reflect.Method;

import com.zalralix.util.MInternalError;

/** A one-string setter of a class, by class and method name, e.g. JMenu.setText. */
public class JMethod {
	private final String className;
	private final String methodName;

	public JMethod(final String className, final String methodName) {
		this.className = className;
		this.methodName = methodName;
	}

	public void invoke(final Object target, final String value) {
		try {
			// getMethod finds only public methods, inherited ones included, and the parameter must
			// be exactly String.
			final Method m = Class.forName(this.className).getMethod(this.methodName, String.class);
			m.invoke(target, value);
		} catch (final ReflectiveOperationException e) {
			throw new MInternalError("Can not call " + this.className + "." + this.methodName, e);
		}
	}
}
