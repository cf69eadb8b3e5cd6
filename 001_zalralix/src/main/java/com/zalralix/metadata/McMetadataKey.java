/*
 * A list of names, namespaces first, that identifies a stored value; equality and hash follow the
 * list, so two keys with the same names are equal.
 */
package com.zalralix.metadata;

import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

public final class McMetadataKey implements MiMetadataKey {

	private final MiList<MiKey> path;

	private McMetadataKey(final MiList<MiKey> path) {
		this.path = path;
	}

	public static MiMetadataKey create(final MiKey name) {
		return new McMetadataKey(McTypeSafe.createSingletonList(name));
	}

	/**
	 * The name inside the namespace.
	 */
	public static MiMetadataKey create(final MiMetadataKey namespace, final MiKey name) {
		// Builds a new list from the namespace's path plus the name, leaving the namespace's own
		// path untouched.
		return new McMetadataKey(McTypeSafe.unmodifiableListCopy(McTypeSafe.createArrayList(namespace.getPath()).append(name)));
	}

	@Override
	public MiKey getName() {
		// Returns the last name of the path; both factories build a path with at least one name.
		return this.path.get(this.path.size() - 1);
	}

	@Override
	public MiList<MiKey> getPath() {
		return this.path;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McMetadataKey && ((McMetadataKey) obj).path.equals(this.path);
	}

	@Override
	public int hashCode() {
		return this.path.hashCode();
	}

	@Override
	public String toString() {
		return this.path.toString();
	}
}
