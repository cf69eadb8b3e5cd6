package com.zalralix.urlhandler;

/**
 * Collects the links the client is asked to open and hands them to the listeners when the client is ready.
 */
public interface MiUrlHandlerForClient {

	/** Queues launch URLs (e.g. from the command line). */
	void addArgumentsToQueue(Iterable<String> urls);

	void addHandleUrlListener(MiHandleUrlListener listener);

	void removeHandleUrlListener(MiHandleUrlListener listener);

	/** Hands the queued URLs to the listeners, unless handling has stopped. */
	void handleAllUnhandledUrls();

	/** Hands the queued URLs to the listeners even when handling has stopped (to pass them to a restarted client). */
	void handleAllUnhandledUrlsForRestart();

	/** URLs stay queued from now on. */
	void stopHandlingUrls();
}
