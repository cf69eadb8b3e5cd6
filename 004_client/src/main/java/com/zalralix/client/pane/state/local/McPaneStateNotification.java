/*
 * Holds the GUI-side state of the notification pane. It reads the notification map from the pane
 * model, remembers which tree nodes are expanded, and offers one recalculate action. The model
 * calls back through modelChanged and actionEnableStateChanged. modelChanged forwards to the GUI
 * callback that registerCallback sets, then switches the workspace icon between the theme's
 * has-notifications and no-notifications icons. Editing, wizard, compact-layout and link
 * operations either do nothing or throw.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.dialog.constants.McUserNotificationConstants;
import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.links.MiPaneLink;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.client.common.action.McAbstractAction;
import com.zalralix.client.common.action.McLayoutActionsFactory;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.action.MiLayoutActions;
import com.zalralix.client.common.action.MiPresentableAction;
import com.zalralix.client.common.focus.MiFocusReconciler;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.common.notification.MiUserNotification;
import com.zalralix.client.common.property.MiPropertyTreeNode;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.pane.model.MiNotificationPaneModel4State;
import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.client.pane.state.MiNotificationPaneState4Gui;
import com.zalralix.client.pane.state.MiPaneState4Gui;
import com.zalralix.client.pane.state.MiPaneState4Workspace;
import com.zalralix.client.pane.state.MiPaneStateCell;
import com.zalralix.client.pane.state.local.mdml.structure.actions.McNonStandardActionSpec;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.lib.themes.McThemeManager;
import com.zalralix.lib.themes.MiTheme;
import com.zalralix.util.McOpt;
import com.zalralix.util.McWeakReference;
import com.zalralix.util.McWrap;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWeakReference;
import com.zalralix.util.MiWrap;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.listener.McObserved;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import org.eclipse.core.runtime.Platform;

public class McPaneStateNotification extends McObserved implements MiNotificationPaneState4Gui, MiPaneStateCell, MiNotificationPaneModel4State.MiCallback {

	/**
	 * Starts as the NULL reference and is reset to it by removeCallback, so modelChanged, the
	 * focus reconciler and isGuiBuilt find no GUI until registerCallback sets one.
	 */
	private MiWeakReference<MiNotificationPaneState4Gui.MiCallback>	notificationGuiCallback	= McWeakReference.NULL();
	private final MiNotificationPaneModel4State				paneModel;
	/**
	 * Keys of expanded tree nodes, changed by nodeExpanded and nodeCollapsed; getExpandedNodes
	 * hands out this same set rather than a copy.
	 */
	private final MiSet<MiKey>								expandedNodes;
	final private MiPaneState4Workspace.MiCallBack			wsCallback;
	/**
	 * A one-element list holding only the recalculate action; getNonStandardAction and
	 * updateEnableStateOfActions depend on that single entry.
	 */
	final private MiList<MiPresentableAction>				actions;

	/**
	 * Adapts the given model to the notification model type and registers this object as its
	 * callback, so model changes reach modelChanged from construction on.
	 */
	McPaneStateNotification(MiKey name, MiPaneModel4State paneModel, MiPaneState4Workspace.MiCallBack wsCallback) {
		this.paneModel = (MiNotificationPaneModel4State) paneModel.getAdapter(MiNotificationPaneModel4State.class);
		this.expandedNodes = McTypeSafe.createHashSet();
		this.paneModel.registerNotificationCallback(this);
		this.wsCallback = wsCallback;

		// The spec is keyed by the RECALCULATE constant, the same key updateEnableStateOfActions
		// looks up, and is titled with the refresh-to-dos text.
		final MiActionSpec actionSpec = new McNonStandardActionSpec.McBuilder(McUserNotificationConstants.RECALCULATE)
				.title(McClientText.refreshToDos())
				.build();

		final MiPresentableAction recalculateAction = new McNotificationRecalculateAction(actionSpec, this);
		this.actions = McTypeSafe.createSingletonList(recalculateAction);
	}

	@Override
	public MiWrap<MiPaneState4Gui> getPaneState4Gui() {
		return McWrap.wrap(this);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
		// Answers directly for its own class and the GUI notification interface; any other type
		// goes to the Eclipse adapter manager, which returns null when it knows no adapter.
		if (adapter.equals(McPaneStateNotification.class) || adapter.equals(MiNotificationPaneState4Gui.class)) {
			return this;
		}
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	@Override
	public MePaneState getPaneMode() {
		// Always EXIST; together with isDirty and hasBeenEdited returning false, this pane never
		// has data to save.
		return MePaneState.EXIST;
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public MiMap<MiKey, MiUserNotification> getNotificationMap() {
		return paneModel.getNotificationMap();
	}

	@Override
	public void nodeCollapsed(MiKey key) {
		expandedNodes.removeTS(key);
	}

	@Override
	public void nodeExpanded(MiKey key) {
		expandedNodes.add(key);
	}

	@Override
	public MiSet<MiKey> getExpandedNodes() {
		return expandedNodes;
	}

	@Override
	public void submit() {

	}

	@Override
	public void insertProperties(MiPropertyTreeNode rootNode) {
		// do nothing
	}

	@Override
	public void openWorkspace(MiUserNotification.MiNotification notification) {
		final MiList<MiUserNotification.MiNotificationItem> notificationItems = notification.getNotificationItems();
		// A notification with exactly one item opens that item's workspace by its notification
		// type, as if the item itself were chosen; with zero or several items the whole
		// notification is passed with no item.
		if (notificationItems.size() == 1) {
			final MiUserNotification.MiNotificationItem notificationItem = notificationItems.get(0);
			paneModel.openWorkspace(notificationItem.getNotificationType(), McOpt.opt(notificationItem));
		} else {
			paneModel.openWorkspace(notification, McOpt.<MiUserNotification.MiNotificationItem> none());
		}
	}

	@Override
	public void openWorkspace(MiUserNotification.MiNotificationItem notificationItem) {
		paneModel.openWorkspace(notificationItem.getNotificationType(), McOpt.opt(notificationItem));
	}

	@Override
	public MiLayoutActions getLayoutActions() {
		return McLayoutActionsFactory.createEmptyLayoutActions();
	}

	@Override
	public MiText getSaveDataQuestion(MiText paneTitle) {
		throw McError.createNotYetImplemented();
	}

	@Override
	public MiText getTitle() {
		return getPaneModel().getTitle();
	}

	@Override
	public MiSet<MiKey> getLoginRules() {
		return McTypeSafe.emptySet();
	}

	@Override
	public boolean hasFocus() {
		throw McError.createNotYetImplemented();
	}

	@Override
	public MiOpt<MiPresentableAction> getRuntimeAction(MiKey actionName) {
		return McOpt.none();
	}

	@Override
	public MiOpt<MiPresentableAction> getNonStandardAction(MiKey actionName) {
		// The action name is not compared, so any name yields the recalculate action, the only one
		// this pane holds.
		if (!actions.isEmpty()) {
			return McOpt.opt(actions.get(0));
		}
		return McOpt.none();
	}

	@Override
	public void release() {
		// Throws instead of releasing, since isDirty always reports false for this pane.
		throw McError.create("Should not be called for the notification pane. It cannot be dirty.");
	}

	public MiNotificationPaneModel4State getPaneModel() {
		return paneModel;
	}

	@Override
	public MiList<MiPresentableAction> getActions() {
		return actions;
	}

	@Override
	public void modelChanged() {
		// The GUI callback is told first and the workspace icon is refreshed afterwards; the icon
		// still updates when no GUI is registered.
		final MiOpt<MiNotificationPaneState4Gui.MiCallback> ptr = notificationGuiCallback.get();
		if (ptr.isDefined()) {
			ptr.get().notificationStateChanged();
		}
		updateIcon();
	}

	@Override
	public void actionEnableStateChanged() {
		updateEnableStateOfActions();
	}

	private void updateIcon() {
		// Reads the current theme at call time, so a theme switch shows on the next model change;
		// an empty notification map picks the no-notifications icon.
		final MiTheme.MiNotificationsTheme notificationsTheme = McThemeManager.getInstance().getCurrentTheme().getNotifications();
		final boolean hasNotifications = !getNotificationMap().isEmpty();
		wsCallback.setIcon(hasNotifications ? notificationsTheme.getHasNotificationsIcon() : notificationsTheme.getNoNotificationsIcon());
	}

	@Override
	public void registerCallback(MiNotificationPaneState4Gui.MiCallback callback) {
		// Replaces any earlier callback; only one GUI callback is held at a time.
		this.notificationGuiCallback = McWeakReference.create(callback);
	}

	@Override
	public void removeCallback() {
		this.notificationGuiCallback = McWeakReference.NULL();
	}

	boolean isWaiting() {
		// Forwards the workspace's waiting flag, which the recalculate action checks before it
		// enables itself.
		return wsCallback.isWaiting();
	}

	/**
	 * Base for actions bound to this pane state. execute() runs the subclass's execute(paneState)
	 * only while isEnabled holds, so a trigger that arrives while disabled is dropped without
	 * effect.
	 */
	static abstract class McAbstractNotificationSpecAction extends McAbstractAction implements MiPresentableAction {

		private final MiActionSpec					spec;
		private final McPaneStateNotification	paneState;

		McAbstractNotificationSpecAction(MiActionSpec spec, MiTitleExpression titleExpression, String commandId, McPaneStateNotification paneState) {
			super(titleExpression, commandId);
			this.spec = spec;
			this.paneState = paneState;
		}

		@Override
		public void dispose() {

		}

		abstract void execute(McPaneStateNotification paneState);

		@Override
		public void execute() {
			if (isEnabled()) {
				execute(paneState);
			}
		}

		@Override
		public boolean isEnabled() {
			// Enabled only when the workspace is not waiting, the model allows recalculation and
			// the spec is enabled; any one of these being false disables the action.
			final boolean ready = isInWaitingState(paneState);
			if (ready) {
				if (paneState.getPaneModel().isRecalculationEnabled() && spec.isEnabled()) {
					return true;
				}
			}

			return false;
		}

		private boolean isInWaitingState(McPaneStateNotification ps) {
			return !ps.isWaiting();
		}

		@Override
		public void enabledChanged() {
			// Only fires ENABLED_CHANGED, so listeners must query isEnabled again to get the new
			// state.
			fireSimpleChanged(MiAction.ENABLED_CHANGED);
		}
	}

	private static final class McNotificationRecalculateAction extends McAbstractNotificationSpecAction {

		McNotificationRecalculateAction(MiActionSpec actionSpec, McPaneStateNotification paneState) {
			// The title expression is built from the spec's title text, and the command id is
			// empty.
			super(actionSpec, new McTitleExpression(actionSpec.getTitle().asString()), "", paneState);
		}

		@Override
		public void execute(McPaneStateNotification paneState) {
			paneState.getPaneModel().recalculateNotifications(false);
		}

		@Override
		public MiKey getIconName() {
			return McThemeManager.getInstance().getCurrentTheme().getNotifications().getRefreshIcon();
		}

		@Override
		public void executeInContext(MiPaneModel4State executingPaneModel, MiRequestRunner.MiBuilderPane builderPane) {
			// Unlike execute, which uses the model of its own pane state, this recalculates on
			// whatever model the executing pane adapts to, and throws with that pane's title when
			// it has no notification model.
			final MiOpt<MiNotificationPaneModel4State> model = McTypeSafeAdapter.getAdapter(MiNotificationPaneModel4State.class, executingPaneModel);
			if (model.isDefined()) {
				model.get().recalculateNotifications(false);
			} else {
				throw McError.create("Unable to adapt pane model for notification pane: " + executingPaneModel.getTitle());
			}
		}
	}

	@Override
	public MiPaneState4Workspace.MiWizard asWizard(MiLayoutView wizardName, MiOpt<MiAction> finishAction, MiOpt<MiAction> cancelAction) {
		throw McError.createNotSupported();
	}

	@Override
	public void setModalActionOperation(MiOpt<MiRequestRunner.MiRunnable> operation) {
		throw McError.createNotSupported();
	}

	@Override
	public void applyInitialRestriction(boolean force) {
		throw McError.createNotSupported();
	}

	@Override
	public boolean isCompactable() {
		return false;
	}

	@Override
	public MiWorkspace.MeLayoutType getLayoutType() {
		return MiWorkspace.MeLayoutType.NORMAL;
	}

	@Override
	public MiText getCompactButtonTitle() {
		throw McError.createNotSupported();
	}

	@Override
	public void requestLayoutType(MiWorkspace.MeLayoutType compactMode, boolean requestFocusWhenNormal) {
		throw McError.createNotSupported();
	}

	@Override
	public void waitingStateChanged(boolean isWaiting) {
		// A change in the workspace waiting state changes the recalculate action's isEnabled, so
		// its listeners are told to query it again.
		updateEnableStateOfActions();
	}

	void updateEnableStateOfActions() {
		// The option is always defined, because getNonStandardAction returns the sole recalculate
		// action for any key.
		getNonStandardAction(McUserNotificationConstants.RECALCULATE).get().enabledChanged();
	}

	@Override
	public int getCompactHeight() {
		throw McError.createNotSupported();
	}

	@Override
	public MiOpt<Integer> getCurrentRow() {
		return McOpt.none();
	}

	@Override
	public void requestFocus() {
		// Focus is routed through the workspace, which receives a reconciler whose steps forward
		// to the GUI callback.
		wsCallback.requestFocus(getFocusReconciler());
	}

	@Override
	public void togglePaneControlNavigation() {
		// do nothing
	}

	@Override
	public void requestFocusToNextPaneControl() {
		// do nothing
	}

	@Override
	public void requestFocusToPreviousPaneControl() {
		// do nothing
	}

	@Override
	public void finishPaneControlNavigation(boolean applySelection) {
		// do nothing
	}

	@Override
	public MiFocusReconciler getFocusReconciler() {
		// A new reconciler on each call; it reads the callback when reconciling, so if the GUI has
		// been removed by then, both steps do nothing.
		return new MiFocusReconciler() {

			@Override
			public void reconcileFocusRetrieve() {
				final MiOpt<MiNotificationPaneState4Gui.MiCallback> ptr = notificationGuiCallback.get();
				if (ptr.isDefined()) {
					ptr.get().retrieveFocus();
				}
			}

			@Override
			public void reconcileFocusApply(boolean restore) {
				final MiOpt<MiNotificationPaneState4Gui.MiCallback> ptr = notificationGuiCallback.get();
				if (ptr.isDefined()) {
					ptr.get().applyFocus(restore);
				}
			}

			@Override
			public String toString() {
				return "Notification pane";
			}
		};
	}

	@Override
	public void executeCallback(Runnable r, boolean forceInitialization) {
		// Runs the callback at once on the calling thread; forceInitialization changes nothing for
		// this pane.
		r.run();
	}

	@Override
	public boolean isRestrictionUpdated() {
		return false;
	}

	@Override
	public void applyUserDefinedRestriction() {
		// do nothing
	}

	@Override
	public boolean isFocusChangeAllowed() {
		return true;
	}

	@Override
	public void revert() {
		// do nothing
	}

	@Override
	public void notifyDirtyStateListeners() {
		// do nothing
	}

	@Override
	public void showErrorDialog(MiText message) {
		throw McError.createNotSupported();
	}

	@Override
	public void toggleFilterSearchRowFocus() {
		// do nothing
	}

	@Override
	public void nextFilterPage() {
		// do nothing
	}

	@Override
	public void previousFilterPage() {
		// do nothing
	}

	@Override
	public void selectRecordAndCompactFilter() {
		// do nothing
	}

	@Override
	public boolean isGuiBuilt() {
		// The GUI counts as built only while the reference holds a registered callback.
		return notificationGuiCallback.get().isDefined();
	}

	@Override
	public boolean hasBeenEdited() {
		return false;
	}

	@Override
	public boolean isFilter() {
		return false;
	}

	@Override
	public void copyZalralixLink() {
		throw McError.createNotSupported();
	}

	@Override
	public MiPaneLink getLink() {
		throw McError.createNotSupported();
	}

}
