package com.zalralix.util;

import com.zalralix.util.errorhandling.McError;

public final class McClassUtil {

	private McClassUtil() {
	}

	/**
	 * The object as the given type; null stays null, an object of another type throws McError.
	 */
	public static <T> T classCast(final Class<T> type, final Object object) {
		if (object != null && !type.isInstance(object)) {
			throw McError.create("Cannot cast " + object.getClass().getName() + " to " + type.getName());
		}
		return type.cast(object);
	}

	/**
	 * A cast between types that are not related by inheritance, checked like classCast.
	 */
	public static <T> T crossCast(final Class<T> type, final Object object) {
		return classCast(type, object);
	}

	/**
	 * The object as the given type, or none when it is null or of another type.
	 */
	public static <T> MiOpt<T> castOpt(final Class<T> type, final Object object) {
		return McOpt.safeDowncast(object, type);
	}

	/**
	 * The same elements seen as elements of a supertype.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Iterable<T> convertIterable(final Iterable<? extends T> iterable) {
		return (Iterable<T>) iterable;
	}
}
