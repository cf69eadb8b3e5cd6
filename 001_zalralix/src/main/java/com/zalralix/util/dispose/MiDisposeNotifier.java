package com.zalralix.util.dispose;

/**
 * Calls dispose on its listeners when it is disposed.
 */
public interface MiDisposeNotifier {

	void addDisposeListener(MiDisposable listener);

	void removeDisposeListener(MiDisposable listener);
}
