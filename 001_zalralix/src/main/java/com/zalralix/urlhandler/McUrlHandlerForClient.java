/*
 * Process-wide singleton that queues URLs and hands them to the registered listeners. The queue
 * and the active flag are guarded by the object's monitor. Listeners sit in a copy-on-write list,
 * so they can be added or removed during a hand-off. Each URL is polled under the lock but
 * delivered outside it, so other threads can queue URLs while listeners run.
 */
package com.zalralix.urlhandler;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class McUrlHandlerForClient implements MiUrlHandlerForClient {

	private static final McUrlHandlerForClient INSTANCE = new McUrlHandlerForClient();

	private final List<MiHandleUrlListener> listeners = new CopyOnWriteArrayList<>();
	private final Deque<String> queue = new ArrayDeque<>();
	private boolean active = true;

	McUrlHandlerForClient() {
	}

	public static MiUrlHandlerForClient getHandler() {
		return INSTANCE;
	}

	@Override
	public synchronized void addArgumentsToQueue(final Iterable<String> urls) {
		for(final String url : urls) {
			this.queue.add(url);
		}
	}

	@Override
	public void addHandleUrlListener(final MiHandleUrlListener listener) {
		this.listeners.add(listener);
	}

	@Override
	public void removeHandleUrlListener(final MiHandleUrlListener listener) {
		this.listeners.remove(listener);
	}

	@Override
	public void handleAllUnhandledUrls() {
		if(isActive()) {
			handle();
		}
	}

	@Override
	public void handleAllUnhandledUrlsForRestart() {
		handle();
	}

	@Override
	public synchronized void stopHandlingUrls() {
		this.active = false;
	}

	private synchronized boolean isActive() {
		return this.active;
	}

	private void handle() {
		while(true) {
			final String url;
			final boolean last;
			final boolean isActive;
			synchronized(this) {
				url = this.queue.poll();
				// Read in the same lock as the poll, so it tells whether this URL emptied the
				// queue at that moment.
				last = this.queue.isEmpty();
				isActive = this.active;
			}
			if(url == null) {
				return;
			}
			for(final MiHandleUrlListener listener : this.listeners) {
				// Every URL from this queue is passed as a launch URL.
				listener.handleUrl(url, true, last, isActive);
			}
		}
	}
}
