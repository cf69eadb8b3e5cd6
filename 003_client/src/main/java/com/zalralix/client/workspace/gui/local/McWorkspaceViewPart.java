/*
 * Binds a workspace GUI to a workbench view rather than an editor. A view comes either from
 * initialize, which opens the view by id, or from replacesWorkspaceGui, which takes over the view
 * of an existing workspace GUI. Both paths hand the view the stored editor input, so
 * setWorkspaceEditorInput must come first. Later calls reach the view through the optional field.
 */
package com.zalralix.client.workspace.gui.local;

import com.zalralix.client.workspace.gui.MiWorkspaceGui4Window;
import com.zalralix.client.workspace.gui.local.rcp.McWorkspaceView;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

public class McWorkspaceViewPart implements MiWorkspaceGuiPart {

	/**
	 * Null until initialize or replacesWorkspaceGui assigns a view; getWorkbenchPart throws while
	 * it is null.
	 */
	private MiOpt<McWorkspaceView> view;
	private McWorkspaceEditorInput workspaceEditorInput;

	protected McWorkspaceViewPart() {
	}

	@Override
	public boolean initialize(final IWorkbenchPage workbenchPage) {
		try {
			// VIEW_CREATE creates the view without activating it, and the secondary id separates
			// this instance from other views with the same id.
			final IViewPart viewPart = workbenchPage.showView("com.zalralix.client.view", "TEST", IWorkbenchPage.VIEW_CREATE);
			if (!(viewPart instanceof McWorkspaceView)) {
				// A part of another type leaves view unset, so callers must act on the false
				// result.
				return false;
			}
			view = McOpt.opt((McWorkspaceView)viewPart);
			view.get().setViewInput(workspaceEditorInput);
		} catch (final PartInitException e) {
			return false;
		}
		return true;
	}

	@Override
	public void replacesWorkspaceGui(final MiWorkspaceGui4Window oldWorkspaceGui) {
		if (oldWorkspaceGui instanceof MiWorkspaceGui) {
			final MiWorkspaceGui workspaceGui = (MiWorkspaceGui)oldWorkspaceGui;
			final MiOpt<? extends IWorkbenchPart> viewPart = workspaceGui.getWorkspaceGuiPart().getWorkbenchPart();
			if (viewPart.get() instanceof McWorkspaceView) {
				// The old GUI's contents are disposed before this part takes the view over and
				// gives it its own input.
				workspaceGui.disposeContents();
				view = McOpt.opt((McWorkspaceView)viewPart.get());
				view.get().setViewInput(workspaceEditorInput);
				return;
			}
			// Any old GUI that is not an MiWorkspaceGui hosted in a McWorkspaceView is rejected.
			throw McError.createNotSupported();
		}
		throw McError.createNotSupported();
	}

	@Override
	public void setWorkspaceEditorInput(final McWorkspaceEditorInput workspaceEditorInput) {
		this.workspaceEditorInput = workspaceEditorInput;
	}

	@Override
	public McWorkspaceEditorInput getWorkspaceEditorInput() {
		return workspaceEditorInput;
	}

	@Override
	public MiOpt<? extends IWorkbenchPart> getWorkbenchPart() {
		if (view == null) {
			throw McError.createNullPointerException("For some reason the view has not been initialized");
		}
		return view;
	}

	@Override
	public void closeWorkspacePart() {
		if (getWorkbenchPart().isDefined()) {
			final IWorkbenchPage page = getWorkbenchPart().get().getSite().getPage();
			// A view the platform has closed already (its tab closed) has a disposed site, which gives no page.
			if (page != null) {
				page.hideView((IViewPart)getWorkbenchPart().get());
			}
		}
	}

	@Override
	public void updateDirtyState() {
		view.get().updateDirtyState();
	}

	@Override
	public void updateWaitingState() {
	}

	@Override
	public void showProgress(final MiOpt<Control> excludedControl) {
		if (view.isDefined()) {
			view.get().showBusy(true);
		}
	}

	@Override
	public void removeProgress() {
		if (view.isDefined()) {
			view.get().showBusy(false);
		}
	}

}
