/*
 * Something that can be disposed; a dispose notifier calls this on each of its listeners.
 */
package com.zalralix.util.dispose;

public interface MiDisposable {

	void dispose();
}
