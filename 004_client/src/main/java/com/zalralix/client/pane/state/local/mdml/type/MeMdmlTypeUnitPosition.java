/*
 * Enumerates three unit positions, PREFIX, POSTFIX and CURRENCY, with no data.
 */
package com.zalralix.client.pane.state.local.mdml.type;

public enum MeMdmlTypeUnitPosition {
	PREFIX,
	POSTFIX,
	CURRENCY
}
