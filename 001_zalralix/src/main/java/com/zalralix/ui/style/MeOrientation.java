/*
 * Two orientations, the value type of a widget style's chart orientation.
 */
package com.zalralix.ui.style;

public enum MeOrientation {
	HORIZONTAL,
	VERTICAL
}
