/*
 * Wraps a WeakReference and fixes the hash at creation from the referent's identity hash, so the
 * hash stays stable after the referent is collected. Equality compares that hash and then the
 * current referents by identity.
 */
package com.zalralix.util;

import java.lang.ref.WeakReference;

/**
 * Two references are equal when they refer to the same object, or both to none.
 */
public final class McWeakReference<T> implements MiWeakReference<T> {

	private static final McWeakReference<Object> NULL_REFERENCE = new McWeakReference<Object>(null);

	private final WeakReference<T> reference;
	private final int hashCode;

	private McWeakReference(final T referent) {
		this.reference = new WeakReference<T>(referent);
		// identityHashCode(null) is 0, so NULL_REFERENCE hashes to 0.
		this.hashCode = System.identityHashCode(referent);
	}

	public static <T> MiWeakReference<T> create(final T referent) {
		return new McWeakReference<T>(referent);
	}

	/**
	 * The reference to nothing.
	 */
	@SuppressWarnings("unchecked")
	public static <T> MiWeakReference<T> NULL() {
		return (MiWeakReference<T>) NULL_REFERENCE;
	}

	@Override
	public MiOpt<T> get() {
		return McOpt.opt(this.reference.get());
	}

	@Override
	public boolean equalsTS(final MiWeakReference<T> other) {
		// Once both referents are collected, two references whose creation hashes match compare
		// equal, since both sides then give null.
		return other != null && this.hashCode == other.hashCode() && this.reference.get() == other.get().getElse(null);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean equals(final Object obj) {
		return obj instanceof MiWeakReference && equalsTS((MiWeakReference<T>) obj);
	}

	@Override
	public int hashCode() {
		return this.hashCode;
	}

	@Override
	public String toString() {
		return "weak(" + this.reference.get() + ")";
	}
}
