/*
 * Builds and maintains the SWT widgets for one workspace branch shown as a tab. The tab item's
 * content is built lazily on the first selection, from the branch state's space-prioritized clump,
 * its non-space-prioritized clump and its workspace pane. createGui must run first, and
 * registerSheafGuiCallback must be set before content is built, because the pane-mode listener and
 * the pane builder call that callback. Depending on which parts are non-empty, the content is
 * nested sash forms, a lone clump, or a leaf pane. updateVisualState and updateAnimationState push
 * splitter positions, pane suspend or wake-up, and widget rectangles to the animation manager. The
 * pane itself is built later through the workspace gui's builder queue.
 */
package com.zalralix.client.workspace.gui.local;

import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.client.workspace.common.splitter.McClumpSplitterPosition;
import com.zalralix.client.workspace.gui.local.animation.McAnimationManager;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.lib.themes.MiClientTheme;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.resourcemanager.McGuiAllocationServiceFactory;
import com.zalralix.resourcemanager.initializers.McCompositeInitializer;
import com.zalralix.ui.resources.McResourceFactory;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.icons.MeGeneralIconsProvider;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.listener.MiListener;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.sashform.McSashForm;
import com.zalralix.widgets.tabs.PTabFolder;
import com.zalralix.widgets.tabs.PTabItem;

import java.util.Map;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.menus.IMenuService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McWorkspaceBranchGui implements MiWorkspaceGui.MiBranchGui, MiWorkspaceGui.MiContextMenuUpdater {

	/**
	 * Menu service location whose contributions fill the context menu of the branch tab.
	 */
	private static final String POPUP_COM_ZALRALIX_CLIENT_POPUP_BRANCHTAB = "popup:com.zalralix.client.popup.branchtab";
	/**
	 * Variable name under which the pane id is put into the menu service's evaluation state when
	 * the tab menu opens, so that contributed items can read it.
	 */
	private static final String COM_ZALRALIX_CLIENT_BRANCHID = "com.zalralix.client.branchid";

	private static final Logger logger = LoggerFactory.getLogger(McWorkspaceBranchGui.class);

	private final MiWorkspaceGui workspaceGui;
	private final MiWorkspaceState4Gui.MiBranch branchState;

	/**
	 * Created once in the constructor so that the same instance can be registered in createGui and
	 * removed again when the tab item is disposed.
	 */
	private final MiWorkspaceState4Gui.MiBranch.MiCallback branchStateToGuiCallback;
	/**
	 * Set by registerSheafGuiCallback. The pane-mode listener and buildWorkspacePaneGui use it
	 * without a null check, so it must be registered before either one runs.
	 */
	private MiWorkspaceGui.MiBranchGui.MiCallback branchToSheafCallback;

	private PTabItem tabItem;
	/**
	 * Set only at the end of createBranchContent and reset by disposeGui, so the next selectBranch
	 * rebuilds the content.
	 */
	private boolean branchContentCreated = false;
	private final MiClientTheme theme;

	/**
	 * Clump GUIs built by createClumpGui, keyed by their clump state, and cleared by disposeGui.
	 */
	private final MiMap<MiWorkspaceState4Gui.MiClump, MiWorkspaceGui.MiClumpGui> clumps = McTypeSafe.createHashMap();
	/**
	 * Sash forms that split a clump from its sibling, keyed by that clump. A clump built straight
	 * on its parent has no entry, so lookups here must check for the key first.
	 */
	private final MiMap<MiWorkspaceState4Gui.MiClump, McClumpSashForm> clumpSashForms = McTypeSafe.createHashMap();

	private final McAnimationManager animationManager;

	/**
	 * Assigned only by createWorkspaceLeafPaneGui. applyLeafPaneVisualState is reached only for a
	 * leaf pane after content has been created.
	 */
	private McClumpSashForm leafPaneSashForm;

	/**
	 * Key under which updateAnimationState reports the leaf pane's panel to the animation manager.
	 */
	private final MiKey parentClumpName;

	private MiOpt<Composite> paneGuiPanel = McOpt.none(); // panel on which we put the placeHolder and on which we will construct the pane
	/**
	 * Filled only when the queued builder runs buildWorkspacePaneGui, so it can be none while
	 * paneGuiPanel is already defined.
	 */
	private MiOpt<MiWorkspaceGui.MiWorkspacePaneGui> paneGuiPtr = McOpt.none();

	/**
	 * Initializer for the GUI allocation service. createRoot builds the sash form oriented for the
	 * given priority; subclasses fill it in createRest and supply a size estimate.
	 */
	private abstract class McSashFormBranchContentInitializer extends McCompositeInitializer<McClumpSashForm> {

		private final boolean spacePrioritized;

		public McSashFormBranchContentInitializer(Composite parent, boolean spacePrioritized) {
			super(parent);
			this.spacePrioritized = spacePrioritized;
		}

		@Override
		public McClumpSashForm createRoot() {
			return createSashForm(parent, this.spacePrioritized);
		}

	}

	/**
	 * Takes the theme and the animation manager from the workspace gui once. No widgets are
	 * created until createGui.
	 */
	public McWorkspaceBranchGui(MiWorkspaceState4Gui.MiBranch branchState, MiWorkspaceGui workspaceGui, MiKey parentClumpName) {
		this.branchState = branchState;
		this.workspaceGui = workspaceGui;
		this.theme = workspaceGui.getTheme();
		this.animationManager = workspaceGui.getAnimationManager();
		this.branchStateToGuiCallback = createBranchStateToGuiCallback();
		this.parentClumpName = parentClumpName;
	}

	/**
	 * Creates the tab item with an empty fill-layout content composite that createBranchContent
	 * fills later, then wires up the context menu and the state callbacks. Every registration made
	 * here is undone in the tab item's dispose listener, so each one lives exactly as long as the
	 * tab.
	 */
	@Override
	public void createGui(PTabFolder tabFolder) {
		tabItem = new PTabItem(tabFolder);
		Composite tabItemContent = new Composite(tabFolder, SWT.NONE);
		tabItemContent.setLayout(new FillLayout());
		theme.applyTopLevelPaneColors(tabItemContent);
		tabItem.setControl(tabItemContent);
		theme.applyTabSettings(tabItem);
		final MiWorkspaceState4Gui.MiWorkspacePane paneState = branchState.getWorkspacePane();
		tabItem.setText(paneState.getTitle().asString());
		Control tabControl = tabItem.getTabControl();
		initTabContextMenu(tabControl);
		// Refreshes the toolbar through the sheaf callback only when the pane-mode change id is
		// present in the change map.
		final MiListener paneModeListener = new MiListener() {
			@Override
			public void changed(Map<McAbstractChangeId<?>, MiChange> changes) {
				if (MiWorkspaceState4Gui.MiWorkspacePane.PANE_MODE_CHANGED.isInMap(changes)) {
					branchToSheafCallback.updateToolbar(tabItem);
				}
			}
		};
		branchState.registerCallback(branchStateToGuiCallback);
		branchState.registerTabItemCallback(new McTabItemGuiCallback(tabItem, paneState.getTitle()));
		paneState.addListener(paneModeListener);
		tabItem.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				paneState.removeListener(paneModeListener);
				branchState.removeCallback(branchStateToGuiCallback);
				branchState.removeTabItemCallback();
			}
		});
		tabItem.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				if (e.button == 1) { // Only left click
					// A click while the branch is waiting does nothing. Otherwise the focus
					// candidate is reset before focus is requested for the branch.
					if (!branchState.isWaiting()) {
						if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
							logger.debug(McStandardMarkers.FOCUS, "User left clicked on tab {}.", paneState.getTitle().asString());
						}
						branchState.resetFocusCandidate();
						branchState.requestFocus();
					}
				}
			}
		});
	}

	private void initTabContextMenu(Control tabControl) {
		// The cast of get() assumes that the workspace part holds a workbench part. The menu
		// service comes from that part's workbench window.
		IWorkbenchWindow window = ((IWorkbenchPart) workspaceGui.getWorkspaceGuiPart().getWorkbenchPart().get()).getSite().getPage().getWorkbenchWindow();
		final IMenuService mSvc = window.getService(IMenuService.class);
		final MenuManager mgr = new MenuManager();
		mSvc.populateContributionManager(mgr, POPUP_COM_ZALRALIX_CLIENT_POPUP_BRANCHTAB);
		// add a menu listener
		tabControl.addMenuDetectListener(new MenuDetectListener() {
			@Override
			public void menuDetected(MenuDetectEvent e) {
				// Runs on every menu detection, so the contributed items see the pane id of this
				// branch rather than a value left over from another tab.
				mSvc.getCurrentState().addVariable(COM_ZALRALIX_CLIENT_BRANCHID, branchState.getWorkspacePane().getId());
			}
		});
		Menu menu = mgr.createContextMenu(tabControl);
		tabControl.setMenu(menu);
		// Pairs with populateContributionManager above: the contributions are released and the
		// manager disposed together with the tab control.
		tabControl.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				mSvc.releaseContributions(mgr);
				mgr.dispose();
			}
		});
	}

	/**
	 * Clears the clump GUIs and disposes every child of the tab content, but keeps the tab item
	 * and its registrations. The flag reset lets the next selectBranch rebuild the content.
	 */
	@Override
	public void disposeGui() {
		clumps.clear();
		Composite tabItemContent = (Composite) tabItem.getControl();
		for (Control control : tabItemContent.getChildren()) {
			control.dispose();
		}
		branchContentCreated = false;
	}

	/**
	 * updateVisualState then suspends the pane if the branch state reports that it is not visible.
	 */
	@Override
	public void hideBranch() {
		tabItem.setVisible(false);
		updateVisualState();
	}

	/**
	 * The first selection builds the content, which applies the visual state itself; later
	 * selections only reapply the visual state.
	 */
	@Override
	public void selectBranch() {
		tabItem.setVisible(true);
		if (!this.branchContentCreated) {
			createBranchContent((Composite) tabItem.getControl());
		} else {
			updateVisualState();
		}
	}

	/**
	 * The tab stays visible while another branch is selected; only the visual state is refreshed.
	 */
	@Override
	public void unselectBranch() {
		tabItem.setVisible(true);
		updateVisualState();
	}

	/**
	 * Reports rectangles to the animation manager: the leaf pane panel under parentClumpName, then
	 * each clump that has a sash form, and finally every clump GUI updates itself. A clump without
	 * a sash form is skipped in the middle step.
	 */
	@Override
	public void updateAnimationState() {
		if (isLeafPane() && this.paneGuiPanel.isDefined()) {
			animationManager.updateClumpRectangle(this.parentClumpName, this.paneGuiPanel.get());
		}
		final MiWorkspaceState4Gui.MiClump nonSpacePrioritizedClumpState = branchState.getNonSpacePrioritizedClump();
		if (this.clumpSashForms.containsKeyTS(nonSpacePrioritizedClumpState)) {
			McSashForm nonSpacePrioritizedSashForm = this.clumpSashForms.getTS(nonSpacePrioritizedClumpState);
			animationManager.updateClumpRectangles(nonSpacePrioritizedClumpState, nonSpacePrioritizedSashForm);
		}
		final MiWorkspaceState4Gui.MiClump spacePrioritizedClumpState = branchState.getSpacePrioritizedClump();
		if (this.clumpSashForms.containsKeyTS(spacePrioritizedClumpState)) {
			McSashForm spacePrioritizedSashForm = this.clumpSashForms.getTS(spacePrioritizedClumpState);
			animationManager.updateClumpRectangles(spacePrioritizedClumpState, spacePrioritizedSashForm);
		}
		for (Map.Entry<MiWorkspaceState4Gui.MiClump, MiWorkspaceGui.MiClumpGui> entry : this.clumps.entrySetTS()) {
			entry.getValue().updateAnimationState();
		}
	}

	/**
	 * True only when both clumps are empty and the pane is not, so the branch shows just its pane.
	 */
	private boolean isLeafPane() {
		final MiWorkspaceState4Gui.MiClump nonSpacePrioritizedClumpState = branchState.getNonSpacePrioritizedClump();
		final MiWorkspaceState4Gui.MiClump spacePrioritizedClumpState = branchState.getSpacePrioritizedClump();
		if (spacePrioritizedClumpState.isEmpty() && nonSpacePrioritizedClumpState.isEmpty() && !branchState.getWorkspacePane().isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * The branch's own state is applied first, then each child clump GUI updates itself.
	 */
	@Override
	public void updateVisualState() {
		applyVisualState();

		for (Map.Entry<MiWorkspaceState4Gui.MiClump, MiWorkspaceGui.MiClumpGui> entry : this.clumps.entrySetTS()) {
			entry.getValue().updateVisualState();
		}
	}

	/**
	 * For a visible branch, wakes or builds the pane, then pushes the clump splitter positions and
	 * the leaf pane split. For a hidden branch, only suspends the pane, and only if it is built
	 * and running.
	 */
	private void applyVisualState() {
		if (branchState.isVisible()) {
			wakeUpSuspendedPaneGui();

			final MiWorkspaceState4Gui.MiClump nonSpacePrioritizedClumpState = branchState.getNonSpacePrioritizedClump();
			if (!nonSpacePrioritizedClumpState.isEmpty()) {
				applySashFormVisualState(nonSpacePrioritizedClumpState);
			}
			final MiWorkspaceState4Gui.MiClump spacePrioritizedClumpState = branchState.getSpacePrioritizedClump();
			if (!spacePrioritizedClumpState.isEmpty()) {
				applySashFormVisualState(spacePrioritizedClumpState);
			}

			// The branchContentCreated check matters because leafPaneSashForm exists only after
			// createBranchContent. During the first build this check is still false.
			if (isLeafPane() && branchContentCreated) {
				applyLeafPaneVisualState();
			}
		} else {
			if (this.paneGuiPtr.isDefined()) { // suspend pane
				if (!this.paneGuiPtr.get().isSuspended()) {
					this.paneGuiPtr.get().suspend();
				}
			}
		}
	}

	private void wakeUpSuspendedPaneGui() {
		// If a panel exists but no pane GUI has been built, another build is queued through
		// createWorkspacePaneGui. Its builder skips a panel that already has children.
		if (this.paneGuiPtr.isNone() && this.paneGuiPanel.isDefined()) {
			createWorkspacePaneGui(this.paneGuiPanel.get());
		}
		if (this.paneGuiPtr.isDefined()) {
			// A suspended pane is woken by calling getGui from the builder queue, and the queue is
			// processed at once instead of waiting.
			if (this.paneGuiPtr.get().isSuspended()) {
				workspaceGui.addPaneBuilderToQueue(new Runnable() {
					@Override
					public void run() {
						paneGuiPtr.get().getGui(); // forces wake-up
					}
				});
				workspaceGui.processPaneBuildersQueue();
			}
		}
	}

	/**
	 * When compacted, the first control (the pane panel) gets a fixed size equal to the compact
	 * height. For example, a compact height of 40 keeps the pane at 40 while the filler panel
	 * takes the rest. Otherwise the pane is maximized.
	 */
	private void applyLeafPaneVisualState() {
		if (branchState.isCompacted()) {
			int paneHeight = branchState.getWorkspacePane().getCompactHeight();
			leafPaneSashForm.setSplitterPosition(
					new McClumpSplitterPosition.McBuilder()
					.setFixedSize(paneHeight,
							MiWorkspace.MiClump.MiSplitterPosition.MeFixedControl.FIRST)
					.build());
		} else {
			leafPaneSashForm.setSplitterPosition(McClumpSplitterPosition.createMaximized());
		}
		leafPaneSashForm.layout();
	}

	/**
	 * Does nothing when the clump has no sash form or the sash form is disposed. For a minimized
	 * clump, the sash form's child at index 1 is handed to the animation manager as the minimized
	 * area.
	 */
	private void applySashFormVisualState(MiWorkspaceState4Gui.MiClump clumpState) {
		if (!this.clumpSashForms.containsKeyTS(clumpState)) {
			return;
		}
		McClumpSashForm sashForm = this.clumpSashForms.getTS(clumpState);
		if (sashForm.isDisposed()) {
			return;
		}
		MiWorkspaceState4Gui.MiClump.MeVisualState visualState = clumpState.getVisualState();
		if (visualState == MiWorkspaceState4Gui.MiClump.MeVisualState.VISUAL_MINIMIZED) {
			this.workspaceGui.getAnimationManager().updateMinimized(clumpState.getName(), (Composite) sashForm.getChildren()[1]);
		}
		MiWorkspace.MiClump.MiSplitterPosition splitterPosition = clumpState.getSplitterPosition();
		sashForm.setSplitterPosition(splitterPosition);
		sashForm.layout();
	}

	// PRV METHODS

	private MiWorkspaceState4Gui.MiBranch.MiCallback createBranchStateToGuiCallback() {
		// The focus methods are intentionally empty. The tab reacts only to data status, the
		// waiting state and loss of access.
		MiWorkspaceState4Gui.MiBranch.MiCallback callback = new MiWorkspaceState4Gui.MiBranch.MiCallback() {

			@Override
			public void applyFocus(boolean parentHasFocus) {
				// do nothing
			}

			@Override
			public void retrieveFocus() {
				// do nothing
			}

			@Override
			public void applyDataStatus(boolean isOutdated) {
				applyDataOutdatedIcon(isOutdated);
			}

			@Override
			public void waitingStateChanged() {
				// The busy indicator mirrors isWaiting, the same flag that makes tab clicks be
				// ignored.
				tabItem.setBusy(branchState.isWaiting());
			}

			@Override
			public String toString() {
				return "Branch: " + branchState.getWorkspacePane().getTitle().asString();
			}

			@Override
			public void handleNoAccess() {
				// Skipped once the tab is disposed. Images and texts are compared by reference, so
				// a setter runs only when a different instance comes back.
				if (!tabItem.isDisposed()) {
					Image existingImage = tabItem.getImage();
					Image newImage = McResourceFactory.getInstance().createIcon(MeGeneralIconsProvider.NO_ACCESS_BRANCH.get()).get();
					if (newImage != existingImage) {
						tabItem.setImage(newImage);
					}
					String existingTooltipText = tabItem.getTooltipText();
					String newTooltipText = McClientText.noAccessTooltipText().asString();
					if (newTooltipText != existingTooltipText) {
						tabItem.setTooltipText(newTooltipText);
					}
				}
			}

		};
		return callback;
	}

	/**
	 * An outdated branch gets the outdated icon and tooltip. Up-to-date data gets its own icon and
	 * a null tooltip, which clears the text. Reference comparison avoids setting the same instance
	 * again.
	 */
	private void applyDataOutdatedIcon(boolean isOutdated) {
		Image existingImage = tabItem.getImage();
		String existingTooltipText = tabItem.getTooltipText();
		Image newImage;
		String newTooltipText;
		if (isOutdated) {
			newImage = McResourceFactory.getInstance().createIcon(MeGeneralIconsProvider.OUTDATED_BRANCH.get()).get();
			newTooltipText = McClientText.dataIsOutdated().asString();
		} else {
			newImage = McResourceFactory.getInstance().createIcon(MeGeneralIconsProvider.UP_TO_DATE_BRANCH.get()).get();
			newTooltipText = null;
		}
		if (newImage != existingImage) {
			tabItem.setImage(newImage);
		}
		if (newTooltipText != existingTooltipText) {
			tabItem.setTooltipText(newTooltipText);
		}
	}

	/**
	 * The space-prioritized clump wins if it is non-empty, then the non-space-prioritized clump,
	 * then a bare pane. If all three are empty the tab content stays empty. The animation manager
	 * is told about the new GUI only if the parent is visible.
	 */
	private void createBranchContent(Composite parent) {
		// Tells the animation manager which branch is being built before any widgets are created.
		animationManager.setBranchToUpdateGui(this.branchState.getName());
		final MiWorkspaceState4Gui.MiClump spacePrioritizedClump = branchState.getSpacePrioritizedClump();
		final MiWorkspaceState4Gui.MiClump nonSpacePrioritizedClump = branchState.getNonSpacePrioritizedClump();

		if (!spacePrioritizedClump.isEmpty()) {
			createBranchGuiWithSpacePrioritizedClump(parent);
		} else if (!nonSpacePrioritizedClump.isEmpty()) {
			createBranchGuiWithNonSpacePrioritizedClump(parent);
		} else if (!branchState.getWorkspacePane().isEmpty()) {
			createWorkspaceLeafPaneGui(parent);
		}

		parent.layout();
		// Runs while branchContentCreated is still false, so the leaf pane split is not reapplied
		// here. createWorkspaceLeafPaneGui has already set it to maximized.
		applyVisualState();
		updateAnimationState();
		branchContentCreated = true;
		if (parent.isVisible()) {
			animationManager.notifyBranchGuiCreated(this.branchState.getName());
		}
	}

	/**
	 * A vertical sash form with the pane panel first and an empty themed filler panel second.
	 * Compacting can then shrink the pane by fixing the size of the first control.
	 */
	private void createWorkspaceLeafPaneGui(Composite parent) {
		leafPaneSashForm = new McClumpSashForm(parent, SWT.VERTICAL | SWT.SMOOTH);
		applyThemeOnSashForm(leafPaneSashForm);
		createPaneInSashForm(leafPaneSashForm);
		Composite panel = new Composite(leafPaneSashForm, SWT.NONE);
		theme.applyTopLevelPaneColors(panel);
		leafPaneSashForm.setSplitterPosition(McClumpSplitterPosition.createMaximized());
	}

	/**
	 * If both clumps are non-empty, the space-prioritized sash form holds the
	 * non-space-prioritized layout, built recursively, in its first part. With a pane instead, the
	 * sash form holds the pane, then the clump. With neither, the clump sits directly on the
	 * parent with UNDEFINED location and no sash form. The first two cases go through the
	 * allocation service.
	 */
	private void createBranchGuiWithSpacePrioritizedClump(Composite parent) {
		final MiWorkspaceState4Gui.MiClump spacePrioritizedClump = branchState.getSpacePrioritizedClump();

		if (!branchState.getNonSpacePrioritizedClump().isEmpty()) {
			/* Construct the space prioritized sash form as a root and create the other clump/pane in it */
			final McSashFormBranchContentInitializer initializer = new McSashFormBranchContentInitializer(parent, true) {
				@Override
				public void createRest(McClumpSashForm spacePrioritizedSashForm) {
					// the clump gui will be parent's child here
					Composite nonSpacePrioritizedPanel = new Composite(spacePrioritizedSashForm, SWT.NONE);
					nonSpacePrioritizedPanel.setLayout(new FillLayout());
					createBranchGuiWithNonSpacePrioritizedClump(nonSpacePrioritizedPanel);
					createClumpInSashForm(spacePrioritizedClump, spacePrioritizedSashForm, true);
				}

				@Override
				public int getEstimatedSize() {
					// Each sash form part counts 4, plus each clump's estimate. For example, clump
					// estimates of 10 and 6 give 8 + 10 + 6 = 24.
					return 8 + // the two sashFormParts
							McWorkspaceGuiSizeEstimator.getClumpGuiEstimatedSize(branchState.getNonSpacePrioritizedClump())
							+ McWorkspaceGuiSizeEstimator.getClumpGuiEstimatedSize(spacePrioritizedClump);
				}
			};
			McGuiAllocationServiceFactory.getAllocationService().allocate(initializer);
		} else if (!branchState.getWorkspacePane().isEmpty()) {
			final McSashFormBranchContentInitializer initializer = new McSashFormBranchContentInitializer(parent, true) {
				@Override
				public void createRest(McClumpSashForm spacePrioritizedSashForm) {
					createPaneInSashForm(spacePrioritizedSashForm);
					createClumpInSashForm(spacePrioritizedClump, spacePrioritizedSashForm, true);
				}

				@Override
				public int getEstimatedSize() {
					return 4 + // the sashFormPart
							McWorkspaceGuiSizeEstimator.getClumpGuiEstimatedSize(spacePrioritizedClump);
				}
			};
			McGuiAllocationServiceFactory.getAllocationService().allocate(initializer);
		} else {
			createClumpGui(spacePrioritizedClump, MeClumpLocation.UNDEFINED, parent);
		}
	}

	/**
	 * The sash form is recorded before createClumpGui because registerClumpCallback, called inside
	 * it, looks the sash form up. In the reverse order the clump would get no splitter callback.
	 */
	private void createClumpInSashForm(MiWorkspaceState4Gui.MiClump clumpState, McClumpSashForm sashForm, boolean spacePrioritized) {
		this.clumpSashForms.put(clumpState, sashForm);
		installSashDragListener(sashForm, clumpState);
		sashForm.setSplitterPosition(clumpState.getSplitterPosition());
		createClumpGui(clumpState, getClumpLocation(spacePrioritized), sashForm);
	}

	private void createPaneInSashForm(McClumpSashForm sashForm) {
		// the pane gui will be child here

		final Composite panePanel = new Composite(sashForm, SWT.NONE);
		panePanel.setLayout(new FillLayout());
		createWorkspacePaneGui(panePanel);
	}

	/**
	 * With a pane, puts the pane first and then the clump in a sash form oriented for the
	 * non-prioritized side. Without a pane, the clump goes straight onto the parent.
	 */
	private void createBranchGuiWithNonSpacePrioritizedClump(Composite parent) {
		final MiWorkspaceState4Gui.MiClump nonSpacePrioritizedClump = branchState.getNonSpacePrioritizedClump();
		if (!branchState.getWorkspacePane().isEmpty()) {
			McClumpSashForm nonSpacePrioritizedSashForm = createSashForm(parent, false);
			createPaneInSashForm(nonSpacePrioritizedSashForm);
			createClumpInSashForm(nonSpacePrioritizedClump, nonSpacePrioritizedSashForm, false);
		} else {
			createClumpGui(nonSpacePrioritizedClump, MeClumpLocation.UNDEFINED, parent);
		}
	}

	private McClumpSashForm createSashForm(Composite parent, boolean spacePrioritized) {
		int orientation = getSashFormOrientation(spacePrioritized);
		McClumpSashForm sashForm = new McClumpSashForm(parent, orientation | SWT.SMOOTH);
		applyThemeOnSashForm(sashForm);
		return sashForm;
	}

	/**
	 * A drag forwards the request to the clump state and relays out the whole workspace. update()
	 * then paints at once instead of waiting for the event loop.
	 */
	private void installSashDragListener(McClumpSashForm sashForm, final MiWorkspaceState4Gui.MiClump clumpState) {
		sashForm
		.addSplitterListener(
				new McClumpSashForm.MiSplitterListener() {
					@Override
					public void splitterChanged(MiWorkspace.MiClump.MiSplitterRequest splitterRequest) {
						clumpState.requestSplitterPosition(splitterRequest);
						workspaceGui.layout(false);
						workspaceGui.getRootComposite().update();
					}
				});
	}

	/**
	 * The space-prioritized clump goes EAST if the prioritized direction is EAST, otherwise SOUTH;
	 * the other clump takes the opposite side. For example, with direction EAST the prioritized
	 * clump is EAST and the non-prioritized one is SOUTH.
	 */
	private MeClumpLocation getClumpLocation(boolean spacePrioritized) {
		if (spacePrioritized) {
			if (branchState.getSpacePrioritizedDirection() == MiWorkspace.MeLayoutDirection.EAST) {
				return MeClumpLocation.EAST;
			} else {
				return MeClumpLocation.SOUTH;
			}
		} else {
			if (branchState.getSpacePrioritizedDirection() == MiWorkspace.MeLayoutDirection.SOUTH) {
				return MeClumpLocation.EAST;
			} else {
				return MeClumpLocation.SOUTH;
			}
		}
	}

	/**
	 * An EAST clump needs side-by-side controls, hence a horizontal sash form; SOUTH stacks them
	 * vertically.
	 */
	private int getSashFormOrientation(boolean spacePrioritized) {
		MeClumpLocation clumpLocation = getClumpLocation(spacePrioritized);
		if (clumpLocation == MeClumpLocation.EAST) {
			return SWT.HORIZONTAL;
		} else {
			return SWT.VERTICAL;
		}
	}

	/**
	 * A vertical sash form stacks its controls, so its dividers are horizontal, and vice versa;
	 * hence the swapped theme calls.
	 */
	private void applyThemeOnSashForm(McSashForm sashForm) {
		int orientation = sashForm.getOrientation();
		if (orientation == SWT.VERTICAL) {
			theme.applyHorizontalDividerSettings(sashForm);
		} else {
			theme.applyVerticalDividerSettings(sashForm);
		}
	}

	/**
	 * Remembers the panel, paints an hourglass on it, and defers the real build to the workspace
	 * queue. When the builder runs, it skips a null, disposed or already populated panel.
	 */
	private void createWorkspacePaneGui(final Composite parent) {
		this.paneGuiPanel = McOpt.opt(parent);
		theme.applyTopLevelPaneColors(parent);
		installHourGlassPaintListener(parent);
		workspaceGui.addPaneBuilderToQueue(new Runnable() {

			@Override
			public void run() {
				if ((parent != null) && !parent.isDisposed() && (parent.getChildren().length == 0)) {
					buildWorkspacePaneGui(parent);
					if (branchState.isCompacted()) {
						updateVisualState(); // re-apply the compacted splitter position
					}
					parent.layout();
					// Forces an immediate paint only when the panel can be seen.
					if (parent.isVisible()) {
						parent.update();
					}
					((Composite) tabItem.getControl()).layout();
				}
			}

		});
	}

	/**
	 * Draws the under-construction icon 5 units inside the client area's top-left corner on every
	 * paint of the panel.
	 */
	private void installHourGlassPaintListener(final Composite composite) {
		composite.addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				final Rectangle clientArea = composite.getClientArea();
				e.gc.drawImage(
						McResourceFactory.getInstance().createIcon(MeGeneralIconsProvider.PANE_UNDER_CONSTRUCTION.get()).get(),
						clientArea.x + 5, clientArea.y + 5);
			}

		});
	}

	/**
	 * Creates the pane GUI and registers it with the workspace under the pane id. The sheaf
	 * callback may wrap the panel; a null result means the panel itself is used. getGui then
	 * forces creation, the pane is given access to the tab's folder, and the toolbar and context
	 * menu are refreshed.
	 */
	private void buildWorkspacePaneGui(Composite parent) {

		MiWorkspaceState4Gui.MiWorkspacePane workspacePaneState = branchState.getWorkspacePane();

		McWorkspacePaneGui paneGui = new McWorkspacePaneGui(workspacePaneState, this);
		this.paneGuiPtr = McOpt.opt((MiWorkspaceGui.MiWorkspacePaneGui) paneGui);

		workspaceGui.addPane(workspacePaneState.getId(), paneGui);

		Composite decoratedPaneGui = this.branchToSheafCallback.decoratePaneGui(parent);
		final Composite paneGuiComposite = (decoratedPaneGui != null) ? decoratedPaneGui : parent;
		paneGui.createGui(paneGuiComposite, /* showToolBar */true);
		paneGuiComposite.layout();

		paneGui.getGui();

		paneGui.registerBranchCallback(new MiWorkspaceGui.MiWorkspacePaneGui.MiCallback() {

			@Override
			public PTabFolder getTabFolder() {
				return tabItem.getContainer();
			}
		});

		branchToSheafCallback.updateToolbar(tabItem);

		workspaceGui.getGuiMenuManager().get().applyContextMenu(paneGuiComposite); // apply menu

	}

	/**
	 * The clump GUI is stored in clumps before registerClumpCallback, which reads it back with
	 * getTS.
	 */
	private void createClumpGui(MiWorkspaceState4Gui.MiClump clumpState, MeClumpLocation clumpLocation, Composite parent) {
		Composite clumpPanel = new Composite(parent, SWT.NONE);
		parent.layout();
		theme.applyTopLevelPaneColors(clumpPanel);

		MiWorkspaceGui.MiClumpGui clumpGui = new McWorkspaceClumpGui(clumpState, workspaceGui);
		clumps.put(clumpState, clumpGui);

		registerClumpCallback(clumpState);

		clumpGui.createGui(clumpPanel, clumpLocation);
	}

	/**
	 * Only a clump placed in a sash form gets a callback, which copies the clump state's current
	 * splitter position onto that sash form whenever the clump GUI asks.
	 */
	private void registerClumpCallback(final MiWorkspaceState4Gui.MiClump clumpState) {
		MiWorkspaceGui.MiClumpGui clumpGui = this.clumps.getTS(clumpState);
		final MiOpt<McClumpSashForm> sashFormPtr = this.clumpSashForms.getOptTS(clumpState);
		if (sashFormPtr.isDefined()) {
			clumpGui.registerBranchGuiCallback(new MiWorkspaceGui.MiClumpGui.MiCallback() {

				@Override
				public void updateSplitterPosition() {
					MiWorkspace.MiClump.MiSplitterPosition splitterPosition = clumpState.getSplitterPosition();
					sashFormPtr.get().setSplitterPosition(splitterPosition);
				}

			});
		}
	}

	/**
	 * Must be called before any pane-mode change is delivered and before the queued pane builder
	 * runs.
	 */
	@Override
	public void registerSheafGuiCallback(MiWorkspaceGui.MiBranchGui.MiCallback callback) {
		this.branchToSheafCallback = callback;
	}

	/**
	 * Applies the workspace context menu to the composite the caller supplies, just as
	 * buildWorkspacePaneGui does for its own pane.
	 */
	@Override
	public void updateMenu(Composite paneGuiComposite) {
		workspaceGui.getGuiMenuManager().get().applyContextMenu(paneGuiComposite); // apply menu
	}

	/**
	 * Only the emptiness of the pane and whether a space-prioritized clump GUI is built decide the
	 * result; the non-space-prioritized clump is not consulted.
	 */
	@Override
	public MiOpt<Control> getMaximizePlaceholder() {
		// Maximizing when there is no leaf pane but a pane and a clump in a sash form, only the part with opt.none() is maximized
		MiWorkspaceState4Gui.MiClump spacePrioritizedClumpState = branchState.getSpacePrioritizedClump();
		// With no pane, the space-prioritized clump gui, if built, supplies the placeholder.
		// Otherwise none is returned.
		final MiOpt<MiWorkspaceGui.MiClumpGui> spacePrioritizedClumpGuiPtr = clumps.getOptTS(spacePrioritizedClumpState);
		if (branchState.getWorkspacePane().isEmpty() && spacePrioritizedClumpGuiPtr.isDefined()) {
			return spacePrioritizedClumpGuiPtr.get().getMaximizePlaceholder();
		} else {
			return McOpt.none();
		}
	}

}
