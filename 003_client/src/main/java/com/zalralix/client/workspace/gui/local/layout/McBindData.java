/*
 * Layout data that names the placeholder control whose size and location the bound control takes;
 * the reference is set once and read only within this package.
 */
package com.zalralix.client.workspace.gui.local.layout;

import org.eclipse.swt.widgets.Control;

public class McBindData
{
	private final Control placeholder;

	public McBindData(Control placeholder)
	{
		this.placeholder = placeholder;
	}

	Control getPlaceholder()
	{
		return placeholder;
	}
}
