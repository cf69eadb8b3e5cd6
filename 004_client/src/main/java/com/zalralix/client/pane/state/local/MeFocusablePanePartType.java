package com.zalralix.client.pane.state.local;

/**
 * <b>System layer:</b> GUI
 */
public enum MeFocusablePanePartType {
	/**
	 * Each focusable pane part reports exactly one of these through getFocusablePartType.
	 */
	FIELD, // A full field (tab to/from all visible fields).
	INTERNAL_FOCUS, // An internal focus surrounding the field, i.e. up/down
	//	arrows for DerivedFields (incl. section headers), button for TypeButton. Can be further divided into type1/type2 as fields. Tab from/to
	//	all gain focus.
	INTERNAL_NO_FOCUS // Not part of tab order etc.

}
