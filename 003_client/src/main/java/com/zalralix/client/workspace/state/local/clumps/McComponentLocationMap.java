package com.zalralix.client.workspace.state.local.clumps;

import com.zalralix.client.workspace.state.local.state.MiWorkspaceState;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;

/**
 * Sorts clumps into those above and those below a branch, based on traversal order. Example:
 * processBranch(B), then processClump(C1) and processClump(C2), gives B the lower list [C1, C2].
 */
public final class McComponentLocationMap {

	/**
	 * Clumps that have been processed. Used to build lowerClumpsMap.
	 */
	private final MiList<MiWorkspaceState.MiClump> processedClumps = McTypeSafe.createArrayList();

	/**
	 * Map from branches to clumps "below" the branch (either simple clumps under the branch
	 * or clumps that merely contain a subcomponent of the present branch).
	 */
	private final MiMap<MiWorkspaceState.MiBranch, MiList<MiWorkspaceState.MiClump>> lowerClumpsMap = McTypeSafe.createHashMap();

	/**
	 * Remember this clump.
	 * Call for each clump during a simple loop over all component instances.
	 * Important: Must call processBranch for the clump containing the named component, before processing that clump.
	 * @param clump
	 */
	void processClump(MiWorkspaceState.MiClump clump) {
		// add this clump to the end of the processed clumps list.
		processedClumps.add(clump);
		// add this clump to the lower clumps list for all existing branches.
		for (MiList<MiWorkspaceState.MiClump> lowerClumpList : lowerClumpsMap.values()) {
			// Only branches registered so far receive this clump. A clump processed before a
			// branch is never added to that branch's list here.
			lowerClumpList.add(clump);
		}
	}

	/**
	 * Remember this branch.
	 * Call before processing the clump that owns the branch.
	 * @param branch
	 */
	void processBranch(MiWorkspaceState.MiBranch branch) {
		// make list for lower clumps
		MiList<MiWorkspaceState.MiClump> lowerClumpList = McTypeSafe.createArrayList();
		// add the list to the mapping
		lowerClumpsMap.put(branch, lowerClumpList);
	}

	/**
	 * Find the clumps that are "above" the branch.
	 * Call after having processed all clumps.
	 *
	 * @param branch
	 * @return A list of clumps that may contain (possibly above the branch) a component instance with the same name as the branch.
	 */
	MiList<MiWorkspaceState.MiClump> getUpperClumps(MiWorkspaceState.MiBranch branch) {
		MiList<MiWorkspaceState.MiClump> result = McTypeSafe.createArrayList();
		for (MiWorkspaceState.MiClump processedClump : processedClumps) {
			// A processed clump that contains the branch's id counts as upper. Every other
			// processed clump is appended to the branch's lower list, so this method changes what
			// getLowerClumps later returns.
			if (processedClump.containsComponent(branch.getId())) {
				result.add(processedClump);
			} else {
				// the remaining clump is certainly "below".
				MiList<MiWorkspaceState.MiClump> lowerClumpList = lowerClumpsMap.getTS(branch);
				lowerClumpList.add(processedClump);
			}
		}
		return result;
	}

	/**
	 * Get the clumps that are "below" the branch.
	 * Call only after having processed the relevant branch and sibling branches.
	 * Note that {@link #getUpperClumps} should be called before this method, since that method fills in the
	 * Lower clumps list which this method uses.
	 * @param branch
	 * @return A list of clumps that will contain (below the branch) component instances with the same name as the branch, if any.
	 */
	MiList<MiWorkspaceState.MiClump> getLowerClumps(MiWorkspaceState.MiBranch branch) {
		// Returns the stored list itself, so later processClump or getUpperClumps calls keep
		// changing it.
		return lowerClumpsMap.getTS(branch);
	}

}
