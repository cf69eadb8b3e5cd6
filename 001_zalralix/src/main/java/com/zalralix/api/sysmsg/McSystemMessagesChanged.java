/*
 * Mailbox message carrying the keys of newly added or changed system messages. The keys are copied
 * into an ArrayList when the message is created and again on every read, so the stored list is
 * shared with no one.
 */
package com.zalralix.api.sysmsg;

import com.zalralix.api.mailbox.MiMessage;
import com.zalralix.util.MiKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Tells the client that system messages were added or changed.
 */
public final class McSystemMessagesChanged implements MiMessage {

	private static final long serialVersionUID = 1L;

	private final List<MiKey> newMessageIds;

	public McSystemMessagesChanged(final Collection<MiKey> newMessageIds) {
		this.newMessageIds = new ArrayList<>(newMessageIds);
	}

	public Collection<MiKey> getNewMessageIDs() {
		return new ArrayList<>(this.newMessageIds);
	}
}
