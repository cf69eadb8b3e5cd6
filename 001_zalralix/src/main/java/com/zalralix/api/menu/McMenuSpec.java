/*
 * Holds a menu's XML text exactly as given to the constructor.
 */
package com.zalralix.api.menu;

public final class McMenuSpec implements MiMenuSpec {

	private static final long serialVersionUID = 1L;

	private final String menuXml;

	public McMenuSpec(final String menuXml) {
		this.menuXml = menuXml;
	}

	@Override
	public String getMenuXml() {
		return this.menuXml;
	}
}
