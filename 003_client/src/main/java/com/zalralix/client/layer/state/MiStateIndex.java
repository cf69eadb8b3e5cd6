package com.zalralix.client.layer.state;

/**
 * State layer table index.
 */
public interface MiStateIndex {

	/**
	 * Raw index value; McStateIndex uses -1 for undefined.
	 */
	public int asInt();
}
