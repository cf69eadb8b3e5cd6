package com.zalralix.api.mailbox;

import com.zalralix.api.McClientContextManager;
import com.zalralix.api.MiClientContext;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The messages the server pushed to a session (one mailbox per client context). A message goes to the listeners in order
 * until one deletes it; kept messages go to listeners added later.
 */
public final class McMailbox {

	public enum Action {
		KEEP, DELETE
	}

	private static final Map<MiClientContext, McMailbox> mailboxes = new WeakHashMap<>();

	private final List<MiMailboxListener> listeners = new CopyOnWriteArrayList<>();
	private final List<MiMessage> messages = new ArrayList<>();

	/** The mailbox of the current client context; none without one. */
	public static MiOpt<McMailbox> getCurrent() {
		final MiOpt<MiClientContext> context = McClientContextManager.getClientContext();
		if(context.isNone()) {
			return McOpt.none();
		}
		synchronized(mailboxes) {
			return McOpt.opt(mailboxes.computeIfAbsent(context.get(), c -> new McMailbox()));
		}
	}

	public void addListener(final MiMailboxListener listener) {
		this.listeners.add(listener);
		final List<MiMessage> kept;
		synchronized(this) {
			kept = new ArrayList<>(this.messages);
		}
		for(final MiMessage message : kept) {
			if(listener.onAddMessage(this, message) == Action.DELETE) {
				synchronized(this) {
					this.messages.remove(message);
				}
			}
		}
	}

	public void removeListener(final MiMailboxListener listener) {
		this.listeners.remove(listener);
	}

	public void addMessage(final MiMessage message) {
		for(final MiMailboxListener listener : this.listeners) {
			if(listener.onAddMessage(this, message) == Action.DELETE) {
				return;
			}
		}
		synchronized(this) {
			this.messages.add(message);
		}
	}
}
