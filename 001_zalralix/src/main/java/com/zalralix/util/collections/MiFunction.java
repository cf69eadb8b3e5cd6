/*
 * A single-method function from A to B, usable as a lambda target.
 */
package com.zalralix.util.collections;

public interface MiFunction<A, B> {

	B apply(A argument);
}
