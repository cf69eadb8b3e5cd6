/*
 * Estimates a GUI size for a workspace clump by recursing through the state tree. A clump sums its
 * sheaves, a sheaf sums its branches, and a branch sums its two clumps, with each level adding
 * fixed constants for its own parts. For example, a visible clump that has a parent clump and one
 * sheaf holding one invisible branch gives 2 + 4 + 5 + 2 = 13.
 */
package com.zalralix.client.workspace.gui.local;

import com.zalralix.client.workspace.state.MiWorkspaceState4Gui.MiBranch;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui.MiClump;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui.MiSheaf;

class McWorkspaceGuiSizeEstimator {

	private static final int CLUMP_BASE_GUI_SIZE = 2;
	private static final int CLUMP_MINMAX_GUI_SIZE = 4;
	private static final int SHEAF_BASE_GUI_SIZE = 5;
	private static final int SHEAF_TAB_GUI_SIZE = 2;
	private static final int BRANCH_BASE_GUI_SIZE = 2;
	private static final int BRANCH_SASHFORM_GUI_SIZE = 2;
	private static final int BRANCH_PANE_GUI_SIZE = 2;

	static int getClumpGuiEstimatedSize(MiClump clumpState) {
		// A hidden clump counts 0 together with everything under it. A minimized clump still
		// counts its base and min/max parts but none of its sheaves.
		if (clumpState.getVisualState() == MiClump.MeVisualState.VISUAL_HIDDEN) {
			return 0;
		}
		int count = CLUMP_BASE_GUI_SIZE;
		if (clumpState.getParentClump4Gui().isDefined()) {
			count = count + CLUMP_MINMAX_GUI_SIZE;
		}
		if (clumpState.getVisualState() != MiClump.MeVisualState.VISUAL_MINIMIZED) {
			for (final MiSheaf sheafState : clumpState.allSheafState4Guis()) {
				count = count + getSheafGuiEstimatedSize(sheafState);
			}
		}
		return count;
	}

	private static int getSheafGuiEstimatedSize(MiSheaf sheafState) {
		int count = SHEAF_BASE_GUI_SIZE;
		for (final MiBranch branchState : sheafState.allBranchState4Guis()) {
			// Every branch adds its tab size even when invisible, but only visible branches add
			// their contents.
			count = count + SHEAF_TAB_GUI_SIZE;
			if (branchState.isVisible()) {
				count = count + getBranchGuiEstimatedSize(branchState);
			}
		}
		return count;
	}

	private static int getBranchGuiEstimatedSize(MiBranch branchState) {
		int count = BRANCH_BASE_GUI_SIZE;
		// Each non-empty clump and a non-empty pane add 2 each. Both clumps are then counted
		// recursively whether empty or not, and a hidden one adds 0.
		if (!branchState.getNonSpacePrioritizedClump().isEmpty()) {
			count = count + BRANCH_SASHFORM_GUI_SIZE;
		}
		if (!branchState.getSpacePrioritizedClump().isEmpty()) {
			count = count + BRANCH_SASHFORM_GUI_SIZE;
		}
		if (!branchState.getWorkspacePane().isEmpty()) {
			count = count + BRANCH_PANE_GUI_SIZE;
		}
		count = count + getClumpGuiEstimatedSize(branchState.getNonSpacePrioritizedClump());
		count = count + getClumpGuiEstimatedSize(branchState.getSpacePrioritizedClump());
		return count;
	}

}
