/*
 * Types with an identity return it as UUID, a serializable wrapper around a non-null
 * java.util.UUID that compares, hashes and prints as the wrapped value; random gives a new random
 * id.
 */
package com.zalralix.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * Something identified by a universally unique id.
 */
public interface MiIdentity {

	UUID getUuid();

	final class UUID implements Serializable {

		private static final long serialVersionUID = 1L;

		private final java.util.UUID value;

		public UUID(final java.util.UUID value) {
			// requireNonNull throws NullPointerException at construction, so equals and hashCode
			// use value without null checks.
			this.value = Objects.requireNonNull(value);
		}

		public static UUID random() {
			return new UUID(java.util.UUID.randomUUID());
		}

		@Override
		public boolean equals(final Object obj) {
			return obj instanceof UUID && this.value.equals(((UUID) obj).value);
		}

		@Override
		public int hashCode() {
			return this.value.hashCode();
		}

		/**
		 * The standard form, e.g. "123e4567-e89b-12d3-a456-426614174000".
		 */
		@Override
		public String toString() {
			return this.value.toString();
		}
	}
}
