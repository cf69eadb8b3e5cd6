/*
 * Keeps the client's window models keyed by window id, and turns window and client requests into
 * Eclipse background jobs that call the client proxy. Each response is then replayed on the SWT
 * display thread. Opening a window builds framework data from the product name and a prioritized
 * window name, registers a new window model, notifies the state callback and queues an initial
 * menu-and-enumerations request. Server callbacks made during a request are routed on the display
 * thread to the window that owns the request context, or else to the state callback. Jobs with the
 * same workspace id are serialized by a scheduling rule, and a job listener switches the issuing
 * window's progress indicator on and off.
 */
package com.zalralix.client.client.model.local;

import com.zalralix.api.McSerializableExceptions;
import com.zalralix.api.cache.McPopupDataValueCache;
import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.callbacks.MiRequestContext;
import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.links.MiLink;
import com.zalralix.api.links.MiWindowLink;
import com.zalralix.client.client.model.MiClientModel4Main;
import com.zalralix.client.client.model.MiClientModel4State;
import com.zalralix.client.client.proxy.MiClientProxy4Model;
import com.zalralix.client.common.job.McJobAttributes;
import com.zalralix.client.common.job.MeProgressVisualization;
import com.zalralix.client.common.job.MiJobAttributes;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.common.preferences.McFormatsPreferencePage;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.common.summary.MiContentSummary;
import com.zalralix.client.main.McMainFactory;
import com.zalralix.client.main.local.McClientConfig;
import com.zalralix.client.window.model.MiWindowModel4Client;
import com.zalralix.client.window.model.MiWindowModelFactory;
import com.zalralix.client.window.proxy.MiWindowProxy4Model;
import com.zalralix.client.windows.common.local.framework.McWindowFrameworkData;
import com.zalralix.coupling.protocol.client.request.McClientModelRequest;
import com.zalralix.coupling.protocol.client.request.MiClientModelRequest;
import com.zalralix.coupling.protocol.client.response.MiClientCouplingResponse;
import com.zalralix.coupling.protocol.client.response.MiEnumerationResponse;
import com.zalralix.coupling.protocol.client.response.MiWorkspaceMenuResponse;
import com.zalralix.coupling.protocol.window.request.MiWindowModelRequest;
import com.zalralix.lib.client.eclipse.core.regionalsettings.McClientRegionalSettingsFactory;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataPersistentContext;
import com.zalralix.urlhandler.McUrlHandlerForClient;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.McWrap;
import com.zalralix.util.MeResourceType;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.eclipse.McPluginId;
import com.zalralix.util.eclipse.MiPluginId;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.platform.MiProductVersionInformation;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.formatters.McValueFormatterFactory;

import java.rmi.RemoteException;
import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * getClientWindowModels, registerCallback and openWindowImpl synchronize on this instance;
 * response dispatch and callback routing read the shared window map without that lock, on the
 * display thread.
 */
public final class McClientModel implements MiClientModel, MiClientModel4Main, MiClientModel4State, MiCallbackHandler {
	private static final Logger logger = LoggerFactory.getLogger(McClientModel.class);

	/**
	 * Last fallback in the window-name priority chain, used after the caller's name and the
	 * externally configured default.
	 */
	private static final MiKey DEFAULT_WINDOW_NAME = McClientConfigurationUtil.MENU_SPEC;

	/**
	 * Keyed by the id each McClientWindowModel reports for itself; in this class entries are only
	 * added, in openWindowImpl.
	 */
	private final MiMap<MiIdentifier, McClientWindowModel> windowModels;

	private final MiClientProxy4Model clientProxy;
	/**
	 * Set at most once by registerCallback; while it is still null, newly created windows are not
	 * reported to anyone.
	 */
	private MiCallback stateCallback = null;

	private final MiProductVersionInformation versionInfo;

	private final MiMetadataPersistentContext metadataContext;

	/**
	 * Receives this model at construction; blockRequest, releaseRequest, clearRequestRunnerQueue
	 * and isWaitingForResponse all delegate to it.
	 */
	private final McClientModelRequestRunnerHandler requestRunnerHandler;

	private final McClientConfig externalConfig;

	public McClientModel(
			MiWrap<MiClientProxy4Model> clientProxy,
			MiProductVersionInformation versionInfo,
			MiMetadataPersistentContext metadataContext,
			McClientConfig externalConfig) {
		this.clientProxy = clientProxy.unwrap();
		this.windowModels = McTypeSafe.convertMap(new HashMap<MiIdentifier, McClientWindowModel>());
		this.versionInfo = versionInfo;
		this.metadataContext = metadataContext;
		this.requestRunnerHandler = new McClientModelRequestRunnerHandler(this);
		// Formatters are initialized from the format preferences before any window exists, so the
		// first window request already finds them set up.
		McValueFormatterFactory.initialize(McFormatsPreferencePage.getFormatterParameters());
		this.externalConfig = externalConfig;
	}

	// ----------------------------------------------------------------------------------------------------------
	// MiClientModel4State
	// ----------------------------------------------------------------------------------------------------------

	@Override
	public MiWrap<MiClientModel4State> getClientModel4State() {
		// The state view is this same instance, only wrapped.
		return new McWrap<MiClientModel4State>(this);
	}

	@Override
	public synchronized MiList<MiClientModel4State.MiClientWindow> getClientWindowModels() {
		// Returns a fresh list copied under the lock, so callers can iterate it while other
		// threads open windows; the order follows hash-map iteration, not the order in which
		// windows were opened.
		MiList<MiClientModel4State.MiClientWindow> res = McTypeSafe.createArrayList();
		for(McClientWindowModel clientWindowModel : windowModels.values()) {
			res.add(clientWindowModel);
		}
		return res;
	}

	@Override
	/**
	 * Check documentation in {@link MiClientModel4Main#openWindow(MiKey)}
	 */
	public void openWindow(MiKey windowName) {
		// An undefined plugin id means the window is keyed only by name and title, and every call
		// opens a new window rather than reusing one.
		openWindowImpl(createFrameworkData(windowName, McPluginId.undefined()));
	}

	@Override
	/**
	 * Check documentation in {@link MiClientModel4Main#openWindowLink(MiWindowLink)}
	 */
	public void openWindowLink(MiWindowLink windowLink) {
		// A window link without a link does nothing.
		if(windowLink.getLink().isDefined()) {
			MiPluginId pluginId = windowLink.getLink().get().getPluginId();
			if(pluginId.isDefined()) {
				// With a plugin id, an existing window whose framework data equals this one is
				// reused, or a new one is opened, and the link goes straight to its window model.
				MiWindowModel4Client.MiWindowFrameworkData frameworkData = createFrameworkData(windowLink.getTargetWindowName(), pluginId);
				McClientWindowModel clientWindowModel = getWindow(frameworkData);
				clientWindowModel.getWindowModel().openWorkspace(windowLink.getLink().get());
			} else {
				// Without a plugin id, the link's target window name is ignored: the configured
				// default or DEFAULT_WINDOW_NAME is used, and the window is shown before the
				// workspace opens.
				MiKey targetWindowName = McKey.getPrioritized(externalConfig.getDefaultWindowName(), DEFAULT_WINDOW_NAME);
				MiWindowModel4Client.MiWindowFrameworkData frameworkData = createFrameworkData(targetWindowName, pluginId);
				McClientWindowModel clientWindowModel = getWindow(frameworkData);
				clientWindowModel.show();
				clientWindowModel.openWorkspace(windowLink.getLink().get());
			}
		}
	}

	@Override
	public synchronized void registerCallback(MiCallback callback) {
		// Registering the same callback twice also fails; the error message names both callbacks.
		if(this.stateCallback != null)
			throw McError.create("Callback already registered. New: " + callback + " Previous: " + this.stateCallback);
		this.stateCallback = callback;
	}

	@Override
	public void doWindowSpecRequest(MiIdentifier windowId, MiWrap<MiWindowModelRequest> windowRequest, MiJobAttributes jobAttributes) {
		if(logger.isDebugEnabled()) {
			logger.debug("Window Spec Request<win-id={},req={}>", windowId, windowRequest);
		}

		// The proxy fills this empty request; the window id is passed on so the job listener can
		// drive that window's progress indicator. "Enqueued" in the log below means the job was
		// scheduled, not that the request was sent.
		McClientModelRequest clientRequest = new McClientModelRequest();
		clientProxy.createRequest(clientRequest, windowId, windowRequest);
		addClientRequest(clientRequest, jobAttributes, McOpt.opt(windowId));

		if(logger.isDebugEnabled()) {
			logger.debug("Window Spec Request<win-id={}> enqueued", windowId);
		}
		if(logger.isDebugEnabled()) {
			logger.debug(McStandardMarkers.CLIENT_PERFORMANCE, "Spec. request sent.");
		}
	}

	@Override
	public void doAdditionalWorkspacePaneSpecRequest(MiIdentifier windowId, MiWrap<MiWindowModelRequest> paneSpecRequest, MiJobAttributes jobAttributes) {
		if(logger.isDebugEnabled()) {
			logger.debug("Window Menu Request{win-id={},req={}}", windowId, paneSpecRequest);
		}

		McClientModelRequest clientRequest = new McClientModelRequest();
		clientProxy.createRequest(clientRequest, windowId, paneSpecRequest);
		addClientRequest(clientRequest, jobAttributes, McOpt.opt(windowId));

		if(logger.isDebugEnabled()) {
			logger.debug("Window Menu Request{win-id={}} enqueued", windowId);
		}
		if(logger.isDebugEnabled()) {
			logger.debug(McStandardMarkers.CLIENT_PERFORMANCE, "Additional pane spec request sent.");
		}
	}

	@Override
	public void blockRequest() {
		// Pauses the request runner handler until releaseRequest resumes it; calls must be paired.
		requestRunnerHandler.pause();
	}

	@Override
	public void releaseRequest() {
		requestRunnerHandler.resume();
	}

	/**
	 * Linear search on framework-data equality. If nothing matches, the window is opened, which
	 * also schedules its initial request.
	 */
	private McClientWindowModel getWindow(MiWindowModel4Client.MiWindowFrameworkData frameworkData) {
		for(McClientWindowModel windowModel : windowModels.values()) {
			if(frameworkData.equals(windowModel.getFrameworkData())) {
				return windowModel;
			}
		}
		// No window with matching framework data yet, so open a new one
		return openWindowImpl(frameworkData);
	}

	private MiWindowModel4Client.MiWindowFrameworkData createFrameworkData(MiKey windowName, MiPluginId pluginId) {
		// Passes the caller's name, then the configured default, then DEFAULT_WINDOW_NAME to
		// getPrioritized, in that priority order.
		MiKey targetWindowName = McKey.getPrioritized(windowName, externalConfig.getDefaultWindowName(), DEFAULT_WINDOW_NAME);
		// The base title is just the product name; nothing is appended to the builder.
		StringBuilder windowBaseTitleBuilder = new StringBuilder(this.versionInfo.getProductName());
		MiText windowBaseTitle = McText.text(windowBaseTitleBuilder.toString());
		return new McWindowFrameworkData(pluginId, targetWindowName, windowBaseTitle);
	}

	/**
	 * The window is put into the map before the callback and the initial request run, so a
	 * response carrying the new id finds it in doProcessResponse instead of raising "No such
	 * window".
	 */
	private synchronized McClientWindowModel openWindowImpl(MiWindowModel4Client.MiWindowFrameworkData frameworkData) {
		MiWindowModelFactory windowModelFactory = McMainFactory.getInstance().getWindowModelFactory();
		MiWrap<MiWindowProxy4Model> windowProxy = clientProxy.getWindowProxy4Model();
		McClientWindowModel clientWindowModel = new McClientWindowModel(this, windowModelFactory, frameworkData, windowProxy, metadataContext);
		MiIdentifier windowId = clientWindowModel.getWindowId();
		windowModels.put(windowId, clientWindowModel);
		if(this.stateCallback != null)
			this.stateCallback.windowCreated(clientWindowModel);
		// Uses the name already resolved in the framework data rather than the caller's raw name.
		doInitialWindowRequest(clientWindowModel.getWindowId(), frameworkData.getWindowName());
		return clientWindowModel;
	}

	private void doInitialWindowRequest(MiIdentifier windowId, MiKey targetWindowName) {
		McClientModelRequest clientRequest = new McClientModelRequest();
		// A single request carries both this window's menu and all enumerations; doProcessResponse
		// handles both parts of the reply.
		clientProxy.createMenuRequest(clientRequest, windowId, targetWindowName);
		clientProxy.createAllEnumerationsRequest(clientRequest);

		MiText requestText = McClientText.obtainingWindowDefinitionProcessDescription();
		// Progress for this initial load is shown subtly, and the optional third argument is left
		// empty.
		McJobAttributes jobAttributes = new McJobAttributes(requestText, MeProgressVisualization.SUBTLE, McOpt.none());
		addClientRequest(clientRequest, jobAttributes, McOpt.opt(windowId));
	}

	private void addClientRequest(final MiClientModelRequest clientRequest, MiJobAttributes jobAttributes, MiOpt<MiIdentifier> windowId) {
		// The job name starts empty; applyToJob receives the job before it is scheduled.
		Job job = new Job("") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Runs on a job worker thread, so the blocking proxy call never holds up the UI
				// thread.
				processClientRequest(clientRequest, monitor);
				return Status.OK_STATUS;
			}
		};

		jobAttributes.applyToJob(job);
		// A new rule is created for each job. Two jobs carrying the same workspace id never run at
		// the same time, while jobs without a workspace id do not wait for any other job of this
		// kind.
		job.setRule(new McZalralixSchedulingRule(jobAttributes.getWorkspaceId()));
		// The listener gets the window id, which may be empty, and the workspace id, so it can set
		// the busy state for exactly that window and workspace.
		job.addJobChangeListener(new McJobChangeListener(this, windowId, jobAttributes.getWorkspaceId()));
		job.schedule();
	}

	private void processClientRequest(MiClientModelRequest clientRequest, IProgressMonitor progressMonitor) {
		if(logger.isDebugEnabled()) {
			logger.debug("Processing Client Request: req={}", clientRequest);
		}
		// Passes this model as the callback handler, so callbacks the server makes while the
		// request runs arrive at handleCallback.
		MiClientCouplingResponse response = clientProxy.processClientRequest(clientRequest, this);
		if(logger.isDebugEnabled()) {
			logger.debug("Processing Client Response: resp={}", response);
		}
		// When the workbench is not running or is closing, the response is dropped and nothing
		// from it is applied.
		if(PlatformUI.isWorkbenchRunning() && !PlatformUI.getWorkbench().isClosing()) {
			processResponse(response);
		}

		if(logger.isDebugEnabled()) {
			logger.debug("Client Response Processed");
		}
		if(logger.isDebugEnabled()) {
			logger.debug(McStandardMarkers.CLIENT_PERFORMANCE, "Response received.");
		}
	}

	private void processResponse(final MiClientCouplingResponse response) {
		// asyncExec lets the job thread finish without waiting; the response is applied later, in
		// display-queue order.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				// The workbench may have closed meanwhile: the display then runs this while it is disposed.
				if(!PlatformUI.getWorkbench().isClosing()) {
					doProcessResponse(response);
				}
			}
		});
	}

	/**
	 * Synchronous variant: the calling thread blocks until the response is applied, and there is
	 * no check for a closing workbench.
	 */
	void processResponseSync(final MiClientCouplingResponse response) {
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				doProcessResponse(response);
			}
		});
	}

	/**
	 * Must run on the display thread. The order is fixed: enumerations, menus, unhandled URLs,
	 * regional settings, then window data.
	 */
	void doProcessResponse(MiClientCouplingResponse response) {
		Iterable<MiEnumerationResponse> popupDataResponses = response.getEnumerationResponses();
		for(MiEnumerationResponse popupDataResponse : popupDataResponses) {
			MiList<McPopupDataValue> popups = popupDataResponse.getEnumerations();
			for(McPopupDataValue popup : popups) {
				// Enumerations go into the shared cache before any menu or window data from the
				// same response is dispatched.
				McPopupDataValueCache.INSTANCE.store(popup);
			}
		}

		Iterable<MiWorkspaceMenuResponse> menuResponses = response.getMenuResponses();
		for(MiWorkspaceMenuResponse menuResponse : menuResponses) {
			MiIdentifier windowId = menuResponse.getWindowId();
			// An unknown window id throws and aborts the rest of this response, including the URL
			// handling and window data.
			if(!windowModels.containsKeyTS(windowId))
				throw McError.create("Internal error dispatching window response (id='" + windowId + "'): No such window.");
			McClientWindowModel clientWindowModel = windowModels.getTS(windowId);
			clientWindowModel.getWindowModel().handleMenuResponse(menuResponse.getMenuSpec());
		}

		// Runs after the menus are installed and before the per-window data is applied.
		McUrlHandlerForClient.getHandler().handleAllUnhandledUrls();

		//When an MCPL resource is in the response, update regional settings with the values from the format preferences
		if(response.getGeneralFileResources().containsKeyTS(MeResourceType.MCPL)) {
			// Runs only when the response's general file resources have an MCPL entry; otherwise
			// the regional settings stay as they are.
			updateRegionalSettingWithValuesFromPreferences();
		}

		Iterable<MiClientCouplingResponse.MiWindowResponse> windowResponses = response.getWindowResponses();
		for(MiClientCouplingResponse.MiWindowResponse windowResponse : windowResponses) {
			MiIdentifier windowId = windowResponse.getKey();
			if(!windowModels.containsKeyTS(windowId))
				throw McError.create("Internal error dispatching window response (id='" + windowId + "'): No such window.");
			McClientWindowModel clientWindowModel = windowModels.getTS(windowId);
			clientWindowModel.getWindowModel().processResponse(windowResponse.getData());
		}
	}

	private void updateRegionalSettingWithValuesFromPreferences() {
		// Each setter fetches the settings singleton again; five values are copied from the format
		// preferences.
		McClientRegionalSettingsFactory.getInstance().getRegionalSettings().setShortDateFormat(McFormatsPreferencePage.getDateFormat());
		McClientRegionalSettingsFactory.getInstance().getRegionalSettings().setShortTimeFormat(McFormatsPreferencePage.getTimeFormat());
		McClientRegionalSettingsFactory.getInstance().getRegionalSettings().setDecimalSeparator(McFormatsPreferencePage.getDecimalSymbol());
		McClientRegionalSettingsFactory.getInstance().getRegionalSettings().setThousandSeparator(McFormatsPreferencePage.getThousandSeparator());
		McClientRegionalSettingsFactory.getInstance().getRegionalSettings().setNumberOfDecimals(McFormatsPreferencePage.getNumberOfDecimals());
	}

	// ----------------------------------------------------------------------------------------------------------

	// ----------------------------------------------------------------------------------------------------------
	// MiCallbackHandler
	// ----------------------------------------------------------------------------------------------------------

	@SuppressWarnings("unchecked")
	@Override
	public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> callback) throws RemoteException, Exception {
		// The runnable runs through syncExec below, and its result is read afterwards with get.
		final MiCallbackMethod.McCallbackRunnable<T> callbackRunnable = new MiCallbackMethod.McCallbackRunnable<T>() {
			@Override
			public MiOpt<T> call() throws Exception {
				MiRequestContext context = callback.getContext();
				// The explicit window id is preferred; otherwise one is derived from the workspace
				// id, and if neither resolves, the state callback handles the call.
				MiOpt<MiIdentifier> windowIdPtr = getWindowId(context);
				if(windowIdPtr.isDefined()) {
					return findWindowModel(windowIdPtr.get()).getWindowModel().handleCallback(callback);
				} else {
					return stateCallback.handleCallback(callback);
				}
			}

			private MiOpt<MiIdentifier> getWindowId(MiRequestContext context) {
				MiOpt<MiIdentifier> windowId = context.getWindowId();
				// With no window id but a workspace id, every window is scanned without breaking
				// out, so when several contain the workspace the last one iterated wins; if none
				// does, the result stays empty.
				if(!windowId.isDefined() && context.getWorkspaceId().isDefined()) {
					MiIdentifier workspaceId = context.getWorkspaceId().get();
					for(McClientWindowModel entry : windowModels.values()) {
						if(entry.getWindowModel().containsWorkspace(workspaceId)) {
							windowId = McOpt.opt(entry.getWindowId());
						}
					}
					return windowId;
				} else {
					return windowId;
				}
			}
		};

		// Once the display is disposed, the callback is not run at all and an empty result is
		// returned.
		Display display = PlatformUI.getWorkbench().getDisplay();
		if(!display.isDisposed()) {
			display.syncExec(callbackRunnable);
			try {
				// The calling thread waits in syncExec, so get is read only after the runnable has
				// finished; exceptions from get are handed to throwSafeUncheckedException.
				return callbackRunnable.get();
			} catch(Exception e) {
				McSerializableExceptions.throwSafeUncheckedException(e);
				return null; // never
			}
		} else {
			return McOpt.none();
		}

	}

	private McClientWindowModel findWindowModel(MiIdentifier id) {
		return windowModels.getTS(id);
	}

	// ----------------------------------------------------------------------------------------------------------

	// ----------------------------------------------------------------------------------------------------------
	// Private helper class for scheduling rule
	// ----------------------------------------------------------------------------------------------------------

	private static class McZalralixSchedulingRule implements ISchedulingRule {

		/**
		 * May be empty; such rules conflict only with themselves.
		 */
		private final MiOpt<MiIdentifier> workspaceId;

		McZalralixSchedulingRule(MiOpt<MiIdentifier> workspaceId) {
			this.workspaceId = workspaceId;
		}

		/**
		 * A rule contains only itself, so no job's rule nests another job's rule.
		 */
		@Override
		public boolean contains(ISchedulingRule rule) {
			if(rule == this) {
				return true;
			}

			return false;
		}

		@Override
		public boolean isConflicting(ISchedulingRule rule) {
			// Rules of other types never conflict with this one.
			if(!(rule instanceof McZalralixSchedulingRule))
				return false;

			if(this == rule)
				return true;

			McZalralixSchedulingRule mRule = (McZalralixSchedulingRule)rule;
			if(this.workspaceId.isDefined() && mRule.workspaceId.isDefined()) {
				// Only two rules that both carry a workspace id can conflict, and only when the
				// ids match. The check is the same in both directions. Rules without a workspace
				// id never conflict.
				if(this.workspaceId.get().equalsTS(mRule.workspaceId.get()))
					return true;
			}
			return false;
		}

	}

	// ----------------------------------------------------------------------------------------------------------

	// ----------------------------------------------------------------------------------------------------------
	// MiClientModel4Main
	// ----------------------------------------------------------------------------------------------------------

	@Override
	public MiMetadataContext getMetadataContext() {
		return metadataContext;
	}

	@Override
	public void closeClient() {
		// Closing only persists the metadata context; the windows and queues are left untouched
		// here.
		metadataContext.persist();
	}

	@Override
	public void clearRequestRunnerQueue() {
		// The handler's queue is cleared first, then the request queue of each window.
		requestRunnerHandler.clearQueue();
		for(McClientWindowModel windowModel : windowModels.valuesTS()) {
			windowModel.clearRequestQueue();
		}
	}

	@Override
	public boolean isWaitingForResponse() {
		// Only the handler's queue is considered; jobs that are scheduled but have no queue entry
		// are not counted.
		return !requestRunnerHandler.isQueueEmpty();
	}

	MiClientProxy4Model getClientProxy() {
		return clientProxy;
	}

	// ----------------------------------------------------------------------------------------------------------

	// ----------------------------------------------------------------------------------------------------------
	// MiClientModel
	// ----------------------------------------------------------------------------------------------------------

	@Override
	public void handleRequestRunner(MiRequestRunner.MiCarrierWindow runner, MiIdentifier windowId) {
		// Delegates to the handler, which also received this model at construction.
		this.requestRunnerHandler.handleRequestRunner(runner, windowId);
	}

	/**
	 * Called on the display thread from McJobChangeListener; an empty window id makes this call do
	 * nothing.
	 */
	final void setProgressIndicator(MiOpt<MiIdentifier> clientWindowModelId, MiOpt<MiIdentifier> windowWorkspaceModelId, boolean busy) {
		MiOpt<McClientWindowModel> clientWindowModel = findClientWindowModel(clientWindowModelId);
		if(clientWindowModel.isDefined()) {
			clientWindowModel.get().setProgressIndicator(windowWorkspaceModelId, busy);
		}
	}

	private MiOpt<McClientWindowModel> findClientWindowModel(MiOpt<MiIdentifier> clientWindowModelId) {
		if(clientWindowModelId.isDefined()) {
			// Wraps whatever the lookup returns for the id.
			return McOpt.opt(windowModels.getTS(clientWindowModelId.get()));
		} else {
			return McOpt.none();
		}
	}

	// ----------------------------------------------------------------------------------------------------------

	// ----------------------------------------------------------------------------------------------------------
	// McJobChangeListener (helper class)
	// ----------------------------------------------------------------------------------------------------------

	static class McJobChangeListener extends JobChangeAdapter {
		/**
		 * Holds the ids captured when the job was created, so both events for one job affect the
		 * same window and workspace.
		 */
		final McClientModel clientModel;
		final MiOpt<MiIdentifier> clientWindowModelId;
		final MiOpt<MiIdentifier> windowWorkspaceModelId;

		McJobChangeListener(McClientModel clientModel, MiOpt<MiIdentifier> clientWindowModelId, MiOpt<MiIdentifier> windowWorkspaceModelId) {
			this.clientModel = clientModel;
			this.clientWindowModelId = clientWindowModelId;
			this.windowWorkspaceModelId = windowWorkspaceModelId;
		}

		@Override
		public void running(IJobChangeEvent event) {
			// Job events arrive on job threads; the UI update is posted asynchronously so the job
			// is not blocked, and busy is set to true.
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					clientModel.setProgressIndicator(clientWindowModelId, windowWorkspaceModelId, true);
				}
			});
		}

		@Override
		public void done(IJobChangeEvent event) {
			// Posted to the same display queue after the running event's update, so the indicator
			// is switched off after it was switched on.
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					clientModel.setProgressIndicator(clientWindowModelId, windowWorkspaceModelId, false);
				}
			});
		}
	}

	@Override
	public void contributeContentSummary(MiContentSummary contentSummary) {
		// Delegates directly to the registered state callback.
		stateCallback.contributeContentSummary(contentSummary);
	}

	@Override
	public McServerConnectionInfo getServerConnectionInfo() {
		// Delegates to the client proxy.
		return this.clientProxy.getServerConnectionInfo();
	}
	// ----------------------------------------------------------------------------------------------------------

}
