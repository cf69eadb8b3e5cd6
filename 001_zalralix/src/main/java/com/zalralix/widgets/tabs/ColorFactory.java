package com.zalralix.widgets.tabs;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/** Where the tabs get their colours from; the owner decides how they are shared and freed. */
public abstract class ColorFactory {

	public abstract Color createColor(RGB rgb);
}
