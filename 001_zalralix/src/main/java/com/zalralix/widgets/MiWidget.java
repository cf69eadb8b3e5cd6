package com.zalralix.widgets;

import org.eclipse.swt.widgets.Control;

import com.zalralix.widgets.events.MiWidgetDisposedListener;

/** A widget of this library: its SWT control, and who to tell when it is disposed. */
public interface MiWidget {

	Control getComponent();

	void addWidgetDisposedListener(MiWidgetDisposedListener listener);
}
