/*
 * Names a server container, either a plain one or the popup container of an enumeration type.
 * Plain names come from create, which maps any undefined key to the shared UNDEFINED instance.
 * Popup names come from the package-private createPopup. Only getFullName with markPopup set, and
 * through it asString, puts the "popup:" prefix on a popup's name.
 */
package com.zalralix.api.utils.container;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

public final class McContainerName implements MiContainerName {

	private static final long serialVersionUID = 1L;

	static final String POPUP_PREFIX = "popup:";
	/**
	 * Shared instance for undefined keys, also reused by McContainerPaneName for its undefined
	 * value.
	 */
	static final McContainerName UNDEFINED = new McContainerName(McKey.undefined(), false);

	private final MiKey name;
	private final boolean isPopup;

	private McContainerName(final MiKey name, final boolean isPopup) {
		this.name = name;
		this.isPopup = isPopup;
	}

	public static MiContainerName create(final String name) {
		return create(McKey.key(name));
	}

	public static MiContainerName create(final MiKey name) {
		return name.isDefined() ? new McContainerName(name, false) : UNDEFINED;
	}

	/**
	 * The container that lists the literals of an enumeration type.
	 */
	static MiContainerName createPopup(final MiKey typeName) {
		return new McContainerName(typeName, true);
	}

	@Override
	public MiKey getName() {
		return name;
	}

	@Override
	public MiKey getFullName(final boolean markPopup) {
		// Example: the popup for type Color gives "popup:Color" when marked and plain "Color"
		// otherwise.
		return markPopup && isPopup ? McKey.key(POPUP_PREFIX + name.asString()) : name;
	}

	@Override
	public boolean isDefined() {
		return name.isDefined();
	}

	@Override
	public String asString() {
		return isDefined() ? getFullName(true).asString() : "";
	}

	@Override
	public boolean equals(final Object obj) {
		if(!(obj instanceof McContainerName)) {
			return false;
		}
		final McContainerName other = (McContainerName)obj;
		return isPopup == other.isPopup && name.equalsTS(other.name);
	}

	@Override
	public int hashCode() {
		// Doubling the name's hash and adding the popup flag keeps a popup and a plain container
		// of the same name from sharing a hash code.
		return name.hashCode() * 2 + (isPopup ? 1 : 0);
	}

	@Override
	public String toString() {
		return asString();
	}
}
