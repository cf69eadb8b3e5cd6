/*
 * Hosts a workspace pane's GUI inside a modal JFace dialog and maps its OK, Cancel and
 * window-close events to optional actions. The constructor registers the dialog as the pane's
 * callback. When closeOnOk is false, it also hands the pane an operation that closes the dialog
 * later. createDialogArea builds the pane GUI through the main factory, applies the context menu
 * and appends the dialog to a static list of open dialogs. getInitialLocation uses that list to
 * cascade the new dialog from the previous one, and close removes it again. The OK button starts
 * disabled, and waitingStateChanged enables it once the pane has a current row and is not waiting.
 */
package com.zalralix.client.workspace.gui.local;

import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.layer.gui.contextmenu.McGuiMenuManager;
import com.zalralix.client.main.McMainFactory;
import com.zalralix.client.pane.gui.MiPaneGui4Workspace;
import com.zalralix.client.pane.gui.MiPaneGuiFactory;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.ui.resources.McResourceFactory;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.icons.MeGeneralIconsProvider;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class McGeneralGuiDialog extends Dialog implements MiWorkspaceState4Gui.MiWorkspacePane.MiCallback, MiPaneGui4Workspace.MiCallback {

	private final MiWorkspaceState4Gui.MiWorkspacePane workspacePane;
	private final MiText title;
	private final MiOpt<MiAction> okAction;
	private final MiOpt<MiAction> cancelAction;
	private final boolean closeOnOk;
	private final MiOpt<McGuiMenuManager> menuManager;
	private Composite paneGuiComposite;

	private final static int DEFAULT_WIDTH = 800;
	private final static int DEFAULT_HEIGHT = 500;
	private final static int HORIZONTAL_SHIFT = 50;
	private final static int VERTICAL_SHIFT = 50;
	/**
	 * Shared by every instance, in the order the dialog areas were built. Entries are added in
	 * createDialogArea and removed in close, so the last element is the dialog currently being
	 * opened.
	 */
	private final static MiList<Dialog> openedDialogs = McTypeSafe.<Dialog> createArrayList();

	private final static Logger logger = LoggerFactory.getLogger(McGeneralGuiDialog.class);

	McGeneralGuiDialog(
			Shell parentShell,
			MiWorkspaceState4Gui.MiWorkspacePane component,
			MiOpt<MiAction> okAction,
			MiOpt<MiAction> cancelAction,
			boolean closeOnOk,
			MiOpt<McGuiMenuManager> menuManager) {
		super(parentShell);
		// JFace's open() then returns only after this dialog has closed.
		setBlockOnOpen(true);
		title = component.getTitle();
		setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.RESIZE | SWT.CLOSE | SWT.TITLE);
		workspacePane = component;
		this.okAction = okAction;
		this.cancelAction = cancelAction;
		this.closeOnOk = closeOnOk;
		this.menuManager = menuManager;
		// Without closeOnOk, okPressed leaves the dialog open, so closing depends on the pane
		// running this operation when it is done.
		if (!closeOnOk) {
			component.setModalActionOperation(McOpt.opt(getCloseDialogOperation()));
		}
		// The callback is live before any buttons exist. The null checks in the button helpers
		// make early calls harmless, and okPressed does nothing while there is no OK button.
		component.registerCallback(this);
		if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) logger.debug(McStandardMarkers.FOCUS, "Dialog {} is built. Request focus", component.getName().asString());
		component.requestFocus();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title.asString());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new FillLayout());
		final MiPaneGuiFactory paneGuiFactory = McMainFactory.getInstance().getPaneGuiFactory();
		final MiPaneGui4Workspace paneGui = paneGuiFactory.createPaneGui(
				workspacePane.getName(),
				workspacePane.getPaneState4Gui(),
				composite,
				false,
				this);
		// Must be assigned before updateContextMenu, which reads this field.
		paneGuiComposite = paneGui.getGui();
		updateContextMenu();
		// Added here rather than in the constructor so that getInitialLocation, which JFace calls
		// after the contents are created, finds this dialog as the last entry.
		openedDialogs.add(this);
		return paneGuiComposite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, getOkButtonLabel(), true);
		createButton(parent, IDialogConstants.CANCEL_ID, getCancelButtonLabel(), false);
		// OK stays disabled until updateOkButton sees a current row and no waiting state.
		disableOkButton();
	}

	private String getOkButtonLabel() {
		// Falls back to the generic text when there is no action or the action has no title; the
		// cancel label below follows the same rule.
		if (okAction.isDefined() && okAction.get().getTitle().isDefined()) return okAction.get().getTitle().asString();
		return McClientText.okButtonText().asString();
	}

	private String getCancelButtonLabel() {
		if (cancelAction.isDefined() && cancelAction.get().getTitle().isDefined()) return cancelAction.get().getTitle().asString();
		return McClientText.cancelButtonText().asString();
	}

	private boolean isOkButtonEnabled() {
		final Button okButton = getButton(IDialogConstants.OK_ID);
		// getButton returns null before the button bar is created, which counts as disabled.
		if (okButton != null && okButton.isEnabled()) return true;
		return false;
	}

	private void disableOkButton() {
		final Button okButton = getButton(IDialogConstants.OK_ID);
		if (okButton != null) okButton.setEnabled(false);
	}

	@Override
	protected Point getInitialSize() {
		final Point initialSize = super.getInitialSize();
		// Taking the min and then the max against the same constant always yields 800 by 500. For
		// example, a preferred width of 1200 gives min 800 and then max 800, and a preferred width
		// of 300 gives min 300 and then max 800.
		return new Point(
				Math.max(
						Math.min(initialSize.x, DEFAULT_WIDTH),
						DEFAULT_WIDTH),
				Math.max(
						Math.min(initialSize.y, DEFAULT_HEIGHT),
						DEFAULT_HEIGHT));
	}

	@Override
	protected Point getInitialLocation(Point initialSize) {
		final Point initialLocation = super.getInitialLocation(initialSize);
		// With more than one entry, the second-to-last is the previously opened dialog. If that
		// dialog sits at (100, 80), the new one is placed at (150, 130). If its shell is already
		// gone, the default location is used.
		if (openedDialogs.size() > 1) {
			final Dialog previousDialog = openedDialogs.get(openedDialogs.size() - 2);
			final Shell previousDialogShell = previousDialog.getShell();
			if (previousDialogShell != null) {
				final Point previousDialogLocation = previousDialogShell.getLocation();
				return new Point(
						previousDialogLocation.x + HORIZONTAL_SHIFT,
						previousDialogLocation.y + VERTICAL_SHIFT);
			}
		}
		return initialLocation;
	}

	@Override
	protected void okPressed() {
		// invoked() also routes here, so the enabled state is the single gate for accepting.
		if (isOkButtonEnabled()) {
			if (okAction.isDefined()) {
				// Disabling first makes any further press fail the guard above until
				// updateOkButton enables the button again.
				disableOkButton();
				okAction.get().execute();
			}
			if (closeOnOk) {
				setReturnCode(OK);
				close();
			}
		}
	}

	@Override
	protected void cancelPressed() {
		// The cancel action runs before super.cancelPressed sets CANCEL and calls close().
		executeCancelAction();
		super.cancelPressed();
	}

	private void executeCancelAction() {
		if (cancelAction.isDefined()) cancelAction.get().execute();
	}

	@Override
	protected void handleShellCloseEvent() {
		// A window close runs the same cancel action as the Cancel button.
		executeCancelAction();
		super.handleShellCloseEvent();
	}

	@Override
	public boolean close() {
		// Every closing path reaches this override: OK with closeOnOk, Cancel, window close and
		// the pane's close operation. The pane's restriction and callback are therefore reset
		// however the dialog ends.
		workspacePane.applyInitialRestriction();
		workspacePane.removeCallback();
		openedDialogs.removeTS(this);
		return super.close();
	}

	//** MiWorkspacePane.MiCallback implementation

	@Override
	public void invoked() {
		// The pane's invocation is treated exactly like pressing OK, including the enabled check.
		okPressed();
	}

	@Override
	public void waitingStateChanged() {
		if (menuManager.isDefined()) menuManager.get().refreshItems();
		updateOkButton();
	}

	@Override
	public void accessDenied() {
		getShell().setImage(McResourceFactory.getInstance().createIcon(MeGeneralIconsProvider.NO_ACCESS_BRANCH.get()).get());
		getShell().setText(McClientText.noAccessWindowTitle(workspacePane.getTitle()).asString());
	}

	//** Other

	private void updateOkButton() {
		final Button okButton = getButton(IDialogConstants.OK_ID);
		// The disposed check covers state changes that arrive after the button bar is gone.
		if (okButton != null && !okButton.isDisposed()) okButton.setEnabled(workspacePane.getCurrentRow().isDefined() && !workspacePane.isWaiting());
	}

	private MiRequestRunner.MiRunnable getCloseDialogOperation() {
		return new MiRequestRunner.MiRunnable() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void run() {
				// syncExec runs the close on the workbench display thread, where SWT widgets must
				// be touched. It blocks the calling thread until the dialog has closed.
				PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

					@Override
					public void run() {
						McGeneralGuiDialog.this.setReturnCode(OK);
						McGeneralGuiDialog.this.close();
					}
				});
			}
		};
	}

	@Override
	public void updateContextMenu() {
		// Does nothing without a menu manager or after the pane GUI has been disposed.
		if (menuManager.isDefined() && !paneGuiComposite.isDisposed()) menuManager.get().applyContextMenu(paneGuiComposite);
	}
}
