/*
 * Abstract base for a workspace clump built from parsed clump attributes; the constructor fixes
 * the name, type and initial zoom state and adds one sheaf whose tab style comes from the same
 * attributes. Parent and branch lookups can pass through branches that are transparent or
 * statically hidden, recursing via the clump above such a branch. A callback registered by the
 * state layer later takes over the minimized answer and receives zoom requests when a link is
 * applied.
 */
package com.zalralix.client.workspace.model.local.model.tree;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.api.parsers.workspace.MiWorkspaceSemantics.MiClumpAttributes;
import com.zalralix.api.workspace.MeClumpType;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.client.workspace.common.MiWorkspace.MeTabStyle;
import com.zalralix.client.workspace.common.MiWorkspace.MeZoomState;
import com.zalralix.client.workspace.common.splitter.McClumpSplitterPosition;
import com.zalralix.client.workspace.common.tree.McWorkspaceClump;
import com.zalralix.client.workspace.model.MiWorkspaceModel4State;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiBranch;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiClump;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiSheaf;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiWorkspacePane;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McClassUtil;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class McWorkspaceClumpModel extends McWorkspaceClump<MiClump, MiSheaf, MiBranch, MiWorkspacePane> implements MiWorkspaceModel4State.MiClump, MiClump {

	/**
	 * Initial zoom state from the attributes, consulted only while no callback is registered.
	 */
	private final MeZoomState state;
	/**
	 * Empty until registerCallback; each registration replaces the previous callback.
	 */
	private MiOpt<com.zalralix.client.workspace.model.MiWorkspaceModel4State.MiClump.MiCallback> stateCallback = McOpt.none();
	private final MiClumpAttributes attrs;
	private static final Logger logger = LoggerFactory.getLogger(McWorkspaceClumpModel.class);

	@Override
	public Iterable<MiBranch> allBranchModels() {
		return getBranches();
	}

	@Override
	public MiBranch getParentBranch(boolean bypassTransparent, boolean byparseHidden) {
		// Assumes this clump has a parent branch; the root branch ends the upward walk even when
		// it is transparent or hidden.
		MiBranch parentBranch = getParentBranch().get();
		if(parentBranch.isRoot()){
			return parentBranch;
		}
		// A skipped parent hands the lookup to its own parent clump with the same flags, so a
		// chain of skipped branches is climbed one clump per call.
		if ((bypassTransparent && parentBranch.isTransparent()) || (byparseHidden && parentBranch.isHiddenStatically())) {

			MiClump parentClump = parentBranch.getParentClump().get();
			return parentClump.getParentBranch(bypassTransparent, byparseHidden);
		}
		return parentBranch;
	}

	@Override
	public MiCollection<MiBranch> getBranchModels(boolean recursive, boolean byparseTransparent, boolean byparseHidden) {
		MiCollection<MiBranch> branches = McTypeSafe.createCollection();
		for (MiBranch branch : allBranchModels()) {
			// Results of each branch's own lookup are merged into one collection, with recursive
			// passed to both of its recursion flags.
			branches.addAll(branch.getBranchModels(true, recursive, recursive, byparseTransparent, byparseHidden));
		}
		return branches;

	}

	protected McWorkspaceClumpModel(MiClumpAttributes clumpAttrs, MeClumpType clumpType) {
		super(clumpAttrs.getName(), clumpType);
		state = getClumpState(clumpAttrs);
		attrs = clumpAttrs;
		// Adding the sheaf during construction means each clump starts with one default sheaf.
		MiWorkspaceModel.MiSheaf sheaf = new McWorkspaceSheafModel(this, getTabStyle(clumpAttrs));
		add(sheaf);
	}

	private static MeZoomState getClumpState(MiClumpAttributes attrs) {
		return attrs.isMinimized() ? MeZoomState.MINIMIZED : MeZoomState.NORMAL;
	}

	private static MeTabStyle getTabStyle(MiClumpAttributes attrs) {
		return attrs.hasButtonTabs() ? MiWorkspace.MeTabStyle.BUTTON : MiWorkspace.MeTabStyle.STANDARD;
	}

	@Override
	public MeZoomState getState() {
		return state;
	}

	@Override
	public MiWorkspace.MiClump.MiSplitterPosition getDefaultSplitter() {
		return new McClumpSplitterPosition.McBuilder().setAbstractSize(attrs.getAbstractSize()).build();
	}

	@Override
	public void registerCallback(MiWorkspaceModel4State.MiClump.MiCallback callback) {
		stateCallback = McOpt.opt(callback);
	}

	@Override
	public Iterable<MiWorkspaceModel4State.MiSheaf> allSheafModel4States() {
		return McClassUtil.convertIterable(getSheaves());
	}

	@Override
	public Iterable<MiSheaf> allSheafModels() {
		return sheaves;
	}

	public MiExpression<McBooleanDataValue> getDefaultHideExpression() {
		return attrs.getDefaultHideExpression();
	}

	@Override
	public void applyLink(MiWorkspaceLink wsLink) {
		if (logger.isDebugEnabled()) {
			logger.debug("Applying link to clump '{}.'", getName());
		}
		// A return to normal zoom is requested only when the default sheaf reports the link
		// applied and a callback exists.
		boolean applied = getDefaultSheaf().applyLink(wsLink);
		if (stateCallback.isDefined() && applied) {
			stateCallback.get().requestZoomState(MeZoomState.NORMAL);
		}

	}

	@Override
	public boolean isMinimized() {
		// A registered callback reflects the live zoom state and takes precedence over the state
		// fixed at construction.
		if (stateCallback.isDefined()) {
			return stateCallback.get().isMinimized();
		}
		if (getState() == MeZoomState.MINIMIZED) {
			return true;
		}
		return false;
	}

}
