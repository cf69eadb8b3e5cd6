package com.zalralix.widgets.ui;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;

import com.zalralix.util.MiOpt;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.listener.MiListener;
import com.zalralix.util.listener.MiObserved;
import com.zalralix.widgets.events.MiWidgetDisposedListener;
import com.zalralix.widgets.focus.MeInternalWidgetFocusType;
import com.zalralix.widgets.focus.MiInternalWidgetFocusCallback;
import com.zalralix.widgets.focus.MiInternalWidgetFocusModel;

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

	/** Lets the pane state move focus to a control inside a widget, when the state has a model for it. */
	public static void registerFocus(final MiOpt<MiInternalWidgetFocusModel> focusModel, final Control control, final MeInternalWidgetFocusType type) {
		if (focusModel.isNone()) {
			return;
		}
		focusModel.get().registerCallback(new MiInternalWidgetFocusCallback() {
			@Override
			public void applyFocus(final boolean parentHasFocus) {
				if (parentHasFocus && !control.isDisposed()) {
					control.setFocus();
				}
			}

			@Override
			public void retrieveFocus() {
				// the pane moved its focus away; a control still focused (a click elsewhere comes before the focus) does not take it back
			}

			@Override
			public boolean isVisible() {
				return !control.isDisposed() && control.isVisible();
			}

			@Override
			public void select() {
				if (control instanceof Text) {
					((Text) control).selectAll();
				} else if (control instanceof Button && (control.getStyle() & SWT.RADIO) != 0) {
					((Button) control).setSelection(true);
					((Button) control).notifyListeners(SWT.Selection, new Event());
				}
			}
		}, type);
		control.addListener(SWT.FocusIn, event -> focusModel.get().requestFocus());
	}
}
