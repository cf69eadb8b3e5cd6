/*
 * Shows a modal dialog with one labelled text field and OK and Cancel buttons, and returns the
 * typed text when OK is pressed. Every text change rechecks the value against a list of forbidden
 * keys: a match disables OK, shows the tooltip and draws a different border. A paint listener
 * redraws that border each time the field repaints. open and close suppress and restore the
 * context service's contexts around the dialog's lifetime.
 */
package com.zalralix.client.layer.gui.messagedialog;

import com.zalralix.ui.contexts.McContextService;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.ui.McControlRenderer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings("javadoc")
public class McInputDialog extends Dialog {

	private Text input;
	/**
	 * Set only in okPressed, so it stays null after Cancel or a window close.
	 */
	private String inputValue;

	private final MiText dialogTitle;
	private final MiText inputLabel;
	private final MiText okButtonLabel;
	private final MiText cancelButtonLabel;
	private final MiText tooltip;
	/**
	 * Keys the text must not equal; the text is wrapped with McKey.key before it is compared.
	 */
	private final MiList<MiKey> inputRestrictions;

	public McInputDialog(MiText dialogTitle, MiText inputLabel, MiText okButtonLabel, MiText cancelButtonLabel, MiList<MiKey> inputRestrictions, MiText tooltip) {
		// Parented to whatever shell is active when the dialog is built, not when it is opened.
		super(Display.getDefault().getActiveShell());
		this.dialogTitle = dialogTitle;
		this.inputLabel = inputLabel;
		this.okButtonLabel = okButtonLabel;
		this.cancelButtonLabel = cancelButtonLabel;
		this.inputRestrictions = inputRestrictions;
		this.tooltip = tooltip;
	}

	public String getInputValue() {
		return inputValue;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		setLayout(composite);
		createInputLabel(composite);
		createInput(composite);
		return composite;
	}

	private void setLayout(Composite composite) {
		final GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, true);
		composite.setLayoutData(layoutData);
		// Two columns, so the label and the text field sit side by side on one row.
		final GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 10;
		composite.setLayout(layout);
	}

	private void createInputLabel(Composite composite) {
		Label label = new Label(composite, SWT.NONE);
		label.setText(inputLabel.asString());
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
	}

	private void setOkButtonState() {
		Button okButton = getButton(IDialogConstants.OK_ID);
		// Modify events can fire before createButtonsForButtonBar has made the OK button, and then
		// there is nothing to update yet.
		if (okButton == null) return;
		okButton.setEnabled(isValidInput());
	}

	private void createInput(Composite composite) {
		input = new Text(composite, SWT.BORDER);
		input.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		input.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setOkButtonState();
				setInvalidValueIndicators();
			}
		});
		// Whatever is drawn through a temporary GC is lost on the next repaint, so the border is
		// drawn again on every Paint event.
		input.addListener(SWT.Paint, new Listener() {
			@Override
			public void handleEvent(Event event) {
				setInvalidValueIndicators();
			}
		});
	}

	private void setInvalidValueIndicators() {
		// A new GC is made on each call and disposed at the end of it.
		GC gc = new GC(input);
		Point size = new Point(input.getClientArea().width, input.getClientArea().height);
		// A text equal to a restricted key gets the tooltip and the first border style; any other
		// text clears the tooltip and gets a border that differs only in the last flag.
		if(isMatchingAnyInputRestrictions(McKey.key(input.getText()))) {
			input.setToolTipText(tooltip.asString());
			McControlRenderer.drawWidgetBorder(gc, size, false, false, false);
		} else {
			input.setToolTipText("");
			McControlRenderer.drawWidgetBorder(gc, size, false, false, true);
		}
		gc.dispose();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, okButtonLabel.asString(), true);
		createButton(parent, IDialogConstants.CANCEL_ID, cancelButtonLabel.asString(), false);
		// Runs after both buttons exist, so the starting text is checked before the user types
		// anything.
		setOkButtonState();
	}

	private boolean isValidInput() {
		final MiKey currentInput = McKey.key(input.getText());
		return !(isMatchingAnyInputRestrictions(currentInput));
	}

	private boolean isMatchingAnyInputRestrictions(MiKey currentInput) {
		return inputRestrictions.containsTS(currentInput);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(dialogTitle.asString());
	}

	@Override
	protected void okPressed() {
		// Read before super.okPressed, which closes the dialog and disposes the text widget.
		inputValue = input.getText();
		super.okPressed();
	}

	@Override
	public int open() {
		// Paired with the unsuppress call in close(), which the shell close event also calls.
		McContextService.getInstance().suppressContextsForModalDialog();
		return super.open();
	}

	@Override
	public boolean close() {
		McContextService.getInstance().unsuppressContextsForModalDialog();
		return super.close();
	}

}
