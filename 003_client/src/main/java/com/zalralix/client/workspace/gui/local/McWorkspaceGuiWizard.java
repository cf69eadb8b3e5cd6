/*
 * Presents a workspace wizard state as a JFace Wizard hosted in an McWizardDialog. The wizard
 * registers itself as the state's callback, so the state drives it. changePage builds a fresh page
 * for the state's current page and shows it, updateButtons sets the dialog buttons, and
 * closeDialog closes the dialog and disposes the menu manager. The state answers every finish,
 * cancel, completion and navigation question.
 */
package com.zalralix.client.workspace.gui.local;

import com.google.common.util.concurrent.RateLimiter;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.layer.gui.contextmenu.McGuiMenuManager;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui.MiWizard;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui.MiWizardPage;
import com.zalralix.eclipse.ui.McWorkbenchUtils;
import com.zalralix.ui.resources.McResourceFactory;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.icons.MeGeneralIconsProvider;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.IWorkbenchPartSite;

final class McWorkspaceGuiWizard extends Wizard implements MiWizard.MiCallback {

	private final MiWizard wizardState;
	/**
	 * Defined only if an active part site existed when the wizard was built. In that case it is
	 * registered there as a context menu so that pages can apply it to their controls.
	 */
	private MiOpt<McGuiMenuManager> menuManager;

	McWorkspaceGuiWizard(MiWizard wizardState) {
		this.wizardState = wizardState;
		this.menuManager = McOpt.none();
		setWindowTitle(wizardState.getWindowTitle().asString());
		wizardState.registerCallback(this);
		setupMenuManager();
	}

	private void setupMenuManager() {
		final MiOpt<IWorkbenchPartSite> site = McWorkbenchUtils.getActivePartSite();
		if (site.isNone()) {
			return;
		}
		final McGuiMenuManager menuMngr = new McGuiMenuManager();
		site.get().registerContextMenu(menuMngr, site.get().getSelectionProvider());
		this.menuManager = McOpt.opt(menuMngr);
	}

	@Override
	public IWizardPage getStartingPage() {
		// Each call builds a new page object wrapping the state's current page rather than
		// returning a stored one.
		MiWizardPage currentPage = this.wizardState.getCurrentPage();
		return new McWorkspaceGuiWizardPage(this, currentPage);
	}

	@Override
	public boolean needsPreviousAndNextButtons() {
		return this.wizardState.needsPreviousAndNextButtons();
	}

	@Override
	public boolean performFinish() {
		// tryAcquire does not wait. A second finish within four seconds of the last accepted one
		// returns false without asking the state, which keeps the dialog open.
		return this.rateLimiter.tryAcquire() ? this.wizardState.requestFinish() : false;
	}

	@Override
	public boolean performCancel() {
		// Cancel is disabled before the state is asked, so it cannot be pressed again during the
		// request.
		getContainer().getButton(IDialogConstants.CANCEL_ID).setEnabled(false);
		return this.wizardState.requestCancel();
	}

	@Override
	public boolean canFinish() {
		return this.wizardState.canFinish();
	}

	/**
	 * Callers rely on the container being an McWizardDialog. Any other container fails the cast.
	 */
	@Override
	public McWizardDialog getContainer() {
		return (McWizardDialog) super.getContainer();
	}

	MiWizard getWizardState() {
		return this.wizardState;
	}

	MiOpt<McGuiMenuManager> getMenuManager() {
		return this.menuManager;

	}

	@Override
	public void closeDialog() {
		McWizardDialog wizardDialog = getContainer();
		if (wizardDialog != null) {
			wizardDialog.close();
		}
		if (this.menuManager.isDefined()) {
			this.menuManager.get().dispose();
		}
	}

	@Override
	public void updateButtons(boolean hasData) {
		// The wizard may not be attached to a container
		if (super.getContainer() != null) {
			McWizardDialog wizardDialog = getContainer();
			if (hasData) {
				// With data, the dialog refreshes its buttons, and cancel stays off while the
				// state is waiting. A state without access also swaps the shell icon and title.
				wizardDialog.updateButtons();
				wizardDialog.getButton(IDialogConstants.CANCEL_ID).setEnabled(!this.isWaiting());
				if (this.wizardState.hasNoAccess()) {
					getShell().setImage(
							McResourceFactory.getInstance()
							.createIcon(MeGeneralIconsProvider.NO_ACCESS_BRANCH.get()).get());
					getShell().setText(McClientText.noAccessWindowTitle(this.wizardState.getWindowTitle()).asString());
				}
			} else {
				// Without data, back, next and finish are disabled and only cancel is enabled.
				// Each lookup is null-checked because the dialog may not have created that button.
				Button backButton = wizardDialog.getButton(IDialogConstants.BACK_ID);
				if (backButton != null) {
					backButton.setEnabled(false);
				}
				Button nextButton = wizardDialog.getButton(IDialogConstants.NEXT_ID);
				if (nextButton != null) {
					nextButton.setEnabled(false);
				}
				Button finishButton = wizardDialog.getButton(IDialogConstants.FINISH_ID);
				if (finishButton != null) {
					finishButton.setEnabled(false);
				}
				Button cancelButton = wizardDialog.getButton(IDialogConstants.CANCEL_ID);
				if (cancelButton != null) {
					cancelButton.setEnabled(true);
				}
			}
		}
	}

	/**
	 * MiCallback
	 */
	@Override
	public void changePage() {
		MiWizardPage currentPage = this.wizardState.getCurrentPage();
		McWorkspaceGuiWizardPage guiPage = new McWorkspaceGuiWizardPage(this, currentPage);
		getContainer().showPage(guiPage);
		// The shell is resized after the new page is shown so that it fits that page's contents.
		getContainer().updateShellSize();
	}

	boolean isWaiting() {
		return this.wizardState.isWaiting();
	}

	/**
	 * Field initializers run before the constructor body, so the limiter exists before any finish
	 * request despite being declared last.
	 */
	private final RateLimiter rateLimiter = RateLimiter.create(0.25); // Once in 4 seconds
}
