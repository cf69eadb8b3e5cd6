/*
 * Wraps a key as a layout name. Null and empty texts share one UNDEFINED instance. Equality,
 * hashing and equalsTS go by the wrapped key only, and toString prints the key text or a
 * placeholder when the name is undefined.
 */
package com.zalralix.api.dialog;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

public final class McLayoutName implements MiLayoutName {

	private static final long serialVersionUID = 1L;

	private static final McLayoutName UNDEFINED = new McLayoutName(McKey.undefined());

	private final MiKey name;

	private McLayoutName(final MiKey name) {
		this.name = name;
	}

	/**
	 * A null or empty name gives the undefined name.
	 */
	public static MiLayoutName create(final String name) {
		// Only null and "" are treated as missing; a blank text such as " " still becomes a key.
		return name == null || name.isEmpty() ? UNDEFINED : new McLayoutName(McKey.key(name));
	}

	public static MiLayoutName undefined() {
		return UNDEFINED;
	}

	@Override
	public MiKey asKey() {
		return name;
	}

	@Override
	public boolean isDefined() {
		return name.isDefined();
	}

	@Override
	public boolean equalsTS(final MiLayoutName other) {
		return equals(other);
	}

	@Override
	public boolean equals(final Object obj) {
		// Only another McLayoutName can be equal, even if some other MiLayoutName wraps the same
		// key.
		return obj instanceof McLayoutName && ((McLayoutName)obj).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return isDefined() ? name.asString() : "<undefined layout>";
	}
}
