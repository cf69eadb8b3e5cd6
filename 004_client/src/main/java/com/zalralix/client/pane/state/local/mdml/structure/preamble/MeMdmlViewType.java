/*
 * Kinds of view that an MDML pane can present, including an empty one.
 */
package com.zalralix.client.pane.state.local.mdml.structure.preamble;

public enum MeMdmlViewType {
	FORM, TABLE, FILTER, BROWSER, REPORT, EMPTY
}
