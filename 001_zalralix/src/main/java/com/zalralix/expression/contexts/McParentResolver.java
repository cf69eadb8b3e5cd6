package com.zalralix.expression.contexts;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

/**
 * Splits a reference to the parent pane: "parent.name" refers to name in the parent, "parent"
 * to the parent itself.
 */
public final class McParentResolver {

	private static final String PARENT = "parent";
	private static final String PARENT_PREFIX = PARENT + ".";

	private final MiKey reference;

	private McParentResolver(final MiKey reference) {
		this.reference = reference;
	}

	public static McParentResolver create(final MiKey reference) {
		return new McParentResolver(reference);
	}

	public boolean isParent() {
		return this.reference.asCanonical().equals(PARENT);
	}

	public boolean hasParentReference() {
		return this.reference.asCanonical().startsWith(PARENT_PREFIX) && this.reference.asString().length() > PARENT_PREFIX.length();
	}

	/**
	 * The reference without its parent prefix; the whole reference when it has none.
	 */
	public MiKey getReferenceTail() {
		return hasParentReference() ? McKey.key(this.reference.asString().substring(PARENT_PREFIX.length())) : this.reference;
	}
}
