package com.zalralix.client.common.property;

import com.zalralix.util.MiOpt;

public interface MiPropertyTreeNodeContent {

	/**
	 * Gets the value, or none if the node has no value.
	 */
	public abstract MiOpt<String> getValue();

	/**
	 * Optional independently of the value. Either may be none.
	 */
	public abstract MiOpt<String> getSource();

}
