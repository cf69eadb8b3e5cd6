/*
 * Holds the client-side state of one window: its workspace states, its menu's expanded nodes, and
 * which part of the window should get focus. Events from the window model (workspace created,
 * removed, replaced) become workspace state objects that are added to, removed from or swapped in
 * the base window class. The map and the optional GUI callback are then updated in the
 * windowWorkspaceAdded, windowWorkspaceReplace and windowWorkspaceRemoved handlers. Menu expansion
 * and the active workspace are persisted in a metadata context scoped by a qualifier built from
 * the window model's name. Focus requests from the window, its menu and its filter field all pass
 * through requestFocusFor or requestFocus to the client callback as focus reconcilers.
 */
package com.zalralix.client.window.state.local.state;

import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.links.McWindowLink;
import com.zalralix.api.links.McWorkspaceLink;
import com.zalralix.api.links.MiClientLink;
import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.api.menu.McZalralixMenuNode;
import com.zalralix.api.menu.McZalralixMenuUtil;
import com.zalralix.api.menu.McMenuItemAttributes;
import com.zalralix.api.menu.MiZalralixMenuNode;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.focus.McFocusReconcilerFactory;
import com.zalralix.client.common.focus.MiCommonFocusGuiCallback;
import com.zalralix.client.common.focus.MiFocusReconciler;
import com.zalralix.client.common.focus.MiFocusablePart;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.common.requestrunner.McRequestRunnerWindow;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.window.common.McWindowLayout;
import com.zalralix.client.window.common.MiWindowLayout;
import com.zalralix.client.window.common.window.McGeneralWindow;
import com.zalralix.client.window.common.window.MiGeneralWindow;
import com.zalralix.client.window.model.MiWindowModel4State;
import com.zalralix.client.window.state.MiWindowState4Client;
import com.zalralix.client.window.state.MiWindowState4Gui;
import com.zalralix.client.window.state.local.McWindowStateMetadataKeys;
import com.zalralix.client.window.state.local.windowworkspace.McWindowWorkspaceState;
import com.zalralix.client.window.state.local.windowworkspace.MiWindowWorkspaceState;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.metadata.McMetadataDefaultValueProvider;
import com.zalralix.metadata.McMetadataKey;
import com.zalralix.metadata.McMetadataQualifier;
import com.zalralix.metadata.McMetadataValue;
import com.zalralix.metadata.MeMetadataPushPolicy;
import com.zalralix.metadata.MeMetadataRemovePolicy;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataKey;
import com.zalralix.metadata.MiMetadataQualifier;
import com.zalralix.metadata.MiMetadataValue;
import com.zalralix.ui.messages.McUITexts;
import com.zalralix.util.McClassUtil;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.McWrap;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McWindowState extends McGeneralWindow<MiWindowWorkspaceState> implements MiGeneralWindow.MiCallback<MiWindowWorkspaceState>, MiWindowState, MiWindowModel4State.MiCallback {
	/**
	 * Workspace states keyed by the state's own id (getId), not by its workspace model id, so
	 * every lookup by model id below scans the values one by one. Entries are changed only in the
	 * windowWorkspaceAdded, windowWorkspaceReplace and windowWorkspaceRemoved handlers.
	 */
	private final MiMap<MiIdentifier, MiWindowWorkspaceState> windowWorkspaceStates = McTypeSafe.createHashMap();
	private final MiWindowModel4State windowModel;
	/**
	 * Stays none until the GUI registers itself. Nearly every notification checks isDefined first,
	 * so events that arrive before registration update only this state. handleCallback is the
	 * exception and asserts that the callback is defined.
	 */
	private MiOpt<MiWindowState4Gui.MiCallback> guiCallback = McOpt.none();
	private final MiWindowState4Client.MiCallback clientCallback;
	private final McMenu menu;
	/**
	 * Built once from the window model's name. It scopes every metadata read and write made
	 * through getMetadataContext, including the menu's expanded nodes, the active workspace and
	 * the layout.
	 */
	private final MiMetadataQualifier metadataQualifier;
	/**
	 * The part that last asked for focus through requestFocusFor, or the first workspace picked
	 * lazily by requestFocus. hasWorkspaceFocus compares it with a workspace by equals.
	 */
	private MiOpt<? extends MiFocusableWindowPart> focusCandidate = McOpt.none();

	private static final Logger logger = LoggerFactory.getLogger(McWindowState.class);

	// ----------------------------------------------------------------------
	// --- PRIVATE CLASSES
	// ----------------------------------------------------------------------
	private static final class McMenu implements MiWindowState4Gui.MiMenu, MiFocusableWindowPart {
		/**
		 * Menu of the window. The expanded set lives in memory, and each expanded node is also
		 * stored as one metadata key under EXPANDED_MENU_NODES_NAMESPACE, named after the node, so
		 * the set can be restored when the menu structure is rebuilt.
		 */
		private static final Logger menuLogger = LoggerFactory.getLogger(McMenu.class);
		private final McWindowState window;
		private final MiSet<MiZalralixMenuNode> expandedNodes = McTypeSafe.createHashSet();
		private final MiSet<MiZalralixMenuNode> expandedNodesReadOnly = McTypeSafe.unmodifiableSet(this.expandedNodes);
		/**
		 * Only the filter field is registered, in the constructor.
		 */
		private final MiMap<MeInternalMenuControlType, MiInternalMenuControl> internalControls = McTypeSafe.createHashMap();
		private final MiOpt<MiFocusablePart> focusCandidate = McOpt.none();
		private MiOpt<MiCommonFocusGuiCallback> guiCallback = McOpt.none();

		McMenu(final McWindowState windowState) {
			this.window = windowState;
			// The filter field gets the window state rather than this menu, so its focus requests
			// go straight to the window.
			this.internalControls.put(MeInternalMenuControlType.FILTER_FIELD, new McMenuFilterField(windowState));
		}

		// ----------------------------------------------------------------------
		// --- PUBLIC METHODS
		// ----------------------------------------------------------------------

		@Override
		public MiOpt<MiZalralixMenuNode> getMenuNodeFromWorkspaceName(final MiKey wsName) {
			final MiZalralixMenuNode rootNode = getRoot();
			// The root is wrapped only because the lookup utility takes an optional. getRoot never
			// returns null, so the wrapper is always defined.
			final MiOpt<MiZalralixMenuNode> rootNodePtr = McOpt.opt(rootNode);
			return McZalralixMenuUtil.lookupMenuNodeByWorkspaceName(rootNodePtr, wsName);
		}

		@Override
		public MiZalralixMenuNode getRoot() {
			// When the model has no menu, every call builds a new empty group root. Callers that
			// compare roots by identity across calls therefore see different objects.
			if (this.window.windowModel.getMenu().isDefined()) {
				return this.window.windowModel.getMenu().get();
			} else {
				// If no root node exist, return an empty dummy node, such that client never sees null but a dummy
				final McMenuItemAttributes noData = new McMenuItemAttributes(McKey.undefined(), McKey.undefined(), McText.undefined(), McKey.undefined(),
						McMenuItemAttributes.MenuType.GROUP);
				final MiZalralixMenuNode emptyRoot = McZalralixMenuNode.createRootMenuNode(noData);
				return emptyRoot;
			}
		}

		@Override
		public MiKey getActiveMenuNodeName() {
			// The active workspace comes from the GUI's active id. With no GUI, no active
			// workspace, or a workspace that has no menu node, the result is the undefined key.
			final MiOpt<MiWindowWorkspaceState> activeWorkspacePtr = this.window.getActiveWorkspace();
			if (activeWorkspacePtr.isDefined()) {
				final MiWindowWorkspaceState _activeWorkspace = activeWorkspacePtr.get();
				final MiOpt<MiZalralixMenuNode> menuNode = _activeWorkspace.getMenuNode();
				if (menuNode.isDefined()) {
					return menuNode.get().getName();
				}
			}
			return McKey.undefined();
		}

		@Override
		public MiCollection<MiZalralixMenuNode> getExpandedNodes() {
			return this.expandedNodesReadOnly;
		}

		@Override
		public MiOpt<MiZalralixMenuNode> getExpandedRootNode() {
			// At most one root group can be in the set, because expandNode collapses every other
			// root group before adding one, so the first match is the only match.
			for (final MiZalralixMenuNode menuNode : this.expandedNodesReadOnly) {
				if (isRootGroup(menuNode)) {
					return McOpt.opt(menuNode);
				}
			}
			return McOpt.none();
		}

		@Override
		public void expandNode(final MiZalralixMenuNode menuNode) {
			// Root groups are exclusive. Example: groups A and B sit under the root and A is
			// expanded. expandNode(B) first collapses A, which also removes A's metadata key, and
			// then adds B, leaving only B among the root groups.
			if (isRootGroup(menuNode)) {
				collapseAllExpandedRootGroups();
			}
			// Expanding an already expanded node leaves the set unchanged, but the metadata value
			// is pushed again.
			this.expandedNodes.add(menuNode);
			pushNodeExpandedMetadata(menuNode.getName());
		}

		@Override
		public void collapseNode(final MiZalralixMenuNode menuNode) {
			this.expandedNodes.removeTS(menuNode);
			// Only this node leaves the set. Its expanded descendants stay in it and keep their
			// metadata keys.
			pushNodeCollapsedMetadata(menuNode.getName());
		}

		public void menuInitialized() {
			// Runs from updateMenuStructure each time the model reports a new menu structure.
			pullExpandedNodesMetadata();
		}

		private void pushNodeExpandedMetadata(final MiKey name) {
			final MiMetadataContext metadataContext = this.window.getMetadataContext();
			final MiMetadataKey key = createExpandedNodeKey(name);
			// Only the key's presence matters later, because restoring enumerates names in the
			// namespace and never reads the stored true value.
			metadataContext.pushMetadata(key, McMetadataValue.create(true), MeMetadataPushPolicy.NO_DEFAULT);
		}

		private void pushNodeCollapsedMetadata(final MiKey name) {
			final MiMetadataContext metadataContext = this.window.getMetadataContext();
			final MiMetadataKey key = createExpandedNodeKey(name);
			// Collapsing deletes the node's key instead of storing false, which keeps the
			// namespace equal to the set of expanded names.
			metadataContext.removeMetadata(key, MeMetadataRemovePolicy.KEEP_DEFAULTS);
		}

		private void pullExpandedNodesMetadata() {
			final MiOpt<MiZalralixMenuNode> menu = this.window.windowModel.getMenu();
			// Without a model menu nothing is restored and the stored names are left untouched for
			// a later call.
			if (menu.isDefined()) {
				// The order matters. Names are read first, then the whole namespace is cleared,
				// then expandNodes pushes keys again only for nodes that still exist with an
				// expanded parent. Stale names for removed or unreachable nodes therefore
				// disappear from the metadata.
				final MiList<MiZalralixMenuNode> nodesToExpand = findExpandedNodesFromMetadata();
				clearExpandedNodeMetadata();
				expandNodes(nodesToExpand);
			}
		}

		private MiList<MiZalralixMenuNode> findExpandedNodesFromMetadata() {
			final MiSet<MiKey> expandedNodeNameSet = findExpandedNodeNameSetFromMetadata();
			return getExpandedNodesFromExpandedNodeNameSet(expandedNodeNameSet);
		}

		private MiList<MiZalralixMenuNode> getExpandedNodesFromExpandedNodeNameSet(final MiSet<MiKey> expandedNodeNames) {
			final McExpandedNodeListBuilder expandedNodeListBuilder = new McExpandedNodeListBuilder(expandedNodeNames);
			final MiZalralixMenuNode rootNode = getRoot();
			// The walk starts at the root's sub-nodes. The root itself never enters the list, but
			// its name is in the set, so first-level nodes pass the parent check.
			expandedNodeListBuilder.processNodes(rootNode.getSubNodes());
			return expandedNodeListBuilder.getExpandedNodes();
		}

		private MiSet<MiKey> findExpandedNodeNameSetFromMetadata() {
			final MiMetadataContext metadataContext = this.window.getMetadataContext();
			// Each key name in the namespace is the name of a node that was expanded when its key
			// was pushed.
			final java.lang.Iterable<MiKey> expandedNodeNames = metadataContext.enumerateMetadataNames(McWindowStateMetadataKeys.EXPANDED_MENU_NODES_NAMESPACE);
			final MiSet<MiKey> expandedNodeNameSet = McTypeSafe.createHashSet();
			for (final MiKey expandedNodeName : expandedNodeNames) {
				expandedNodeNameSet.add(expandedNodeName);
			}
			final MiZalralixMenuNode rootNode = getRoot();
			// The root name is added here, not stored in metadata, so the parent check in
			// McExpandedNodeListBuilder accepts first-level nodes.
			expandedNodeNameSet.add(rootNode.getName());
			return expandedNodeNameSet;
		}

		private void clearExpandedNodeMetadata() {
			final MiMetadataContext metadataContext = this.window.getMetadataContext();
			metadataContext.removeMetadata(McWindowStateMetadataKeys.EXPANDED_MENU_NODES_NAMESPACE, MeMetadataRemovePolicy.KEEP_DEFAULTS);
		}

		private void expandNodes(final java.lang.Iterable<MiZalralixMenuNode> nodesToExpand) {
			for (final MiZalralixMenuNode nodeToExpand : nodesToExpand) {
				// Each node goes through expandNode, which keeps root groups exclusive. If the
				// stored names held two root groups, the one reached later in the walk stays
				// expanded and the earlier one is collapsed again.
				expandNode(nodeToExpand);
			}
		}

		private MiMetadataKey createExpandedNodeKey(final MiKey name) {
			return McMetadataKey.create(McWindowStateMetadataKeys.EXPANDED_MENU_NODES_NAMESPACE, name);
		}

		// ----------------------------------------------------------------------
		// --- PRIVATE METHODS
		// ----------------------------------------------------------------------

		private boolean isRootGroup(final MiZalralixMenuNode menuNode) {
			// A root group is a group node whose parent is named ROOT_NODE_NAME. Plain items,
			// deeper groups and the root itself, which has no parent, are not root groups.
			final MiOpt<MiZalralixMenuNode> parentPtr = menuNode.getParent();
			if ((menuNode.isGroup()) && (parentPtr.isDefined())) {
				final MiZalralixMenuNode parent = parentPtr.get();
				return parent.getName().equalsTS(McZalralixMenuNode.ROOT_NODE_NAME);
			} else {
				return false;
			}
		}

		private void collapseAllExpandedRootGroups() {
			// Matches are collected first and collapsed afterwards, so expandedNodes is not
			// changed while the loop still iterates over it.
			final MiSet<MiZalralixMenuNode> expandedRootGroupsToCollapse = McTypeSafe.createHashSet();
			for (final MiZalralixMenuNode menuNode : this.expandedNodes) {
				if (isRootGroup(menuNode)) {
					expandedRootGroupsToCollapse.add(menuNode);
				}
			}
			for (final MiZalralixMenuNode expandedRootGroupToCollapse : expandedRootGroupsToCollapse) {
				collapseNode(expandedRootGroupToCollapse);
			}
		}

		// ----------------------------------------------------------------------
		// --- PRIVATE CLASSES
		// ----------------------------------------------------------------------

		private static class McExpandedNodeListBuilder {
			/**
			 * Names to accept, including the root's name. A node is kept only if its own name and
			 * its parent's name are both in this set.
			 */
			private final MiSet<MiKey> expandedNodeNameSet;
			/**
			 * Filled in depth-first pre-order, so a parent always comes before its children and
			 * expandNodes expands parents first.
			 */
			private final MiList<MiZalralixMenuNode> expandedNodes = McTypeSafe.createArrayList();

			public McExpandedNodeListBuilder(final MiSet<MiKey> expandedNodeNameSet) {
				this.expandedNodeNameSet = expandedNodeNameSet;
			}

			private void processNode(final MiZalralixMenuNode node) {
				// The walk descends only into accepted nodes. Example: with the set {root, G, S}
				// and the chain root to G to S to T, G and S are kept and T is skipped. Without G
				// in the set, S is never visited even though its name is stored.
				if (isExpanded(node)) {
					this.expandedNodes.add(node);
					processNodes(node.getSubNodes());
				}
			}

			private void processNodes(final java.lang.Iterable<MiZalralixMenuNode> nodes) {
				for (final MiZalralixMenuNode node : nodes) {
					processNode(node);
				}
			}

			public MiList<MiZalralixMenuNode> getExpandedNodes() {
				return this.expandedNodes;
			}

			private boolean isExpanded(final MiZalralixMenuNode node) {
				final MiKey nodeName = node.getName();
				// Relies on each visited node having a parent, which holds for the root's
				// descendants that the walk starts from.
				final MiKey parentName = node.getParent().get().getName();
				if (this.expandedNodeNameSet.containsTS(nodeName) && this.expandedNodeNameSet.containsTS(parentName)) {
					return true;
				} else {
					return false;
				}
			}
		}

		// ----------------------------------------------------------------------
		// --- MiFocusableWindowPart -- INTERFACE
		// ----------------------------------------------------------------------

		@Override
		public void registerCallback(final MiCommonFocusGuiCallback callback) {
			// A later registration replaces the earlier one. getFocusReconciler reads this field
			// each time it builds a reconciler.
			this.guiCallback = McOpt.opt(callback);
		}

		@Override
		public void requestFocus() {
			if (menuLogger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				menuLogger.debug(McStandardMarkers.FOCUS, "Menu.");
			}
			// Going through the window records the menu as the window's focus candidate before the
			// client callback is asked for focus.
			this.window.requestFocusFor(this, getFocusReconciler());
		}

		@Override
		public MiFocusReconciler getFocusReconciler() {
			return McFocusReconcilerFactory.createBasic(this.focusCandidate, this.guiCallback, false);
		}

		// ----------------------------------------------------------------------
		// --- MiInternalMenuControl -- INTERFACE
		// ----------------------------------------------------------------------

		@Override
		public MiInternalMenuControl getInternalMenuControl(final MeInternalMenuControlType control) {
			return this.internalControls.getTS(control);
		}

	}

	/**
	 * Focus part for the menu's filter field, kept as the FILTER_FIELD internal control. The
	 * reconciler uses guiCallback without a check, so registerCallback must run before focus is
	 * reconciled.
	 */
	static class McMenuFilterField implements MiFocusableWindowPart, MiWindowState4Gui.MiMenu.MiInternalMenuControl {
		static final Logger menuFilterFieldLogger = LoggerFactory.getLogger(McMenuFilterField.class);
		private final McWindowState windowState;
		MiCommonFocusGuiCallback guiCallback;

		McMenuFilterField(final McWindowState windowState) {
			this.windowState = windowState;
		}

		@Override
		public MiFocusReconciler getFocusReconciler() {
			// A new reconciler is built on every call. Retrieve and apply both go to the
			// registered GUI callback, and toString gives the label used in focus logs.
			return new MiFocusReconciler() {

				@Override
				public void reconcileFocusRetrieve() {
					if (menuFilterFieldLogger.isDebugEnabled(McStandardMarkers.FOCUS)) {
						menuFilterFieldLogger.debug(McStandardMarkers.FOCUS, "Menu filter field.");
					}
					McMenuFilterField.this.guiCallback.retrieveFocus();
				}

				@Override
				public void reconcileFocusApply(final boolean parentHasFocus) {
					if (menuFilterFieldLogger.isDebugEnabled(McStandardMarkers.FOCUS)) {
						menuFilterFieldLogger.debug(McStandardMarkers.FOCUS, "Menu filter field.");
					}
					McMenuFilterField.this.guiCallback.applyFocus(parentHasFocus);
				}

				@Override
				public String toString() {
					return "Menu filter field";
				}

			};
		}

		@Override
		public void registerCallback(final MiCommonFocusGuiCallback callback) {
			this.guiCallback = callback;
		}

		@Override
		public void requestFocus() {
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(McStandardMarkers.FOCUS, "Menu filter field.");
			}
			// Takes the same path as the menu, so the window makes this field its focus candidate.
			this.windowState.requestFocusFor(this, getFocusReconciler());
		}

	}

	// ======================================================================
	// PUBLIC INTERFACE
	// ======================================================================

	public McWindowState(final MiWindowModel4State windowModel, final MiWindowState4Client.MiCallback clientCallback) {
		// The base window gets the model's base title and id, and getTitle later builds on that
		// base title.
		super(windowModel.getBaseTitle(), windowModel.getId());
		// Registered before the loop below adds the model's existing workspaces, so those
		// additions already have this callback in place. guiCallback is still none at that point,
		// so the GUI hears nothing about them.
		super.registerCallback(this);
		this.windowModel = windowModel;
		this.clientCallback = clientCallback;
		this.menu = new McMenu(this);
		// Must be set before any metadata access, because getMetadataContext passes it to the
		// model.
		this.metadataQualifier = McMetadataQualifier.create(windowModel.getName());

		// Every workspace the model already has gets a state object here. Later ones arrive
		// through workspaceCreated.
		for (final MiWindowModel4State.MiWindowWorkspace windowWorkspaceModel : windowModel.allWindowWorkspaceModels()) {
			addWindowWorkspaceFromModel(windowWorkspaceModel);
		}

		// Registered last, so model events reach a window that has a menu, a qualifier and its
		// initial workspaces.
		windowModel.registerCallback(this);
	}

	// ----------------------------------------------------------------------
	// --- METHODS DEFINED BY THIS CLASS -- PUBLIC INTERFACE MiWindowState4Gui
	// ----------------------------------------------------------------------

	@Override
	public MiWrap<MiWindowState4Gui> getWindowState4Gui() {
		return new McWrap<MiWindowState4Gui>(this);
	}

	// ----------------------------------------------------------------------
	// --- PUBLIC METHODS -- MiWindowState4Gui
	// ----------------------------------------------------------------------

	@Override
	public java.lang.Iterable<MiWindowState4Gui.MiWindowWorkspace> getWindowStateWorkspaces() {
		// The values are adapted to the GUI interface type. Their order is the map's iteration
		// order, not the order in which workspaces were added.
		return McClassUtil.convertIterable(this.windowWorkspaceStates.values());
	}

	@Override
	public MiText getTitle() {
		final StringBuilder sb = new StringBuilder();
		// The title is the base title with an asterisk appended when any workspace is dirty.
		// Example: a base title of "Orders" with one dirty workspace gives "Orders*".
		sb.append(getBaseTitle());
		if (isDirty()) {
			sb.append("*");
		}
		return McText.text(sb.toString());
	}

	@Override
	public boolean isDirty() {
		// Returns at the first dirty workspace. A window with no workspaces is clean.
		for (final MiWindowWorkspaceState windowWorkspace : this.windowWorkspaceStates.values()) {
			if (windowWorkspace.isDirty()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void close() {
		// Only editor-based workspaces are sent, split by dirtiness. Other workspaces appear in
		// neither list, and the model decides how saving and closing proceed.
		this.windowModel.saveAllEditorsAndCloseClient(getDirtyWindowWorkspaceIdList(), getCleanWindowWorkspaceIdList());
	}

	private MiList<MiIdentifier> getDirtyWindowWorkspaceIdList() {
		final MiList<MiIdentifier> dirtyList = McTypeSafe.createArrayList();
		for (final MiWindowWorkspaceState windowWorkspace : this.windowWorkspaceStates.values()) {
			// Ids come from states already in the map, so isEditorBased finds each of them and
			// uses its plugin id rather than its default of true.
			if (windowWorkspace.isDirty() && isEditorBased(windowWorkspace.getWorkspaceModelId())) {
				dirtyList.add(windowWorkspace.getWorkspaceModelId());
			}
		}
		return dirtyList;
	}

	private MiList<MiIdentifier> getCleanWindowWorkspaceIdList() {
		final MiList<MiIdentifier> cleanList = McTypeSafe.createArrayList();
		for (final MiWindowWorkspaceState windowWorkspace : this.windowWorkspaceStates.values()) {
			if (!windowWorkspace.isDirty() && isEditorBased(windowWorkspace.getWorkspaceModelId())) {
				cleanList.add(windowWorkspace.getWorkspaceModelId());
			}
		}
		return cleanList;
	}

	@Override
	public void registerCallback(final MiWindowState4Gui.MiCallback callback) {
		this.guiCallback = McOpt.opt(callback);
	}

	// -----------------------------------------------------------------------
	// Public GUI callback
	// -----------------------------------------------------------------------

	@Override
	public Collection<MiAction> getActions() {
		return this.windowModel.getActions();
	}

	// -----------------------------------------------------------------------
	// MiGeneralWindow.MiCallback<MiWindowWorkspaceState>
	// -----------------------------------------------------------------------

	@Override
	public void windowWorkspaceAdded(final MiWindowWorkspaceState windowWorkspace) {
		// The GUI is told about the new workspace first and then that the active workspace
		// changed.
		this.windowWorkspaceStates.put(windowWorkspace.getId(), windowWorkspace);
		if (this.guiCallback.isDefined()) {
			this.guiCallback.get().workspaceCreated(windowWorkspace);
			this.guiCallback.get().activeWindowWorkspaceChanged();
		}
	}

	@Override
	public void windowWorkspaceReplace(final MiWindowWorkspaceState oldWindowWorkspace, final MiWindowWorkspaceState newWindowWorkspace) {
		// The old entry is removed before the new one is put, since the two states have different
		// ids. The GUI receives the old and the new state together in one call.
		this.windowWorkspaceStates.removeTS(oldWindowWorkspace.getId());
		this.windowWorkspaceStates.put(newWindowWorkspace.getId(), newWindowWorkspace);
		if (this.guiCallback.isDefined()) {
			this.guiCallback.get().workspaceReplace(oldWindowWorkspace, newWindowWorkspace);
			this.guiCallback.get().activeWindowWorkspaceChanged();
		}
	}

	@Override
	public void windowWorkspaceRemoved(final MiWindowWorkspaceState windowWorkspace) {
		// The debug log lists the states that remain after the removal.
		this.windowWorkspaceStates.removeTS(windowWorkspace.getId());
		if (logger.isDebugEnabled()) {
			logger.debug(this.windowWorkspaceStates.values().toString());
		}
		if (this.guiCallback.isDefined()) {
			this.guiCallback.get().workspaceRemoved(windowWorkspace);
			this.guiCallback.get().activeWindowWorkspaceChanged();
		}
	}

	private void addWindowWorkspaceFromModel(final MiWindowModel4State.MiWindowWorkspace windowWorkspaceModel) {
		// Every model workspace gets a new state object that wraps it and calls back into this
		// window.
		addWindowWorkspace(new McWindowWorkspaceState(windowWorkspaceModel, this));
	}

	private void removeWindowWorkspaceByModel(final MiWindowModel4State.MiWindowWorkspace windowWorkspaceModel) {
		final MiIdentifier modelId = windowWorkspaceModel.getId();
		// A model workspace with no state here is ignored.
		final MiOpt<MiWindowWorkspaceState> windowWorkspaceStatePtr = lookupWindowWorkspaceStateByModelId(modelId);
		if (windowWorkspaceStatePtr.isDefined()) {
			final MiWindowWorkspaceState windowWorkspaceState = windowWorkspaceStatePtr.get();
			removeWindowWorkspace(windowWorkspaceState);
		}
	}

	private void replaceWindowWorkspaceByModel(final MiWindowModel4State.MiWindowWorkspace oldWindowWorkspaceModel, final MiWindowModel4State.MiWindowWorkspace newWindowWorkspaceModel) {
		final MiIdentifier modelId = oldWindowWorkspaceModel.getId();
		final MiOpt<MiWindowWorkspaceState> windowWorkspaceStatePtr = lookupWindowWorkspaceStateByModelId(modelId);
		if (windowWorkspaceStatePtr.isDefined()) {
			final MiWindowWorkspaceState windowWorkspaceState = windowWorkspaceStatePtr.get();
			// The new state is built only when a state for the old model id exists. Otherwise the
			// replacement is dropped.
			final MiWindowWorkspaceState newWindowWorkspaceState = new McWindowWorkspaceState(newWindowWorkspaceModel, this);
			replaceWindowWorkspaces(windowWorkspaceState, newWindowWorkspaceState);
		}
	}

	@Override
	public MiOpt<MiWindowState4Gui.MiMenu> getMenu() {
		// Always defined, because the menu is created in the constructor.
		return McOpt.opt((MiWindowState4Gui.MiMenu) this.menu);
	}

	@Override
	public void changeActiveWorkspace() {
		final MiOpt<MiWindowWorkspaceState> activeWorkspace = getActiveWorkspace();
		// Only an editor-based active workspace has its instance name stored under
		// ACTIVE_WORKSPACE. activateDefaultWorkspace reads that name back, and the GUI is told
		// about the change in every case.
		if (activeWorkspace.isDefined() && activeWorkspace.get().getPluginId().equalsTS(McWorkspaceLink.getEditorBasedPluginId())) {
			final MiOpt<MiKey> instanceNamePtr = lookupMetadataInstanceName(activeWorkspace.get().getWorkspaceModelId());
			if (instanceNamePtr.isDefined()) {
				final MiKey instanceName = instanceNamePtr.get();
				final MiMetadataContext metadataContext = getMetadataContext();
				metadataContext.pushMetadata(McWindowStateMetadataKeys.ACTIVE_WORKSPACE,
						McMetadataValue.create(instanceName.asCanonical()), MeMetadataPushPolicy.NO_DEFAULT);
			}
		}
		if (this.guiCallback.isDefined()) {
			this.guiCallback.get().activeWindowWorkspaceChanged();
		}
	}

	/**
	 * Scans the model's workspace list by id. An unknown id gives none.
	 */
	MiOpt<MiKey> lookupMetadataInstanceName(final MiIdentifier windowWorkspaceModelId) {
		final java.lang.Iterable<MiWindowModel4State.MiWindowWorkspace> allWindowWorkspaceModels = this.windowModel.allWindowWorkspaceModels();
		for (final MiWindowModel4State.MiWindowWorkspace windowWorkspaceModel : allWindowWorkspaceModels) {
			if (windowWorkspaceModel.getId().equalsTS(windowWorkspaceModelId)) {
				return McOpt.opt(windowWorkspaceModel.getMetadataInstanceName());
			}
		}
		return McOpt.none();
	}

	@Override
	public void addWindowWorkspaceState(final MiWorkspaceLink workspaceLink, final boolean replace, final MiOpt<MiZalralixMenuNode> menuNodePtr) {
		final MiOpt<MiWindowWorkspaceState> activeWorkspacePtr = getActiveWorkspace();
		// Replacing a dirty active workspace is deferred. A post-GUI runnable is handed to the
		// model together with the active workspace's model id. A clean workspace, no active
		// workspace, or no replacement goes straight to addWindowWorkspaceStateClean.
		if (activeWorkspacePtr.isDefined() && activeWorkspacePtr.get().isDirty() && replace) {
			final MiRequestRunner.MiBuilderWindow builderWindow = new McRequestRunnerWindow();
			builderWindow.createPostGui(new McReplaceWorkspacePostRunnable(this, workspaceLink, menuNodePtr));
			this.windowModel.handleRequestRunnerWindow(builderWindow, activeWorkspacePtr.get().getWorkspaceModelId());
		} else {
			addWindowWorkspaceStateClean(workspaceLink, replace, menuNodePtr);
		}
	}

	private MiOpt<MiWindowWorkspaceState> getActiveWorkspace() {
		if (this.guiCallback.isDefined()) {
			// The GUI owns which workspace is active. Its id is a state id, resolved through the
			// base class lookup.
			final MiOpt<MiIdentifier> activeWindowWorkspaceId = this.guiCallback.get().getActiveWindowWorkspaceId();
			if (activeWindowWorkspaceId.isDefined()) {
				return lookup(activeWindowWorkspaceId.get());
			} else {
				return McOpt.none(); // this can occur on window initialization before any workspaces are added
			}
		} else {
			return McOpt.none();
		}
	}

	void addWindowWorkspaceStateClean(final MiWorkspaceLink workspaceLink, final boolean replace, final MiOpt<MiZalralixMenuNode> menuNodePtr) {
		// Stays none, so the workspace opens alongside the others, unless a replacement was asked
		// for and the GUI's active workspace resolves to a state. In that case its model id
		// becomes the one to replace.
		MiOpt<MiIdentifier> replaceWorkspaceId = McOpt.none();
		if (replace && this.guiCallback.isDefined()) {
			final MiOpt<MiIdentifier> activeWorkspaceId = this.guiCallback.get().getActiveWindowWorkspaceId();
			if (activeWorkspaceId.isDefined()) {
				final MiOpt<MiWindowWorkspaceState> workspaceState = lookup(activeWorkspaceId.get());
				if (workspaceState.isDefined()) {
					final MiIdentifier replaceModelId = workspaceState.get().getWorkspaceModelId();
					replaceWorkspaceId = McOpt.opt(replaceModelId);
				}
			}
		}
		this.windowModel.openWorkspace(workspaceLink, replaceWorkspaceId, menuNodePtr);
	}

	@Override
	public void workspaceCreated(final MiWindowModel4State.MiWindowWorkspace windowWorkspaceModel) {
		// Model-side events arrive here and are turned into state changes on the base window.
		addWindowWorkspaceFromModel(windowWorkspaceModel);
	}

	@Override
	public void workspaceRemoved(final MiWindowModel4State.MiWindowWorkspace windowWorkspaceModel) {
		removeWindowWorkspaceByModel(windowWorkspaceModel);
	}

	@Override
	public void workspaceReplace(final MiWindowModel4State.MiWindowWorkspace currentWindowWorkspace, final MiWindowModel4State.MiWindowWorkspace newWindowWorkspace) {
		replaceWindowWorkspaceByModel(currentWindowWorkspace, newWindowWorkspace);
	}

	@Override
	public void workspaceAccessDenied(final MiWindowModel4State.MiWindowWorkspace windowWorkspace) {
		// Without a GUI the denial is not shown at all.
		if (this.guiCallback.isDefined()) {
			// a workspace denied before it loaded has no title yet: its requested name shows
			final MiText title = windowWorkspace.getTitle().isDefined() ? windowWorkspace.getTitle() : McText.text(windowWorkspace.getWorkspaceLink().getWorkspaceName().asString());
			this.guiCallback.get().showErrorDialog(McClientText.workspaceAccessDeniedMessage(title), McClientText.workspaceAccessDeniedTitle());
		}
	}

	@Override
	public void createWorkspaceState(final MiWindowModel4State.MiWindowWorkspace windowWorkspaceModel) {
		// Every state whose model id matches is built and handed to the GUI, so the loop does not
		// stop at the first match.
		final Iterator<MiWindowWorkspaceState> windowWorkspaceStateIterator = this.windowWorkspaceStates.values().iterator();
		while (windowWorkspaceStateIterator.hasNext()) {
			final MiWindowWorkspaceState windowWorkspaceState = windowWorkspaceStateIterator.next();
			if (windowWorkspaceState.getWorkspaceModelId().equalsTS(windowWorkspaceModel.getId())) {
				windowWorkspaceState.createWorkspaceState();
				if (this.guiCallback.isDefined()) {
					this.guiCallback.get().createWorkspaceGui(windowWorkspaceState);
				}
			}
		}
	}

	@Override
	public void updateMenuStructure() {
		// Expansion is restored before the GUI rebuilds the menu, so the GUI reads the restored
		// expanded set.
		this.menu.menuInitialized();
		if (this.guiCallback.isDefined()) {
			this.guiCallback.get().updateMenuStructure();
		}
	}

	@SuppressWarnings({ "rawtypes" })
	@Override
	public Object getAdapter(final Class adapter) {
		// Matching uses class equality, so only these two exact interface classes are served and
		// any other class gets null.
		if (adapter.equals(MiWindowState4Client.class)) {
			return this;
		} else if (adapter.equals(MiWindowModel4State.class)) {
			return this.windowModel;
		} else {
			return null;
		}
	}

	// ----------------------------------------------------------------------
	// --- MiWindowState4Client -- INTERFACE
	// ----------------------------------------------------------------------

	@Override
	public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> callback) throws RemoteException, Exception {
		// Unlike the other GUI notifications, a callback without a registered GUI fails here
		// instead of being skipped.
		McAssert.assertDefined(this.guiCallback, "The gui should be defined when handling a callback.");
		return this.guiCallback.get().handleCallback(callback);
	}

	@Override
	public void invokeWorkspaceLink(final MiWorkspaceLink workspaceLink) {
		if (logger.isDebugEnabled()) {
			logger.debug("invoking workspace link: {}", workspaceLink);
		}

		final MiOpt<MiZalralixMenuNode> menuNode = this.menu.getMenuNodeFromWorkspaceName(workspaceLink.getWorkspaceName());

		// The workspace named in the link must be in this window's menu. Otherwise the error is
		// logged and thrown and nothing opens. The workspace then opens with no replacement and no
		// menu node.
		if (menuNode.isNone()) {
			if (logger.isErrorEnabled()) {
				logger.error("No menu node corresponds to the workspace in this workspace link: {}", workspaceLink);
			}
			throw McError.create("No menu node exists for workspace " + workspaceLink.getWorkspaceName());
		}

		this.windowModel.openWorkspace(workspaceLink, McOpt.none(), McOpt.none());
	}

	@Override
	public void closeActiveWorkspace() {
		final MiOpt<MiWindowWorkspaceState> activeWorkspacePtr = getActiveWorkspace();
		if (activeWorkspacePtr.isDefined()) {
			// After the close request, an error dialog built from the workspace's title is shown.
			// With no active workspace, nothing happens.
			activeWorkspacePtr.get().close();
			final MiText errorMessage = McUITexts.noMoreHandlesErrorMessage(activeWorkspacePtr.get().getTitle().asString());
			final MiText errorTitle = McUITexts.noMoreHandlesErrorDialogTitle();
			if (this.guiCallback.isDefined()) {
				this.guiCallback.get().showErrorDialog(errorMessage, errorTitle);
			}
		}
	}

	@Override
	public MiMetadataQualifier getMetadataQualifier() {
		return this.metadataQualifier;
	}

	@Override
	public void activateDefaultWorkspace() {
		final MiMetadataContext metadataContext = getMetadataContext();
		// With nothing stored, the empty default is used. Its key normally matches no model
		// instance name, so no workspace is activated.
		final MiMetadataValue activeWorkspaceValue = metadataContext.pullMetadata(McWindowStateMetadataKeys.ACTIVE_WORKSPACE,
				McMetadataDefaultValueProvider.empty());
		final MiKey activeWorkspaceInstanceName = activeWorkspaceValue.toKeyString();
		// The stored instance name leads to a model workspace, and that model's id leads to a
		// state, through two linear scans.
		final MiOpt<MiWindowWorkspaceState> windowWorkspaceModelIdPtr = lookupWindowWorkspaceByInstanceName(activeWorkspaceInstanceName);
		if (windowWorkspaceModelIdPtr.isDefined() && this.guiCallback.isDefined()) {
			this.guiCallback.get().setActiveWindowWorkspace(windowWorkspaceModelIdPtr.get());
		}
	}

	private MiOpt<MiWindowWorkspaceState> lookupWindowWorkspaceByInstanceName(final MiKey activeWorkspaceInstanceName) {
		final MiOpt<MiWindowModel4State.MiWindowWorkspace> windowWorkspaceModelPtr = lookupWindowWorkspaceModelByInstanceName(activeWorkspaceInstanceName);
		if (windowWorkspaceModelPtr.isDefined()) {
			final MiIdentifier windowWorkspaceModelId = windowWorkspaceModelPtr.get().getId();
			final MiList<MiWindowWorkspaceState> windowWorkspaces = getWindowWorkspaces();
			for (final MiWindowWorkspaceState windowWorkspace : windowWorkspaces) {
				if (windowWorkspace.getWorkspaceModelId().equalsTS(windowWorkspaceModelId)) {
					return McOpt.opt(windowWorkspace);
				}
			}
		}
		return McOpt.none();
	}

	private MiOpt<MiWindowModel4State.MiWindowWorkspace> lookupWindowWorkspaceModelByInstanceName(final MiKey activeWorkspaceInstanceName) {
		final java.lang.Iterable<MiWindowModel4State.MiWindowWorkspace> allWindowWorkspaceModels = this.windowModel.allWindowWorkspaceModels();
		for (final MiWindowModel4State.MiWindowWorkspace windowWorkspaceModel : allWindowWorkspaceModels) {
			// The first model workspace with an equal instance name wins.
			if (windowWorkspaceModel.getMetadataInstanceName().equalsTS(activeWorkspaceInstanceName)) {
				return McOpt.opt(windowWorkspaceModel);
			}
		}
		return McOpt.none();
	}

	@Override
	public void activateWorkspaceById(final MiIdentifier windowWorkspaceModelId) {
		final MiOpt<MiWindowWorkspaceState> windowWorkspaceState = lookupWindowWorkspaceStateByModelId(windowWorkspaceModelId);
		// Both the state and the GUI must exist, otherwise the call does nothing.
		if (windowWorkspaceState.isDefined() && this.guiCallback.isDefined()) {
			this.guiCallback.get().setActiveWindowWorkspace(windowWorkspaceState.get());
		}
	}

	private MiOpt<MiWindowWorkspaceState> lookupWindowWorkspaceStateByModelId(final MiIdentifier modelId) {
		for (final MiWindowWorkspaceState windowWorkspaceState : this.windowWorkspaceStates.values()) {
			if (windowWorkspaceState.getWorkspaceModelId().equalsTS(modelId)) {
				return McOpt.opt(windowWorkspaceState);
			}
		}
		return McOpt.none();
	}

	@Override
	public void activateWorkspace(final MiWindowWorkspaceState workspace) {
		final MiOpt<MiWindowWorkspaceState> activeWorkspace = getActiveWorkspace();
		// The GUI is told only when the workspace differs by equals from the current one, or when
		// none is active. Activating the current workspace again sends nothing.
		if (this.guiCallback.isDefined() && (activeWorkspace.isNone() || !activeWorkspace.get().equals(workspace))) {
			this.guiCallback.get().setActiveWindowWorkspace(workspace);
		}
	}

	@Override
	public MiMetadataContext getMetadataContext() {
		// The context is fetched from the model on every call rather than cached, always with this
		// window's qualifier.
		return this.windowModel.getMetadataContext(this.metadataQualifier);
	}

	@Override
	public void saveLayout(final MiWindowLayout layout) {
		final MiMetadataContext metadataContext = getMetadataContext();
		// The layout writes itself into the window's context, and loadLayout rebuilds it from the
		// same context.
		layout.store(metadataContext);
	}

	@Override
	public MiWindowLayout loadLayout() {
		final MiMetadataContext metadataContext = getMetadataContext();
		return McWindowLayout.create(metadataContext);
	}

	@Override
	public void setProgressIndicator(final MiOpt<MiIdentifier> windowWorkspaceModelId, final boolean busy) {
		if (this.guiCallback.isDefined()) {
			// The GUI works with state ids, so the model id is translated first. An undefined or
			// unknown model id reaches the GUI as none.
			this.guiCallback.get().setProgressIndicator(getWorkspaceStateIdByModelId(windowWorkspaceModelId), busy);
		}
	}

	private MiOpt<MiIdentifier> getWorkspaceStateIdByModelId(final MiOpt<MiIdentifier> windowWorkspaceModelId) {
		if (windowWorkspaceModelId.isDefined()) {
			final MiOpt<MiWindowWorkspaceState> windowWorkspaceState = lookupWindowWorkspaceStateByModelId(windowWorkspaceModelId.get());
			if (windowWorkspaceState.isDefined()) {
				final MiIdentifier windowWorkspaceStateId = windowWorkspaceState.get().getId();
				return McOpt.opt(windowWorkspaceStateId);
			}
		}
		return McOpt.none();
	}

	// ----------------------------------------------------------------------
	// --- MiFocusableWindowPart -- INTERFACE
	// ----------------------------------------------------------------------

	@Override
	public void requestFocus() {
		// The first workspace is picked only when nothing has requested focus yet. An earlier
		// candidate, such as the menu, is kept.
		initializeFocusCandidate();
		if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
			logger.debug(McStandardMarkers.FOCUS, "{} - Candidate: {}.", getBaseTitle().asString(), this.focusCandidate);
		}
		this.clientCallback.requestFocus(getFocusReconciler());
	}

	private void initializeFocusCandidate() {
		if (this.focusCandidate.isNone()) {
			this.focusCandidate = findFirstWorspace();
		}
	}

	private MiOpt<MiWindowWorkspaceState> findFirstWorspace() {
		// With no workspaces the candidate stays none and the reconciler is built without one.
		if (this.windowWorkspaceStates.isEmpty()) {
			return McOpt.none();
		}
		final MiList<MiWindowWorkspaceState> list = McTypeSafe.createArrayList(this.windowWorkspaceStates.valuesTS());
		// "First" means first in the map's iteration order, copied into a list.
		return McOpt.opt(list.get(0));
	}

	private MiFocusReconciler getFocusReconciler() {
		return McFocusReconcilerFactory.createBasic(this.focusCandidate, getGuiCallbackAsCommon(), false);
	}

	private MiOpt<MiCommonFocusGuiCallback> getGuiCallbackAsCommon() {
		if (this.guiCallback.isDefined()) {
			return McOpt.opt((MiCommonFocusGuiCallback)this.guiCallback.get());
		}
		else {
			return McOpt.none();
		}
	}

	// -----------------------------------------------------------------------
	// Public methods
	// -----------------------------------------------------------------------

	@Override
	public void requestFocusFor(final MiFocusableWindowPart focusableWindowPart, final MiFocusReconciler reqWorkspaceFocusReconciler) {
		// The previous candidate is captured before it is overwritten, so the reconciler can see
		// where focus comes from.
		final MiOpt<? extends MiFocusableWindowPart> previousFocusCandidate = this.focusCandidate;
		this.focusCandidate = McOpt.opt(focusableWindowPart);
		if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
			logger.debug(McStandardMarkers.FOCUS, "{}.", getBaseTitle().asString());
		}
		// The reconciler combines the requesting part, that part's own reconciler, the previous
		// candidate and the new one.
		this.clientCallback.requestFocus(createWindowFocusReconciler(focusableWindowPart, reqWorkspaceFocusReconciler, previousFocusCandidate));
	}

	private MiFocusReconciler createWindowFocusReconciler(final MiFocusableWindowPart focusableWindowPart, final MiFocusReconciler reqWorkspaceFocusReconciler,
			final MiOpt<? extends MiFocusableWindowPart> previousFocusCandidate) {

		final MiOpt<MiFocusableWindowPart> newFocusCandidate = findNewFocusCandidate(focusableWindowPart);
		return McFocusReconcilerFactory.createOnChildRequest(focusableWindowPart, reqWorkspaceFocusReconciler,
				previousFocusCandidate, newFocusCandidate, getGuiCallbackAsCommon(), McOpt.none());
	}

	private MiOpt<MiFocusableWindowPart> findNewFocusCandidate(final MiFocusableWindowPart focusableWindowPart) {
		// The new candidate is always the part that asked for focus.
		return McOpt.opt(focusableWindowPart);
	}

	// -----------------------------------------------------------------------
	// Public query
	// -----------------------------------------------------------------------

	@Override
	public boolean hasWorkspaceFocus(final MiWindowWorkspaceState workspace) {
		// True only when this exact workspace, by equals, was the last to request focus. While the
		// menu or its filter field is the candidate, every workspace gets false.
		if (this.focusCandidate.isDefined() && this.focusCandidate.get().equals(workspace)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isEditorBased(final MiIdentifier windowWorkspaceModelId) {
		// A workspace is editor-based when its plugin id equals the editor-based plugin id. An
		// unknown model id counts as editor-based.
		final MiOpt<MiWindowWorkspaceState> wsState = lookupWindowWorkspaceStateByModelId(windowWorkspaceModelId);
		if (wsState.isDefined()) {
			return wsState.get().getPluginId().equalsTS(McWorkspaceLink.getEditorBasedPluginId());
		}
		return true;
	}

	@Override
	public MiClientLink getLink(final MiWorkspaceLink workspaceLink) {
		// The workspace link is wrapped in a window link, and the client turns that into the link
		// it returns.
		return this.clientCallback.getLink(new McWindowLink.Builder(workspaceLink).build());
	}

}
