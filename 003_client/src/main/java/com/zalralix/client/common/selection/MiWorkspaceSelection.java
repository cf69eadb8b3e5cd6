/*
 * Extends the JFace structured selection with the selected workspace and an optional nested pane
 * selection. It also holds a selected control that callers can read and replace.
 */
package com.zalralix.client.common.selection;

import com.zalralix.client.workspace.state.MiWorkspaceState4Window;
import com.zalralix.ui.selection.MiSelectableControl;
import com.zalralix.util.MiOpt;

import org.eclipse.jface.viewers.IStructuredSelection;

public interface MiWorkspaceSelection extends IStructuredSelection {

	MiWorkspaceState4Window getSelectedWorkspace();

	MiOpt<MiPaneSelection> getPaneSelection();

	MiOpt<MiSelectableControl> getControlSelection();

	/**
	 * This replaces the control that getControlSelection later reports.
	 */
	void setSelectedControl(MiSelectableControl selectedControl);

}
