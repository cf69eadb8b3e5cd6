/*
 * Clump state with no components, sheaves or branches that answers every query with a fixed value.
 * Lookups return none or false, zoom stays NORMAL, visibility is off, and setters and callback
 * registration are ignored, while splitter requests throw. McAbstractWorkspaceBranchState keeps
 * one shared instance as the clump to skip when no clump is omitted. Its parent lookups come from
 * McWorkspaceEmptyClump.
 */
package com.zalralix.client.workspace.state.local.clumps;

import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.client.workspace.common.tree.McWorkspaceEmptyClump;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.client.workspace.state.local.state.MiWorkspaceState;
import com.zalralix.util.McClassUtil;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;

public final class McEmptyClumpState extends McWorkspaceEmptyClump<MiWorkspaceState.MiClump, MiWorkspaceState.MiSheaf, MiWorkspaceState.MiBranch, MiWorkspaceState.MiWorkspacePane> implements MiWorkspaceState.MiClump {
	@SuppressWarnings("static-method")
	@Override
	public void initialize() {
		// default clump has no sheaves, so no need to do anything here
	}

	@Override
	public Iterable<MiWorkspaceState4Gui.MiSheaf> allSheafState4Guis() {
		return McClassUtil.convertIterable(getSheaves());
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	@Override
	public MiOpt<MiWorkspaceState.MiBranch> findBranch(MiIdentifier componentId) {
		// Having no branches, any component id gives none.
		return McOpt.none();
	}

	@Override
	public MiWorkspace.MeZoomState getZoomState() {
		return MiWorkspace.MeZoomState.NORMAL;
	}

	@Override
	public boolean isMinimized() {
		return false;
	}

	/**
	 * The request is ignored, so getZoomState keeps returning NORMAL.
	 */
	@Override
	public void requestZoomState(MiWorkspace.MeZoomState state) {
		// Leave DefaultClump as NORMAL
	}

	@Override
	public boolean containsComponent(MiIdentifier componentId) {
		// The default clump does not have any components
		return false;
	}

	@Override
	public void setMaximizeEnabled(boolean enabled) {
		// cannot enable or disable maximize for default clump
	}

	@Override
	public void setMinimizeEnabled(boolean enabled) {
		// cannot enable or disable minimize for default clump
	}

	/**
	 * Reports enabled even after setMaximizeEnabled(false), since that setter ignores its
	 * argument; the same holds for minimize below.
	 */
	@Override
	public boolean isMaximizeEnabled() {
		// Default clump, cannot be disabled
		return true;
	}

	@Override
	public boolean isMinimizeEnabled() {
		// Default clump, cannot be disabled
		return true;
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	MiWorkspaceState4Gui.MiBranch getParentBranch4Gui() {
		// Requires that the clump has a parent branch; unlike the clump lookup below, no isNone
		// check is made first.
		return getParentBranch().get();
	}

	@Override
	public MiOpt<MiWorkspaceState4Gui.MiClump> getParentClump4Gui() {
		// The option is rebuilt because an option of the state type is not an option of the GUI
		// type; none stays none, and a present parent is widened to the GUI interface.
		MiOpt<MiWorkspaceState.MiClump> optParentClump = getParentClump();
		if (optParentClump.isNone()) {
			return McOpt.none();
		}
		MiWorkspaceState4Gui.MiClump parentClump = optParentClump.get();
		return McOpt.opt(parentClump);

	}

	@Override
	public boolean isHidingAncestors(MiOpt<MiWorkspaceState.MiClump> optOmitClump) {
		// Never hides ancestors, so as the skip-clump it can never make a branch's hiding check
		// true.
		return false;
	}

	@Override
	protected MiWorkspaceState.MiClump getThisClump() {
		return this;
	}

	@Override
	public Iterable<MiWorkspaceState.MiSheaf> sheafIterable() {
		// A new empty collection on each call, so no sheaf is ever iterated.
		return McTypeSafe.createCollection();
	}

	@Override
	public MiWorkspaceState4Gui.MiClump.MeVisualState getVisualState() {
		// Hidden, matching isVisible returning false.
		return MiWorkspaceState4Gui.MiClump.MeVisualState.VISUAL_HIDDEN;
	}

	@Override
	public void registerCallback(MiWorkspaceState4Gui.MiClump.MiCallback callBack) {
		// no-back here
	}

	@Override
	public void removeCallback(MiWorkspaceState4Gui.MiClump.MiCallback callBack) {
		// no-back here
	}

	@Override
	public boolean isMaximizable() {
		return true;
	}

	@Override
	public boolean isMinimizable() {
		return true;
	}

	/*
	 * Splitter position methods
	 */

	@Override
	public void requestSplitterPosition(MiWorkspace.MiClump.MiSplitterRequest splitterRequest) {
		// No splitter exists for this clump, so both requesting and reading a position throw.
		throw McError.createNotSupported();
	}

	@Override
	public MiWorkspace.MiClump.MiSplitterPosition getSplitterPosition() {
		throw McError.createNotSupported();
	}
}
