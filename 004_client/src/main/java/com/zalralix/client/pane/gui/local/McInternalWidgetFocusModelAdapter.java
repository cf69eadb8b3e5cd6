/*
 * Adapts a pane state's internal control to the widget focus model. Focus requests go to the
 * state, and registration wraps the widget's callback before handing it to the state. Focusable
 * types get a wrapper that forwards focus, visibility and selection to the widget and keeps an
 * optional UI context in step with focus. Other types get a wrapper that ignores focus and always
 * reports visible.
 */
package com.zalralix.client.pane.gui.local;

import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.ui.contexts.McContextService;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.focus.MeInternalWidgetFocusType;
import com.zalralix.widgets.focus.MiInternalWidgetFocusCallback;
import com.zalralix.widgets.focus.MiInternalWidgetFocusModel;

final class McInternalWidgetFocusModelAdapter implements MiInternalWidgetFocusModel {

	private final MiZalralixPaneState4Gui.MiInternalPaneControl stateModel;
	/**
	 * Holds only the latest wrapper; each registerCallback call replaces it.
	 */
	private MiZalralixPaneState4Gui.MiInternalPaneControlCallback callback;

	McInternalWidgetFocusModelAdapter(final MiZalralixPaneState4Gui.MiInternalPaneControl stateModel) {
		this.stateModel = stateModel;
	}

	public void requestFocus() {
		stateModel.requestFocus();
	}

	public void registerCallback(final MiInternalWidgetFocusCallback cb, final MeInternalWidgetFocusType type) {
		this.callback = createCallback(cb, type);
		stateModel.registerCallback(callback);
	}

	private MiZalralixPaneState4Gui.MiInternalPaneControlCallback createCallback(final MiInternalWidgetFocusCallback cb, final MeInternalWidgetFocusType type) {
		if (type.isFocusable()) {
			return new McFocusableControlCallback(cb, type.getContext());
		}
		else {
			return new McNonFocusableControlCallback();
		}
	}

	private static class McFocusableControlCallback implements MiZalralixPaneState4Gui.MiInternalPaneControlCallback {

		private final MiInternalWidgetFocusCallback widgetCallback;
		private final MiOpt<String> context;

		McFocusableControlCallback(final MiInternalWidgetFocusCallback widgetCallback, final MiOpt<String> context) {
			this.widgetCallback = widgetCallback;
			this.context = context;
		}

		@Override
		public void applyFocus(final boolean parentHasFocus) {
			widgetCallback.applyFocus(parentHasFocus);
			// The widget is always told first, and the context is activated through the context
			// service only when the focus type supplied one.
			if (context.isDefined()) {
				McContextService.getInstance().setContextOnApplyFocus(parentHasFocus, context.get());
			}
		}

		@Override
		public void retrieveFocus() {
			widgetCallback.retrieveFocus();
			// Mirrors applyFocus: the widget gives up focus first, then the context, if there is
			// one, is deactivated.
			if (context.isDefined()) {
				McContextService.getInstance().deactivateContext(context.get());
			}
		}

		@Override
		public boolean isVisible() {
			return widgetCallback.isVisible();
		}

		@Override
		public void select() {
			widgetCallback.select();
		}
	}

	private static final class McNonFocusableControlCallback implements MiZalralixPaneState4Gui.MiInternalPaneControlCallback {

		@Override
		public void applyFocus(final boolean parentHasFocus) {
			// do nothing
		}

		@Override
		public void retrieveFocus() {
			// do nothing
		}

		@Override
		public boolean isVisible() {
			// Reports visible unconditionally, since there is no widget callback to ask.
			return true;
		}

		@Override
		public void select() {
			// do nothing
		}
	}
}
