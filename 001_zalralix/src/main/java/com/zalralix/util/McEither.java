/*
 * Holds one of two values, chosen by a flag rather than by null, so a left of null still differs
 * from a right of null.
 */
package com.zalralix.util;

public final class McEither<L, R> implements MiEither<L, R> {

	private final L left;
	private final R right;
	private final boolean isLeft;

	private McEither(final L left, final R right, final boolean isLeft) {
		this.left = left;
		this.right = right;
		this.isLeft = isLeft;
	}

	public static <L, R> MiEither<L, R> left(final L left) {
		return new McEither<L, R>(left, null, true);
	}

	public static <L, R> MiEither<L, R> right(final R right) {
		return new McEither<L, R>(null, right, false);
	}

	@Override
	public void accept(final MiVoidVisitor<? super L, ? super R> visitor) {
		// Dispatches on the flag, so exactly one visitor method runs, possibly with a null value.
		if (this.isLeft) {
			visitor.visitLeft(this.left);
		} else {
			visitor.visitRight(this.right);
		}
	}

	@Override
	public MiOpt<L> getLeft() {
		return this.isLeft ? McOpt.opt(this.left) : McOpt.<L> none();
	}

	@Override
	public String toString() {
		return this.isLeft ? "left(" + this.left + ")" : "right(" + this.right + ")";
	}
}
