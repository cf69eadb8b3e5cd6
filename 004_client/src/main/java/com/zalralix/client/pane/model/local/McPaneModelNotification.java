/*
 * Pane model for a notification pane that holds no rows of its own. It turns the pane value of a
 * single data partition into a map of user notifications keyed by role. Responses arrive on the
 * SWT GUI thread through handleDataResponse, which rebuilds that map, tells the registered
 * notification callbacks, re-arms a recalculation timer and hands a tray and notification-center
 * content summary to the workspace. Recalculation starts from SWT timer tasks, from mailbox
 * messages or from explicit calls, and each new timer task cancels the older ones. Opening a
 * notification builds a workspace link whose pane path carries at most 100 restriction rows per
 * pane, or restarts the client in another role.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.container.McParameters;
import com.zalralix.api.container.MiParameters;
import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.panevalue.McEmptyPaneValue;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.data.panevalue.MeStandardPaneAction;
import com.zalralix.api.data.panevalue.MiBasicDataSetDescriptor;
import com.zalralix.api.data.panevalue.MiDataPartitionValue;
import com.zalralix.api.data.panevalue.MiPaneDataValue;
import com.zalralix.api.data.panevalue.MiPaneValue;
import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.dialog.constants.McUserNotificationConstants;
import com.zalralix.api.environment.McEnvironmentManager;
import com.zalralix.api.environment.MiConstants;
import com.zalralix.api.field.McFieldList;
import com.zalralix.api.field.MiFieldList;
import com.zalralix.api.links.McClientLink;
import com.zalralix.api.links.McPaneLink;
import com.zalralix.api.links.McWindowLink;
import com.zalralix.api.links.McWorkspaceLink;
import com.zalralix.api.links.MiPaneLink;
import com.zalralix.api.links.MiWindowLink;
import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.api.mailbox.McMailbox;
import com.zalralix.api.mailbox.McUserNotificationsChanged;
import com.zalralix.api.mailbox.MiMailboxListener;
import com.zalralix.api.mailbox.MiMessage;
import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.api.pane.response.MiDataPartitionResponse;
import com.zalralix.api.pane.response.MiPaneDataResponse;
import com.zalralix.api.query.McQuery;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.api.utils.container.McContainerPaneName;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.api.workspace.request.strategy.MiFocusStrategy;
import com.zalralix.client.common.action.McChangeRoleAction;
import com.zalralix.client.common.action.McNonStandardActionFactory;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.framework.data.McTableDataProvider;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.common.messages.MiEntitySpecificTextProvider;
import com.zalralix.client.common.notification.McUserNotification;
import com.zalralix.client.common.notification.MiUserNotification;
import com.zalralix.client.common.property.MiPropertyTreeNode;
import com.zalralix.client.common.requestrunner.McPreconditionDefault;
import com.zalralix.client.common.requestrunner.McRequestRunnerPane;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.common.summary.McContentSummary;
import com.zalralix.client.common.summary.McNotificationCenterLink;
import com.zalralix.client.common.summary.McTrayMenuGroup;
import com.zalralix.client.common.summary.McTrayMenuLink;
import com.zalralix.client.common.summary.McTrayMenuSeperator;
import com.zalralix.client.common.summary.MiContentSummary;
import com.zalralix.client.common.summary.MiNotificationCenterLink;
import com.zalralix.client.common.summary.MiTrayMenuNode;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.client.main.MiClientMain;
import com.zalralix.client.pane.model.MiNotificationPaneModel4State;
import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.client.pane.model.MiPaneModel4Workspace;
import com.zalralix.client.pane.model.util.McAbstractPaneModel;
import com.zalralix.client.pane.proxy.MiPaneProxy4Model;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace;
import com.zalralix.environment.McEnvironmentProvider;
import com.zalralix.expression.contexts.McEvaluationContext;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.requestrunner.request.MeDataFetchOptimizationVariant;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McJaasUtil;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.McWrap;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicBoolean;

import jaxb.mdml.structure.XeRefreshType;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McPaneModelNotification extends McAbstractPaneModel implements MiNotificationPaneModel4State, MiPaneModel4Workspace {
	private static final Logger logger = LoggerFactory.getLogger(McPaneModelNotification.class);

	private static final Integer DEFAULT_INITIAL_DELAY = 1800; // 30 minutes
	private static final Integer DEFAULT_INTERVAL = 1800; // 30 minutes
	private static final Integer DEFAULT_QUARANTINE_PERIOD = 30; // 30 seconds

	/**
	 * Read only by createContentSummary, where notificationTypeCount is checked once per role
	 * entry before that entry's notifications are added.
	 */
	private static final int MAX_NUMBER_OF_NOTIFICATIONTYPES_IN_CONTENT_SUMMARY = 20;
	/**
	 * Caps the item links each notification group gets in the tray menu and in the
	 * notification-center list; items beyond it are still counted in the information count.
	 */
	private static final int MAX_NUMBER_OF_NOTIFICATIONS_PER_NOTIFICATIONTYPE_IN_CONTENT_SUMMARY = 10;
	/**
	 * Used twice: limitPaneRestriction cuts each pane link's restriction list to this many rows,
	 * and openWorkspace shows a warning when a notification has more items than this.
	 */
	private static final int MAX_NUMBER_OF_NOTIFICATIONS_PER_PANE_LINK = 100;

	private final McPaneModelSpecFacade paneSpecFacade;
	private final MiPaneModel4Workspace.MiCallback wsCallback;
	/**
	 * Built from the spec's container name with pane type TABLE, so it can differ from the name
	 * passed in; the data provider and refresh requests use it, while getName returns the original
	 * name.
	 */
	private final MiContainerPaneName containerPaneName;
	private final MiPaneProxy4Model paneProxy;
	private final MiDataProvider dataProvider;
	/**
	 * Replaced as a whole on every data response rather than changed in place. Its keys are roles,
	 * compared with the principal's role string when the content summary is built.
	 */
	private MiMap<MiKey, MiUserNotification> notificationMap;
	private final MiContainerPaneName name;
	/**
	 * Stays true until a response carries a pane value that is seeded and complete; hasNoSeed,
	 * hasNoRecords and hasNoData all report it.
	 */
	private boolean isEmpty = true;
	private final MiMap<MeStandardPaneAction, McPaneActionFacade> iCrudActions;
	private final MiList<McPaneActionFacade.McApplicationActionFacade> applicationActions;
	/**
	 * Last pane value of the first partition. It is none before the first response or after a
	 * response without partitions, and doRefreshNotifications does nothing while it is none or the
	 * empty pane value.
	 */
	private MiOpt<MiPaneValue> paneValue = McOpt.none();

	private final McNotificationStateCallbackList stateCallbackList = new McNotificationStateCallbackList();

	/**
	 * Lets only the first data response use the initial delay; every later response uses the
	 * regular interval.
	 */
	private boolean hasScheduledInitialRecalculation = false;
	/**
	 * Volatile, so a read on any thread sees the latest write; set by synchronous recalculation
	 * and cleared by the timer in removeRecalculationQuarantine.
	 */
	private volatile boolean isRecalculationActionQuarantined = false;
	/**
	 * Timer tasks created but not yet finished. Every access synchronizes on the list itself, and
	 * each new task cancels all earlier ones, so at most one registered task is left uncancelled.
	 */
	private final MiList<McRecalculationTask> activeRecalculationTasks = McTypeSafe.arrayList();

	/* Constants for parameters in the Notification Pane. */
	private static final MiParameters ASYNC_PARAMETERS = (MiParameters) McParameters.create().setBool(McUserNotificationConstants.PAR_ASYNC_RECALCULATE, true);
	/**
	 * Like the set above, this only sets PAR_ASYNC_RECALCULATE; doRefreshNotifications sends one
	 * of the two with the RECALCULATE action.
	 */
	private static final MiParameters SYNC_PARAMETERS = (MiParameters) McParameters.create().setBool(McUserNotificationConstants.PAR_ASYNC_RECALCULATE, false);

	/**
	 * REFRESH re-reads the pane with a refresh request; both RECALCULATE values send the
	 * RECALCULATE notification action and differ only in the async flag.
	 */
	private enum RefreshAction {
		REFRESH,
		RECALCULATE_ASYNC,
		RECALCULATE_SYNC
	}

	/**
	 * Assignment order matters: containerPaneName is set before getDefaultDataProvider reads it,
	 * and construction fails with McError when the spec's pane name has no container name. The map
	 * starts empty so getNotificationMap never returns null before the first response.
	 */
	McPaneModelNotification(
			final MiContainerPaneName name,
			final McPaneModelSpecFacade paneSpecFacade,
			final MiPaneProxy4Model paneProxy,
			final MiPaneModel4Workspace.MiCallback wsCallback,
			final MiOpt<MiList<MiDataProvider>> externalDataProviders)
	{
		super(name, paneProxy, wsCallback);
		this.name = name;
		this.paneProxy = paneProxy;
		this.paneSpecFacade = paneSpecFacade;
		this.wsCallback = wsCallback;
		this.containerPaneName = McContainerPaneName.create(paneSpecFacade.getPaneName().getContainerName(), MePaneType.TABLE);
		this.applicationActions = paneSpecFacade.getApplicationActions();
		this.iCrudActions = paneSpecFacade.getICrudActions();
		this.dataProvider = this.getDefaultDataProvider();
		this.notificationMap = McTypeSafe.<MiKey, MiUserNotification> createHashMap();

		// A McUserNotificationsChanged message triggers a refresh and is deleted. All other
		// messages are kept for other listeners. The listener goes with the workspace, so a pane
		// opened again gets the message. Without a current mailbox, only the periodic
		// timer refreshes the notifications.
		final MiOpt<McMailbox> mailbox = McMailbox.getCurrent();
		if (mailbox.isDefined()) {
			final MiMailboxListener listener = new MiMailboxListener() {
				@Override
				public McMailbox.Action onAddMessage(final McMailbox mailbox, final MiMessage message) {
					if (message instanceof McUserNotificationsChanged) {
						logger.debug("Received mailbox message: {}", message);
						// doRefreshNotifications skips the request until a non-empty pane value
						// has arrived, yet the message is still deleted, so a message received
						// before the first response causes no refresh.
						doRefreshNotifications(RefreshAction.REFRESH);
						return McMailbox.Action.DELETE;
					} else {
						return McMailbox.Action.KEEP;
					}
				}
			};
			mailbox.get().addListener(listener);
			wsCallback.getWorkspaceDisposeNotifier().addDisposeListener(() -> mailbox.get().removeListener(listener));
		} else {
			logger.warn("Cannot subscribe to mailbox messages: No current mailbox");
		}
	}

	@Override
	public MiText getTitle() {
		return this.paneSpecFacade.getTitle();
	}

	/**
	 * Fails fast instead of building a table provider without a container name; the provider is
	 * created once in the constructor and reused for every partition.
	 */
	private MiDataProvider getDefaultDataProvider() {
		if(!this.containerPaneName.getContainerName().isDefined()) {
			throw McError.create("The default data provider for the pane '"
					+this.getClass().getCanonicalName()
					+"' requires a dialog name.");
		}
		return new McTableDataProvider(this.containerPaneName);
	}

	@Override
	public MiContainerPaneName getContainerPaneName() {
		return this.containerPaneName;
	}

	@Override
	public MiKey getPaneName() {
		return this.getContainerPaneName().getFullName();
	}

	@Override
	public MiWrap<MiPaneModel4State> getPaneModel4State() {
		return McWrap.<MiPaneModel4State> wrap(this);
	}

	/**
	 * Left empty; data for this model comes from the partition built in getDataPartitions and is
	 * applied in handleDataResponse.
	 */
	@Override
	public void acquireData() {
	}

	@Override
	public MiWrap<MiPaneProxy4Workspace.MiPaneDescriptor> getPaneDescriptor() {
		return this.paneProxy.getRequestFactory().createPaneDescriptor(
				McQuery.empty(),
				new McFieldList(),
				false,
				McTypeSafe.createHashSet());
	}


	/**
	 * Always describes exactly one partition, with a fresh identifier, the default provider, no
	 * fields and a single no-focus strategy. handleDataResponse reads only the first partition
	 * response, which matches this single partition.
	 */
	@Override
	public MiWrap<MiPaneProxy4Workspace.MiDataPartitionList> getDataPartitions(
			final MeDataFetchOptimizationVariant optimizationVariant,
			final MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> paneRequest) {

		final MiPaneProxy4Model.MiDataPartitions dataPartitions = this.paneProxy.getRequestFactory().createEmptyDataPartitionsDescriptor();
		final MiList<MiFocusStrategy> focusStrategies = McTypeSafe.createArrayList(1);
		focusStrategies.add(this.paneProxy.getFocusStrategyFactory().createNoFocus());
		dataPartitions.addDataPartition(
				new McIdentifier(),
				this.dataProvider,
				new McFieldList(),
				McOpt.none(),
				false,
				optimizationVariant,
				focusStrategies,
				true);
		return dataPartitions.getWrappedForWorkspace();
	}

	@Override
	public void handleDataResponse(final MiPaneDataResponse paneDataResponse, final MeRequestType requestType, final MiPaneModel4Workspace.MePaneUpdateType updateType) {

		try {
			// Display.getCurrent is null off the SWT UI thread, so the assertion fails there;
			// callbacks and SWT timers below must run on that thread.
			McAssert.assertTrue(Display.getCurrent() != null, "The pane/model must be updated on the GUI thread.");

			if (logger.isDebugEnabled()) {
				logger.debug("Received data. Request type: {}: {}", requestType, paneDataResponse);
			}

			final MiPaneDataValue paneDataValue = paneDataResponse.getPaneDataValue();
			final Iterator<MiDataPartitionResponse> iterator = paneDataValue.getDataPartitionResponses().iterator();

			// Reset first, so a response without any partition leaves no stale pane value behind
			// and later refreshes are skipped.
			this.paneValue = McOpt.none();
			if (iterator.hasNext()) {
				final MiDataPartitionResponse response = iterator.next();
				final MiDataPartitionValue value = response.getValue();
				this.paneValue = value.getPaneValue();
			}

			// An unseeded or partial value counts as empty: the map is rebuilt from the empty pane
			// value and isEmpty is set, so a half-loaded response never shows partial
			// notifications.
			if (this.paneValue.isDefined() && !this.paneValue.get().isUnseeded() && !this.paneValue.get().isPartialData()) {
				this.isEmpty = false;
				this.updateTreeModel(this.paneValue.get());
			} else {
				this.isEmpty = true;
				this.clearTreeModel();
				if (logger.isDebugEnabled()) {
					logger.debug("empty pane data response to the notification pane");
				}
			}

			// The first response arms the initial delay, 1800 seconds by default; every later one
			// arms the interval. Creating a task cancels any pending one, so each response
			// restarts the countdown, e.g. a response at minute 10 pushes a default recalculation
			// from minute 30 to minute 40.
			if (!this.hasScheduledInitialRecalculation) {
				scheduleInitialRecalculation();
			} else {
				final int interval = McEnvironmentProvider.getNotificationDelay(MiConstants.NOTIFICATIONS_RECALCULATION_INTERVAL).getElse(DEFAULT_INTERVAL);
				scheduleRecalculation(interval);
			}

			// The quarantine is never lifted right away: a data response must arrive first, then
			// the quarantine period (30 seconds by default) must pass on a timer.
			if (this.isRecalculationActionQuarantined) {
				removeRecalculationQuarantine();
			}

			// Built from the map just set above, so the summary always matches the latest
			// response, including an empty one.
			this.wsCallback.contributeContentSummary(createContentSummary());

		} finally {
			if (logger.isDebugEnabled()) {
				logger.debug("Finished receiving data");
			}
		}
	}

	/**
	 * The flag is set before scheduling, so the initial delay is used at most once per model.
	 */
	private void scheduleInitialRecalculation() {
		logServerIniSettings();

		this.hasScheduledInitialRecalculation = true;

		final int initialDelay = McEnvironmentProvider.getNotificationDelay(MiConstants.NOTIFICATIONS_RECALCULATION_INITIAL_DELAY).getElse(DEFAULT_INITIAL_DELAY);
		scheduleRecalculation(initialDelay);
	}

	/**
	 * Logs the raw optional settings, so an unset value shows as undefined rather than as its
	 * default.
	 */
	private void logServerIniSettings() {
		if (logger.isDebugEnabled()) {
			final MiOpt<Integer> initialDelay = McEnvironmentProvider.getNotificationDelay(MiConstants.NOTIFICATIONS_RECALCULATION_INITIAL_DELAY);
			final MiOpt<Integer> interval = McEnvironmentProvider.getNotificationDelay(MiConstants.NOTIFICATIONS_RECALCULATION_INTERVAL);
			final MiOpt<Integer> quarantine = McEnvironmentProvider.getNotificationDelay(MiConstants.NOTIFICATIONS_RECALCULATION_QUARANTINE);
			logger.debug("initial-delay={}, interval={}, quarantine-period={}", initialDelay, interval, quarantine);
		}
	}

	/**
	 * Seconds are multiplied by 1000 for timerExec, e.g. the default interval of 1800 gives
	 * 1,800,000 ms. The background setting is read at each scheduling and decides whether the task
	 * asks for async or sync recalculation.
	 */
	private void scheduleRecalculation(final int delayInSeconds) {
		if (logger.isDebugEnabled()) {
			logger.debug("Scheduled next recalculation of notifications in {} seconds", delayInSeconds);
		}

		final boolean calculateInBackground = McEnvironmentProvider.getCalculateNotificationsInBackground(MiConstants.NOTIFICATIONS_RECALCULATION_IN_BACKGROUND);
		Display.getDefault().timerExec(delayInSeconds * 1000, createRecalculationTask(calculateInBackground));
	}

	/**
	 * Only marks tasks as cancelled; they stay in the list until their run method finishes and
	 * removes them.
	 */
	private void cancelAllRecalculationTasks() {
		synchronized (this.activeRecalculationTasks) {
			for (final McRecalculationTask activeRecalculationTask : this.activeRecalculationTasks) {
				activeRecalculationTask.cancel();
			}
		}
	}

	private Runnable createRecalculationTask(final boolean asyncRecalculation) {
		return new McRecalculationTask(asyncRecalculation);
	}

	/**
	 * Notification callbacks are told through actionEnableStateChanged whenever this value flips.
	 */
	@Override
	public boolean isRecalculationEnabled() {
		return !this.isRecalculationActionQuarantined;
	}

	/**
	 * Each response received while quarantined arms another timer, and each timer clears the flag
	 * and tells the callbacks, so several timers may fire for one quarantine.
	 */
	private void removeRecalculationQuarantine() {
		final int quarantinePeriod = McEnvironmentProvider.getNotificationDelay(MiConstants.NOTIFICATIONS_RECALCULATION_QUARANTINE).getElse(DEFAULT_QUARANTINE_PERIOD);
		Display.getDefault().timerExec(quarantinePeriod * 1000, new Runnable() {
			@Override
			public void run() {
				if (logger.isDebugEnabled()) {
					logger.debug("Notification recalculation action is no longer in quarantine");
				}
				McPaneModelNotification.this.isRecalculationActionQuarantined = false;
				McPaneModelNotification.this.stateCallbackList.actionEnableStateChanged();
			}
		});
	}

	@Override
	protected MiOpt<MiPaneValue> getPaneValueForCurrentDataProvider() {
		return this.paneValue;
	}

	/**
	 * Only the entry whose key equals the principal's role string is shown; without a principal
	 * nothing is shown. Each notification becomes a group titled with its role, holding up to 10
	 * item links, a separator when there are items, and an open-workspace link. For example, 12
	 * items add 12 to the count and give 10 links, a separator and the open link.
	 */
	private MiContentSummary createContentSummary() {

		int informationCount = 0;
		final MiList<MiTrayMenuNode> notificationChildren = McTypeSafe.createArrayList();
		final MiList<MiNotificationCenterLink> notifications = McTypeSafe.createArrayList();

		int notificationTypeCount = 1;
		for (final Map.Entry<MiKey, MiUserNotification> entry : getNotificationMap().entrySetTS()) {
			final MiKey currentRole = entry.getKey();
			// Looked up anew for each entry, so a role change between responses is reflected at
			// the next rebuild.
			final MiOpt<McZalralixUserPrincipal> userPrincipal = McJaasUtil.getOptPrincipal(McZalralixUserPrincipal.class);
			if(!userPrincipal.isDefined() || !userPrincipal.get().getUserRole().equals(currentRole.asString())) {
				continue;
			}

			if (notificationTypeCount > MAX_NUMBER_OF_NOTIFICATIONTYPES_IN_CONTENT_SUMMARY) {
				break;
			}

			final MiUserNotification userNotification = entry.getValue();
			for (final MiUserNotification.MiNotification notification : userNotification.getUserNotifications().valuesTS()) {
				final MiList<MiUserNotification.MiNotificationItem> notificationItems = notification.getNotificationItems();
				informationCount += notificationItems.size();
				final MiList<MiTrayMenuNode> children = McTypeSafe.createArrayList();

				// A notification titled T in role R is shown as "T (R)", both as its group title
				// and in each notification-center entry.
				final MiText title = notification.getTitle().concat(" (" + entry.getKey().asString() + ")");
				// This group-level link targets the notification's pane without a pane path,
				// unlike the item links, which carry the focus and restrictions of their item.
				final MiWorkspaceLink link = new McWorkspaceLink.Builder(notification.getWorkspaceName())
						.setTitle(title)
						.setTargetPaneName(notification.getTargetPaneName())
						.build();

				int notificationPerNotificationTypeCount = 1;
				for (final MiUserNotification.MiNotificationItem notificationItem : notificationItems) {
					if (notificationPerNotificationTypeCount > MAX_NUMBER_OF_NOTIFICATIONS_PER_NOTIFICATIONTYPE_IN_CONTENT_SUMMARY) {
						break;
					}
					final MiList<MiPaneLink> paneLinkPath = createPaneLinkPath(notification, McOpt.opt(notificationItem));
					final MiWorkspaceLink workspaceLink = buildWorkspaceLink(notification, paneLinkPath, notification.getWorkspaceName());
					final MiText itemTitle = McText.text(notificationItem.getNotificationText().stringValue());
					children.add(new McTrayMenuLink.Builder(itemTitle)
							.setWorkspaceLink(workspaceLink)
							.build());
					notifications.add(new McNotificationCenterLink(title, itemTitle, workspaceLink));
					notificationPerNotificationTypeCount++;
				}

				// The separator only divides item links from the open link, so a notification
				// without items gets the open link alone.
				if (notificationItems.size() > 0) {
					children.add(McTrayMenuSeperator.INSTANCE);
				}
				children.add(new McTrayMenuLink.Builder(McClientText.openWorkspace())
						.setWorkspaceLink(link)
						.build());

				final MiTrayMenuNode notificationTypes = new McTrayMenuGroup.Builder(title)
						.addChildren(children)
						.build();
				notificationChildren.add(notificationTypes);
				notificationTypeCount++;
			}
		}

		final MiTrayMenuNode notificationRoot = new McTrayMenuGroup.Builder(getTitle())
				.addChildren(notificationChildren)
				.build();
		return new McContentSummary.Builder()
				.setNode(notificationRoot)
				.setInformationCount(informationCount)
				.addNotifications(notifications)
				.build();
	}

	@Override
	public void dataUpdateComplete() {
	}

	/**
	 * Builds the map from the empty pane value rather than a plain empty map; like
	 * updateTreeModel, it then tells the notification callbacks.
	 */
	private void clearTreeModel() {
		this.notificationMap = McUserNotification.createUserNotificationMap(McEmptyPaneValue.getInstance());
		this.stateCallbackList.modelChanged();
	}

	private void updateTreeModel(final MiPaneValue newPaneValue) {
		this.notificationMap = McUserNotification.createUserNotificationMap(newPaneValue);
		this.stateCallbackList.modelChanged();
	}

	/**
	 * Answers only for the notification interface and this class, and returns null for every other
	 * adapter type.
	 */
	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") final Class adapter) {
		if (adapter.equals(MiNotificationPaneModel4State.class) || adapter.equals(McPaneModelNotification.class)) {
			return this;
		}
		return null;
	}

	@Override
	public MePaneState getPaneMode() {
		return MePaneState.EXIST;
	}

	@Override
	public MiMap<MiKey, MiUserNotification> getNotificationMap() {
		return this.notificationMap;
	}

	@Override
	public MiOpt<MiForeignKeyDescriptor> getBindingForeignKey(final MiKey foreignKeyName) {
		return McOpt.none();
	}

	@Override
	public MiOpt<MiRecordValue> getCurrentRecordValue() {
		return McOpt.none();
	}

	@Override
	public MiOpt<MiRecordValue> getPerceivedCurrentRecordValue() {
		return this.getCurrentRecordValue();
	}

	@Override
	public void insertProperties(final MiPropertyTreeNode rootNode) {
	}

	@Override
	public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> callback) throws RemoteException, Exception {
		return this.wsCallback.handleCallback(callback);
	}

	public MiContainerPaneName getName() {
		return this.name;
	}

	@Override
	public void pushTransientFocusStrategy(final MiDataValueMap requiredValue, final MiOpt<Integer> rowIndexHint) {
	}

	@Override
	public void pushTransientFocusStrategySpecificRow(final MiModelIndex row) {
	}

	@Override
	public void removeTransientFocusStrategy() {
	}

	@Override
	public boolean readImpliesSideEffects() {
		return false;
	}

	@Override
	public MiOpt<MiDialogLayout> getLayout() {
		return McOpt.<MiDialogLayout> opt(this.paneSpecFacade.getLayout());
	}

	/**
	 * hasNoSeed and hasNoRecords both return isEmpty, so hasNoData is also just isEmpty.
	 */
	@Override
	public boolean hasNoSeed() {
		return this.isEmpty;
	}

	@Override
	public boolean hasNoRecords() {
		return this.isEmpty;
	}

	@Override
	public boolean hasNoData() {
		if(this.hasNoRecords() || this.hasNoSeed()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isForeignKeyDynamic(final MiKey foreignKeyName) {
		return false;
	}

	/**
	 * Generic state callbacks are ignored; only callbacks added through
	 * registerNotificationCallback hear model and action-state changes.
	 */
	@Override
	public void registerCallback(final MiPaneModel4State.MiCallback callback) {
		// do nothing
	}

	@Override
	public void registerNotificationCallback(final MiNotificationPaneModel4State.MiCallback callback) {
		this.stateCallbackList.add(callback);
	}

	@Override
	public MiEntitySpecificTextProvider getEntitySpecificTextProvider() {
		return this.paneSpecFacade;
	}

	/**
	 * The linked set keeps CRUD actions before application actions and drops any action already
	 * added that compares equal.
	 */
	@Override
	public MiSet<MiActionSpec> getActions() {
		final MiSet<MiActionSpec> actions = McTypeSafe.createLinkedHashSet();
		actions.addAll(this.iCrudActions.values());
		actions.addAll(this.applicationActions);
		return actions;
	}

	// Requests a recalculation of the notifications. A synchronous recalculation puts the action in quarantine,
	// which is lifted some time after the next data response.
	@Override
	public void recalculateNotifications(final boolean asyncRecalculation) {
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("In notification recalculation");
			}

			if (asyncRecalculation) {
				doRefreshNotifications(RefreshAction.RECALCULATE_ASYNC);
			} else if (!this.isRecalculationActionQuarantined) {
				if (logger.isDebugEnabled()) {
					logger.debug("Notification recalculation action is now in quarantine");
				}
				this.isRecalculationActionQuarantined = true;
				this.stateCallbackList.actionEnableStateChanged();

				doRefreshNotifications(RefreshAction.RECALCULATE_SYNC);
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("Cannot perform recalculation due to quarantine");
				}
			}
		} finally {
			if (logger.isDebugEnabled()) {
				logger.debug("Out of notification recalculation");
			}
		}
	}

	/**
	 * Pending timer tasks are cancelled before the request, so a manual or mailbox-triggered
	 * refresh is not followed by a stale timer; the timer is armed again by the next data
	 * response. On McError the interval timer is armed here before rethrowing, so periodic
	 * recalculation keeps going after a failed request.
	 */
	private void doRefreshNotifications(final RefreshAction refreshAction) {
		if (this.paneValue.isDefined() && !McEmptyPaneValue.getInstance().equals(this.paneValue.get())) {
			cancelAllRecalculationTasks();
			try {
				if (logger.isDebugEnabled()) {
					logger.debug("Request recalculation of notifications (action={})", refreshAction);
				}

				final MiRequestRunner.MiBuilderPane builderPane = new McRequestRunnerPane();
				// The restriction of the last received pane value scopes the RECALCULATE action to
				// the same rows the pane shows.
				final MiRestriction restriction = this.paneValue.get().getPaneRestriction().get();
				final MiRequestRunner.MiCreatorPane requestCreator;
				switch (refreshAction) {
					case REFRESH:
						requestCreator = McRequestCreatorFactory.createRefreshRequestCreator(getPaneProxy().getRequestFactory(), getContainerPaneName(), true);
						break;
					case RECALCULATE_ASYNC:
						requestCreator = McRequestCreatorFactory.createNotificationActionRequestCreator(this, McUserNotificationConstants.RECALCULATE, restriction, ASYNC_PARAMETERS);
						break;
					case RECALCULATE_SYNC:
						requestCreator = McRequestCreatorFactory.createNotificationActionRequestCreator(this, McUserNotificationConstants.RECALCULATE, restriction, SYNC_PARAMETERS);
						break;
					default:
						throw McError.createNotSupported("Unsupported notification refresh action: " + refreshAction);
				}

				// The chosen creator is registered as the yes-branch of a new pane runner, which
				// is run as an ACTION request through the base class.
				builderPane.createYesRequestCreator(requestCreator);
				handleRequestRunner(builderPane, MeRequestType.ACTION, true, McOpt.none());

			} catch (final McError e) {
				final int interval = McEnvironmentProvider.getNotificationDelay(MiConstants.NOTIFICATIONS_RECALCULATION_INTERVAL).getElse(DEFAULT_INTERVAL);
				scheduleRecalculation(interval);
				throw e;
			}
		}
	}

	@Override
	public void applyLink(final MiPaneLink paneLink) {
	}

	@Override
	public MiRequestRunner.MiCarrierPane createUnclutterRunner(final MiOpt<MiModelIndex> unclutterRow, final MiOpt<MiModelIndex> navigateRow) {
		throw McError.createNotSupported();
	}

	@Override
	public MiRequestRunner.MiPrecondition createPrecondition(final MeRequestType requestType, final MiOpt<MiModelIndex> row) {
		return new McPreconditionDefault();
	}

	@Override
	public boolean isPaneInInitMode() {
		return false;
	}

	@Override
	public boolean hasPaneBeenEdited() {
		return false;
	}

	@Override
	public MiRequestRunner.MiCarrierPane createCheckValidityRunner(final MiOpt<MiModelIndex> unclutterRow) {
		return new McRequestRunnerPane().build();
	}

	/**
	 * For a multi-role user whose notification belongs to another role, a confirmation dialog is
	 * shown. On OK, the item's link is turned into a client URI and the role change is started
	 * with it; if the URI fails, the role still changes with no URL. Either way the method returns
	 * without opening anything in the current role.
	 */
	@Override
	public void openWorkspace(final MiUserNotification.MiNotification notification, final MiOpt<MiUserNotification.MiNotificationItem> notificationItem) {
		if(isMultiRoleUser() && !notification.getUserRole().equalsTS(getCurrentUserRole())) {
			/*
			 * Notification link will open a workspace belonging to another role. The client is therefore
			 * restarted with the other role, and the workspace is opened in that role.
			 */
			if(McMessageDialog.showOkCancelDialog(McOpt.none(), McClientText.restartingToChangeRoleForNotifications(), McClientText.changeUserRoleDialogTitle(),
					2)) {
				final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				final MiClientMain clientMain = McNonStandardActionFactory.getClientMain();
				final MiList<String> notificationUrls = McTypeSafe.<String> createArrayList();
				final MiList<MiPaneLink> paneLinkPath = createPaneLinkPath(notification, notificationItem);
				final MiWorkspaceLink workspaceLink = buildWorkspaceLink(notification, paneLinkPath, notification.getWorkspaceName());
				final MiWindowLink windowLink = new McWindowLink.Builder(workspaceLink).build();

				final McClientLink clientLink = new McClientLink.Builder(windowLink).build();
				try {
					final String notificationLink = clientLink.toUri().toString();
					notificationUrls.add(notificationLink);
				} catch (final URISyntaxException e) {
					if (logger.isDebugEnabled()) {
						logger.debug("The workspace link could not be converted to a URI: {} : {}", clientLink.toString(), e);
					}
				}

				// notificationUrls is empty here when the URI conversion failed above, so the role
				// change then opens no notification link.
				new McChangeRoleAction(window, clientMain).changeRole(notification.getUserRole().asString(), notificationUrls);
			}

			return;
		}

		// The link is opened first; the warning only reports that restriction rows were cut to the
		// first 100 or a 100-row window around the focused item.
		final MiList<MiPaneLink> paneLinkPath = createPaneLinkPath(notification, notificationItem);
		invokeWorkspaceLink(notification, paneLinkPath);

		final int noOfItems = notification.getNotificationItems().size();
		if (noOfItems > MAX_NUMBER_OF_NOTIFICATIONS_PER_PANE_LINK) {
			McMessageDialog.showOkDialog(McOpt.none(), McClientText.tooManyNotifications(noOfItems,
					MAX_NUMBER_OF_NOTIFICATIONS_PER_PANE_LINK), McClientText.tooManyNotificationsTitle(), 2, false);
		}
	}

	/**
	 * A user counts as multi-role when the USER_ROLE_KEYS environment entry lists more than one
	 * value.
	 */
	private boolean isMultiRoleUser() {
		if(McEnvironmentManager.getEnvironment().getEnvironment(MiConstants.USER_ROLE_KEYS).listValues().size() > 1) {
			return true;
		}
		return false;
	}

	/**
	 * Without a principal the default notification role is used, so a notification of another role
	 * still takes the role-change branch.
	 */
	private MiKey getCurrentUserRole() {
		final MiOpt<McZalralixUserPrincipal> userPrincipal = McJaasUtil.getOptPrincipal(McZalralixUserPrincipal.class);
		return userPrincipal.isDefined() ? McKey.key(userPrincipal.get().getUserRole()) : McUserNotificationConstants.USER_DEFAULT_ROLE;
	}

	/**
	 * Throws McError, after logging, when the notification has no items or no workspace name, so
	 * callers never get a link to an undefined workspace.
	 */
	private void invokeWorkspaceLink(final MiUserNotification.MiNotification notification, final MiList<MiPaneLink> paneLinkPath) {
		if (notification.getNotificationItems().size() == 0) {
			if (logger.isErrorEnabled()) {
				logger.error("Cannot open a workspace from an empty list of notification items");
			}
			throw McError.create("Cannot open a workspace from an empty list of notification items");
		}

		final MiKey workspaceName = notification.getWorkspaceName();
		if (!workspaceName.isDefined()) {
			if (logger.isErrorEnabled()) {
				logger.error("Cannot open a workspace because the notification {} does not define an associated workspace.", notification);
			}
			throw McError.create(McClientText.notificationHasNoAssociatedWorkspace(McText.text(notification.getNotificationType().asString())).asString());
		}

		final MiWorkspaceLink workspaceLink = buildWorkspaceLink(notification, paneLinkPath, workspaceName);

		if (logger.isInfoEnabled()) {
			logger.info("Opening workspace: {} for {} notification item(s)",
					workspaceLink.toString(),
					notification.getNotificationItems().size());
		}

		this.wsCallback.invokeLink(workspaceLink);
	}

	/**
	 * Title, icon and target pane come from the notification; only the pane path and workspace
	 * name vary between callers.
	 */
	private MiWorkspaceLink buildWorkspaceLink(final MiUserNotification.MiNotification notification, final MiList<MiPaneLink> paneLinkPath, final MiKey workspaceName) {
		return new McWorkspaceLink.Builder(workspaceName)
				.setTitle(notification.getTitle())
				.setIconName(notification.getIcon())
				.setTargetPaneName(notification.getTargetPaneName())
				.setPanePath(paneLinkPath)
				.build();
	}

	/**
	 * One link per waypoint, in order and with no target field, followed by the target pane with
	 * its target field as the last element; n waypoints give a path of n + 1 links.
	 */
	private MiList<MiPaneLink> createPaneLinkPath(final MiUserNotification.MiNotification notification, final MiOpt<MiUserNotification.MiNotificationItem> notificationItem) {
		final MiList<MiPaneLink> paneLinkPath = McTypeSafe.createArrayList();
		for (final MiKey waypointName : notification.getWaypoints()) {
			final McPaneLink.Builder paneLinkBuilder = createPaneLink(notification, notificationItem, waypointName, McKey.undefined());
			paneLinkPath.add(paneLinkBuilder.build());
		}

		final McPaneLink.Builder targetBuilder = createPaneLink(notification, notificationItem, notification.getTargetPaneName(), notification.getTargetPaneField());
		paneLinkPath.add(targetBuilder.build());
		return paneLinkPath;
	}

	/**
	 * When an item is given, its focus key map for this pane is set on the link and also used to
	 * center the restriction window; without an item the restriction is simply cut from the start.
	 */
	private McPaneLink.Builder createPaneLink(final MiUserNotification.MiNotification notification, final MiOpt<MiUserNotification.MiNotificationItem> notificationItem, final MiKey paneName,
			final MiKey paneField) {
		final McPaneLink.Builder paneLinkBuilder = new McPaneLink.Builder(paneName);
		paneLinkBuilder.setTargetPaneField(paneField);

		final MiOpt<MiDataValueMap> focusItem;
		if (notificationItem.isDefined()) {
			final McDataValueMap focusKeyMap = notificationItem.get().getFocusKeyMap(paneName);
			paneLinkBuilder.setFocusKeyMap(focusKeyMap);
			focusItem = McOpt.opt(focusKeyMap);
		} else {
			focusItem = McOpt.none();
		}

		final MiList<MiDataValueMap> paneRestriction = limitPaneRestriction(notification.getPaneRestriction(paneName), focusItem);
		paneLinkBuilder.setPaneRestriction(paneRestriction);

		final MiOpt<MiText> paneRestrictionPtr = notification.getPaneRestrictionTitle(paneName);
		if (paneRestrictionPtr.isDefined()) {
			paneLinkBuilder.setPaneRestrictionTitle(paneRestrictionPtr.get());
		}

		return paneLinkBuilder;
	}

	/**
	 * Lists under 100 rows are returned as they are. Otherwise a 100-row window is taken: rows 0
	 * to 99 without a focus or when the focus is missing or at index 50 or below, the last 100
	 * rows when focus plus 50 reaches the end, else focus minus 50 onward. With 250 rows, focus
	 * 120 gives rows 70 to 169 and focus 220 gives rows 150 to 249.
	 */
	private static MiList<MiDataValueMap> limitPaneRestriction(final MiList<MiDataValueMap> allItems, final MiOpt<MiDataValueMap> focusItem) {

		final int noOfItems = allItems.size();
		if (noOfItems < MAX_NUMBER_OF_NOTIFICATIONS_PER_PANE_LINK) {
			return allItems;
		} else if (focusItem.isNone()) {
			return allItems.subListTS(0, MAX_NUMBER_OF_NOTIFICATIONS_PER_PANE_LINK);
		} else {
			final int indexOfFocusItem = allItems.indexOfTS(focusItem.get());
			final int windowSize = MAX_NUMBER_OF_NOTIFICATIONS_PER_PANE_LINK / 2;

			final int windowStart;
			if (indexOfFocusItem < 0 || indexOfFocusItem <= windowSize) {
				windowStart = 0;
			} else if (indexOfFocusItem + windowSize >= noOfItems) {
				windowStart = noOfItems - MAX_NUMBER_OF_NOTIFICATIONS_PER_PANE_LINK;
			} else {
				windowStart = indexOfFocusItem - windowSize;
			}

			return allItems.subListTS(windowStart, windowStart + MAX_NUMBER_OF_NOTIFICATIONS_PER_PANE_LINK);
		}
	}

	@Override
	public boolean isPaneConstraintSatisfied() {
		return true;
	}

	@Override
	public void satisfyConstraint() {
	}

	@Override
	public MiSet<XeRefreshType> getRefreshFlags() {
		return McTypeSafe.createEnumSet(XeRefreshType.class);
	}

	@Override
	public MiEvaluationContext getPaneEvaluationContext() {
		return McEvaluationContext.outermostContext();
	}

	@Override
	protected MiOpt<Integer> findRestoreRow(final MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> paneRequest) {
		return McOpt.none();
	}

	@Override
	protected MiFieldList getFieldList() {
		return new McFieldList();
	}

	@Override
	protected MiOpt<MiPaneModel4State.MiResponse> updateDataPartition(final MiDataProvider dataProvider, final MeRequestType requestType, final MiPaneModel4Workspace.MePaneUpdateType updateType) {
		return McOpt.none();
	}

	@Override
	protected MiList<MiFocusStrategy> getFocusStrategies(
			final MiDataProvider dataProvider,
			final boolean mayReceiveAddedRecord,
			final MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> paneRequest)
	{
		return McTypeSafe.createArrayList();
	}

	/**
	 * Describes an empty data set: zero rows, no current row, a total of 0, and getRecord throws
	 * NoSuchElementException for any row index.
	 */
	@Override
	protected MiBasicDataSetDescriptor getDataSetForDataProvider(final MiDataProvider dataProvider) throws McError {
		return new MiBasicDataSetDescriptor() {

			@Override
			public MiOpt<Integer> getCurrentRow() {
				return McOpt.none();
			}

			@Override
			public MiRecordValue getRecord(final int row) {
				throw new NoSuchElementException();
			}

			@Override
			public int getRowCount() {
				return 0;
			}

			@Override
			public int getRowOffset() {
				return 0;
			}

			@Override
			public MiOpt<Integer> getTotalRowCount() {
				return McOpt.opt(0);
			}
		};
	}

	/**
	 * Any base-class path that tries to show an error dialog on this pane fails with a
	 * not-supported McError instead.
	 */
	@Override
	protected void showErrorDialog(final MiText message) {
		throw McError.createNotSupported();
	}

	@Override
	protected MiOpt<MiRecordValue> getCurrentRecordValue(final MiDataProvider dataProvider, final boolean useUpdatedValues) {
		return McOpt.none();
	}

	@Override
	protected boolean isAboutToInitialize() {
		return false;
	}

	/**
	 * Throws McError, since this pane has no rows to unclutter.
	 */
	@Override
	public MiRequestRunner.MiPreTrigger createPreTriggerForUnclutter() {
		throw McError.create("The notification pane should not create a pre trigger.");
	}

	/**
	 * One-shot timer task. Its constructor cancels every registered task and registers itself, so
	 * only the newest task can still recalculate. run must be on the SWT UI thread and may run
	 * once; it recalculates unless cancelled, and always removes itself from the list.
	 */
	private class McRecalculationTask implements Runnable {

		private final boolean asyncRecalculation;
		/**
		 * Atomic flags make cancel and run agree without extra locking; run also sets the
		 * cancelled flag, so a later cancel has no further effect.
		 */
		private final AtomicBoolean recalculationCancelled = new AtomicBoolean(false);
		private final AtomicBoolean recalculationRun = new AtomicBoolean(false);

		public McRecalculationTask(final boolean asyncRecalculation) {
			this.asyncRecalculation = asyncRecalculation;
			// Synchronizes on the same list as cancelAllRecalculationTasks and the cleanup in run,
			// so cancelling and registering happen as one step.
			synchronized (McPaneModelNotification.this.activeRecalculationTasks) {
				for (final McRecalculationTask activeRecalculationTask : McPaneModelNotification.this.activeRecalculationTasks) {
					activeRecalculationTask.cancel();
				}
				McPaneModelNotification.this.activeRecalculationTasks.add(this);
			}
		}

		public void cancel() {
			this.recalculationCancelled.set(true);
		}

		@Override
		public void run() {
			try {
				if (McPaneModelNotification.logger.isDebugEnabled()) {
					McPaneModelNotification.logger.debug("In recalculation task");
				}

				// Timers from Display.timerExec run on the UI thread; any other caller gets
				// McError, and the finally block still removes the task.
				if (!Display.getDefault().getThread().equals(Thread.currentThread())) {
					throw McError.create("Recalculation task not run on event thread");
				}

				// getAndSet makes a second run throw instead of recalculating twice for one timer.
				if (this.recalculationRun.getAndSet(true)) {
					throw McError.create("Recalculation task already run");
				}

				// Checking and marking the flag in one call means a task cancelled before this
				// point only logs and never recalculates.
				if (!this.recalculationCancelled.getAndSet(true)) {
					recalculateNotifications(this.asyncRecalculation);
				} else {
					if (McPaneModelNotification.logger.isDebugEnabled()) {
						McPaneModelNotification.logger.debug("Recalculation task cancelled");
					}
				}

			} finally {
				synchronized (McPaneModelNotification.this.activeRecalculationTasks) {
					McPaneModelNotification.this.activeRecalculationTasks.removeTS(this);
				}
				if (McPaneModelNotification.logger.isDebugEnabled()) {
					McPaneModelNotification.logger.debug("Out of recalculation task");
				}
			}

		}

	}
}
