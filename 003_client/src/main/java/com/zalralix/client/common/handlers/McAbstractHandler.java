/*
 * Base for Eclipse command handlers that act on the client's active window, workspace, pane or
 * focused control. The lookups chain: getActivePaneState asks getActiveWorkspaceState, which asks
 * getActiveWorkspaceGui, which adapts the active workbench part to a MiWorkbenchWorkspacePart and
 * drops empty workspaces. Each step returns an empty MiOpt rather than null when something is
 * missing. By default a handler is enabled only while a McTextWidget has focus, and subclasses
 * override isEnabled and execute. Static helpers read the clipboard size, post a memory warning
 * dialog and check dialog contexts for key bindings.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.client.client.gui.local.rcp.McAdapterMap;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.client.window.gui.MiWindowGui4Client;
import com.zalralix.client.workspace.gui.MiWorkspaceGui4Window;
import com.zalralix.client.workspace.gui.local.McGeneralWorkspaceGui;
import com.zalralix.client.workspace.gui.local.MiWorkspaceGui;
import com.zalralix.client.workspace.gui.local.rcp.MiWorkbenchWorkspacePart;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.eclipse.ui.McWorkbenchUtils;
import com.zalralix.lib.client.eclipse.core.clipboard.McPlatformClipboard;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.ui.McTextWidget;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.HandlerEvent;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.menus.UIElement;
import org.eclipse.ui.services.IEvaluationService;

public abstract class McAbstractHandler extends AbstractHandler implements IElementUpdater {
	/**
	 * Equals 1,000,000; the product is a compile-time constant.
	 */
	public static final int MILLION = 1000 * 1000;

	/**
	 * Fires an event that marks both enabled and handled as changed, so listeners query isEnabled
	 * and isHandled again whenever the framework refreshes a UI element bound to this command.
	 */
	@Override
	public void updateElement(UIElement element, @SuppressWarnings("rawtypes") Map parameters) {
		HandlerEvent handlerEvent = new HandlerEvent(this, true, true);
		super.fireHandlerChanged(handlerEvent);
	}

	/**
	 * Reads the activeFocusControl variable from the evaluation service of the active workbench
	 * window and wraps it with McOpt.opt; with no active window the result is none.
	 */
	protected MiOpt<? extends Object> getActiveFocusControl() {
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null) {
			return McOpt.none();
		}
		IEvaluationService service = activeWorkbenchWindow.getService(IEvaluationService.class);
		return McOpt.opt(service.getCurrentState().getVariable("activeFocusControl"));
	}

	/**
	 * A focused McTextWidget gives true; any other control, or no focus control, gives false.
	 */
	@Override
	public boolean isEnabled() {
		boolean isEnabled = false;
		MiOpt<? extends Object> activeFocusControl = getActiveFocusControl();
		if (activeFocusControl.isDefined()) {
			if (activeFocusControl.get() instanceof McTextWidget) {
				isEnabled = true;
			}
		}
		return isEnabled;
	}

	/**
	 * Only a McGeneralWorkspaceGui exposes a workspace state, so any other MiWorkspaceGui4Window
	 * implementation yields none even while a workspace is active.
	 */
	protected MiOpt<MiWorkspaceState4Gui> getActiveWorkspaceState() {
		MiOpt<MiWorkspaceGui4Window> activeWorkspace = getActiveWorkspaceGui();
		if (activeWorkspace.isDefined()) {
			if (activeWorkspace.get() instanceof McGeneralWorkspaceGui) {
				return McOpt.opt(((McGeneralWorkspaceGui)activeWorkspace.get()).getWorkspaceState());
			}
		}
		return McOpt.none();
	}

	protected MiOpt<? extends MiWorkspaceState4Gui.MiWorkspacePane> getActivePaneState() {
		MiOpt<MiWorkspaceState4Gui> activeWorkspaceState = getActiveWorkspaceState();
		if (activeWorkspaceState.isDefined()) {
			return activeWorkspaceState.get().getFocusedPane();
		} else {
			return McOpt.none();
		}
	}

	protected MiOpt<MiWindowGui4Client> getActiveWindowGui() {
		MiOpt<IWorkbenchWindow> window = McWorkbenchUtils.getActiveWorkbenchWindow();
		if (window.isDefined()) {
			return McOpt.opt(McAdapterMap.getSingleton().getWindowGui(window.get()));
		} else {
			return McOpt.none();
		}
	}

	/**
	 * Starts from the active workbench part, so a workspace is found only while its part is the
	 * active one.
	 */
	protected MiOpt<MiWorkspaceGui4Window> getActiveWorkspaceGui() {
		MiOpt<IWorkbenchPart> activePart = McWorkbenchUtils.getActivePart();
		if (activePart.isDefined()) {
			return getWorkspaceInWorkbenchPart(activePart.get());
		} else {
			return McOpt.none();
		}
	}

	/**
	 * A part that does not adapt to MiWorkbenchWorkspacePart, where getAdapter returns null, has
	 * no workspace.
	 */
	private MiOpt<MiWorkspaceGui4Window> getWorkspaceInWorkbenchPart(IWorkbenchPart workbenchPart) {
		MiWorkbenchWorkspacePart zalralixWorkbenchPart = workbenchPart.getAdapter(MiWorkbenchWorkspacePart.class);
		if (zalralixWorkbenchPart == null) {
			return McOpt.none();
		} else {
			return getNonEmptyWorkspace(zalralixWorkbenchPart);
		}
	}

	/**
	 * A workspace GUI whose isEmpty is true counts as absent, so callers never receive an empty
	 * workspace.
	 */
	private MiOpt<MiWorkspaceGui4Window> getNonEmptyWorkspace(MiWorkbenchWorkspacePart zalralixWorkbenchPart) {
		MiWorkspaceGui workspaceGui = zalralixWorkbenchPart.getWorkspaceGui();
		if (workspaceGui.isEmpty()) {
			return McOpt.none();
		} else {
			return McOpt.opt(workspaceGui);
		}
	}

	protected static int getClipboardSize(TextTransfer transfer) {
		return McPlatformClipboard.get().getClipboardSize(transfer);
	}

	/**
	 * The texts are read on the calling thread, while asyncExec queues the dialog on the workbench
	 * display's UI thread, so this returns before the dialog appears.
	 */
	protected static void showWarning() {
		final MiText message = McClientText.exceedMemDialogMessage();
		final MiText title = McClientText.exceedMemDialogTitle();
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				McMessageDialog.showOkDialog(McOpt.none(), message, title, MessageDialog.WARNING, false);
			}
		});
	}

	/**
	 * Returns true when the workbench is not running or the active context IDs are null. For
	 * example, active contexts {dialog, InPopup} give true, {dialog} alone gives false, and
	 * InWizard gives false even with InPopup present.
	 */
	public static boolean isFocusInNonModalDialog() {
		// Key bindings are disabled when the focus is in a wizard, an error dialog,
		// a message dialog, an advanced search dialog or any other dialog,
		// except when the focus is in one of our popups.
		if (PlatformUI.isWorkbenchRunning()) {
			IContextService ctxService = PlatformUI.getWorkbench().getService(IContextService.class);
			if (ctxService != null) {
				Collection activeContextIds = ctxService.getActiveContextIds();
				if (activeContextIds != null) {
					if (
						activeContextIds.contains("com.zalralix.ui.contexts.InWizard") ||
							activeContextIds.contains("com.zalralix.ui.contexts.InAdvSearchDialog") ||
							activeContextIds.contains("com.zalralix.ui.contexts.InErrorDialog") ||
							activeContextIds.contains("com.zalralix.ui.contexts.InMsgDialog") ||
							(activeContextIds.contains("org.eclipse.ui.contexts.dialog") && !activeContextIds
								.contains("com.zalralix.ui.contexts.InPopup"))) {
						return false;
					}
				}
			} else {
				// A running workbench without a context service is an error rather than either
				// answer.
				throw McError.create("We should be in a context.");
			}
		}
		return true;
	}
}
