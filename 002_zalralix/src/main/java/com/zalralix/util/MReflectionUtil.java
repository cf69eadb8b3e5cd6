package com.zalralix.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/** Reflection helpers. */
public final class MReflectionUtil {
	private MReflectionUtil() {
	}

	/**
	 * Invokes the named method on target (null for a static method) of class c.
	 * 
	 * @return the result, or null if the method could not be called.
	 */
	public static Object invokeMethodByReflection(final Class<?> c, final String name, final Object target, final Class<?>[] types,
			final Object[] args) {
		try {
			final Method m = c.getMethod(name, types);
			return m.invoke(target, args);
		} catch (final ReflectiveOperationException | RuntimeException e) {
			return null;
		}
	}

	/** @return "Class[field=value, ...]" of the object's own non-static fields. */
	public static String toString(final Object o) {
		final StringBuilder sb = new StringBuilder(o.getClass().getSimpleName()).append('[');
		boolean first = true;
		for (final Field f : o.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			try {
				f.setAccessible(true);
				sb.append(first ? "" : ", ").append(f.getName()).append('=').append(f.get(o));
				first = false;
			} catch (final ReflectiveOperationException | RuntimeException e) {
				// not readable
			}
		}
		return sb.append(']').toString();
	}
}
