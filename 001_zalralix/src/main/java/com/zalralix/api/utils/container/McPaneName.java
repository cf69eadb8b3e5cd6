/*
 * Names a pane within a container together with its type. Equality requires the same pane type and
 * equalsTS on the names. The hash mixes the name's hash with the type's.
 */
package com.zalralix.api.utils.container;

import com.zalralix.util.MiKey;

public final class McPaneName implements MiPaneName {

	private static final long serialVersionUID = 1L;

	private final MiKey name;
	private final MePaneType paneType;

	private McPaneName(final MiKey name, final MePaneType paneType) {
		this.name = name;
		this.paneType = paneType;
	}

	public static MiPaneName create(final MiKey name, final MePaneType paneType) {
		return new McPaneName(name, paneType);
	}

	@Override
	public MiKey getName() {
		return name;
	}

	@Override
	public MePaneType getPaneType() {
		return paneType;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McPaneName && ((McPaneName)obj).paneType == paneType && ((McPaneName)obj).name.equalsTS(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode() * 31 + paneType.hashCode();
	}

	@Override
	public String toString() {
		// Example: "Items(TABLE)".
		return name.asString() + "(" + paneType + ")";
	}
}
