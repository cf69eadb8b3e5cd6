/*
 * Supplies entity-specific texts: a delete prompt, action labels looked up by key, and a save
 * prompt naming a pane.
 */
package com.zalralix.client.common.messages;

import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;

public interface MiEntitySpecificTextProvider {

	public MiText getDeleteEntityQuestion();

	public MiText getActionText(MiKey actionId);

	public MiText getSaveDataQuestion(MiText paneTitle);
}
