/*
 * Reads a foreign key's display reference. getKeyField and getSupplementField each return the
 * first host field of the link or supplement map, in map order, or McKey.undefined() when that map
 * is empty. The title comes straight from the key.
 */
package com.zalralix.api.workspace.request.connection;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;

import java.util.Map;

/**
 * The reference of a foreign key: its first link field and its first supplement field (undefined without one).
 */
public final class McReferenceSpec implements MiReferenceSpec {

	private final MiForeignKeyDescriptor foreignKey;

	public McReferenceSpec(final MiForeignKeyDescriptor foreignKey) {
		this.foreignKey = foreignKey;
	}

	private static MiKey first(final MiForeignKeyDescriptor.MiFieldMap map) {
		for(final Map.Entry<MiKey, MiKey> entry : map.entrySetTS()) {
			// Returns on the first entry; the loop runs only to the end of an empty map.
			return entry.getKey();
		}
		return McKey.undefined();
	}

	@Override
	public MiKey getKeyField() {
		return first(this.foreignKey.getLinkFieldMap());
	}

	@Override
	public MiKey getSupplementField() {
		return first(this.foreignKey.getSupplementFieldMap());
	}

	@Override
	public MiText getTitle() {
		return this.foreignKey.getTitle();
	}
}
