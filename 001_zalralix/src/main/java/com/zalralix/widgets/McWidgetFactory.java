/*
 * Builds the table and filter pane widgets, each from an SWT parent composite and its model. Every
 * call constructs a new widget, and the class keeps no state, so it only serves these static
 * methods.
 */
package com.zalralix.widgets;

import org.eclipse.swt.widgets.Composite;

import com.zalralix.widgets.models.filterpane.MiFilterPaneWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.ui.filterpane.McFilterPaneWidget;
import com.zalralix.widgets.ui.table.McTableWidget;

/** Creates the table-like pane widgets. */
public final class McWidgetFactory {

	private McWidgetFactory() {
	}

	public static McTableWidget createTable(final Composite parent, final MiTableWidgetModel model) {
		return new McTableWidget(parent, model);
	}

	public static McFilterPaneWidget createFilter(final Composite parent, final MiFilterPaneWidgetModel model) {
		return new McFilterPaneWidget(parent, model);
	}
}
