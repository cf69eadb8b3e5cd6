/*
 * Has two exclusive forms, chosen by constructor: a scope with an empty id list, or an id list
 * with no scope. Its result type is a set of system messages.
 */
package com.zalralix.coupling.protocol.messages;

import com.zalralix.api.MiClientRequest;
import com.zalralix.api.sysmsg.McSystemMessage;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Asks for the system messages of a scope, or for the messages with the given ids.
 */
public final class McGetMessagesRequest implements MiClientRequest<MiSet<McSystemMessage>> {

	private static final long serialVersionUID = 1L;

	private final MiOpt<McSystemMessage.Scope> scope;
	private final List<MiKey> messageIds;

	public McGetMessagesRequest(final McSystemMessage.Scope scope) {
		this.scope = McOpt.opt(scope);
		this.messageIds = new ArrayList<>();
	}

	public McGetMessagesRequest(final Collection<MiKey> messageIds) {
		this.scope = McOpt.none();
		// Copies the ids in the collection's iteration order; an empty collection gives a request
		// with neither a scope nor ids.
		this.messageIds = new ArrayList<>(messageIds);
	}

	public MiOpt<McSystemMessage.Scope> getScope() {
		return this.scope;
	}

	public List<MiKey> getMessageIds() {
		return new ArrayList<>(this.messageIds);
	}
}
