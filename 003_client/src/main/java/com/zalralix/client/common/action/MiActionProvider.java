/*
 * Hands out a collection of actions to whoever asks for them.
 */
package com.zalralix.client.common.action;

import java.util.Collection;

public interface MiActionProvider
{
	Collection<MiAction> getActions();
}
