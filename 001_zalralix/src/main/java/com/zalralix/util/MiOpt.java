package com.zalralix.util;

import java.io.Serializable;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * An optional value: either defined with a non-null value, or none. Iterating gives the value
 * once or not at all.
 */
public interface MiOpt<T> extends Iterable<T>, MiEqualsTS<MiOpt<T>>, MiOptional, Serializable {

	boolean isNone();

	/**
	 * Throws McError when the option is none.
	 */
	T get();

	T getElse(T defaultValue);

	T getElseSupply(Supplier<? extends T> defaultSupplier);

	/**
	 * This option when defined, else an option of the default.
	 */
	MiOpt<T> orElse(T defaultValue);

	<R> MiOpt<R> map(Function<? super T, ? extends R> function);

	<R> R mapElse(Function<? super T, ? extends R> function, R defaultValue);
}
