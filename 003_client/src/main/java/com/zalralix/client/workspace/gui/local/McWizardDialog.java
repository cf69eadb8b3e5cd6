/*
 * Runs a wizard whose Back and Next requests go through the wizard state instead of JFace page
 * flipping. Escape and window close respect the wizard's waiting state. Button labels come from
 * the state with client-text fallbacks. Theme colors are applied recursively to the dialog and
 * button areas, and the shell is widened to fit its content once the contents are built.
 */
package com.zalralix.client.workspace.gui.local;

import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.main.McMainFactory;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.lib.themes.MiClientTheme;
import com.zalralix.util.MiText;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

final class McWizardDialog extends WizardDialog {

	private final MiClientTheme theme;
	private final static int MIN_WIDTH = 525;

	McWizardDialog(Composite parentComposite, IWizard newWizard) {
		super(parentComposite.getShell(), newWizard);
		theme = McMainFactory.getInstance().getClientTheme();
		setBlockOnOpen(true);
	}

	@Override
	protected void backPressed() {
		// Replaces JFace's direct page change; the wizard state decides whether and where to move.
		getWizard().getWizardState().requestBack();
	}

	@Override
	protected void nextPressed() {
		getWizard().getWizardState().requestNext();
	}

	@Override
	public McWorkspaceGuiWizardPage getCurrentPage() {
		return (McWorkspaceGuiWizardPage) super.getCurrentPage();
	}

	@Override
	protected McWorkspaceGuiWizard getWizard() {
		return (McWorkspaceGuiWizard) super.getWizard();
	}

	@Override
	protected Button getButton(int id) {
		return super.getButton(id);
	}

	@Override
	protected void handleShellCloseEvent() {
		final McWorkspaceGuiWizard wizard = getWizard();
		final MiWorkspaceState4Gui.MiWizard wizardState = wizard.getWizardState();
		// While the wizard is waiting, only the return code is set to CANCEL and the dialog stays
		// open. Otherwise the wizard is cancelled and the dialog closed.
		if (wizardState.isWaiting()) {
			setReturnCode(CANCEL);
		} else {
			getWizard().performCancel();
			close();
		}
	}

	@Override
	public void create() {
		super.create();
		// add listeners to the normal Shell
		getShell().addTraverseListener(getEscapeHandler());

		final Button cancelButton = getButton(IDialogConstants.CANCEL_ID);
		if (cancelButton != null) {
			// Cancel starts disabled if the wizard is already waiting.
			cancelButton.setEnabled(!getWizard().isWaiting());
		}
	}

	private TraverseListener getEscapeHandler() {
		return new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				switch (e.detail) {
				case SWT.TRAVERSE_ESCAPE:
					// Clearing doit stops SWT's own Escape handling so the close goes through the
					// waiting check in handleShellCloseEvent.
					e.doit = false;
					handleShellCloseEvent();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		final Control panel = super.createButtonBar(parent);
		setBackgroundColor(panel);
		return panel;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		super.createButtonsForButtonBar(parent);
		// this widget is needed if we have previous/next pages
		if (getWizard().needsPreviousAndNextButtons()) {
			// Back and Next exist only when the wizard needs them, so these lookups stay inside
			// the check.
			final Button backButton = getButton(IDialogConstants.BACK_ID);
			backButton.setText(McClientText.previousPageButtonWizardText().asString());
			setButtonLayoutData(backButton);

			final Button nextButton = getButton(IDialogConstants.NEXT_ID);
			nextButton.setText(McClientText.nextPageButtonWizardText().asString());
			setButtonLayoutData(nextButton);
		}
		// Cancel and Finish are created unconditionally by super, so no null check is made.
		final Button cancelButton = getButton(IDialogConstants.CANCEL_ID);
		cancelButton.setText(getCancelButtonLabel());
		setButtonLayoutData(cancelButton);
		final Button finishButton = getButton(IDialogConstants.FINISH_ID);
		finishButton.setText(getFinishButtonLabel());
		setButtonLayoutData(finishButton);
	}

	@Override
	public void updateButtons() {
		super.updateButtons();
		// Reapplies the state's finish title on every button update so that a changed title shows
		// up.
		getButton(IDialogConstants.FINISH_ID).setText(getFinishButtonLabel());
	}

	protected void setButtonLayoutData(Button button) {
		final GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		// Uses the larger of the button's natural width and the standard button width. For
		// example, a natural width of 60 and a standard width of 75 give 75, and on a 1920-pixel
		// display the cap below is 384.
		final int widthHint =
				Math.max(button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x,
						convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH));
		// do not go wider than a fifth of the screen
		data.widthHint = Math.min(widthHint, button.getDisplay().getBounds().width / 5);
		button.setLayoutData(data);
	}

	private String getCancelButtonLabel() {
		final MiText title = getWizard().getWizardState().cancelButtonTitle();
		if (title.isDefined()) {
			return title.asString();
		}
		return McClientText.cancelButtonText().asString();
	}

	private String getFinishButtonLabel() {
		final MiText title = getWizard().getWizardState().finishButtonTitle();
		if (title.isDefined()) {
			return title.asString();
		}
		return McClientText.genericCreateWizardText().asString();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Control panel = super.createDialogArea(parent);
		setBackgroundColor(panel);
		return panel;
	}

	@Override
	protected Control createContents(Composite parent) {
		final Control panel = super.createContents(parent);
		// Resizing must follow super.createContents, because it measures buttonBar and dialogArea,
		// which are created there.
		updateShellSize();
		return panel;
	}

	void updateShellSize() {
		// make sure the shell is wide enough to see all buttons
		final int initHeight = getInitialSize().y;
		final int newWidth = getContentWidth();
		final Point newSize = new Point(newWidth, initHeight);
		final Point newLocation = getInitialLocation(newSize);
		getShell().setBounds(newLocation.x, newLocation.y, newWidth, initHeight);

	}

	private int getContentWidth() {
		final int buttonBarWidth = buttonBar.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		final int dialogAreaWidth = dialogArea.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		// With a button bar 610 wide and a dialog area 480 wide, the width is 610. If both are
		// below 525, the width is 525.
		return Math.max(MIN_WIDTH, Math.max(buttonBarWidth, dialogAreaWidth));
	}

	private void setBackgroundColor(final Control c) {
		if (c instanceof Composite) {
			final Composite composite = (Composite) c;
			// Only composites are colored, each before its children are visited; leaf controls are
			// reached but not colored themselves.
			theme.applyStandardColors(composite);
			for (final Control control : composite.getChildren()) {
				setBackgroundColor(control);
			}
		}
	}

}
