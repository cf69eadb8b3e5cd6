package com.zalralix.api.mailbox;

public interface MiMailboxListener {

	/** DELETE when the message is dealt with, KEEP to leave it for others. */
	McMailbox.Action onAddMessage(McMailbox mailbox, MiMessage message);
}
