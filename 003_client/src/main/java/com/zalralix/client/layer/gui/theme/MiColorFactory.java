package com.zalralix.client.layer.gui.theme;

import org.eclipse.ui.themes.IColorFactory;

/**
 * Extends IColorFactory with the ids needed to compute a
 * gradient (second color).
 */
public interface MiColorFactory extends IColorFactory {
	String getFirstColorId();
	String getSecondColorId();
	/**
	 * Id of the ratio data used to derive the second color.
	 */
	String getSecondColorRatioId();
}
