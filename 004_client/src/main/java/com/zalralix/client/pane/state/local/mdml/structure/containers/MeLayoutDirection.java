/*
 * Three layout directions: flip swaps HORIZONTAL and VERTICAL, keeps UNDEFINED, and throws
 * AssertionError for any other constant.
 */
package com.zalralix.client.pane.state.local.mdml.structure.containers;

public enum MeLayoutDirection {

	HORIZONTAL, VERTICAL, UNDEFINED;

	public MeLayoutDirection flip() {
		switch(this) {
			case HORIZONTAL:
				return VERTICAL;
			case VERTICAL:
				return HORIZONTAL;
			case UNDEFINED:
				return UNDEFINED;
			default:
				throw new AssertionError(this);
		}
	}

}
