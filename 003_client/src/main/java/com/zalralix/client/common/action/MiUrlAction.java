/*
 * Invokes a URL-based action, optionally for a given index.
 */
package com.zalralix.client.common.action;

import com.zalralix.util.MiOpt;

public interface MiUrlAction
{
	void invoke( MiOpt<Integer> index );
}
