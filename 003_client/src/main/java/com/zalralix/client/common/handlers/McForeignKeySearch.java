/*
 * Opens the advanced search of the focused picker widget by calling doAdvancedSearch(false) on its
 * model. The command is enabled only while focus is on a McAbstractPickerWidget that is not
 * disposed.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.models.MiPickerModel;
import com.zalralix.widgets.ui.McAbstractPickerWidget;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class McForeignKeySearch extends McAbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		MiOpt<McAbstractPickerWidget<?, ?>> focusedPicker = getFocusedPicker();
		if (focusedPicker.isDefined()) {
			((MiPickerModel<?, ?>)focusedPicker.get().getModel()).doAdvancedSearch(false);
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		return getFocusedPicker().isDefined();
	}

	/**
	 * Reads the focus control twice; a disposed picker counts as no picker, so its model is never
	 * used.
	 */
	private MiOpt<McAbstractPickerWidget<?, ?>> getFocusedPicker() {
		McAbstractPickerWidget<?, ?> picker = null;
		if (getActiveFocusControl().isDefined()) {
			Object control = getActiveFocusControl().get();
			if (control instanceof McAbstractPickerWidget) {
				picker = (McAbstractPickerWidget<?, ?>)control;
			}
		}
		if (picker != null && picker.isDisposed()) {
			picker = null;
		}
		return McOpt.opt(picker);
	}
}
