/*
 * Ways an action can be launched; isStateLayerOnly groups the two state-layer variants.
 */
package com.zalralix.client.common.action;

public enum MeLaunchType {
	AS_STATE_LAYER_ONLY_IMMEDIATE,
	AS_STATE_LAYER_ONLY_DELAYED,
	AS_MODAL_DIALOG,
	AS_WIZARD;

	public boolean isStateLayerOnly() {
		return this == AS_STATE_LAYER_ONLY_IMMEDIATE || this == AS_STATE_LAYER_ONLY_DELAYED;
	}
}
