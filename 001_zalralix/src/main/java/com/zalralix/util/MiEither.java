package com.zalralix.util;

/**
 * Either a left or a right value.
 */
public interface MiEither<L, R> {

	void accept(MiVoidVisitor<? super L, ? super R> visitor);

	/**
	 * The left value, or none for a right.
	 */
	MiOpt<L> getLeft();

	interface MiVoidVisitor<L, R> {

		void visitLeft(L left);

		void visitRight(R right);
	}
}
