package com.zalralix.client.pane.state.local.mdml.type;

/**
 * Values of the MDML format attribute.
 */
public enum MeMdmlTypeFormat {
	/**
	 * These three constants are the only format values.
	 */
	NORMAL,
	FULL,
	SLIM
}
