/*
 * A list of names, outermost first, that McMetadataContext appends to a context's qualifier;
 * equality and hash follow the list, so qualifiers with the same names are equal.
 */
package com.zalralix.metadata;

import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

public final class McMetadataQualifier implements MiMetadataQualifier {

	private final MiList<MiKey> path;

	private McMetadataQualifier(final MiList<MiKey> path) {
		this.path = path;
	}

	public static MiMetadataQualifier create(final MiKey name) {
		return new McMetadataQualifier(McTypeSafe.createSingletonList(name));
	}

	/**
	 * The name inside the parent qualifier.
	 */
	public static MiMetadataQualifier create(final MiMetadataQualifier parent, final MiKey name) {
		// Builds a new list from the parent's names plus the name, leaving the parent untouched;
		// e.g. parent [window] and name left give [window, left].
		return new McMetadataQualifier(McTypeSafe.unmodifiableListCopy(McTypeSafe.createArrayList(parent.getPath()).append(name)));
	}

	@Override
	public MiList<MiKey> getPath() {
		return this.path;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McMetadataQualifier && ((McMetadataQualifier) obj).path.equals(this.path);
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
