/*
 * Holds an optional value where null means none; opt maps null to the shared NONE instance, and
 * readResolve restores that sharing after deserialization. Each accessor branches on the null
 * check: get throws McError, getElse, getElseSupply and mapElse fall back, and map re-wraps the
 * function's result through opt, so a null result becomes none. Equality accepts any MiOpt: two
 * nones are equal, otherwise the values' equals decides.
 */
package com.zalralix.util;

import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import com.zalralix.util.errorhandling.McError;

public class McOpt<T> implements MiOpt<T> {

	private static final long serialVersionUID = 1L;

	private static final McOpt<?> NONE = new McOpt<Object>(null);

	private final T value;

	/**
	 * Package-private; public creation goes through opt, which never wraps null in a new instance.
	 */
	McOpt(final T value) {
		this.value = value;
	}

	/**
	 * A null value gives none.
	 */
	public static <T> MiOpt<T> opt(final T value) {
		return value == null ? McOpt.<T> none() : new McOpt<T>(value);
	}

	@SuppressWarnings("unchecked")
	public static <T> MiOpt<T> none() {
		return (MiOpt<T>) NONE;
	}

	/**
	 * The first defined option, or none when none is defined.
	 */
	@SafeVarargs
	public static <T> MiOpt<T> getPrioritized(final MiOpt<T>... options) {
		for (final MiOpt<T> option : options) {
			if (option.isDefined()) {
				return option;
			}
		}
		return none();
	}

	/**
	 * The object as an option of the given type; none when it is null or of another type. An option
	 * is downcast by its value.
	 */
	public static <T> MiOpt<T> safeDowncast(final Object object, final Class<T> clazz) {
		// Example: opt("x") with String.class is no String, so its value is unpacked and cast;
		// with MiOpt.class the option itself passes isInstance and is wrapped as it is.
		if (object instanceof MiOpt && !clazz.isInstance(object)) {
			return safecastTo((MiOpt<?>)object, clazz);
		}
		return clazz.isInstance(object) ? opt(clazz.cast(object)) : McOpt.<T> none();
	}

	@SuppressWarnings("unchecked")
	public static <T> MiOpt<T> safecast(final MiOpt<? extends T> option) {
		// Unchecked, but reading an option of a subtype as its supertype cannot fail.
		return (MiOpt<T>) option;
	}

	public static <T> MiOpt<T> safecastTo(final MiOpt<?> option, final Class<T> clazz) {
		return option.isDefined() ? safeDowncast(option.get(), clazz) : McOpt.<T> none();
	}

	@SuppressWarnings("unchecked")
	public static <T> MiOpt<T> unsafecast(final MiOpt<?> option) {
		// No check at all; a wrong type surfaces as a ClassCastException where the value is used.
		return (MiOpt<T>) option;
	}

	@Override
	public boolean isDefined() {
		return this.value != null;
	}

	@Override
	public boolean isNone() {
		return this.value == null;
	}

	@Override
	public T get() {
		if (this.value == null) {
			throw McError.create("Option is none");
		}
		return this.value;
	}

	@Override
	public T getElse(final T defaultValue) {
		return this.value == null ? defaultValue : this.value;
	}

	@Override
	public T getElseSupply(final Supplier<? extends T> defaultSupplier) {
		// The supplier is called only when the option is none.
		return this.value == null ? defaultSupplier.get() : this.value;
	}

	@Override
	public MiOpt<T> orElse(final T defaultValue) {
		// On none, orElse(null) gives none again.
		return this.value == null ? opt(defaultValue) : this;
	}

	@Override
	public <R> MiOpt<R> map(final Function<? super T, ? extends R> function) {
		// Example: opt("a").map(s -> null) gives none, not an option holding null.
		return this.value == null ? McOpt.<R> none() : McOpt.<R> opt(function.apply(this.value));
	}

	@Override
	public <R> R mapElse(final Function<? super T, ? extends R> function, final R defaultValue) {
		return this.value == null ? defaultValue : function.apply(this.value);
	}

	@Override
	public Iterator<T> iterator() {
		return this.value == null ? Collections.<T> emptyIterator() : Collections.singleton(this.value).iterator();
	}

	@Override
	public boolean equalsTS(final MiOpt<T> other) {
		return equals(other);
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof MiOpt)) {
			return false;
		}
		final MiOpt<?> other = (MiOpt<?>) obj;
		// When either side is none, they are equal only if both are; this also avoids calling get
		// on a none, which would throw.
		if (this.value == null || other.isNone()) {
			return this.value == null && other.isNone();
		}
		return this.value.equals(other.get());
	}

	@Override
	public int hashCode() {
		// Objects.hashCode gives 0 for none.
		return Objects.hashCode(this.value);
	}

	@Override
	public String toString() {
		return this.value == null ? "none" : "opt(" + this.value + ")";
	}

	private Object readResolve() {
		return this.value == null ? NONE : this;
	}
}
