package com.zalralix.widgets.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

import com.zalralix.widgets.MiWidget;
import com.zalralix.widgets.models.valuepicker.MiValuePickerWidgetModel;

/** A field whose value is one entry of a fixed list; it is picked, not typed. */
public class McPopupPickerWidget extends McValuePickerWidget {

	protected McPopupPickerWidget(final Composite parent, final MiValuePickerWidgetModel model) {
		super(parent, model, SWT.READ_ONLY);
		addListener(SWT.MouseDown, event -> {
			if (!isDropDownOpen()) {
				toggleDropDown();
			}
		});
		// Enter in the open list (Select Proposal, which notifies the shell) picks the highlighted entry
		final Shell shell = getShell();
		final Listener selectProposal = event -> {
			if (isDropDownOpen() && Integer.valueOf(SWT.CR).equals(event.data)) {
				pickSelection();
			}
		};
		shell.addListener(SWT.KeyDown, selectProposal);
		addDisposeListener(event -> {
			if (!shell.isDisposed()) {
				shell.removeListener(SWT.KeyDown, selectProposal);
			}
		});
	}

	public static MiWidget createPopupPickerCardField(final Composite parent, final MiValuePickerWidgetModel model) {
		return new McPopupPickerWidget(parent, model);
	}
}
