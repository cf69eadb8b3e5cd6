/*
 * Gets told that a widget it was added to has been disposed.
 */
package com.zalralix.widgets.events;

public interface MiWidgetDisposedListener {

	void widgetDisposed();
}
