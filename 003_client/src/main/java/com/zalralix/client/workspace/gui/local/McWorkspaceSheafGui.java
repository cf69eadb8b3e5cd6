/*
 * Builds the SWT tab folder for one sheaf of the workspace state and keeps it in step with that
 * state, with one tab per branch created through a branch GUI held in a map keyed by branch state.
 * User input on the folder (tab clicks, toolbar buttons, compact buttons) is turned into requests
 * on the sheaf or pane state instead of changing widgets directly. The state answers through a
 * registered callback that hides, unselects and selects branch GUIs and drives compact-mode layout
 * and animation. Branch GUIs call back to rebuild a tab's toolbar from the pane's layout actions,
 * reusing tool items by action id, and to wrap compactable panes in a decorated composite with
 * compact, minimize and maximize buttons. createGui must run first, because every other GUI method
 * uses the tab folder it creates, and disposing that folder unregisters the state callback.
 */
package com.zalralix.client.workspace.gui.local;

import com.zalralix.api.action.MeVisualState;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.action.MiLayoutActions;
import com.zalralix.client.common.preferences.McAnimationPreferencePage;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.client.workspace.gui.local.animation.McAnimationManager;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.lib.themes.McThemeManager;
import com.zalralix.lib.themes.MiClientTheme;
import com.zalralix.lib.themes.MiTheme;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.resourcemanager.McGuiAllocationServiceFactory;
import com.zalralix.ui.resources.McResourceFactory;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.resources.MiIcon;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.listener.MiListener;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiMultiMap;
import com.zalralix.widgets.tabs.ColorFactory;
import com.zalralix.widgets.tabs.PTabFolder;
import com.zalralix.widgets.tabs.PTabFolderListener;
import com.zalralix.widgets.tabs.PTabItem;
import com.zalralix.widgets.tabs.PToolItem;
import com.zalralix.widgets.tabs.PToolItemGroup;
import com.zalralix.widgets.tabs.SelectionValidator;
import com.zalralix.widgets.tabs.toolbar.AbstractToolItemControl;
import com.zalralix.widgets.tabs.toolbar.AbstractToolItemRenderer;
import com.zalralix.widgets.tabs.toolbar.FixedSizeToolItemControl;
import com.zalralix.widgets.tabs.toolbar.MaximizeButtonRenderer;
import com.zalralix.widgets.tabs.toolbar.MinimizeButtonRenderer;
import com.zalralix.widgets.tabs.toolbar.SingleToolItemControl;
import com.zalralix.widgets.tabs.toolbar.ToolItemControl;
import com.zalralix.widgets.tabs.toolbar.ToolItemControlRenderer;
import com.zalralix.widgets.util.McUtils;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance serves one sheaf state; its fields hold the tab folder, the branch GUIs and the
 * last applied selection, so appearance changes can be applied as differences.
 */
public class McWorkspaceSheafGui implements MiWorkspaceGui.MiSheafGui {

	/**
	 * Tool item data key holding the layout action name; McPaneToolItemUpdater matches existing
	 * items by this id to reuse them.
	 */
	private final static String ACTION_ID_PROPERTY_NAME = "actionid";
	/**
	 * Tool item data key holding the McPaneToolItemModel that binds the item to its runtime
	 * action.
	 */
	private final static String MODEL_DATA_PROPERTY_NAME = "model";

	/**
	 * Right margin of a decorated pane when its compact button is excluded or the folder's
	 * maximize button is hidden.
	 */
	private static final int DECORATED_PANE_RIGHT_MARGIN = 10;
	/**
	 * Smaller right margin used when the compact button is shown and the folder's maximize button
	 * is visible.
	 */
	private static final int DECORATED_PANE_RIGHT_MARGIN_MINMAX = 5;
	private static final int DECORATED_PANE_MINIMIZE_INDENT = 5;
	private static final int DECORATED_PANE_MAXIMIZE_INDENT = 2;

	final MiWorkspaceState4Gui.MiSheaf sheafState;
	/**
	 * Filled in createGui and cleared in disposeGui; getTS lookups elsewhere expect every branch
	 * in sheafState to have an entry.
	 */
	final MiMap<MiWorkspaceState4Gui.MiBranch, MiWorkspaceGui.MiBranchGui> branches = McTypeSafe.createHashMap();
	/**
	 * Built once in the constructor so the same instance can be registered in createGui and
	 * removed in disposeGui.
	 */
	private final MiWorkspaceState4Gui.MiSheaf.MiCallback sheafStateToGuiCallback;
	private PTabFolder tabFolder;
	/**
	 * When undefined, createGui hides the minimize and maximize buttons whatever the clump
	 * location.
	 */
	final MiOpt<PTabFolderListener> tabFolderListenerPtr;
	private final MiClientTheme theme;

	private final static int TOP_MARGIN_FOR_BASE_FORMATION_BAR = 5;

	private final MiWorkspaceGui workspaceGui;

	/**
	 * Selection applied by the last applyAppearance; comparing against it means select, layout and
	 * focus work only runs when the selection actually changes.
	 */
	private MiOpt<MiWorkspaceState4Gui.MiBranch> selectedBranchPtr = McOpt.none();

	// previous values of model data
	private boolean sheafEmpty = false;

	/**
	 * Shared from the workspace GUI and used for compact-mode highlighting and animation.
	 */
	private final McAnimationManager animationManager;

	/**
	 * Passed to every branch GUI and to the animation manager's compact-mode update.
	 */
	private final MiKey parentClumpName;

	/**
	 * Allocation units reserved per tool item after a toolbar rebuild; for 5 tool items, 15 units
	 * are reserved.
	 */
	private static final int TOOL_ITEM_GUI_SIZE = 3;
	private final static Logger logger = LoggerFactory.getLogger(McWorkspaceSheafGui.class);

	/**
	 * Set at the start of createGui; it decides min/max visibility, margins, and whether decorated
	 * panes get their own min/max buttons.
	 */
	private MeClumpLocation clumpLocation;
	/**
	 * Holds only the most recently created decorated pane; each compactable branch that asks for
	 * decoration replaces it.
	 */
	private MiOpt<McDecoratedPaneGui> decoratedPaneGui = McOpt.none();

	////////////////////////////////////////////////////////////////////////////////
	// gui creation and destruction
	////////////////////////////////////////////////////////////////////////////////

	public McWorkspaceSheafGui(final MiWorkspaceState4Gui.MiSheaf sheafState, final MiWorkspaceGui workspaceGui, final MiOpt<PTabFolderListener> tabFolderListenerPtr,
			final MiKey parentClumpName) {
		this.sheafState = sheafState;
		this.workspaceGui = workspaceGui;
		theme = workspaceGui.getTheme();
		// The callback is created here but registered only at the end of createGui.
		sheafStateToGuiCallback = createSheafStateToGuiCallback();
		this.tabFolderListenerPtr = tabFolderListenerPtr;
		animationManager = workspaceGui.getAnimationManager();
		this.parentClumpName = parentClumpName;
	}

	/**
	 * Builds the folder, its branch tabs and its listeners. clumpLocation is stored first because
	 * the margin logic and decorated panes read it, and the state callback is registered as the
	 * last step, so it is only in place once the folder and every branch GUI exist.
	 */
	@Override
	public void createGui(final Composite parent, final MeClumpLocation location) {

		clumpLocation = location;

		final ColorFactory tabFolderColorFactory = workspaceGui.getTabFolderColorFactory();
		// The BUTTON tab style maps to SWT.FLAT; any other style maps to SWT.NONE.
		final int tabStyle = sheafState.getTabStyle() == MiWorkspace.MeTabStyle.BUTTON ? SWT.FLAT : SWT.NONE;
		// Take sash size into account when calculating top margin
		final boolean useSashSize = clumpLocation == MeClumpLocation.SOUTH && tabStyle != SWT.FLAT;
		// The sash default size is given to the folder along with useSashSize, which only holds
		// for non-flat tabs in the SOUTH location.
		tabFolder = new PTabFolder(parent, 0x4000 | tabStyle | 0x400 | 0x80, tabFolderColorFactory,
				useSashSize, theme.getHorizontalSashDefaultSize());

		parent.layout();

		// Only EAST and SOUTH clumps show min/max buttons here; the other locations keep the
		// folder's defaults.
		final boolean isMinMaxVisible = clumpLocation == MeClumpLocation.EAST || clumpLocation == MeClumpLocation.SOUTH;
		if (isMinMaxVisible) {
			tabFolder.setMaximizeVisible(isMinMaxVisible);
			tabFolder.setMinimizeVisible(isMinMaxVisible);
			tabFolder.setMinimizeDirection(clumpLocation.getMinimizeButtonDirection());
		}
		tabFolder.setLeftMargin(tabStyle == SWT.FLAT ? -1 : 4);
		// Give flat tabs in the base a top margin.
		if (tabStyle == SWT.FLAT && clumpLocation == MeClumpLocation.UNDEFINED) {
			tabFolder.setTopMargin(TOP_MARGIN_FOR_BASE_FORMATION_BAR);
		}
		// Never both with the flat-tab case above, since useSashSize needs non-flat tabs. A sash
		// size of 3 gives margin 7 - 3 = 4, while a sash size of 9 gives -2, which is clamped to
		// 0.
		if (useSashSize) {
			// We want the tab folder to exhaust the sash row completely. Adjust the margin
			final int magicSumOfDefaultSashAndTOP_MARGIN_FOR_BASE_FORMATION_BAR = 7;
			final int margin = magicSumOfDefaultSashAndTOP_MARGIN_FOR_BASE_FORMATION_BAR - theme.getHorizontalSashDefaultSize();
			tabFolder.setTopMargin(margin < 0 ? 0 : margin);
		}

		// Without a listener nothing would react to min/max, so the buttons are hidden, overriding
		// the EAST/SOUTH setting above.
		if (tabFolderListenerPtr.isDefined()) {
			tabFolder.addTabFolderListener(tabFolderListenerPtr.get());
		} else {
			tabFolder.setMinimizeVisible(false);
			tabFolder.setMaximizeVisible(false);
		}

		// Tabs are created in allBranchState4Guis order, while tab indexes elsewhere are mapped
		// through getBranches, so index-based lookups rely on both giving the same order.
		for (final MiWorkspaceState4Gui.MiBranch branchState :  sheafState.allBranchState4Guis()) {
			final MiWorkspaceGui.MiBranchGui branchGui = new McWorkspaceBranchGui(branchState, workspaceGui, parentClumpName);
			branches.put(branchState, branchGui);

			branchGui.createGui(tabFolder);

			final MiWorkspaceGui.MiBranchGui.MiCallback branchToSheafCallback = createBranchToSheafCallback(branchState);
			// Registered after the branch GUI has built its widgets inside the folder.
			branchGui.registerSheafGuiCallback(branchToSheafCallback);
		}

		// The folder never switches tabs on its own. A click becomes a SELECTED appearance request
		// on the state, and the tab changes only when the state replies through applyAppearance
		// and selectTabItem.
		tabFolder.addSelectionValidator(new SelectionValidator() {
			@Override
			public boolean isValid(final int requestedSelectionIndex) {
				// The selection validator will be asked if the selection can
				// be changed from one tab to another.

				final MiWorkspace.MiSheaf.MiAppearance.MiBuilder appearanceBuilder = sheafState.createAppearanceBuilder();

				final MiWorkspaceState4Gui.MiBranch requestedBranch =
						sheafState.getBranches().get(requestedSelectionIndex);
				appearanceBuilder.setAppearance(requestedBranch, MiWorkspace.MiBranch.MeAppearance.SELECTED);

				// Marks the request as coming from the GUI rather than from the model.
				appearanceBuilder.setOrigin(MiWorkspace.MiSheaf.MiAppearance.MeOrigin.GUI);

				final MiWorkspace.MiSheaf.MiAppearance newSheafAppearence = appearanceBuilder.build();
				sheafState.requestAppearance(newSheafAppearence);

				// Returning false vetoes the folder's own selection change in every case.
				return false;
			}
		});

		// Disposing the folder unregisters the state callback and clears the branch map through
		// disposeGui.
		tabFolder.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				disposeGui();
			}
		});

		tabFolder.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(final MouseEvent e) {
				// Clicks inside the min/max rectangle are left to those buttons and do not request
				// focus for the sheaf.
				if (!tabFolder.isInMinMaxRectangle(new Point(e.x, e.y), e.widget)) {
					if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
						logger.debug(McStandardMarkers.FOCUS, "User clicked on a tab folder.");
					}
					sheafState.requestFocus();
				}
			}
		});

		// Theme and tab visibility are applied before the callback is registered, so the first
		// state update finds the folder fully set up.
		applyTheme();
		updateAppearance();

		// Register callback for changes in the model
		sheafState.registerCallback(sheafStateToGuiCallback);

	}

	/**
	 * Each branch gets its own callback bound to its branch state, which is used for both toolbar
	 * updates and pane decoration.
	 */
	private MiWorkspaceGui.MiBranchGui.MiCallback createBranchToSheafCallback(final MiWorkspaceState4Gui.MiBranch branchState) {
		final MiWorkspaceGui.MiBranchGui.MiCallback callback = new MiWorkspaceGui.MiBranchGui.MiCallback() {

			@Override
			public void updateToolbar(final PTabItem tabItem) {
				updateToolbarActions(tabItem, branchState);
			}

			@Override
			public Composite decoratePaneGui(final Composite parent) {
				// Returning null means no decoration. For a compactable pane, a new wrapper is
				// created, stored in the decoratedPaneGui field, and its inner fill-layout
				// composite is returned.
				if (!branchState.getWorkspacePane().isCompactable()) {
					return null;
				} else {
					decoratedPaneGui = McOpt.opt(new McDecoratedPaneGui(parent, branchState));
					return decoratedPaneGui.get().getPaneGuiComposite();
				}
			}
		};
		return callback;
	}

	// apply theme on managed widgets
	private void applyTheme() {
		theme.applyRowCompositeColors(tabFolder);
		theme.applyActionSpacing(tabFolder);
	}

	/**
	 * With exactly one visible tab, tab headers follow the workspace's show-single-tab setting;
	 * with zero or several, headers are shown. Actions are shown in every case.
	 */
	private void updateAppearance() {
		final boolean singleTabShown = workspaceGui.getShowSingleTab();
		final boolean showActions = true;
		if (getVisibleItemCount() == 1) {
			tabFolder.showTabs(singleTabShown);
		} else {
			tabFolder.showTabs(true);
		}
		tabFolder.showActions(showActions);
	}

	/**
	 * Layout is deferred while items are reused, created and disposed, then lifted only after
	 * sorting and the toolbar update, before the workspace is laid out once.
	 */
	private void updateToolbarActions(final PTabItem tabItem, final MiWorkspaceState4Gui.MiBranch branchState) {
		tabItem.getContainer().setLayoutDeferred(true);

		updatePaneActions(tabItem, branchState);

		// The count is taken after the update, so it reflects the rebuilt toolbar; for example, 4
		// items reserve 12 units.
		McGuiAllocationServiceFactory.getAllocationService().reserve(tabItem.getToolItems().size() * TOOL_ITEM_GUI_SIZE);

		tabItem.sortToolItems();
		tabItem.getContainer().updateToolbar();

		tabItem.getContainer().setLayoutDeferred(false);
		workspaceGui.layout(true);
	}

	/**
	 * Order matters: layout actions and then the compact action each take their reused items out
	 * of the updater's map, so disposing whatever is left must come last.
	 */
	private void updatePaneActions(final PTabItem tabItem, final MiWorkspaceState4Gui.MiBranch branchState) {
		final MiWorkspaceState4Gui.MiWorkspacePane workspacePaneState = branchState.getWorkspacePane();

		final McPaneToolItemUpdater updater = new McPaneToolItemUpdater(tabItem);
		updater.update(workspacePaneState.getLayoutActions());
		updater.updateCompactAction(branchState);
		updater.disposeNonReusedItems();
	}

	/**
	 * Binds one tool item to a runtime action and is stored on the item under the model key. A
	 * single action listener mirrors enabled and title changes onto the item.
	 */
	final static class McPaneToolItemModel {

		/**
		 * Not final because reinstallAction swaps it; the selection listener reads it when
		 * clicked, so a swap redirects clicks without adding another listener.
		 */
		MiAction action;
		private MiListener actionListener;

		private McPaneToolItemModel(final MiLayoutActions.MiLayoutAction layoutAction) {
			action = layoutAction.getRuntimeAction();
		}

		/**
		 * Returns whatever was stored under the model key, cast to this type.
		 */
		public static McPaneToolItemModel getModel(final PToolItem item) {
			return (McPaneToolItemModel)item.getData(MODEL_DATA_PROPERTY_NAME);
		}

		/**
		 * Creates a fresh model and tags the item with the action name as its id, which later
		 * updaters use to reuse it.
		 */
		public static void installAction(final PToolItem item, final MiLayoutActions.MiLayoutAction layoutAction) {
			final McPaneToolItemModel model = new McPaneToolItemModel(layoutAction);
			model.installOn(item, layoutAction.getName());
		}

		public static void reinstallAction(final PToolItem item, final MiLayoutActions.MiLayoutAction layoutAction) {
			final McPaneToolItemModel model = getModel(item);
			// The listener is detached from the old action before the swap, otherwise the old
			// action would keep changing the item's enabled state and text.
			model.removeActionListener();
			model.action = layoutAction.getRuntimeAction();
			model.installActionListener(item);
		}

		final void removeActionListener() {
			action.removeListener(actionListener);
		}

		/**
		 * Installs the data tags, a click listener that runs the current action, a dispose
		 * listener that detaches from the action, and the change listener.
		 */
		private void installOn(final PToolItem item, final MiKey id) {
			item.setData(MODEL_DATA_PROPERTY_NAME, this);
			item.setData(ACTION_ID_PROPERTY_NAME, id);
			item.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					action.execute();
				}
			});
			item.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(final DisposeEvent e) {
					// Clearing the model tag together with detaching the listener leaves the
					// disposed item with no binding to the action.
					item.setData(MODEL_DATA_PROPERTY_NAME, null);
					removeActionListener();
				}
			});
			installActionListener(item);
		}

		/**
		 * Only enabled and title changes are mirrored; the initial enabled state of a new item is
		 * set by updateToolItem, because this listener reacts only to changes.
		 */
		private void installActionListener(final PToolItem item) {
			actionListener = new MiListener() {
				@Override
				public void changed(final Map<McAbstractChangeId<?>, MiChange> changes) {
					if (MiAction.ENABLED_CHANGED.isInMap(changes)) {
						item.setEnabled(action.isEnabled());
					}
					if (MiAction.TITLE_CHANGED.isInMap(changes)) {
						item.setText(action.getTitle().asString());
					}
				}
			};
			action.addListener(actionListener);
		}
	}

	/**
	 * Runs a single pass over one tab's toolbar. The constructor indexes existing items by action
	 * id, each update claims a matching item or creates one, and itemIndex gives the order
	 * positions used by sortToolItems.
	 */
	private class McPaneToolItemUpdater {

		/**
		 * Id stored on the compact tool item so the next pass can find and reuse it.
		 */
		private final MiKey COMPACT_ACTION_NAME = McKey.key("compact");

		private final PTabItem tabItem;
		private final MiMultiMap<MiKey, PToolItem> items;
		/**
		 * Next sort position; it counts from 0 in the order items are claimed or created in this
		 * pass.
		 */
		private int itemIndex = 0;

		public McPaneToolItemUpdater(final PTabItem tabItem) {
			this.tabItem = tabItem;
			final List<PToolItem> toolItems = tabItem.getToolItems();

			items = McTypeSafe.createMultiMap();
			// Items without an id are not indexed, so this updater neither reuses nor disposes
			// them.
			for (final PToolItem toolbarToolItem : toolItems) {
				final MiKey id = (MiKey)toolbarToolItem.getData(ACTION_ID_PROPERTY_NAME);
				if (id != null) {
					items.put(id, toolbarToolItem);
				}
			}
		}

		/**
		 * Walks members in getMembers order and skips hidden ones. A group is handled with its
		 * position in the collapse order, and a plain action becomes an ungrouped item.
		 */
		public void update(final MiLayoutActions layoutActions) {
			final MiList<MiLayoutActions.MiLayoutActionGroup> actionGroupsCollapseOrder = layoutActions.collapseOrder();
			for (final MiLayoutActions.MiMember member : layoutActions.getMembers()) {
				if (member.getVisualState() != MeVisualState.HIDDEN) {
					if (member.asGroup().isDefined()) {
						final MiLayoutActions.MiLayoutActionGroup actionGroup = member.asGroup().get();
						final int collapseIndex = actionGroupsCollapseOrder.indexOfTS(actionGroup);
						updateActionGroup(collapseIndex, actionGroup);
					} else {
						updateToolItem(member.asAction().get(), null);
					}
				}
			}
		}

		/**
		 * Only compactable panes get a compact item; for other panes, any existing compact item
		 * stays in the map and is disposed by disposeNonReusedItems.
		 */
		public void updateCompactAction(final MiWorkspaceState4Gui.MiBranch branchState) {

			final MiWorkspaceState4Gui.MiWorkspacePane workspacePane = branchState.getWorkspacePane();
			if (workspacePane.isCompactable()) {
				if (items.keys().containsTS(COMPACT_ACTION_NAME)) {
					final MiList<PToolItem> toolItemList = items.get(COMPACT_ACTION_NAME).get();
					// Takes the first item with the compact id; any duplicates stay in the map and
					// are disposed afterwards.
					final PToolItem compactToolItem = toolItemList.get(0);
					items.remove(COMPACT_ACTION_NAME, compactToolItem);
					updateCompactToolTextAndIcon(compactToolItem, branchState);
					// Integer.MAX_VALUE sorts the compact item after every layout action, whose
					// indexes count up from 0.
					compactToolItem.setIndex(Integer.MAX_VALUE);
				} else {
					final PToolItem compactToolItem = new PToolItem(tabItem, SWT.RIGHT);
					// Callbacks and listeners are installed only when the item is created, so a
					// reused compact item does not collect extra registrations.
					initializeCompactToolItem(compactToolItem, branchState);
					updateCompactToolTextAndIcon(compactToolItem, branchState);
					// Without this id the next pass would not find the item and would create a
					// second one.
					compactToolItem.setData(ACTION_ID_PROPERTY_NAME, COMPACT_ACTION_NAME);
					compactToolItem.setIndex(Integer.MAX_VALUE);
				}
			}
		}

		/**
		 * Every item still in the map was not claimed in this pass, so it is disposed.
		 */
		public void disposeNonReusedItems() {
			// get rid of the rest
			for (final MiList<PToolItem> subSet : items.values()) {
				for (final PToolItem toolbarToolItem : subSet) {
					toolbarToolItem.dispose();
				}
			}
		}

		/**
		 * Registers a sheaf callback that refreshes the compact item and the decorated pane; the
		 * dispose listener removes it, so a disposed item no longer receives compact-mode updates.
		 */
		private void initializeCompactToolItem(final PToolItem compactToolItem, final MiWorkspaceState4Gui.MiBranch branchState) {
			final MiWorkspaceState4Gui.MiWorkspacePane workspacePane = branchState.getWorkspacePane();

			final MiWorkspaceState4Gui.MiSheaf.MiCallback callBack = new MiWorkspaceState4Gui.MiSheaf.MiCallback() {

				@Override
				public void updateCompactMode() {
					// Tabs that are not visible skip the refresh.
					if (!tabItem.isVisible()) {
						return;
					} else {
						updateCompactToolTextAndIcon(compactToolItem, branchState);
						// Only the most recently decorated pane is updated.
						if (decoratedPaneGui.isDefined()) {
							decoratedPaneGui.get().updateCompactMode(tabItem);
						}
					}
				}

				@Override
				public void applyAppearance(final MiWorkspace.MiSheaf.MiAppearance sheafAppearance, final boolean requestFocus) {
					// Not used
				}

			};

			sheafState.registerCallback(callBack);

			compactToolItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent event) {
					// Toggles the layout: a compacted branch requests NORMAL and any other
					// requests COMPACTED. The animation manager is told first.
					animationManager.requestCompactMode();
					workspacePane.requestCompactMode(branchState.isCompacted() ? MiWorkspace.MeLayoutType.NORMAL : MiWorkspace.MeLayoutType.COMPACTED, true);
				}
			});

			compactToolItem.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(final DisposeEvent e) {
					sheafState.removeCallback(callBack);
				}
			});
		}

		/**
		 * An undefined compact title gives empty text; the icon comes from the current theme's
		 * close-filter-list icon key.
		 */
		private void updateCompactToolTextAndIcon(final PToolItem compactToolItem, final MiWorkspaceState4Gui.MiBranch branchState) {
			final MiText compactButtonTitle = branchState.getWorkspacePane().getCompactButtonTitle();
			compactToolItem.setText(compactButtonTitle.isDefined() ? compactButtonTitle.asString() : "");
			final MiKey closeFilterListIcon = McThemeManager.getInstance().getCurrentTheme().getTabsThemeAdditions().getCloseFilterListIcon();
			compactToolItem.setImage(McResourceFactory.getInstance().createIcon(closeFilterListIcon).get());
			compactToolItem.setId("compact");
		}

		/**
		 * Builds a new PToolItemGroup on every pass. The title is dropped in the ICON visual state
		 * and the tooltip is empty when undefined. Visible non-standalone actions join the group,
		 * while standalone ones are added afterwards as ungrouped items. For example, members A, S
		 * (standalone) and B starting at index 0 give A=0, B=1, S=2.
		 */
		private void updateActionGroup(final int collapseIndex, final MiLayoutActions.MiLayoutActionGroup actionGroup) {
			final Image icon = getGroupIcon(actionGroup);
			final String title =
					actionGroup.getTitle().isDefined() && !MeVisualState.ICON.equals(actionGroup.getVisualState()) ? actionGroup.getTitle()
							.asString() : null;
			final String toolTip = actionGroup.getToolTip().isDefined() ? actionGroup.getToolTip().asString() : "";
			final PToolItemGroup toolItemGroup =
					new PToolItemGroup(
							actionGroup.getName().asCanonical(),
							title,
							icon,
							toolTip,
							actionGroup.isCollapsible(),
							actionGroup.isGroupable(),
							1);
			toolItemGroup.setCollpaseOrder(collapseIndex);
			final MiList<MiLayoutActions.MiLayoutAction> standaloneActions = McTypeSafe.createArrayList();
			for (final MiLayoutActions.MiLayoutAction action : actionGroup.getLayoutActions()) {
				if (action.getVisualState() != MeVisualState.HIDDEN) {
					if (!action.isStandAlone()) {
						final PToolItem item = updateToolItem(action, toolItemGroup);
						// The item whose action name matches the group's default action is marked
						// as the group default.
						if (actionGroup.getDefaultAction().isDefined() && action.getName().isLike(actionGroup.getDefaultAction().asCanonical())) {
							item.setDefault(true);
						}
					} else {
						standaloneActions.add(action);
					}
				}
			}
			if (!standaloneActions.isEmpty()) {
				for (final MiLayoutActions.MiLayoutAction action : standaloneActions) {
					updateToolItem(action, null);
				}
			}
		}

		/**
		 * Returns null when the group has no icon, when its visual state is TITLE, or when the
		 * icon cannot be created.
		 */
		private Image getGroupIcon(final MiLayoutActions.MiLayoutActionGroup actionGroup) {
			Image icon = null;
			if (actionGroup.getIcon().isDefined() && !MeVisualState.TITLE.equals(actionGroup.getVisualState())) {
				final MiIcon createIcon = McResourceFactory.getInstance().createIcon(actionGroup.getIcon());
				if (createIcon.isDefined()) {
					icon = createIcon.get();
				}
			}
			return icon;
		}

		/**
		 * Claims the first unclaimed item with this action name, removing it from the map so it
		 * survives disposal, and rebinds it. Otherwise it creates and binds a new item. In both
		 * cases the item gets its text, icon, tooltip, group, id and the next sort index.
		 */
		private PToolItem updateToolItem(final MiLayoutActions.MiLayoutAction layoutAction, final PToolItemGroup toolitemGroup) {
			PToolItem item = null;
			final MiKey actionId = layoutAction.getName();
			final MiAction runtimeAction = layoutAction.getRuntimeAction();

			if (items.keys().containsTS(actionId)) {
				// re-use old action
				final MiList<PToolItem> listOfToolItems = items.get(actionId).get();
				item = listOfToolItems.get(0);
				// Removing only this item lets a second action with the same name claim the next
				// item of that id.
				items.remove(actionId, item);
				McPaneToolItemModel.reinstallAction(item, layoutAction);
			} else {
				item = new PToolItem(tabItem, 1);
				McPaneToolItemModel.installAction(item, layoutAction);
				item.setEnabled(runtimeAction.isEnabled());
			}

			final MeVisualState visualState = layoutAction.getVisualState();
			// Text is set unless the state is ICON, and the icon unless it is TITLE, so ALL gets
			// both.
			if (visualState != MeVisualState.HIDDEN) {
				if (MeVisualState.ICON != visualState) {
					setTitleOfAction(layoutAction, item);
				}

				if (MeVisualState.TITLE != visualState) {
					setIconOfAction(layoutAction, item);
				}

				// don't wrap Zalralix tips into here.. let the formatting happen in the PToolItem class
				item.setTooltipText(layoutAction.getToolTip().asString());
			}

			// A null group leaves the item ungrouped.
			item.setGroup(toolitemGroup);
			item.setId(runtimeAction.getId());

			item.setIndex(itemIndex);
			itemIndex++;
			return item;
		}

		/**
		 * Only ALL and TITLE write a title; any other state leaves the item's text unchanged.
		 */
		private void setTitleOfAction(final MiLayoutActions.MiLayoutAction layoutAction, final PToolItem item) {
			switch (layoutAction.getVisualState()) {
				case ALL:
					item.setText(layoutAction.getTitle().asString());
					break;
				case TITLE:
					item.setText(layoutAction.getTitle().asString());
					break;
				default:
					break;
			}
		}

		private void setIconOfAction(final MiLayoutActions.MiLayoutAction layoutAction, final PToolItem item) {
			item.setImage(McResourceFactory.getInstance().createIcon(layoutAction.getIcon()).get());
		}

	}

	////////////////////////////////////////////////////////////////////////////////
	// gui and model alignment
	////////////////////////////////////////////////////////////////////////////////

	@Override
	public void disposeGui() {
		// Removing the callback stops state changes from reaching disposed widgets; the branch
		// GUIs are only dropped from the map, not disposed here.
		sheafState.removeCallback(sheafStateToGuiCallback);
		branches.clear();
	}

	/**
	 * Forwards to each branch GUI in getBranches order; getTS expects each branch to have a GUI.
	 */
	@Override
	public void updateAnimationState() {
		// Ask branches to update any animation state
		final MiList<MiWorkspaceState4Gui.MiBranch> branchStates = sheafState.getBranches();
		for (final MiWorkspaceState4Gui.MiBranch branchState : branchStates) {
			final MiWorkspaceGui.MiBranchGui branchGui = branches.getTS(branchState);
			branchGui.updateAnimationState();
		}
	}

	@Override
	public void updateVisualState() {
		final MiList<MiWorkspaceState4Gui.MiBranch> branchStates = sheafState.getBranches();
		for (final MiWorkspaceState4Gui.MiBranch branchState : branchStates) {
			final MiWorkspaceGui.MiBranchGui branchGui = branches.getTS(branchState);
			branchGui.updateVisualState();
		}
	}

	/**
	 * The callback that applies state changes to the widgets: it applies appearance changes to
	 * branches and tabs and re-lays out the folder when compact mode changes.
	 */
	private MiWorkspaceState4Gui.MiSheaf.MiCallback createSheafStateToGuiCallback() {
		final MiWorkspaceState4Gui.MiSheaf.MiCallback callback = new MiWorkspaceState4Gui.MiSheaf.MiCallback() {

			@Override
			public void applyAppearance(final MiWorkspace.MiSheaf.MiAppearance sheafAppearance, final boolean requestFocus) {

				if (logger.isDebugEnabled()) {
					logger.debug("Appearance : {}", sheafAppearance.toString());
				}

				// Sorts branches by their new appearance. If more than one is SELECTED, the last
				// one iterated wins; other appearance values are ignored.
				final Iterable<MiWorkspaceState4Gui.MiBranch> branchStates4Gui = sheafState.allBranchState4Guis();
				MiOpt<MiWorkspaceState4Gui.MiBranch> newSelectedBranchPtr = McOpt.none();
				final MiList<MiWorkspaceState4Gui.MiBranch> unselectedBranches = McTypeSafe.createArrayList();
				final MiList<MiWorkspaceState4Gui.MiBranch> hiddenBranches = McTypeSafe.createArrayList();
				for (final MiWorkspaceState4Gui.MiBranch branchState : branchStates4Gui) {
					final MiWorkspace.MiBranch.MeAppearance appearance = sheafAppearance.getAppearance(branchState);
					if (MiWorkspace.MiBranch.MeAppearance.SELECTED == appearance) {
						newSelectedBranchPtr = McOpt.opt(branchState);
					} else if (MiWorkspace.MiBranch.MeAppearance.UNSELECTED == appearance) {
						unselectedBranches.add(branchState);
					} else if (MiWorkspace.MiBranch.MeAppearance.HIDDEN == appearance) {
						hiddenBranches.add(branchState);
					}
				}

				// Hidden branches are handled first, then unselected ones, and only then the new
				// selection.
				for (final MiWorkspaceState4Gui.MiBranch branchState : hiddenBranches) {
					final MiOpt<MiWorkspaceGui.MiBranchGui> branchGui = getBranchGui(branchState);
					if (branchGui.isDefined()) {
						branchGui.get().hideBranch();
					}
				}

				for (final MiWorkspaceState4Gui.MiBranch branchState : unselectedBranches) {
					final MiOpt<MiWorkspaceGui.MiBranchGui> branchGui = getBranchGui(branchState);
					if (branchGui.isDefined()) {
						branchGui.get().unselectBranch();
					}
				}

				// Runs only when the selection changes. If the new selection is empty, only the
				// stored pointer is cleared and no tab is changed.
				if (!newSelectedBranchPtr.equals(selectedBranchPtr)) {

					if (newSelectedBranchPtr.isDefined()) {
						final MiWorkspaceState4Gui.MiBranch selectedBranch = newSelectedBranchPtr.get();

						// Maximize the content when the compacted branch is the only one shown in the sheaf
						if (unselectedBranches.size() == 0 && selectedBranch.isCompacted()) {
							tabFolder.maximizeContent(true);
						}

						final MiOpt<MiWorkspaceGui.MiBranchGui> branchGui = getBranchGui(selectedBranch);
						if (branchGui.isDefined()) {
							branchGui.get().selectBranch();
						}

						selectTabItem(selectedBranch);

						// Layout runs before any focus request is queued, so the selected tab is
						// in place first.
						workspaceGui.layout(true);

						if (requestFocus) {
							// Focus is deferred to the pane builder queue so it is requested only
							// after panes are built.
							applyFocusAfterBuildingPanes(selectedBranch);
						}
					}

					selectedBranchPtr = newSelectedBranchPtr;
				}

				// Tracks only transitions: going from false to true (for example, 0 visible
				// branches) or back triggers one full visual-state update.
				final boolean newSheafEmpty = sheafAppearance.getNumVisibleBranches() == 0;
				if (newSheafEmpty != sheafEmpty) {
					sheafEmpty = newSheafEmpty;
					// need to update visual state in case a branch should need changed visual state because of a non-empty sheaf
					workspaceGui.updateVisualState();
				}

				// Runs on every call, after any focus runnable was queued above.
				workspaceGui.processPaneBuildersQueue();
			}

			private void applyFocusAfterBuildingPanes(final MiWorkspaceState4Gui.MiBranch selectedBranch) {
				workspaceGui.addPaneBuilderToQueue(new Runnable() {
					@Override
					public void run() {
						// Visibility is checked when the runnable runs, not when it was queued.
						if (selectedBranch.isVisible()) {
							if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
								logger.debug(McStandardMarkers.FOCUS, "Branch {} has been built and is visible. Request focus.", selectedBranch
										.getName()
										.asString());
							}
							selectedBranch.requestFocusToNonSelectedBranch();
						}
					}
				});
			}

			// Refreshes the selected branch's animation state, then re-lays out with redraws
			// suppressed between ignoreRedraws and setRedraw(true).
			@Override
			public void updateCompactMode() {
				final MiOpt<MiWorkspaceState4Gui.MiBranch> selectedBranch =
						McTypeSafeAdapter.getAdapter(MiWorkspaceState4Gui.MiBranch.class, sheafState.getAppearanceInspector().getSelectedBranch());
				final MiOpt<MiWorkspaceGui.MiBranchGui> branchGui = getBranchGui(selectedBranch.get());
				if (branchGui.isDefined()) {
					branchGui.get().updateAnimationState();
				}

				// during animation of compact mode, we don't want the updates to be shown
				McUtils.ignoreRedraws(tabFolder);

				// Maximized only when exactly one tab is visible and the selected branch is
				// compacted; otherwise passing false restores normal content.
				tabFolder.maximizeContent(getVisibleItemCount() == 1 && selectedBranch.get().isCompacted());
				workspaceGui.layout(true);
				if (branchGui.isDefined()) {
					animationManager.updateCompactMode(selectedBranch.get(), parentClumpName);
					branchGui.get().updateVisualState();
				}
				tabFolder.setRedraw(true);
			}
		};
		return callback;
	}

	/**
	 * Counts tabs whose items are visible, so hidden branches do not count.
	 */
	private int getVisibleItemCount() {
		final PTabItem[] items = tabFolder.getItems();
		int count = 0;
		for (final PTabItem item : items) {
			if (item.isVisible()) {
				count++;
			}
		}
		return count;
	}

	private void selectTabItem(final MiWorkspaceState4Gui.MiBranch branch) {
		// Selecting on a disposed folder is skipped.
		if (!tabFolder.isDisposed()) {
			final int index = getTabIndex(branch);
			tabFolder.setSelection(index);
		}
	}

	/**
	 * The index is the branch's position in getBranches, which must match the order the tabs were
	 * created in.
	 */
	private int getTabIndex(final MiWorkspaceState4Gui.MiBranch branch) {
		return sheafState.getBranches().indexOfTS(branch);
	}

	/**
	 * Optional lookup that is empty when the branch has no GUI, unlike getTS.
	 */
	private MiOpt<MiWorkspaceGui.MiBranchGui> getBranchGui(final MiWorkspaceState4Gui.MiBranch branch) {
		return branches.getOptTS(branch);
	}

	/**
	 * Each min/max setter changes the folder and also the most recently decorated pane, if there
	 * is one.
	 */
	@Override
	public void setMaximizeButtonEnabled(final boolean enabled) {
		tabFolder.setMaximizeEnabled(enabled);
		if (decoratedPaneGui.isDefined()) {
			decoratedPaneGui.get().setMaximizeButtonEnabled(enabled);
		}
	}

	@Override
	public void setMinimizeButtonEnabled(final boolean enabled) {
		tabFolder.setMinimizedEnabled(enabled);
		if (decoratedPaneGui.isDefined()) {
			decoratedPaneGui.get().setMinimizeButtonEnabled(enabled);
		}
	}

	@Override
	public void setMaximizeButtonVisible(final boolean visible) {
		tabFolder.setMaximizeVisible(visible);
		if (decoratedPaneGui.isDefined()) {
			decoratedPaneGui.get().setMaximizeButtonVisible(visible);
		}
	}

	@Override
	public void setMinimizeButtonVisible(final boolean visible) {
		tabFolder.setMinimizeVisible(visible);
		if (decoratedPaneGui.isDefined()) {
			decoratedPaneGui.get().setMinimizeButtonVisible(visible);
		}
	}

	@Override
	public MiOpt<Control> getMaximizePlaceholder() {
		// The placeholder comes from the selected branch's GUI; it is none when no selection has
		// been applied yet.
		if (selectedBranchPtr.isDefined()) {
			return branches.getTS(selectedBranchPtr.get()).getMaximizePlaceholder();
		}
		return McOpt.none();
	}

	/**
	 * A four-column grid holding, in order, the pane composite, the compact button, and the
	 * minimize and maximize buttons; the last two exist only for a defined clump location.
	 */
	private class McDecoratedPaneGui extends Composite {
		private final ToolItemControlRenderer toolItemControlRenderer = new ToolItemControlRenderer();
		private final ToolItemControl toolItem;
		private FixedSizeToolItemControl compactedPaneMinimizeButton;
		private FixedSizeToolItemControl compactedPaneMaximizeButton;
		private final Composite paneGuiComposite;
		private final MiWorkspaceState4Gui.MiBranch branchState;

		public McDecoratedPaneGui(final Composite parent, final MiWorkspaceState4Gui.MiBranch branchState) {
			super(parent, SWT.NONE);
			this.branchState = branchState;

			// Zero spacing and margins except on the right, where getRightMargin depends on the
			// compact button and the folder's maximize button.
			final GridLayout compactablePaneGuiCompositeLayout = new GridLayout(4, false);
			compactablePaneGuiCompositeLayout.horizontalSpacing = 0;
			compactablePaneGuiCompositeLayout.verticalSpacing = 0;
			compactablePaneGuiCompositeLayout.marginRight = getRightMargin();
			compactablePaneGuiCompositeLayout.marginWidth = 0;
			compactablePaneGuiCompositeLayout.marginHeight = 0;
			this.setLayout(compactablePaneGuiCompositeLayout);

			final MiTheme currentTheme = McThemeManager.getInstance().getCurrentTheme();
			final RGB generalWidgetBackgroundRgb = currentTheme.getGeneralWidgetBackgroundColor();
			final Color generalWidgetBackgroundColor = McResourceManager.getInstance().getColor(generalWidgetBackgroundRgb);

			final RGB compactFilterWidgetBackground = currentTheme.getCompactFilterWidgetBackground();
			final Color compactFilterWidgetBackgroundColor = McResourceManager.getInstance().getColor(compactFilterWidgetBackground);
			this.setBackground(compactFilterWidgetBackgroundColor);

			paneGuiComposite = new Composite(this, SWT.NONE);
			paneGuiComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			paneGuiComposite.setLayout(new FillLayout());

			// The compact button is shown only when the branch is compacted and is the only
			// visible tab.
			final boolean isExcludeCompactButton = isExcludeCompactButton();
			final GridData toolbarLayoutData = new GridData(SWT.FILL, SWT.CENTER, false, true);
			toolbarLayoutData.exclude = isExcludeCompactButton;

			final MiWorkspaceState4Gui.MiWorkspacePane workspacePaneState = branchState.getWorkspacePane();

			toolItem = new SingleToolItemControl(this, false);
			toolItem.setText(workspacePaneState.getCompactButtonTitle().asString());

			final MiKey showFilterListIcon = currentTheme.getTabsThemeAdditions().getShowFilterListIcon();
			toolItem.setImage(McResourceFactory.getInstance().createIcon(showFilterListIcon).get());
			toolItem.setLayoutData(toolbarLayoutData);
			// Both are needed: exclude removes the button from the grid, and setVisible hides it.
			toolItem.setVisible(!isExcludeCompactButton);
			toolItem.setBackground(generalWidgetBackgroundColor);

			toolItemControlRenderer.applyDefaultTheme(workspaceGui.getTabFolderColorFactory());
			toolItem.addPaintListener(new PaintListener() {
				@Override
				public void paintControl(final PaintEvent e) {
					toolItemControlRenderer.paint(e.gc, toolItem);
				}
			});

			// This button only leaves compact mode by requesting NORMAL, unlike the tab toolbar's
			// compact item, which toggles.
			toolItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent event) {
					workspacePaneState.requestCompactMode(MiWorkspace.MeLayoutType.NORMAL, true);
				}

			});

			// With an UNDEFINED location the button fields stay null, which is why
			// setButtonEnabled and setButtonVisible check the location first.
			if (clumpLocation != MeClumpLocation.UNDEFINED) {
				// Add minimize and maximize buttons for clumps with a defined location
				compactedPaneMinimizeButton = createDecoratedPaneMinimizeButton(this);
				compactedPaneMaximizeButton = createDecoratedPaneMaximizeButton(this);

				// A pane button is shown only when the compact button is shown and the folder's
				// matching button is visible.
				setButtonVisible(compactedPaneMinimizeButton, !isExcludeCompactButton && tabFolder.isMinimizeVisible());
				setButtonVisible(compactedPaneMaximizeButton, !isExcludeCompactButton && tabFolder.isMaximizeVisible());
			}
		}

		public void setMaximizeButtonEnabled(final boolean enabled) {
			setButtonEnabled(compactedPaneMaximizeButton, enabled);
		}

		public void setMinimizeButtonEnabled(final boolean enabled) {
			setButtonEnabled(compactedPaneMinimizeButton, enabled);
		}

		private void setButtonEnabled(final FixedSizeToolItemControl button, final boolean enabled) {
			if (clumpLocation != MeClumpLocation.UNDEFINED) {
				button.setEnabled(enabled);
				button.redraw();
			}
		}

		public void setMaximizeButtonVisible(final boolean visible) {
			setButtonVisible(compactedPaneMaximizeButton, visible);
		}

		public void setMinimizeButtonVisible(final boolean visible) {
			setButtonVisible(compactedPaneMinimizeButton, visible);
		}

		/**
		 * Visibility also requires the branch to be compacted. The right margin is recomputed and
		 * the parent is laid out again so the grid reflects the change.
		 */
		private void setButtonVisible(final FixedSizeToolItemControl button, final boolean visible) {
			if (clumpLocation != MeClumpLocation.UNDEFINED) {
				final boolean buttonVisible = visible && clumpLocation != MeClumpLocation.UNDEFINED && branchState.isCompacted();
				final GridData layoutData = (GridData)button.getLayoutData();
				layoutData.exclude = !buttonVisible;
				button.setVisible(buttonVisible);
				final GridLayout gridLayout = (GridLayout)button.getParent().getLayout();
				gridLayout.marginRight = getRightMargin();
				button.getParent().layout();
			}
		}

		/**
		 * Refreshes the title and button visibility, lays out with redraws off, updates the tab
		 * toolbar, and then highlights and animates the target control. The target is the compact
		 * button when it is shown, and otherwise a nested child of the folder's top panel.
		 */
		public void updateCompactMode(final PTabItem tabItem) {
			final MiWorkspaceState4Gui.MiWorkspacePane workspacePane = branchState.getWorkspacePane();
			final MiText compactButtonTitle = workspacePane.getCompactButtonTitle();
			toolItem.setText(compactButtonTitle.isDefined() ? compactButtonTitle.asString() : "");
			final GridData toolbarLayoutData = (GridData)toolItem.getLayoutData();
			final boolean isExcludeCompactButton = isExcludeCompactButton();
			toolbarLayoutData.exclude = isExcludeCompactButton;
			toolItem.setVisible(!isExcludeCompactButton);

			setButtonVisible(compactedPaneMinimizeButton, !isExcludeCompactButton && tabFolder.isMinimizeVisible());
			setButtonVisible(compactedPaneMaximizeButton, !isExcludeCompactButton && tabFolder.isMaximizeVisible());

			toolItem.getParent().setRedraw(false);
			toolItem.getParent().layout();
			toolItem.getParent().setRedraw(true);

			tabItem.getContainer().updateToolbar();

			final boolean isCompact = branchState.isCompacted();
			final Control control =
					isCompact && !isExcludeCompactButton ? toolItem : ((Composite)tabFolder.getTopPanel().getChildren()[1]).getChildren()[0];

			// The flash highlight runs only when entering compact mode.
			if (isCompact) {
				animationManager.highlightControl(McOpt.<Control> opt(control), McAnimationPreferencePage.getCompactingButtonFlashAnimation());
			}

			animationManager.updateCompactButton(control);
			// Expects a selection to have been applied, since it looks up the selected branch's
			// GUI.
			animationManager.runAnimation(branches.getTS(selectedBranchPtr.get()));
		}

		/**
		 * True when the branch is not compacted, or when it is compacted but more than one tab is
		 * visible. A compacted branch with one visible tab gives false, so the button shows; with
		 * two visible tabs it gives true.
		 */
		private boolean isExcludeCompactButton() {
			if ((getVisibleItemCount() > 1 && branchState.isCompacted()) || !branchState.isCompacted()) {
				return true;
			}
			return false;
		}

		/**
		 * Returns 10 when the compact button is excluded; otherwise 5 if the folder's maximize
		 * button is visible, else 10.
		 */
		private int getRightMargin() {
			if (isExcludeCompactButton()) {
				return DECORATED_PANE_RIGHT_MARGIN;
			}

			return tabFolder.isMaximizeVisible() ? DECORATED_PANE_RIGHT_MARGIN_MINMAX : DECORATED_PANE_RIGHT_MARGIN;
		}

		/**
		 * A fixed 17x17 button that minimizes the whole tab folder, drawn in the clump's minimize
		 * direction.
		 */
		private FixedSizeToolItemControl createDecoratedPaneMinimizeButton(final Composite parent) {
			final FixedSizeToolItemControl button = new FixedSizeToolItemControl(parent, 17, 17);
			final MinimizeButtonRenderer minimizeRenderer = new MinimizeButtonRenderer(clumpLocation.getMinimizeButtonDirection());
			createDecoratedPaneButton(button, minimizeRenderer, new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					tabFolder.minimize();
				}
			}, DECORATED_PANE_MINIMIZE_INDENT);
			return button;
		}

		private FixedSizeToolItemControl createDecoratedPaneMaximizeButton(final Composite parent) {
			// A fixed 18x17 button that maximizes the whole tab folder.
			final FixedSizeToolItemControl button = new FixedSizeToolItemControl(parent, 18, 17);
			final MaximizeButtonRenderer maximizeRenderer = new MaximizeButtonRenderer();
			createDecoratedPaneButton(button, maximizeRenderer, new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					tabFolder.maximize();
				}
			}, DECORATED_PANE_MAXIMIZE_INDENT);
			return button;
		}

		/**
		 * Shared setup: grid cell with an indent, theme background, painting through the renderer,
		 * and the click listener.
		 */
		private <T extends AbstractToolItemControl> void createDecoratedPaneButton(final T control, final AbstractToolItemRenderer<T> renderer,
				final SelectionListener listener, final int indent) {
			final GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, false, true);
			layoutData.horizontalIndent = indent;
			control.setLayoutData(layoutData);

			final RGB generalBackgroundColor = McThemeManager.getInstance().getCurrentTheme().getGeneralBackgroundColor();
			control.setBackground(McResourceManager.getInstance().getColor(generalBackgroundColor));

			renderer.applyDefaultTheme(workspaceGui.getTabFolderColorFactory());
			control.addPaintListener(new PaintListener() {
				@Override
				public void paintControl(final PaintEvent e) {
					renderer.paint(e.gc, control);
				}
			});

			control.addSelectionListener(listener);
		}

		public Composite getPaneGuiComposite() {
			return paneGuiComposite;
		}
	}
}
