package com.zalralix.client.window.common.windowworkspace;

import com.zalralix.util.McIdentifier;
import com.zalralix.util.McObject;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.dispose.MiDisposable;
import com.zalralix.util.dispose.MiDisposeNotifier;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the window workspaces of model, state and gui: each gets a new id when it is created,
 * and disposing it disposes the listeners registered on it, in the order they were added.
 */
public abstract class McGeneralWindowWorkspace extends McObject implements MiGeneralWindowWorkspace, MiDisposeNotifier {

	private final MiIdentifier id = new McIdentifier();
	private final CopyOnWriteArrayList<MiDisposable> disposeListeners = new CopyOnWriteArrayList<>();

	@Override
	public MiIdentifier getId() {
		return this.id;
	}

	@Override
	public void addDisposeListener(final MiDisposable listener) {
		this.disposeListeners.addIfAbsent(listener);
	}

	@Override
	public void removeDisposeListener(final MiDisposable listener) {
		this.disposeListeners.remove(listener);
	}

	@Override
	public void dispose() {
		for (final MiDisposable listener : this.disposeListeners) {
			listener.dispose();
		}
		this.disposeListeners.clear();
	}
}
