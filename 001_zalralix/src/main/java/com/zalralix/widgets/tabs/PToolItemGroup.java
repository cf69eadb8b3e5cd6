package com.zalralix.widgets.tabs;

import org.eclipse.swt.graphics.Image;

/** Tool items that belong together. A collapsible group shows as one drop-down button of its items. */
public class PToolItemGroup {

	private final String id;
	private final String title;
	private final Image image;
	private final String tooltip;
	private final boolean collapsible;
	private final boolean groupable;
	/** The rank in which the group gives up room; kept for the toolbar's order. */
	private int collapseOrder;

	public PToolItemGroup(final String id, final String title, final Image image, final String tooltip, final boolean collapsible,
			final boolean groupable, final int style) {
		this.id = id;
		this.title = title;
		this.image = image;
		this.tooltip = tooltip;
		this.collapsible = collapsible;
		this.groupable = groupable;
	}

	public void setCollpaseOrder(final int order) {
		this.collapseOrder = order;
	}

	int getCollapseOrder() {
		return this.collapseOrder;
	}

	public String getId() {
		return this.id;
	}

	public String getTitle() {
		return this.title;
	}

	public Image getImage() {
		return this.image;
	}

	public String getTooltip() {
		return this.tooltip;
	}

	public boolean isCollapsible() {
		return this.collapsible;
	}

	public boolean isGroupable() {
		return this.groupable;
	}
}
