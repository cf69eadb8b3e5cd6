/*
 * Horizontal text alignment, the value type of a widget style's justify attribute.
 */
package com.zalralix.ui.style;

public enum MeTextJustification {
	LEFT,
	CENTER,
	RIGHT
}
