package com.zalralix.util.tuples;

/**
 * Two values; read as first and second, or as key and data.
 */
public interface MiPair<A, B> {

	A getFirst();

	B getSecond();

	A getKey();

	B getData();
}
