/*
 * A workspace selection that always holds exactly one workspace. It can be paired with a pane
 * selection, fixed at construction, and with a control selection that can be set later. The
 * iterator, array and list views all come from a singleton list built once in the constructor, so
 * size is always 1 and isEmpty is always false.
 */
package com.zalralix.client.workspace.state.local.clumps;

import com.zalralix.client.common.selection.MiPaneSelection;
import com.zalralix.client.common.selection.MiWorkspaceSelection;
import com.zalralix.client.workspace.state.MiWorkspaceState4Window;
import com.zalralix.ui.selection.MiSelectableControl;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.util.Iterator;
import java.util.List;

public class McWorkspaceSelection implements MiWorkspaceSelection {
	private final MiOpt<MiPaneSelection> paneSelection;
	private final MiWorkspaceState4Window selectedWorkspace;
	private final MiList<MiWorkspaceState4Window> selectedWorkspaceSingletonList;
	/**
	 * The only mutable field; it starts empty and is replaced by setSelectedControl.
	 */
	private MiOpt<MiSelectableControl> selectedControl = McOpt.<MiSelectableControl> none();

	public McWorkspaceSelection(MiWorkspaceState4Window workspace) {
		this.selectedWorkspace = workspace;
		this.selectedWorkspaceSingletonList = McTypeSafe.singletonList(workspace);
		// Without a pane selection, this option stays empty for the life of the object.
		this.paneSelection = McOpt.<MiPaneSelection> none();
	}

	public McWorkspaceSelection(MiWorkspaceState4Window workspace, MiPaneSelection paneSelection) {
		this.selectedWorkspace = workspace;
		this.selectedWorkspaceSingletonList = McTypeSafe.singletonList(workspace);
		this.paneSelection = McOpt.<MiPaneSelection> opt(paneSelection);
	}

	@Override
	public Iterator<MiWorkspaceState4Window> iterator() {
		return this.selectedWorkspaceSingletonList.iterator();
	}

	@Override
	public MiWorkspaceState4Window getFirstElement() {
		return this.selectedWorkspace;
	}

	public int size() {
		return 1;
	}

	@Override
	public MiWorkspaceState4Window[] toArray() {
		// A one-element array is passed, so toArray can fill it directly with the single entry.
		return this.selectedWorkspaceSingletonList.toArray(new MiWorkspaceState4Window[1]);
	}

	public List<MiWorkspaceState4Window> toList() {
		// Returns the same list instance on every call, the one built in the constructor.
		return this.selectedWorkspaceSingletonList;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public MiWorkspaceState4Window getSelectedWorkspace() {
		return this.selectedWorkspace;
	}

	@Override
	public MiOpt<MiPaneSelection> getPaneSelection() {
		return this.paneSelection;
	}

	@Override
	public MiOpt<MiSelectableControl> getControlSelection() {
		return this.selectedControl;
	}

	@Override
	public void setSelectedControl(MiSelectableControl selectedControl) {
		this.selectedControl = McOpt.opt(selectedControl);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("McWorkspaceSelection [selectedWorkspace=");
		// Prints the workspace name taken from its GUI state rather than the object itself; the
		// two options are printed through their own toString.
		sb.append(this.selectedWorkspace.getWorkspaceState4Gui().getName());
		sb.append(", paneSelection=");
		sb.append(this.paneSelection);
		sb.append(", controlSelection=");
		sb.append(this.selectedControl);
		sb.append("]");
		return sb.toString();
	}

}
