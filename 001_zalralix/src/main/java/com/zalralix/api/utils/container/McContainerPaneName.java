/*
 * Combines a container name and a pane name into one address whose full name is "container.pane",
 * keeping the popup prefix on popup containers. Factories build it from two parts, from a
 * container alone (the pane then takes the container's name), from plain strings, or as an
 * enumeration type's popup filter pane. It counts as defined only when both the container and the
 * pane name are defined. Otherwise the full name is undefined and the string form is empty.
 */
package com.zalralix.api.utils.container;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

public final class McContainerPaneName implements MiContainerPaneName {

	private static final long serialVersionUID = 1L;

	/**
	 * An undefined container with an undefined CARD pane, returned by undefined().
	 */
	private static final McContainerPaneName UNDEFINED = new McContainerPaneName(McContainerName.UNDEFINED, McPaneName.create(McKey.undefined(), MePaneType.CARD));

	private final MiContainerName containerName;
	private final MiPaneName paneName;

	private McContainerPaneName(final MiContainerName containerName, final MiPaneName paneName) {
		this.containerName = containerName;
		this.paneName = paneName;
	}

	public static MiContainerPaneName create(final MiContainerName containerName, final MiPaneName paneName) {
		return new McContainerPaneName(containerName, paneName);
	}

	/**
	 * The pane that bears the container's own name.
	 */
	public static MiContainerPaneName create(final MiContainerName containerName, final MePaneType paneType) {
		// Example: container "Orders" with TABLE gives pane "Orders" and full name
		// "Orders.Orders".
		return create(containerName, McPaneName.create(containerName.getName(), paneType));
	}

	public static MiContainerPaneName create(final String containerName, final String paneName, final MePaneType paneType) {
		return create(McContainerName.create(containerName), McPaneName.create(McKey.key(paneName), paneType));
	}

	/**
	 * The filter pane that lists the literals of an enumeration type.
	 */
	public static MiContainerPaneName createPopupContainerPaneName(final MiKey typeName) {
		// Example: type Color gives container "popup:Color" and filter pane "Color", so the full
		// name is "popup:Color.Color".
		return create(McContainerName.createPopup(typeName), McPaneName.create(typeName, MePaneType.FILTER));
	}

	public static MiContainerPaneName undefined() {
		return UNDEFINED;
	}

	@Override
	public MiContainerName getContainerName() {
		return containerName;
	}

	@Override
	public MiPaneName getPaneName() {
		return paneName;
	}

	@Override
	public MiKey getFullName() {
		if(!isDefined()) {
			return McKey.undefined();
		}
		// The container part is taken with markPopup set, so popup containers keep their prefix in
		// the full name.
		return containerName.getFullName(true).concat("." + paneName.getName().asString());
	}

	@Override
	public String asString() {
		return isDefined() ? getFullName().asString() : "";
	}

	@Override
	public boolean isDefined() {
		return containerName.isDefined() && paneName.getName().isDefined();
	}

	@Override
	public boolean equalsTS(final MiContainerPaneName other) {
		return equals(other);
	}

	@Override
	public boolean equals(final Object obj) {
		if(!(obj instanceof McContainerPaneName)) {
			return false;
		}
		final McContainerPaneName other = (McContainerPaneName)obj;
		// When the panes are McPaneName instances, their pane type takes part in equality, so
		// names differing only in pane type are not equal.
		return containerName.equals(other.containerName) && paneName.equals(other.paneName);
	}

	@Override
	public int hashCode() {
		return containerName.hashCode() * 31 + paneName.hashCode();
	}

	@Override
	public String toString() {
		// The pane type is appended, as in "Orders.Items(TABLE)". An undefined name shows only the
		// bracketed type.
		return asString() + "(" + paneName.getPaneType() + ")";
	}
}
