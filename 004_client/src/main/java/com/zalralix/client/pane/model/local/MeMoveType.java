package com.zalralix.client.pane.model.local;

/**
 * Scope of the next/previous/first/last moves. DISABLED allows none.
 */
enum MeMoveType {
	/**
	 * Nothing is ever available
	 */
	DISABLED,
	/**
	 * navigate to the next, previous, first and last context
	 */
	CONTEXT,
	/**
	 * navigate to the next, previous, first and last row within the current
	 * context
	 */
	INSIDECONTEXT
}
