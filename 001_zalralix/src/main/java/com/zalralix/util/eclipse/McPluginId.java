/*
 * Immutable plug-in id backed by its text. create maps null and empty text to one shared undefined
 * instance, so an empty id always means undefined.
 */
package com.zalralix.util.eclipse;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

public final class McPluginId implements MiPluginId {

	private static final long serialVersionUID = 1L;

	private static final MiPluginId UNDEFINED = new McPluginId("");

	private final String id;

	private McPluginId(final String id) {
		this.id = id;
	}

	public static MiPluginId create(final String id) {
		return id == null || id.isEmpty() ? UNDEFINED : new McPluginId(id);
	}

	public static MiPluginId undefined() {
		return UNDEFINED;
	}

	@Override
	public boolean isDefined() {
		return !this.id.isEmpty();
	}

	@Override
	public String asString() {
		return this.id;
	}

	@Override
	public MiKey asKey() {
		// An undefined id gives the undefined key rather than a key of empty text.
		return isDefined() ? McKey.key(this.id) : McKey.undefined();
	}

	@Override
	public boolean equalsTS(final MiPluginId other) {
		// Compares the text case-sensitively with any MiPluginId implementation; hashCode hashes
		// the same text, so equal McPluginIds hash alike.
		return other != null && this.id.equals(other.asString());
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof MiPluginId && equalsTS((MiPluginId) obj);
	}

	@Override
	public int hashCode() {
		return this.id.hashCode();
	}

	@Override
	public String toString() {
		return this.id;
	}
}
