/*
 * Builds and drives the SWT widgets for one workspace clump: a panel on the workspace root
 * composite that tracks a placeholder control and holds a fill composite for sheaf GUIs, plus two
 * restore tabs when the location is defined. createGui must run first; it builds the widgets,
 * registers this GUI's callbacks with the clump and sheaf states, and then applies the current
 * visual state. Later state changes arrive through those callbacks, and applyVisualState turns
 * them into hide, normalize, minimize or maximize. Each of these toggles grid cells inside
 * freezeDrawing and informs the shared animation manager. Sheaf GUIs are created lazily the first
 * time the clump is hidden, normalized or maximized, and disposing the panel unregisters every
 * callback and clears the sheaf map.
 */
package com.zalralix.client.workspace.gui.local;

import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.client.workspace.gui.local.animation.McAnimationManager;
import com.zalralix.client.workspace.gui.local.layout.McBindData;
import com.zalralix.client.workspace.gui.local.layout.McBindLayout;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.lib.themes.MiClientTheme;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.tabs.PTabFolderAdapter;
import com.zalralix.widgets.tabs.PTabFolderEvent;
import com.zalralix.widgets.tabs.PTabFolderListener;
import com.zalralix.widgets.tabs.PTabItemPanel;
import com.zalralix.widgets.util.McUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class McWorkspaceClumpGui implements MiWorkspaceGui.MiClumpGui {

	/**
	 * Passed to setSplitter on the maximize restore tab, whose text is the array of ancestor
	 * branch titles.
	 */
	private static final String RESTORE_MAX_PANEL_TEXT_SPLITTER = "/";
	/**
	 * Passed to setSplitter on the minimize restore tab, whose text is the array of this clump's
	 * visible branch titles.
	 */
	private static final String RESTORE_MIN_PANEL_TEXT_SPLITTER = ",";

	private final MiWorkspaceState4Gui.MiClump clumpState;

	private final MiWorkspaceGui workspaceGui;
	/**
	 * Created once in the constructor so that the same instance registered in createGui can be
	 * removed again when the panel is disposed.
	 */
	private final MiWorkspaceState4Gui.MiClump.MiCallback clumpStateToGuiCallback;
	/**
	 * Set only by registerBranchGuiCallback and dereferenced without a check by
	 * updateSplitterPosition, so it must be registered before the state requests a splitter
	 * update.
	 */
	private MiWorkspaceGui.MiClumpGui.MiCallback clumpToBranchCallback;

	/**
	 * Filled by createSheaves and cleared on dispose; readers use getOptTS because the sheaf GUIs
	 * may not exist yet.
	 */
	private final MiMap<MiWorkspaceState4Gui.MiSheaf, MiWorkspaceGui.MiSheafGui> sheaves = McTypeSafe.createHashMap();
	/**
	 * Kept so removeSheafStateCallbacks can unregister exactly the instances that
	 * registerForSheafAppearance added.
	 */
	private final MiMap<MiWorkspaceState4Gui.MiSheaf, MiWorkspaceState4Gui.MiSheaf.MiCallback> sheafStateCallbacks = McTypeSafe.createHashMap();

	private Composite placeholder;
	private Composite clumpPanel;
	private Composite clumpComposite;
	/**
	 * Both restore tabs stay null when the location is UNDEFINED, so every use of them is guarded
	 * by the location or a null check.
	 */
	private PTabItemPanel maximizeRestoreTab;
	private PTabItemPanel minimizeRestoreTab;
	/**
	 * Guards createSheaves against running twice; reset on dispose.
	 */
	private boolean sheavesCreated = false;
	private MeClumpLocation clumpLocation;

	private final McAnimationManager animationManager;

	/**
	 * Only wires references; no widget exists until createGui is called.
	 */
	public McWorkspaceClumpGui(final MiWorkspaceState4Gui.MiClump clumpState, final MiWorkspaceGui workspaceGui) {
		this.clumpState = clumpState;
		this.workspaceGui = workspaceGui;
		this.animationManager = workspaceGui.getAnimationManager();
		this.clumpStateToGuiCallback = createClumpStateToGuiCallback();
	}

	private MiWorkspaceState4Gui.MiClump.MiCallback createClumpStateToGuiCallback() {
		final MiWorkspaceState4Gui.MiClump.MiCallback callback = new MiWorkspaceState4Gui.MiClump.MiCallback() {
			@Override
			public void updateZoomState() {
				McWorkspaceClumpGui.this.workspaceGui.updateAnimationState();
				McWorkspaceClumpGui.this.workspaceGui.updateVisualState();
			}

			@Override
			public void updateEnableness() {
				McWorkspaceClumpGui.this.updateMinMaxEnableness();
			}

			@Override
			public void updateSplitterPosition() {
				McWorkspaceClumpGui.this.clumpToBranchCallback.updateSplitterPosition();
			}
		};
		return callback;
	}

	@Override
	public void createGui(final Composite clumpPlaceholder, final MeClumpLocation location) {
		this.placeholder = clumpPlaceholder;
		this.clumpLocation = location;
		this.clumpPanel = createClumpPanel();
		bindToPlaceholder(this.placeholder);

		if (this.clumpLocation != MeClumpLocation.UNDEFINED) {
			this.maximizeRestoreTab = createMaximizeRestoreTab();
		}
		this.clumpComposite = createClumpComposite();
		if (this.clumpLocation != MeClumpLocation.UNDEFINED) {
			this.minimizeRestoreTab = createMinimizeRestoreTab();
		}

		this.clumpState.registerCallback(this.clumpStateToGuiCallback);

		// Panel disposal detaches this GUI from the clump and sheaf states so they no longer call
		// into disposed widgets.
		this.clumpPanel.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				McWorkspaceClumpGui.this.clumpState.removeCallback(McWorkspaceClumpGui.this.clumpStateToGuiCallback);
				removeSheafStateCallbacks();
				McWorkspaceClumpGui.this.sheaves.clear();
				McWorkspaceClumpGui.this.sheavesCreated = false;
			}
		});

		final MiClientTheme theme = this.workspaceGui.getTheme();
		theme.applyStandardColors(this.clumpComposite);

		registerForSheafAppearance();

		// Runs last, after the callbacks are registered, and may create the sheaf GUIs.
		applyVisualState();
	}

	/**
	 * Attaches bind data pointing at the given control and lays the panel out against it at once,
	 * which is how the panel moves between the normal placeholder and the maximize placeholder.
	 */
	private void bindToPlaceholder(final Control control) {
		this.clumpPanel.setLayoutData(new McBindData(control));
		McBindLayout.layoutControl(this.clumpPanel, control, false);
	}

	private Composite createClumpPanel() {
		final Composite panel = new Composite(this.workspaceGui.getRootComposite(), SWT.NONE);
		// Puts the panel on top of its siblings in the root composite.
		panel.moveAbove(null);
		// EAST gives 2 columns when maximizing to the top and 3 otherwise; every other location
		// gives 1.
		final int numberOfColumns = MeClumpLocation.EAST == this.clumpLocation ? (McClumpGuiSettings.isMaximizeToTop() ? 2 : 3) : 1;
		final GridLayout gridLayout = createGridLayout(numberOfColumns);
		panel.setLayout(gridLayout);
		// Disposing the placeholder disposes the panel. When the panel goes first, the listener is
		// removed from the still-live placeholder so it does not hold on to the disposed panel.
		final Composite owner = this.placeholder;
		final DisposeListener placeholderDisposeListener = new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				panel.dispose();
			}
		};
		owner.addDisposeListener(placeholderDisposeListener);
		panel.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				if (!owner.isDisposed()) {
					owner.removeDisposeListener(placeholderDisposeListener);
				}
			}
		});
		return panel;
	}

	private GridLayout createGridLayout(final int numberOfColumns) {
		// Zero margins and spacing let the restore tabs and the composite sit flush against each
		// other.
		final GridLayout layout = new GridLayout(numberOfColumns, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		return layout;
	}

	private Composite createClumpComposite() {
		final Composite composite = new Composite(this.clumpPanel, SWT.NONE);
		final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gridData);
		// FillLayout makes the sheaf GUI created inside fill the whole composite.
		composite.setLayout(new FillLayout());
		return composite;
	}

	private PTabItemPanel createMaximizeRestoreTab() {
		// With EAST and maximize-to-top the panel has 2 columns, so spanning both makes the tab a
		// full-width row; otherwise it takes one cell.
		final int gridCellSpan = McClumpGuiSettings.isMaximizeToTop() && this.clumpLocation == MeClumpLocation.EAST ? 2 : 1;
		final PTabItemPanel panel = createRestoreTab(this.clumpLocation.getRestoreMaximizedButtonDirection(), gridCellSpan, this.clumpLocation
				.getRestoreMaximizedButtonDirection() == SWT.DOWN);
		panel.setSplitter(RESTORE_MAX_PANEL_TEXT_SPLITTER);
		return panel;
	}

	/**
	 * The tab starts hidden and excluded from the grid. The horizontal flag decides whether it
	 * grabs extra width or extra height, and clicking it requests the NORMAL zoom state from the
	 * clump.
	 */
	private PTabItemPanel createRestoreTab(final int direction, final int gridCellSpan, final boolean horizontal) {
		final PTabItemPanel panel = new PTabItemPanel(this.clumpPanel, direction);
		panel.setVisible(false);

		final GridData restorePanelData = new GridData(SWT.FILL, SWT.FILL, horizontal, !horizontal, gridCellSpan, 1);
		restorePanelData.exclude = true;
		panel.setLayoutData(restorePanelData);
		panel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				McWorkspaceClumpGui.this.clumpState.requestZoomState(MiWorkspace.MeZoomState.NORMAL);
			}
		});
		return panel;
	}

	private void createSheaves() {
		// The flag is set before any work, so a nested visual-state update during creation cannot
		// start a second round.
		this.sheavesCreated = true;
		this.workspaceGui.layout(false);
		// One listener instance is shared by all sheaf GUIs of this clump.
		final MiOpt<PTabFolderListener> tabFolderListenerPtr = createTabFolderListener();
		for (final MiWorkspaceState4Gui.MiSheaf sheafState : this.clumpState.allSheafState4Guis()) {
			final MiWorkspaceGui.MiSheafGui sheafGui = new McWorkspaceSheafGui(sheafState, this.workspaceGui, tabFolderListenerPtr, this.clumpState.getName());
			this.sheaves.put(sheafState, sheafGui);
			sheafGui.createGui(this.clumpComposite, this.clumpLocation);
			// Repeated after each sheaf because the enableness setters act on the first sheaf's
			// GUI, which exists only after the first iteration.
			updateMinMaxEnableness();
			this.clumpComposite.layout();
		}
	}

	private void updateMinMaxEnableness() {
		setMaximizeButtonEnabled(this.clumpState.isMaximizeEnabled());
		setMinimizeButtonEnabled(this.clumpState.isMinimizeEnabled());
	}

	/**
	 * Minimize and maximize events from the tab folders become zoom-state requests; the clump
	 * state then reports back through the callbacks.
	 */
	private MiOpt<PTabFolderListener> createTabFolderListener() {
		MiOpt<PTabFolderListener> tabFolderListenerPtr = McOpt.none();
		tabFolderListenerPtr = McOpt.opt((PTabFolderListener)new PTabFolderAdapter() {
			@Override
			public void minimize(final PTabFolderEvent event) {
				McWorkspaceClumpGui.this.clumpState.requestZoomState(MiWorkspace.MeZoomState.MINIMIZED);
			}

			@Override
			public void maximize(final PTabFolderEvent event) {
				McWorkspaceClumpGui.this.clumpState.requestZoomState(MiWorkspace.MeZoomState.MAXIMIZED);
			}

		});
		return tabFolderListenerPtr;
	}

	/**
	 * The tab grabs horizontal space when its direction is UP.
	 */
	private PTabItemPanel createMinimizeRestoreTab() {
		final PTabItemPanel panel = createRestoreTab(this.clumpLocation.getRestoreMinimizedButtonDirection(), 1,
				this.clumpLocation.getRestoreMinimizedButtonDirection() == SWT.UP);

		panel.setMinimizeRestoreStyle(false);
		panel.clearColors();
		panel.redrawTabControl();
		panel.setMinimizeRestoreStyle(false);
		panel.setSplitter(RESTORE_MIN_PANEL_TEXT_SPLITTER);
		return panel;
	}

	/**
	 * Only clumps with a minimize restore tab listen to sheaf appearance. Each callback keeps its
	 * own hiddenSheaf flag, so a workspace visual update fires only on a transition. For example,
	 * visible branches going 3 to 0 triggers once, while 0 to 0 does not; the title is refreshed
	 * on every call.
	 */
	private void registerForSheafAppearance() {
		if (this.minimizeRestoreTab != null) {
			for (final MiWorkspaceState4Gui.MiSheaf sheafState : this.clumpState.allSheafState4Guis()) {
				final MiWorkspaceState4Gui.MiSheaf.MiCallback sheafStateCallback = new MiWorkspaceState4Gui.MiSheaf.MiCallback() {

					private boolean hiddenSheaf = false;

					@Override
					public void updateCompactMode() {}

					@Override
					public void applyAppearance(final MiWorkspace.MiSheaf.MiAppearance sheafAppearance, final boolean requestFocus) {
						updateMinimizeRestoreTabTitle();
						final boolean hideSheaf = sheafAppearance.getNumVisibleBranches() == 0;
						if (hideSheaf != this.hiddenSheaf) {
							this.hiddenSheaf = hideSheaf;
							McWorkspaceClumpGui.this.workspaceGui.updateVisualState();
						}
					}
				};
				this.sheafStateCallbacks.put(sheafState, sheafStateCallback);
				sheafState.registerCallback(sheafStateCallback);
			}
		}
	}

	private void removeSheafStateCallbacks() {
		for (final Map.Entry<MiWorkspaceState4Gui.MiSheaf, MiWorkspaceState4Gui.MiSheaf.MiCallback> entry : this.sheafStateCallbacks.entrySetTS()) {
			final MiWorkspaceState4Gui.MiSheaf sheafState = entry.getKey();
			sheafState.removeCallback(entry.getValue());
		}
		this.sheafStateCallbacks.clear();
	}

	@Override
	public void disposeGui() {
		// Disposal runs the panel's dispose listener, which does all the unregistering and
		// clearing.
		this.clumpPanel.dispose();
	}

	@Override
	public void updateAnimationState() {
		final Iterable<MiWorkspaceState4Gui.MiSheaf> sheafStates = this.clumpState.allSheafState4Guis();
		for (final MiWorkspaceState4Gui.MiSheaf sheafState : sheafStates) {
			final MiOpt<MiWorkspaceGui.MiSheafGui> sheafGuiPtr = this.sheaves.getOptTS(sheafState);
			if (sheafGuiPtr.isDefined()) {
				sheafGuiPtr.get().updateAnimationState();
			}
		}

	}

	@Override
	public void updateVisualState() {
		applyVisualState();
		final Iterable<MiWorkspaceState4Gui.MiSheaf> sheafStates = this.clumpState.allSheafState4Guis();
		for (final MiWorkspaceState4Gui.MiSheaf sheafState : sheafStates) {
			final MiOpt<MiWorkspaceGui.MiSheafGui> sheafGuiPtr = this.sheaves.getOptTS(sheafState);
			if (sheafGuiPtr.isDefined()) {
				sheafGuiPtr.get().updateVisualState();
			}
		}
	}

	private void applyVisualState() {
		final MiWorkspaceState4Gui.MiClump.MeVisualState visualState = this.clumpState.getVisualState();
		switch (visualState) {
			case VISUAL_HIDDEN:
				hide();
				break;
			case VISUAL_NORMAL:
				normalize();
				break;
			case VISUAL_MINIMIZED:
				minimize();
				break;
			case VISUAL_MAXIMIZED:
				maximize();
				break;
			// Any other visual state leaves the widgets unchanged.
			default:
				break;
		}
	}

	private void hide() {
		// Even while hidden, the sheaf GUIs are created so that they exist for later state
		// changes.
		if (!this.clumpPanel.isDisposed()) {
			this.animationManager.hide(this.clumpState.getName());
			this.clumpPanel.setVisible(false);
			if (!this.sheavesCreated) {
				createSheaves();
			}
		}
	}

	private void maximize() {
		McAssert.assertFalse(MeClumpLocation.UNDEFINED.equals(this.clumpLocation),
				"Maximizing is an illegal action for the clump that has an undefined location");
		// The animation manager is told before the widgets change and is updated afterwards with
		// the tab and composite.
		this.animationManager.maximize(this.clumpState.getName(), this.clumpPanel);
		freezeDrawing(new Runnable() {
			@Override
			public void run() {
				McWorkspaceClumpGui.this.clumpPanel.setVisible(true);
				updateMaximizeRestoreTabTitle();
				setGridCellVisible(McWorkspaceClumpGui.this.maximizeRestoreTab, true);
				setGridCellVisible(McWorkspaceClumpGui.this.clumpComposite, true);
				if (!McWorkspaceClumpGui.this.sheavesCreated) {
					createSheaves();
				}
				// Runs after createSheaves, since the button setters need the first sheaf GUI.
				setMaximizeButtonVisible(false);
				setMinimizeButtonVisible(false);
				setGridCellVisible(McWorkspaceClumpGui.this.minimizeRestoreTab, false);
				// Rebinding moves the panel onto the workspace's maximize placeholder.
				bindToPlaceholder(McWorkspaceClumpGui.this.workspaceGui.getMaximizePlaceholder());
			}
		});
		this.animationManager.updateMaximized(this.maximizeRestoreTab, this.clumpComposite);
	}

	/**
	 * Walks from the direct parent clump up to the root, collecting the defined titles of each
	 * sheaf's selected branch, then reverses the list. For a parent chain A then B, it collects
	 * [A, B] and shows [B, A], root first. A clump with no parent gets an empty array.
	 */
	private void updateMaximizeRestoreTabTitle() {
		final MiList<String> titles = McTypeSafe.createLinkedList();
		for (MiOpt<? extends MiWorkspaceState4Gui.MiClump> parentClumpState = this.clumpState.getParentClump4Gui(); parentClumpState.isDefined(); parentClumpState = parentClumpState
				.get().getParentClump4Gui()) {
			final Iterable<MiWorkspaceState4Gui.MiSheaf> sheafStates = parentClumpState.get().allSheafState4Guis();
			for (final MiWorkspaceState4Gui.MiSheaf sheafState : sheafStates) {
				final MiOpt<MiWorkspaceState4Gui.MiBranch> activeBranchState = getActiveBranch(sheafState);
				if (activeBranchState.isDefined()) {
					final MiText title = activeBranchState.get().getWorkspacePane().getTitle();
					if (title.isDefined()) {
						titles.add(title.asString());
					}
				}
			}
		}
		Collections.reverse(titles);
		this.maximizeRestoreTab.setText(titles.toArray(new String[titles.size()]));
	}

	/**
	 * Returns the first branch whose appearance is SELECTED, or none.
	 */
	private MiOpt<MiWorkspaceState4Gui.MiBranch> getActiveBranch(final MiWorkspaceState4Gui.MiSheaf sheafState) {
		final MiWorkspace.MiSheaf.MiAppearance.MiInspector appearanceInspector = sheafState.getAppearanceInspector();
		final Iterable<MiWorkspaceState4Gui.MiBranch> allBranchStates = sheafState.allBranchState4Guis();

		for (final MiWorkspaceState4Gui.MiBranch branchState : allBranchStates) {
			if (MiWorkspace.MiBranch.MeAppearance.SELECTED == appearanceInspector.getAppearance(branchState)) {
				return McOpt.opt(branchState);
			}
		}
		return McOpt.none();
	}

	/**
	 * Excluding the cell as well as hiding it makes the grid give it no space. The cast relies on
	 * every cell passed in having received GridData at creation.
	 */
	private void setGridCellVisible(final Composite cell, final boolean visible) {
		final GridData cellGridData = (GridData)cell.getLayoutData();
		cellGridData.exclude = !visible;
		cell.setVisible(visible);
	}

	private void minimize() {
		McAssert.assertFalse(MeClumpLocation.UNDEFINED == this.clumpLocation,
				"Minimizing is an illegal action for the clump that has an undefined location");
		// Unlike the other states, this path does not create sheaf GUIs.
		this.animationManager.minimize(this.clumpState.getName(), this.clumpPanel, this.minimizeRestoreTab);
		freezeDrawing(new Runnable() {
			@Override
			public void run() {
				McWorkspaceClumpGui.this.clumpPanel.setVisible(true);
				setGridCellVisible(McWorkspaceClumpGui.this.clumpComposite, false);
				setGridCellVisible(McWorkspaceClumpGui.this.maximizeRestoreTab, false);
				updateMinimizeRestoreTabTitle();
				setGridCellVisible(McWorkspaceClumpGui.this.minimizeRestoreTab, true);
				// The whole workspace is laid out because the panel's size changes when it
				// collapses to the tab.
				McWorkspaceClumpGui.this.workspaceGui.layout(false);
			}
		});

	}

	/**
	 * Collects titles of all non-hidden branches across the sheaves. An undefined title becomes a
	 * single space so indices still line up, and the marked index points at the SELECTED entry.
	 * For branches visible, hidden, selected, the titles are [t1, t3] with index 1; if several are
	 * selected, the last one wins.
	 */
	private void updateMinimizeRestoreTabTitle() {
		final MiList<String> titles = McTypeSafe.createLinkedList();
		final Iterable<MiWorkspaceState4Gui.MiSheaf> sheafStates = this.clumpState.allSheafState4Guis();
		for (final MiWorkspaceState4Gui.MiSheaf sheafState : sheafStates) {
			final MiWorkspace.MiSheaf.MiAppearance.MiInspector appearanceInspector = sheafState.getAppearanceInspector();
			final List<MiWorkspaceState4Gui.MiBranch> branchStates = sheafState.getBranches();
			for (final MiWorkspaceState4Gui.MiBranch branchState : branchStates) {
				final MiWorkspace.MiBranch.MeAppearance branchAppearance = appearanceInspector.getAppearance(branchState);
				if (!MiWorkspace.MiBranch.MeAppearance.HIDDEN.equals(branchAppearance)) {
					final MiText title = branchState.getWorkspacePane().getTitle();
					titles.add(title.isDefined() ? title.asString() : " ");
					if (MiWorkspace.MiBranch.MeAppearance.SELECTED.equals(branchAppearance)) {
						this.minimizeRestoreTab.setMarkedTitleIndex(titles.size() - 1);
					}
				}
			}
		}
		this.minimizeRestoreTab.setText(titles.toArray(new String[titles.size()]));
		this.minimizeRestoreTab.redrawTabControl();

	}

	private void normalize() {
		this.animationManager.restore(this.clumpState.getName(), this.minimizeRestoreTab);
		freezeDrawing(new Runnable() {
			@Override
			public void run() {
				// Rebinding to the own placeholder undoes a previous maximize.
				bindToPlaceholder(McWorkspaceClumpGui.this.placeholder);
				McWorkspaceClumpGui.this.clumpPanel.setVisible(true);
				setGridCellVisible(McWorkspaceClumpGui.this.clumpComposite, true);
				if (!McWorkspaceClumpGui.this.sheavesCreated) {
					createSheaves();
				}
				// The tabs are null for an UNDEFINED location, so they and the buttons are only
				// touched here for defined locations.
				if (McWorkspaceClumpGui.this.clumpLocation != MeClumpLocation.UNDEFINED) {
					setGridCellVisible(McWorkspaceClumpGui.this.minimizeRestoreTab, false);
					setGridCellVisible(McWorkspaceClumpGui.this.maximizeRestoreTab, false);
					setMaximizeButtonVisible(McWorkspaceClumpGui.this.clumpState.isMaximizable());
					setMinimizeButtonVisible(McWorkspaceClumpGui.this.clumpState.isMinimizable());
				}
				McWorkspaceClumpGui.this.clumpPanel.layout();
			}
		});
		this.animationManager.updateRestored(this.clumpState.getName(), this.clumpPanel);
	}

	/**
	 * Root redraws are suppressed while the runnable runs under the busy cursor on the current
	 * display, which avoids flicker from the intermediate layout steps.
	 */
	private void freezeDrawing(final Runnable runnable) {
		try {
			McUtils.ignoreRedraws(this.workspaceGui.getRootComposite());
			BusyIndicator.showWhile(Display.getCurrent(), runnable);
		} finally {
			// Drawing is re-enabled even if the runnable fails
			this.workspaceGui.getRootComposite().setRedraw(true);
		}
	}

	/**
	 * This setter and the three below all delegate to the first sheaf's GUI and do nothing before
	 * that GUI exists.
	 */
	private void setMaximizeButtonVisible(final boolean visible) {
		final MiOpt<MiWorkspaceGui.MiSheafGui> sheafGui = getClumpSheafGui();
		if (sheafGui.isDefined()) {
			sheafGui.get().setMaximizeButtonVisible(visible);
		}
	}

	private void setMinimizeButtonVisible(final boolean visible) {
		final MiOpt<MiWorkspaceGui.MiSheafGui> sheafGui = getClumpSheafGui();
		if (sheafGui.isDefined()) {
			sheafGui.get().setMinimizeButtonVisible(visible);
		}
	}

	private void setMaximizeButtonEnabled(final boolean enabled) {
		final MiOpt<MiWorkspaceGui.MiSheafGui> sheafGui = getClumpSheafGui();
		if (sheafGui.isDefined()) {
			sheafGui.get().setMaximizeButtonEnabled(enabled);
		}
	}

	private void setMinimizeButtonEnabled(final boolean enabled) {
		final MiOpt<MiWorkspaceGui.MiSheafGui> sheafGui = getClumpSheafGui();
		if (sheafGui.isDefined()) {
			sheafGui.get().setMinimizeButtonEnabled(enabled);
		}
	}

	private MiOpt<MiWorkspaceGui.MiSheafGui> getClumpSheafGui() {
		// Assumes the clump has at least one sheaf.
		final MiWorkspaceState4Gui.MiSheaf sheafState = this.clumpState.allSheafState4Guis().iterator().next();
		return this.sheaves.getOptTS(sheafState);
	}

	@Override
	public int getRestoreTabSize() {
		// Returns the same value for every clump and location.
		return 29;
	}

	@Override
	public void registerBranchGuiCallback(final MiWorkspaceGui.MiClumpGui.MiCallback callback) {
		// Replaces any earlier callback; only one is held.
		this.clumpToBranchCallback = callback;
	}

	@Override
	public MiOpt<Control> getMaximizePlaceholder() {
		for (final MiWorkspaceGui.MiSheafGui sheafGui : this.sheaves.valuesTS()) {
			final MiOpt<Control> maximizePlaceholder = sheafGui.getMaximizePlaceholder();
			if (maximizePlaceholder.isDefined()) {
				return maximizePlaceholder;
			}
		}
		return McOpt.none();
	}
}
