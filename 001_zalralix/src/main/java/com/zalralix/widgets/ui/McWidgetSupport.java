package com.zalralix.widgets.ui;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.listener.MiListener;
import com.zalralix.util.listener.MiObserved;
import com.zalralix.widgets.events.MiWidgetDisposedListener;

/**
 * Ties a widget to its models: passes their change events to the widget on the UI thread while
 * the widget lives, and on dispose stops listening and tells the disposed listeners.
 */
public final class McWidgetSupport {

	private final Control control;
	private final List<MiWidgetDisposedListener> disposedListeners = new CopyOnWriteArrayList<>();

	public McWidgetSupport(final Control control, final MiListener widget, final MiObserved... models) {
		this.control = control;
		final MiListener listener = new MiListener() {
			@Override
			public void changed(final Map<McAbstractChangeId<?>, MiChange> changes) {
				final Display display = control.getDisplay();
				if (display.getThread() == Thread.currentThread()) {
					if (!control.isDisposed()) {
						widget.changed(changes);
					}
				} else {
					display.asyncExec(() -> {
						if (!control.isDisposed()) {
							widget.changed(changes);
						}
					});
				}
			}
		};
		for (final MiObserved model : models) {
			model.addListener(listener);
		}
		control.addDisposeListener(event -> {
			for (final MiObserved model : models) {
				model.removeListener(listener);
			}
			for (final MiWidgetDisposedListener disposed : this.disposedListeners) {
				disposed.widgetDisposed();
			}
		});
	}

	public void addWidgetDisposedListener(final MiWidgetDisposedListener listener) {
		this.disposedListeners.add(listener);
	}

	public Control getControl() {
		return this.control;
	}
}
