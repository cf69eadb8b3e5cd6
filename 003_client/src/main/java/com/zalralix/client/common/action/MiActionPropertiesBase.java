/*
 * Exposes an action's display title plus two lists of keys, named pre-triggers and post-triggers.
 */
package com.zalralix.client.common.action;

import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.MiList;

public interface MiActionPropertiesBase {
	MiText getTitle();

	MiList<MiKey> getPreTriggers();

	MiList<MiKey> getPostTriggers();
}
