/*
 * Tracks which workspace clumps, keyed by MiKey, are hidden, minimized, maximized or compacted,
 * and plays wireframe and button-flash animations when those states change. GUI code first reports
 * a pending change through minimize, hide, maximize, restore or updateCompactMode, which fill the
 * "instantly" sets and record display-coordinate rectangles. A runAnimation call then moves
 * pending rectangles into the main map, runs each animation step against the previous state sets,
 * and finally merges the pending sets into those state sets and clears them in updateState.
 * Because animations compare old against pending state, updateState must run after them.
 */
package com.zalralix.client.workspace.gui.local.animation;

import com.zalralix.client.common.preferences.McAnimationPreferencePage;
import com.zalralix.client.workspace.gui.local.MiWorkspaceGui;
import com.zalralix.client.workspace.gui.local.rcp.McHasRgbAdapterFactory;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.eclipse.ui.animation.MiButtonFlashAnimationSpec;
import com.zalralix.eclipse.ui.animation.MiWireframeAnimationSpec;
import com.zalralix.eclipse.ui.animation.effects.McSetRgbEffect;
import com.zalralix.eclipse.ui.animation.effects.McWireFrameEffect;
import com.zalralix.lib.themes.McThemeManager;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;
import com.zalralix.widgets.sashform.McSashForm;
import com.zalralix.widgets.tabs.PTabItemPanel;
import com.zalralix.widgets.tabs.theme.McTabsThemeManager;
import com.zalralix.widgets.tabs.theme.MiTabsTheme;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.util.Geometry;
import org.eclipse.nebula.animation.AnimationRunner;
import org.eclipse.nebula.animation.effects.AbstractEffect;
import org.eclipse.nebula.animation.effects.IEffect;
import org.eclipse.nebula.animation.effects.ParallelEffect;
import org.eclipse.nebula.animation.effects.SequenceEffect;
import org.eclipse.nebula.animation.effects.SetColorEffect;
import org.eclipse.nebula.animation.movement.LinearInOut;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class McAnimationManager {

	// For animation purposes we have the following state that is "on top" of the workspace state.
	private boolean isAnimateWorkspace = false;
	/**
	 * Set at the end of the workspace-wide runAnimation to the value of isRequestCompactMode;
	 * updateCompactMode reads it to decide whether to reuse a rectangle saved before a restore.
	 */
	private boolean isStateUpdated = false;
	/**
	 * Raised by requestCompactMode and lowered again by every updateCompactMode call.
	 */
	private boolean isRequestCompactMode = false;
	/**
	 * Only the first defined key is kept; it is released only when notifyBranchGuiCreated reports
	 * a branch with the same key.
	 */
	private MiKey branchToUpdateGui = McKey.undefined();
	/**
	 * Read with get() in animateRestoreMaximized, so notifyGuiCreated has to be called before a
	 * maximized clump can be restored.
	 */
	private MiOpt<Composite> rootComposite = McOpt.none();

	// Our current idea of the state - it will be updated right after it is Animated.
	private final MiSet<MiKey> hidden = McTypeSafe.createHashSet();
	/**
	 * Like hidden and maximized, these sets are the state as of the last updateState, so animation
	 * steps can tell a new change from one that already happened.
	 */
	private final MiSet<MiKey> minimized = McTypeSafe.createHashSet();
	private final MiSet<MiKey> maximized = McTypeSafe.createHashSet();
	private final MiSet<MiKey> compacted = McTypeSafe.createHashSet();

	// These will be filled before state update
	private final MiSet<MiKey> instantlyHidden = McTypeSafe.createHashSet();
	/**
	 * Keys being restored in the pending update; several animation steps use membership here to
	 * pick restore instead of minimize or maximize.
	 */
	private final MiSet<MiKey> instantlyRestored = McTypeSafe.createHashSet();

	// We will remember rectangles to remove them from states after state has been updated
	private final MiMap<MiKey, Rectangle> rectanglesBeforeUpdate = McTypeSafe.createHashMap();

	// Gather information for: minimize
	private final MiSet<MiKey> instantlyMinimized = McTypeSafe.createHashSet();
	// Gather information for: update rectangles for all clumps
	private final MiMap<MiKey, Rectangle> rectangles = McTypeSafe.createHashMap();
	/**
	 * Display rectangles that replace entries in rectangles at the start of the next runAnimation;
	 * filled by updateRestored and by updateClumpRectangle when a clump's own area moves.
	 */
	private final MiMap<MiKey, Rectangle> clumpsToUpdateAfterRestore = McTypeSafe.createHashMap();
	/**
	 * Filled by updateState with the hidden keys that were restored, before hidden drops them; it
	 * keeps accumulating until animateRestoreFromCompact uses it and clears it.
	 */
	private final MiSet<MiKey> hiddenBeforeClumpWasUpdated = McTypeSafe.createHashSet();
	// Gather information for: maximize
	private MiKey maximizedClump = McKey.undefined();
	/**
	 * Set when a hidden clump is maximized; updateState then makes it the maximized clump after
	 * the restore part of the update.
	 */
	private MiKey clumpToMaximizeAfterRestore = McKey.undefined();
	/**
	 * Display bounds of the clump panel at the moment maximize was called; the maximize wireframe
	 * starts here.
	 */
	private MiOpt<Rectangle> maxStartRectangle = McOpt.none();
	/**
	 * The composite, restore tab and restore-tab bounds below are recorded by updateMaximized;
	 * maximizedComposite is both the maximize target and, outside a restore-then-maximize, the
	 * restore end.
	 */
	private MiOpt<Composite> maximizedComposite = McOpt.none();
	private MiOpt<PTabItemPanel> maximizedRestorePanel = McOpt.none();
	private MiOpt<Rectangle> maximizedRestoreBounds = McOpt.none();
	// Gather information for: restore minimalized
	private MiKey minimizedClump = McKey.undefined();
	/**
	 * Start, restore-tab bounds and restore panel for the minimize and reveal-minimized
	 * animations; unlike the pending sets, cleanup leaves them in place.
	 */
	private MiOpt<Rectangle> startMinimize = McOpt.none();
	private MiOpt<Rectangle> minimizeRestoreBounds = McOpt.none();
	private MiOpt<PTabItemPanel> minimizeRestorePanel = McOpt.none();
	// Gather information for compact - will be used only when necessary
	private MiKey instantlyCompacted = McKey.undefined();
	/**
	 * instantlyCompacted and restoredFromCompacted hold the parent clump named in
	 * updateCompactMode; cleanup resets both to undefined after each update.
	 */
	private MiKey restoredFromCompacted = McKey.undefined();
	private MiOpt<Rectangle> compactedPaneRectangle = McOpt.none();
	/**
	 * Kept across updates; when the compacting preference asks for it, its display bounds replace
	 * the clump rectangle as the compact target or restore start.
	 */
	private MiOpt<Control> compactButton = McOpt.none();

	/**
	 * First caller wins: a later name is ignored while an earlier one is still waiting for
	 * notifyBranchGuiCreated.
	 */
	public void setBranchToUpdateGui(final MiKey name) {
		if (!branchToUpdateGui.isDefined()) {
			branchToUpdateGui = name;
		}
	}

	/**
	 * Lets the clump GUI report its current state through this manager, then merges it with
	 * updateState without running any animation, so the initial layout is not animated.
	 */
	public void notifyGuiCreated(final MiWorkspaceGui.MiClumpGui baseClumpGui, final Composite root) {
		rootComposite = McOpt.opt(root);
		baseClumpGui.updateAnimationState();
		updateState();
	}

	public void requestCompactMode() {
		isRequestCompactMode = true;
	}

	/**
	 * When the awaited branch GUI exists, its pending minimize and hide requests are committed
	 * straight into the state sets with no animation. Because hidden.addAll runs after
	 * hidden.removeAllTS, a key both minimized and hidden ends up in both sets here, unlike
	 * updateState.
	 */
	public void notifyBranchGuiCreated(final MiKey name) {
		if (name.isDefined()) {
			if (name.equalsTS(branchToUpdateGui)) {
				minimized.addAll(instantlyMinimized);
				hidden.removeAllTS(instantlyMinimized);
				hidden.addAll(instantlyHidden);
				instantlyMinimized.clear();
				instantlyHidden.clear();
				branchToUpdateGui = McKey.undefined();
			}
		}
	}

	/**
	 * Records the parent clump as either newly compacted or restored from compacting, and takes
	 * its current rectangle as the compacted pane area.
	 */
	public void updateCompactMode(final MiWorkspaceState4Gui.MiBranch branch, final MiKey parentClumpName) {
		if (branch.isCompacted()) {
			instantlyCompacted = parentClumpName;
			// On the compact pass after a workspace update, the rectangle saved by restore is put
			// back, so the pane area is the one before the restore changed it.
			if (isStateUpdated && rectanglesBeforeUpdate.containsKeyTS(instantlyCompacted)) {
				rectangles.put(instantlyCompacted, rectanglesBeforeUpdate.getTS(instantlyCompacted));
			}
		} else {
			restoredFromCompacted = parentClumpName;
		}
		// Read after the possible replacement above, so compactedPaneRectangle can hold the
		// pre-restore rectangle.
		compactedPaneRectangle = rectangles.getOptTS(parentClumpName);
		rectanglesBeforeUpdate.clear();
		isRequestCompactMode = false;
	}

	/**
	 * A minimize cancels a restore of the same key that is pending in this update.
	 */
	public void minimize(final MiKey name, final Composite minimizedClumpPanel, final PTabItemPanel minimizeRestoreTab) {
		if (name.isDefined()) {

			instantlyMinimized.add(name);
			if (instantlyRestored.containsTS(name)) {
				instantlyRestored.removeTS(name);
			}

			// Only a clump that is neither minimized nor hidden gets a minimize animation; its
			// panel bounds become the wireframe start.
			if (isMinimize(name)) {
				minimizedClump = name;
				startMinimize = McOpt.opt(Geometry.toDisplay(minimizedClumpPanel.getParent(), minimizedClumpPanel.getBounds()));
				minimizeRestorePanel = McOpt.opt(minimizeRestoreTab);
			}
		}
	}

	/**
	 * Records where the restore tab of a clump about to be minimized sits, in display coordinates,
	 * skipping a null or disposed tab.
	 */
	public void updateMinimized(final MiKey name, final Composite restoreTab) {
		if (name.isDefined() && isMinimize(name)) {
			if (restoreTab != null && !restoreTab.isDisposed()) {
				minimizeRestoreBounds = McOpt.opt(Geometry.toDisplay(restoreTab.getParent(), restoreTab.getBounds()));
			}
		}
	}

	/**
	 * True when the key is in neither minimized nor hidden, the case where minimizing is a visible
	 * change.
	 */
	private boolean isMinimize(final MiKey name) {
		if (!minimized.containsTS(name) && !hidden.containsTS(name)) {
			return true;
		}
		return false;
	}

	public void hide(final MiKey name) {
		if (name.isDefined() && !instantlyHidden.containsTS(name)) {
			instantlyHidden.add(name);
		}
	}

	/**
	 * Maximizing a hidden clump is handled as a restore plus a later maximize: it is queued in
	 * instantlyRestored and in clumpToMaximizeAfterRestore. A visible clump becomes maximizedClump
	 * at once and any pending restore of it is dropped.
	 */
	public void maximize(final MiKey name, final Composite panel) {
		if (name.isDefined() && !panel.isDisposed()) {
			if (hidden.containsTS(name)) {
				instantlyRestored.add(name);
				clumpToMaximizeAfterRestore = name;
			} else {
				maximizedClump = name;
				clumpToMaximizeAfterRestore = McKey.undefined();
				if (instantlyRestored.containsTS(name)) {
					instantlyRestored.removeTS(name);
				}
			}
			// Recorded in both branches, so the wireframe can start from the panel's current
			// bounds.
			maxStartRectangle = McOpt.opt(Geometry.toDisplay(panel.getParent(), panel.getBounds()));
		}
	}

	/**
	 * restoreTab is dereferenced without a null check, so callers must pass an existing tab.
	 */
	public void updateMaximized(final PTabItemPanel restoreTab, final Composite clumpComposite) {
		maximizedRestorePanel = McOpt.opt(restoreTab);
		maximizedRestoreBounds = McOpt.opt(Geometry.toDisplay(restoreTab.getParent(), restoreTab.getBounds()));
		maximizedComposite = McOpt.opt(clumpComposite);
	}

	/**
	 * Queues the restore and gathers what the restore animations need for this key.
	 */
	public void restore(final MiKey name, final PTabItemPanel restoreTab) {
		if (name.isDefined()) {
			instantlyRestored.add(name);

			// Saved so a following compact update can use the clump rectangle from before the
			// restore.
			if (rectangles.containsKeyTS(name)) {
				rectanglesBeforeUpdate.put(name, rectangles.getTS(name));
			}

			// For the maximized clump, the restore tab bounds are read again here because the tab
			// may have moved since updateMaximized.
			if (maximizedClump.equalsTS(name) && maximizedRestorePanel.isDefined()) {
				maximizedRestoreBounds = McOpt.opt(Geometry.toDisplay(maximizedRestorePanel.get().getParent(), maximizedRestorePanel.get()
						.getBounds()));
			}
			if (minimized.containsTS(name)) {
				minimizedClump = name;
				// A hidden or null restore tab leaves the previous minimizeRestoreBounds in place.
				if (restoreTab != null && restoreTab.isVisible()) {
					minimizeRestoreBounds = McOpt.opt(Geometry.toDisplay(restoreTab.getParent(), restoreTab.getBounds()));
				}
			}
		}
	}

	/**
	 * Only clumps already pending or currently minimized get a new rectangle queued; other clumps
	 * keep theirs until updateClumpRectangle runs.
	 */
	public void updateRestored(final MiKey name, final Composite clumpPanel) {
		if ((clumpPanel != null && !clumpPanel.isDisposed())) {
			final Rectangle rect = Geometry.toDisplay(clumpPanel.getParent(), clumpPanel.getBounds());
			if (clumpsToUpdateAfterRestore.containsKeyTS(name) || minimized.containsTS(name)) {
				clumpsToUpdateAfterRestore.put(name, rect);
			}
		}
	}

	/**
	 * The first sash child holds the parent clump's area and the second this clump's area. The
	 * parent rectangle is skipped when the first child contains a nested McSashForm, because then
	 * that child does not show one clump.
	 */
	public void updateClumpRectangles(final MiWorkspaceState4Gui.MiClump clumpState, final McSashForm sashForm) {
		if (sashForm != null && !sashForm.isDisposed() && sashForm.getChildren().length > 0) {
			if (clumpState.getParentClump4Gui().isDefined()) {
				MiKey parentName = clumpState.getParentClump4Gui().get().getName();
				final Composite child = (Composite) sashForm.getChildren()[0];
				boolean proceed = true;
				for (final Control c : child.getChildren()) {
					if (c instanceof McSashForm) {
						proceed = false;
						break;
					}
				}
				if (proceed) {
					updateClumpRectangle(parentName, child, true);
				}
			}
			if (sashForm.getChildren().length > 1) {
				updateClumpRectangle(clumpState.getName(), sashForm.getChildren()[1], false);
			}
		}
	}

	/**
	 * Public entry; passing true means a changed rectangle is stored directly and not queued in
	 * clumpsToUpdateAfterRestore.
	 */
	public void updateClumpRectangle(final MiKey name, final Control control) {
		updateClumpRectangle(name, control, true);
	}

	/**
	 * Zero-sized rectangles are ignored so a collapsed control never overwrites a real area. A
	 * pending entry is dropped unless it belongs to the minimized clump. When asParent is false
	 * and the known rectangle differs, the new one is queued again before being stored.
	 */
	private void updateClumpRectangle(final MiKey name, final Control control, final boolean asParent) {
		if (name.isDefined() && !control.isDisposed()) {
			final Rectangle rectangle = Geometry.toDisplay(control.getParent(), control.getBounds());
			if ((rectangle.width > 0) && (rectangle.height > 0)) {
				if (clumpsToUpdateAfterRestore.containsKeyTS(name) && !name.equalsTS(minimizedClump)) {
					clumpsToUpdateAfterRestore.removeTS(name);
				}
				if (rectangles.containsKeyTS(name) && !rectangles.getTS(name).equals(rectangle) && !asParent) {
					clumpsToUpdateAfterRestore.put(name, rectangle);
				}
				rectangles.put(name, rectangle);
			}
		}
	}

	/**
	 * Null or disposed controls are ignored, so the last valid button stays in use.
	 */
	public void updateCompactButton(final Control buttonControl) {
		if (buttonControl != null && !buttonControl.isDisposed()) {
			compactButton = McOpt.opt(buttonControl);
		}
	}

	/**
	 * Skipped while the workspace-wide run is active, so branch updates triggered from inside it
	 * do not start a second, nested animation and state merge.
	 */
	public void runAnimation(final MiWorkspaceGui.MiBranchGui branchGui) {
		if (!isAnimateWorkspace) {
			branchGui.updateAnimationState();
			runAnimation();
		}
	}

	/**
	 * The flag is set around the run so the branch-level runAnimation ignores calls made during
	 * it.
	 */
	public void runAnimation(final MiWorkspaceGui.MiClumpGui baseClumpGui) {
		isAnimateWorkspace = true;
		baseClumpGui.updateAnimationState();
		runAnimation();
		isAnimateWorkspace = false;
		// If a compact request is still pending after this run, the next updateCompactMode knows
		// the state was just updated.
		isStateUpdated = isRequestCompactMode; // second time for compact we do not update
	}

	/**
	 * Rectangles are refreshed first so animations aim at the new layout, and updateState comes
	 * last because each step compares the pending sets with the previous state.
	 */
	private void runAnimation() {
		updateRectangles();
		animateMinimize();
		animateRestoreMinimize();
		animateMaximize();
		animateRestoreMaximized();
		animateCompact();
		animateRestoreFromCompact();
		updateState();
	}

	/**
	 * Keys come from the map's own key set, so the get() on the optional value has an entry behind
	 * it.
	 */
	private void updateRectangles() {
		for (final MiKey name : clumpsToUpdateAfterRestore.keySet()) {
			rectangles.put(name, clumpsToUpdateAfterRestore.getOptTS(name).get());
		}
	}

	/**
	 * Runs only for a clump that is not being restored in this pass and was not already minimized:
	 * a wireframe from the old panel to the clump rectangle, then a flash of the restore tab.
	 */
	private void animateMinimize() {
		// minimize
		if (minimizedClump.isDefined() && !instantlyRestored.containsTS(minimizedClump)) {
			if (!minimized.containsTS(minimizedClump)) {
				runWireframe(McAnimationPreferencePage.getMinimizingWireframeAnimation(), startMinimize, minimizedClump);
				highlightControl(minimizeRestorePanel, McAnimationPreferencePage.getMinimizingButtonFlashAnimation());
			}
		}
	}

	/**
	 * Reveals a minimized clump by drawing from its restore tab bounds to the clump rectangle.
	 */
	private void animateRestoreMinimize() {
		// restore minuimize
		if (instantlyRestored.containsTS(minimizedClump) && minimizeRestoreBounds.isDefined()) {
			runWireframe(McAnimationPreferencePage.getRevealMinimizedWireframeAnimation(), minimizeRestoreBounds, minimizedClump);
		}
	}

	/**
	 * Grows the clump from its old bounds into the maximized composite and flashes the restore
	 * tab. Clumps hidden by this maximize then shrink into the restore panel, which is read with
	 * get() and so must have been set by updateMaximized.
	 */
	private void animateMaximize() {
		// maximize
		if (maximizedClump.isDefined() && maximizedComposite.isDefined() && !instantlyRestored.containsTS(maximizedClump)) {
			if (!hidden.containsTS(maximizedClump) && !maximized.containsTS(maximizedClump)) {
				if (maxStartRectangle.isDefined()) {
					final McWireFrameEffect maximize = new McWireFrameEffect.McWireFrameBuilder(
							McAnimationPreferencePage.getMaximizingVisiblePartWireframeAnimation()).startRectangle(maxStartRectangle.get())
							.endControl(maximizedComposite.get()).build();
					new AnimationRunner().runEffect(maximize);
				}
				highlightControl(maximizedRestorePanel, McAnimationPreferencePage.getMaximizingButtonFlashAnimation());
				// Keeps only keys newly hidden in this pass; keys already hidden, minimized or
				// compacted have no visible area to animate from.
				if (!instantlyHidden.isEmpty()) {
					final MiSet<MiKey> currentlyHidden = McTypeSafe.createHashSet();
					for (final MiKey name : instantlyHidden) {
						if (!hidden.containsTS(name) && !minimized.containsTS(name) && !compacted.containsTS(name)) {
							currentlyHidden.add(name);
						}
					}

					if (!currentlyHidden.isEmpty()) {
						final MiList<Rectangle> startRects = McTypeSafe.createArrayList();
						for (final MiKey clump : currentlyHidden) {
							if (rectangles.containsKeyTS(clump)) {
								startRects.add(rectangles.getTS(clump));
							}
						}
						final McWireFrameEffect maximizeHidden = new McWireFrameEffect.McWireFrameBuilder(
								McAnimationPreferencePage.getMaximizingHiddenPartsWireframeAnimation()).startRectangles(startRects)
								.endControl(maximizedRestorePanel.get()).build();
						new AnimationRunner().runEffect(maximizeHidden);
					}
				}
			}
		}
	}

	/**
	 * The target is the compact button when the preference asks for it and a button is known,
	 * otherwise the compacted clump's own rectangle. Clumps hidden by the compact and not
	 * minimized then collapse into the same target.
	 */
	private void animateCompact() {
		// compact
		if (instantlyCompacted.isDefined() && compactedPaneRectangle.isDefined()) {
			if (rectangles.containsKeyTS(instantlyCompacted)) {
				// TODO:use variant 1 or 2? Hmm.. Embedded pseudo-flag. Something nicer?
				final Rectangle endRectangle = McAnimationPreferencePage.isUseRestoreButtonAsTargetAreaForCompacting()
						&& compactButton.isDefined() ? Geometry.toDisplay(compactButton.get().getParent(), compactButton.get().getBounds())
						: rectangles.getTS(instantlyCompacted);
				runWireframe(McAnimationPreferencePage.getCompactingWireframeAnimation(), compactedPaneRectangle, endRectangle);
				// Clears saved pre-restore rectangles once the compact animation has used them.
				rectanglesBeforeUpdate.clear();

				final MiList<Rectangle> hiddenByCompact = McTypeSafe.createArrayList();
				for (final MiKey clump : instantlyHidden) {
					if (!minimized.containsTS(clump) && rectangles.containsKeyTS(clump)) {
						hiddenByCompact.add(rectangles.getTS(clump));
					}
				}
				runWireframe(McAnimationPreferencePage.getCompactingWireframeAnimation(), hiddenByCompact, endRectangle);
			}
		}
	}

	/**
	 * Draws from the compact button or pane area back to the restored clump, then to each clump
	 * that had been hidden. When none of the hidden keys are being restored in this pass, the set
	 * captured by an earlier updateState is used instead.
	 */
	private void animateRestoreFromCompact() {
		// restore for compacted
		if (restoredFromCompacted.isDefined() && compactedPaneRectangle.isDefined()) {
			final MiOpt<Rectangle> startRectangle = McOpt.opt(McAnimationPreferencePage.isUseRestoreButtonAsTargetAreaForCompacting()
					&& compactButton.isDefined() ? Geometry.toDisplay(compactButton.get().getParent(), compactButton.get().getBounds())
					: compactedPaneRectangle.get());
			runWireframe(McAnimationPreferencePage.getNormalizingAfterCompactingWireframeAnimation(), startRectangle, restoredFromCompacted);
			MiSet<MiKey> wasHidden = McTypeSafe.createHashSet();
			wasHidden.addAll(hidden);
			wasHidden.retainAllTS(instantlyRestored);
			if (wasHidden.isEmpty()) {
				// This makes wasHidden refer to the field itself, so the clear below empties the
				// captured set once it has been animated.
				wasHidden = hiddenBeforeClumpWasUpdated;
			}
			if (!wasHidden.isEmpty()) {
				final MiList<Rectangle> endRectangles = McTypeSafe.createArrayList();
				for (final MiKey name : wasHidden) {
					if (rectangles.containsKeyTS(name)) {
						endRectangles.add(rectangles.getTS(name));
					}
				}
				runWireframe(McAnimationPreferencePage.getNormalizingAfterCompactingWireframeAnimation(), startRectangle, endRectangles);
				hiddenBeforeClumpWasUpdated.clear();
			}
		}
	}

	/**
	 * Shrinks a wireframe from the root composite's bounds to the restored clump, then expands the
	 * hidden clumps restored with it from the restore tab bounds. When the clump is to be
	 * maximized again, the end is its stored rectangle rather than the composite bounds.
	 */
	private void animateRestoreMaximized() {
		// restore maximized
		if (maximizedRestoreBounds.isDefined() && maximizedComposite.isDefined() && instantlyRestored.containsTS(maximizedClump)) {
			final Rectangle endRect = clumpToMaximizeAfterRestore.isDefined() ? rectangles.getTS(maximizedClump) : Geometry.toDisplay(maximizedComposite.get()
					.getParent(), maximizedComposite.get().getBounds());
			final McWireFrameEffect restoreMaximized = new McWireFrameEffect.McWireFrameBuilder(
					McAnimationPreferencePage.getNormalizingVisibleAfterMaximizingWireframeAnimation()).startRectangle(
							Geometry.toDisplay(rootComposite.get().getParent(), rootComposite.get().getBounds())).endRectangle(endRect).build();
			new AnimationRunner().runEffect(restoreMaximized);

			final MiSet<MiKey> restored = McTypeSafe.createHashSet();
			for (final MiKey name : hidden) {
				// The compacted clump is left out because the compact animations cover it.
				if (instantlyRestored.containsTS(name) && !instantlyCompacted.equalsTS(name)) {
					restored.add(name);
				}
			}
			final MiList<Rectangle> endRects = McTypeSafe.createArrayList();
			for (final MiKey name : restored) {
				if (rectangles.containsKeyTS(name)) {
					endRects.add(rectangles.getTS(name));
				}
			}
			runWireframe(McAnimationPreferencePage.getNormalizingRevealedPartAfterMaximizingWireframeAnimation(), maximizedRestoreBounds, endRects);
		}
	}

	/**
	 * The four overloads differ only in single or multiple start and end shapes; each returns
	 * without running when a start or end is missing or empty.
	 */
	private void runWireframe(final MiOpt<MiWireframeAnimationSpec> spec, final MiOpt<Rectangle> start, final MiKey name) {
		// The end comes from rectangles, so a clump whose area was never recorded is not animated.
		if (start.isDefined() && name.isDefined() && rectangles.containsKeyTS(name)) {
			final McWireFrameEffect wireframe = new McWireFrameEffect.McWireFrameBuilder(spec).startRectangle(start.get()).endRectangle(
					rectangles.getTS(name)).build();
			new AnimationRunner().runEffect(wireframe);
		}
	}

	private void runWireframe(final MiOpt<MiWireframeAnimationSpec> spec, final MiOpt<Rectangle> start, final Rectangle rect) {
		if (start.isDefined() && rect != null) {
			final McWireFrameEffect wireframe = new McWireFrameEffect.McWireFrameBuilder(spec).startRectangle(start.get()).endRectangle(rect).build();
			new AnimationRunner().runEffect(wireframe);
		}
	}

	private void runWireframe(final MiOpt<MiWireframeAnimationSpec> spec, final MiOpt<Rectangle> start, final MiList<Rectangle> rects) {
		if (start.isDefined() && !rects.isEmpty()) {
			final McWireFrameEffect wireframe = new McWireFrameEffect.McWireFrameBuilder(spec).startRectangle(start.get()).endRectangles(rects).build();
			new AnimationRunner().runEffect(wireframe);
		}
	}

	private void runWireframe(final MiOpt<MiWireframeAnimationSpec> spec, final MiList<Rectangle> start, final Rectangle end) {
		if (!start.isEmpty() && end != null) {
			final McWireFrameEffect wireframe = new McWireFrameEffect.McWireFrameBuilder(spec).startRectangles(start).endRectangle(end).build();
			new AnimationRunner().runEffect(wireframe);
		}
	}

	/**
	 * Merges the pending sets into the state sets in a fixed order. For example, a hidden clump A
	 * in instantlyRestored is first copied into hiddenBeforeClumpWasUpdated and only then removed
	 * from hidden.
	 */
	private void updateState() {
		hiddenBeforeClumpWasUpdated.addAll(hidden);
		hiddenBeforeClumpWasUpdated.retainAllTS(instantlyRestored);
		// minimizedClump is added even when not pending; if it is also being restored, the removal
		// below takes it out again.
		if (minimizedClump.isDefined()) {
			minimized.add(minimizedClump);
		}
		hidden.addAll(instantlyHidden);
		minimized.addAll(instantlyMinimized);
		// Minimizing wins over hiding: a key in both pending sets ends up only in minimized.
		hidden.removeAllTS(instantlyMinimized);
		if (maximizedClump.isDefined()) {
			maximized.add(maximizedClump);
		}
		minimized.removeAllTS(instantlyRestored);
		maximized.removeAllTS(instantlyRestored);
		hidden.removeAllTS(instantlyRestored);
		// A maximized clump shown over hidden clumps is never kept as hidden.
		hidden.removeTS(maximizedClump);// remove maximized from hidden (maximize over hidden)
		if (instantlyCompacted.isDefined()) {
			compacted.add(instantlyCompacted);
		}
		if (restoredFromCompacted.isDefined()) {
			compacted.removeTS(restoredFromCompacted);
		}
		// this will remove all clumps WITHIN affected branch, but that should be ok... For now.
		compacted.removeAllTS(instantlyRestored);
		// A restored maximized or minimized clump no longer owns those fields, so the next
		// animation does not treat it as maximized or minimized again.
		if (instantlyRestored.containsTS(maximizedClump)) {
			maximizedClump = McKey.undefined();
		}
		if (instantlyRestored.containsTS(minimizedClump)) {
			minimizedClump = McKey.undefined();
		}
		// For a hidden clump maximized in one step, the restore removals above ran first, so the
		// clump is now re-added as the maximized one.
		if (clumpToMaximizeAfterRestore.isDefined()) {
			maximizedClump = clumpToMaximizeAfterRestore;
			maximized.add(maximizedClump);
		}
		cleanup();
	}

	/**
	 * Only the per-update data is cleared; rectangles, maximized and minimized clump fields and
	 * restore bounds stay for later updates.
	 */
	private void cleanup() {
		instantlyRestored.clear();
		instantlyHidden.clear();
		instantlyMinimized.clear();
		instantlyCompacted = McKey.undefined();
		restoredFromCompacted = McKey.undefined();
		clumpsToUpdateAfterRestore.clear();
		clumpToMaximizeAfterRestore = McKey.undefined();
		compactedPaneRectangle = McOpt.none();
	}

	/**
	 * Does nothing when the control or spec is missing, or when flash count or duration is not
	 * positive. Otherwise the flashes start after the initial delay.
	 */
	public void highlightControl(final MiOpt<? extends Control> control, final MiOpt<MiButtonFlashAnimationSpec> highlightSpecPtr) {
		if (!control.isDefined() || !highlightSpecPtr.isDefined()) {
			return;
		}
		final MiButtonFlashAnimationSpec highlightSpec = highlightSpecPtr.get();
		if (highlightSpec.getNumberOfFlashes() > 0 && highlightSpec.getFlashDuration() > 0) {
			new AnimationRunner().runEffect(createDelayEffect(highlightSpec.getInitialDelay(), createHightlightEffect(control.get(), highlightSpecPtr)));
		}
	}

	/**
	 * An effect with no visual change that lasts delay milliseconds; when it stops it starts the
	 * follow-up effect in a new runner, and a null follow-up is skipped.
	 */
	private IEffect createDelayEffect(final int delay, final IEffect runAfterDelay) {
		final Runnable onStop = new Runnable() {

			@Override
			public void run() {
				if (runAfterDelay != null) {
					new AnimationRunner().runEffect(runAfterDelay);
				}
			}
		};
		return new AbstractEffect(delay, new LinearInOut(), onStop, null) {

			@Override
			public void applyEffect(final long currentTime) {}
		};
	}

	/**
	 * Builds one sequence of a parallel color change followed by a pause for each flash. For
	 * example, 3 flashes give 6 effects: flash, pause, flash, pause, flash, pause.
	 */
	private IEffect createHightlightEffect(final Control control, final MiOpt<MiButtonFlashAnimationSpec> flashSpecPtr) {
		final MiList<IEffect> highlights = McTypeSafe.createArrayList();
		if (flashSpecPtr.isDefined()) {
			final MiButtonFlashAnimationSpec flashSpec = flashSpecPtr.get();
			for (int i = 0; i < flashSpec.getNumberOfFlashes(); i++) {
				IEffect[] highlightEffects;
				// Restore tab panels are flashed through their top and bottom area colors, other
				// controls through their plain color.
				if (control instanceof PTabItemPanel) {
					highlightEffects = getRestoreButtonHighlightEffects((PTabItemPanel) control, flashSpecPtr);
				} else {
					highlightEffects = getHighlightEffects(control, flashSpecPtr);
				}
				final ParallelEffect highlightEffect = new ParallelEffect(highlightEffects);
				highlights.add(highlightEffect);
				highlights.add(new AbstractEffect(flashSpec.getDelayBetweenFlashes(), null) {

					@Override
					public void applyEffect(final long currentTime) {}
				});
			}
		}
		return new SequenceEffect(highlights.toArray(new IEffect[0]), null, null);
	}

	/**
	 * Each area color is reached through an adapter and animated from the theme tab color to the
	 * theme's start color, using the minimized variant when the panel has the minimize-restore
	 * style. A missing adapter drops that effect, so the array holds zero to two entries.
	 */
	private IEffect[] getRestoreButtonHighlightEffects(final PTabItemPanel restorePanel, final MiOpt<MiButtonFlashAnimationSpec> flashSpecPtr) {
		final List<IEffect> effects = new ArrayList<IEffect>();
		if (flashSpecPtr.isDefined()) {
			final IAdapterManager manager = Platform.getAdapterManager();
			Object adapter = manager.getAdapter(restorePanel, McHasRgbAdapterFactory.MiHasBottomAreaStartRGB.class);
			final McHasRgbAdapterFactory.MiHasBottomAreaStartRGB bottomColor = (McHasRgbAdapterFactory.MiHasBottomAreaStartRGB) adapter;
			final MiTabsTheme currentTheme = McTabsThemeManager.getInstance().getCurrentTheme();
			final boolean restoreStyle = restorePanel.isMinimizeRestoreStyle();
			if (bottomColor != null) {
				final RGB tabColorF = McThemeManager.getInstance().getCurrentTheme().getTab().getF();
				final RGB destinationColor = restoreStyle ? currentTheme.getTabControlMinimizedBottomAreaStart() : currentTheme
						.getTabControlBottomAreaStart();
				effects.add(new McSetRgbEffect(bottomColor, tabColorF, destinationColor, flashSpecPtr.get().getFlashDuration(), new LinearInOut(), null,
						null));
			}
			adapter = manager.getAdapter(restorePanel, McHasRgbAdapterFactory.MiHasTopAreaStartRGB.class);
			final McHasRgbAdapterFactory.MiHasTopAreaStartRGB topColor = (McHasRgbAdapterFactory.MiHasTopAreaStartRGB) adapter;
			if (topColor != null) {
				final RGB tabColorI = McThemeManager.getInstance().getCurrentTheme().getTab().getI();
				final RGB destinationColor = restoreStyle ? currentTheme.getTabControlMinimizedTopAreaStart() : currentTheme
						.getTabControlTopAreaStart();
				effects.add(new McSetRgbEffect(topColor, tabColorI, destinationColor, flashSpecPtr.get().getFlashDuration(), new LinearInOut(), null,
						null));
			}
		}
		return effects.toArray(new IEffect[0]);
	}

	/**
	 * Fades the control color from the theme tab color to its parent's background. It needs a live
	 * control and parent, otherwise the array stays empty.
	 */
	private IEffect[] getHighlightEffects(final Control control, final MiOpt<MiButtonFlashAnimationSpec> flashSpecPtr) {
		final List<IEffect> effects = new ArrayList<IEffect>();
		if (flashSpecPtr.isDefined()) {
			final MiButtonFlashAnimationSpec highlightSpec = flashSpecPtr.get();
			if (control != null && !control.isDisposed() && control.getParent() != null && !control.getParent().isDisposed()) {
				final Image backgroundImage = control.getBackgroundImage();
				// Runs on both stop and cancel, so the control gets back the background image it
				// had when the effect was built, unless it was disposed.
				final Runnable restoreImageRunnable = new Runnable() {

					@Override
					public void run() {
						if (!control.isDisposed()) {
							control.setBackgroundImage(backgroundImage);
						}

					}
				};
				final RGB tabColorF = McThemeManager.getInstance().getCurrentTheme().getTab().getF();
				effects.add(new SetColorEffect(Platform.getAdapterManager().getAdapter(control,
						SetColorEffect.IColoredObject.class),
						McResourceManager.getInstance().getColor(tabColorF), control.getParent().getBackground(), highlightSpec.getFlashDuration(),
						new LinearInOut(), restoreImageRunnable, restoreImageRunnable));

			}
		}
		return effects.toArray(new IEffect[0]);
	}

}
