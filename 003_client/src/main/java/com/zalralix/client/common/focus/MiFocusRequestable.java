/*
 * A single request to take focus.
 */
package com.zalralix.client.common.focus;

public interface MiFocusRequestable
{
	/**
	 * Request focus
	 */
	public void requestFocus();
}
