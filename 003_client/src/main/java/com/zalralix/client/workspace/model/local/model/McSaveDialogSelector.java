/*
 * Decides the save/don't-save/cancel answer for a request runner when a workspace pane has unsaved
 * changes. getAnswer first checks that the pane given at construction is still the model's dirty
 * pane. If it is, the answer comes from a Yes/No/Cancel dialog shown on the SWT display thread. If
 * it is not, the answer is YES with no dialog. The dialog result is handed back to the calling
 * thread through a blocking synchronizer.
 */
package com.zalralix.client.workspace.model.local.model;

import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.ui.contexts.McContextService;
import com.zalralix.util.McBlockingSyncExec;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

import org.eclipse.swt.widgets.Display;

final class McSaveDialogSelector implements MiRequestRunner.MiSelector {

	private final McWorkspaceModel workspaceModel;
	private final MiIdentifier dirtyWsPaneId;
	private final McBlockingSyncExec<MiRequestRunner.MeAnswer> synchronizer = new McBlockingSyncExec<MiRequestRunner.MeAnswer>();

	McSaveDialogSelector(final McWorkspaceModel workspaceModel, final MiIdentifier dirtyWsPaneId) {
		this.workspaceModel = workspaceModel;
		this.dirtyWsPaneId = dirtyWsPaneId;
	}

	@Override
	public MiRequestRunner.MeAnswer getAnswer() {

		// If the pane was saved in the meantime, or a different pane is now the dirty one, no
		// dialog appears and the answer is YES.
		if (isPaneStillDirty()) {

			// SWT widgets must be touched on the display thread, so the dialog runs inside
			// syncExec and its converted answer is stored in the synchronizer.
			Display.getDefault().syncExec(new Runnable() {

				@Override
				public void run() {
					McContextService.getInstance().deactivateContext("com.zalralix.ui.contexts.InPaneControlsNavigation");
					workspaceModel.activateWorkspace();
					synchronizer.setResult(convertToRequestRunnerAnswer(workspaceModel.showYesNoCancelDialog()));
				}
			});

			// The calling thread blocks until the runnable has stored the answer, then returns
			// that stored value.
			synchronizer.waitForResult();
			return synchronizer.getResult();
		}
		return MiRequestRunner.MeAnswer.YES;
	}

	private boolean isPaneStillDirty() {
		final MiOpt<MiIdentifier> currentDirtyWsPane = workspaceModel.getDirtyWsPaneId();
		// The pane counts as still dirty only when the model reports a dirty pane and that id
		// matches the remembered one under equalsTS.
		if (currentDirtyWsPane.isDefined() && currentDirtyWsPane.get().equalsTS(dirtyWsPaneId)) {
			return true;
		}
		return false;
	}

	private MiRequestRunner.MeAnswer convertToRequestRunnerAnswer(final McMessageDialog.MeOptions option) {
		switch (option) {
			case YES:
				return MiRequestRunner.MeAnswer.YES;
			case NO:
				return MiRequestRunner.MeAnswer.NO;
			case CANCEL:
				return MiRequestRunner.MeAnswer.CANCEL;
		}
		// Reached only for an option outside YES, NO and CANCEL.
		throw McError.create("Unknown option: " + option);
	}

	@Override
	public String toString() {
		return "Save dialog selector";
	}
}
