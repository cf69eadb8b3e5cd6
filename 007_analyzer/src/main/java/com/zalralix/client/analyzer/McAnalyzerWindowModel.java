package com.zalralix.client.analyzer;

import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.lib.analyzer.McAnalyzerUtil;
import com.zalralix.api.lib.analyzer.MeOpenAnalyzerLinksIn;
import com.zalralix.api.links.MiAnalyzerLink;
import com.zalralix.api.links.MiLink;
import com.zalralix.api.menu.MiZalralixMenuNode;
import com.zalralix.api.menu.MiMenuSpec;
import com.zalralix.client.analyzer.local.McAnalyzerLInkURLUtil;
import com.zalralix.client.analyzer.local.McAnalyzerProcessFactory;
import com.zalralix.client.analyzer.local.McAnalyzerWorkbenchUtil;
import com.zalralix.client.analyzer.protocol.requests.McShowReportRequest;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.common.requestrunner.McRequestRunnerWindow;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.client.main.restart.McClientRestartCallback;
import com.zalralix.client.window.model.MiWindowModel4Client;
import com.zalralix.client.window.model.MiWindowModel4State;
import com.zalralix.client.window.proxy.MiWindowProxy4Model;
import com.zalralix.coupling.protocol.window.request.MiWindowModelRequest;
import com.zalralix.coupling.protocol.window.response.MiWindowCouplingResponse;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.eclipse.ui.McDisplayExecutor;
import com.zalralix.metadata.McMetadataContext;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataQualifier;
import com.zalralix.ui.dialogs.McErrorDialog;
import com.zalralix.util.McBlockingSyncExec;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.McWrap;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * This is the model of the dummy analyzer window which never will have a window workspace.
 */
public class McAnalyzerWindowModel implements MiWindowModel4Client, MiWindowModel4State {
	/**
	 * Static, so all analyzer windows share this one worker thread; Java analyzer reports are
	 * opened one at a time, in the order requested, off the UI thread.
	 */
	private static ExecutorService threadPool = Executors.newSingleThreadExecutor();
	private final MiWindowModel4Client.MiCallback clientCallback;
	private final MiKey name;
	private final MiText baseTitle;
	/**
	 * Carries the answer from the close dialog, which runs on the display thread, back to the
	 * thread that asks the selector.
	 */
	private final McBlockingSyncExec<MiRequestRunner.MeAnswer> synchronizer = new McBlockingSyncExec<>();

	public McAnalyzerWindowModel(final MiWindowModel4Client.MiCallback clientCallback, final MiKey windowName, final MiText baseTitle,
			final MiWrap<MiWindowProxy4Model> windowProxy) {
		this.clientCallback = clientCallback;
		this.name = windowName;
		this.baseTitle = baseTitle;
	}

	@Override
	public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> callback) throws RemoteException, Exception {
		return McOpt.none();
	}

	@Override
	public MiWrap<MiWindowModel4State> getWindowModel4State() {
		return new McWrap<>(this);
	}

	@Override
	public void invokeLink(final MiLink link) {
	}

	@Override
	public boolean containsWorkspace(final MiIdentifier windowWorkspaceId) {
		return false; // since we currently don't use any workspaces we always say false
	}

	@Override
	public void handleMenuResponse(final MiMenuSpec menuSpec) {
		// should be impossible
	}

	@Override
	public void setProgressIndicator(final MiOpt<MiIdentifier> windowWorkspaceModelId, final boolean busy) {
		// should be impossible
	}

	@Override
	public void clearRequestQueue() {
		// ignore
	}

	@Override
	public MiWrap<MiWindowModelRequest> createWorkspaceSpecRequest(final Iterable<MiKey> workspaceNames,
			final MiOpt<MiIdentifier> workspaceId) {
		// no workspace models in a new window
		return null;
	}

	@Override
	public void processResponse(final MiWrap<MiWindowCouplingResponse> response) {
		// should be impossible
	}

	@Override
	public Collection<MiAction> getActions() {
		return McTypeSafe.createArrayList();
	}

	@Override
	public Object getAdapter(final Class adapterType) {
		// Only MiWindowModel4Client is answered; every other type, including MiWindowModel4State,
		// gives null.
		if (adapterType == MiWindowModel4Client.class) {
			return this;
		}
		return null;
	}

	@Override
	public MiMetadataContext getMetadataContext(final MiMetadataQualifier qualifier) {
		// The qualifying context is built again on every call from the client's current context;
		// nothing is cached.
		final MiMetadataContext metadataContext = this.clientCallback.getMetadataContext();
		return McMetadataContext.createQualifyingContext(metadataContext, qualifier);
	}

	/* @see com.zalralix.client.window.model.MiWindowModel4State#allWindowWorkspaceModels() */
	@Override
	public Iterable<MiWindowModel4State.MiWindowWorkspace> allWindowWorkspaceModels() {
		/* Since we don't use workspaces the list will always be empty. */
		return McTypeSafe.emptyList();
	}

	@Override
	public MiText getBaseTitle() {
		return this.baseTitle;
	}

	@Override
	public MiIdentifier getId() {
		// Since we don't use workspaces, the window ID will never be used.
		return McIdentifier.undefined();
	}

	@Override
	public MiKey getName() {
		return this.name;
	}

	@Override
	public void registerCallback(final MiWindowModel4State.MiCallback callback) {
		// ignore
	}

	@Override
	public MiOpt<MiZalralixMenuNode> getMenu() {
		// can never return a menu since it doesn't support window workspaces or actions at all
		return McOpt.none();
	}

	@Override
	public void openWorkspace(final MiLink workspaceLink) {
		// No workspace to replace and no menu node; the overload below does not read either.
		this.openWorkspace(workspaceLink, McOpt.none(), McOpt.none());
	}

	/**
	 * Opens an analyzer report link, either in the Java analyzer or in the web analyzer, depending on the configured
	 * target. Links that are not analyzer links are ignored.
	 */
	@Override
	public void openWorkspace(final MiLink link, final MiOpt<MiIdentifier> replaceWorkspaceId, final MiOpt<MiZalralixMenuNode> menuNode) {
		// Only analyzer links are handled; any other link makes this method return without doing
		// anything.
		final MiOpt<MiAnalyzerLink> adaptedLink = McTypeSafeAdapter.getAdapter(MiAnalyzerLink.class, link);
		if (!adaptedLink.isDefined()) {
			return;
		}
		// The target is read on every call, so a changed setting takes effect on the next link
		// opened.
		final MeOpenAnalyzerLinksIn openAnalyzerLinksIn = McAnalyzerUtil.getOpenAnalyzerLinksIn();
		switch (openAnalyzerLinksIn) {
			case JAVA_ANALYZER: {
				// Runs on the worker thread so that the first format update does not block the UI
				// thread.
				final Runnable runnable = new Runnable() {

					@Override
					public void run() {
						try {
							// updateFormatForJavaAnalyzer needs to be called twice at this point due to how we have to start the JavaAnalyzer process seamlessly.
							// The first call will not have any effect from the actual application until we re-run the updateFormatForJavaAnalyzer after
							// the java process has spun up.
							final boolean firstUpdateFormatSucceded = McAnalyzerCommands.updateFormatForJavaAnalyzer(false, false);
							// Showing the report and the second format update are moved back to
							// the display thread.
							final McDisplayExecutor displayExecutor = new McDisplayExecutor();
							displayExecutor.asyncExec(new Runnable() {
								@Override
								public void run() {
									// If the Java analyzer process has not started, the report is
									// not shown and the second update does not run.
									if (McAnalyzerProcessFactory.INSTANCE.isStarted()) {
										McAnalyzerCommands.showReportInJavaAnalyzer(new McShowReportRequest(adaptedLink.get().getReportPath().asString(),
												McAnalyzerWorkbenchUtil.getWorkbenchBounds()));
										// The second update runs only when the first did not
										// succeed, and then with both flags set.
										if (!firstUpdateFormatSucceded) {
											McAnalyzerCommands.updateFormatForJavaAnalyzer(true, true);
										}
									}
								}
							});
						} catch (final Exception e) {
							// Exceptions from the worker thread are reported from the display
							// thread, because SWT dialogs must be opened there.
							final McDisplayExecutor displayExecutor = new McDisplayExecutor();
							displayExecutor.asyncExec(new Runnable() {
								@Override
								public void run() {
									McErrorDialog.openBlockingError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), McClientText.errorDialogTitle(),
											McText.undefined(), e, McClientRestartCallback.getInstance());
								}
							});
						}
					}
				};
				threadPool.execute(runnable);
				break;
			}
			case WEB_ANALYZER: {
				// The web analyzer needs no background step, so the URL is built and opened
				// directly on the display thread.
				final McDisplayExecutor displayExecutor = new McDisplayExecutor();
				displayExecutor.asyncExec(() -> McAnalyzerCommands.showReportInWebAnalyzer(McAnalyzerLInkURLUtil
						.getAnalyzerLinkURL(adaptedLink.get())));
				break;
			}
			// Reached only for a target this switch does not list; the link fails loudly instead
			// of being ignored.
			default:
				throw McError.create("Unexpected target to open analyzer report link in: '" + openAnalyzerLinksIn.getName() + "'");
		}
	}

	/************************
	 * NOT SUPPORTED METHODS, simply ignored
	 ************************/
	@Override
	public void handleRequestRunnerWindow(final MiRequestRunner.MiBuilderWindow builderWindow, final MiIdentifier dirtyWorkspaceModelId) {
		// not currently used from analyzer
	}

	/*
	 * This is where we go from trying to close the analyzer window to closing the client window. We should therefore check whether or not we can actually execute a close
	 * operation.
	 */
	@Override
	public void saveAllEditorsAndCloseClient(final MiList<MiIdentifier> dirtyWorkspaceModelIdList,
			final MiList<MiIdentifier> cleanWorkspaceModelIdList) {
		// Both lists are ignored. Closing goes through a request runner: the selector asks the
		// user, and the post-GUI step shuts down the Java analyzer.
		this.clientCallback.handleRequestRunner(createCloseAnalyzerBuilder().build());
	}

	private MiRequestRunner.MiBuilderWindow createCloseAnalyzerBuilder() {
		final MiRequestRunner.MiBuilderWindow closeAnalyzerBuilder = new McRequestRunnerWindow();
		closeAnalyzerBuilder.createSelector(new MiRequestRunner.MiSelector() {
			@Override
			public MiRequestRunner.MeAnswer getAnswer() {
				// syncExec blocks the calling thread until the dialog has been answered on the
				// display thread.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						final boolean answer = McMessageDialog.showOkCancelDialog(McOpt.none(), McAnalyzerText.saveAnalyzerText(),
								McAnalyzerText.saveAnalyzerTitle(), MessageDialog.WARNING);
						// Confirming maps to NO and dismissing maps to CANCEL; this selector never
						// answers YES.
						McAnalyzerWindowModel.this.synchronizer.setResult(answer ? MiRequestRunner.MeAnswer.NO : MiRequestRunner.MeAnswer.CANCEL);
					}
				});
				// syncExec returns only after the runnable has finished, so setResult has already
				// been called when this wait starts.
				McAnalyzerWindowModel.this.synchronizer.waitForResult();
				return McAnalyzerWindowModel.this.synchronizer.getResult();
			}

		});
		// Runs after the GUI steps. syncExec makes run() return only once the forced shutdown has
		// finished on the display thread.
		closeAnalyzerBuilder.createPostGui(new MiRequestRunner.MiRunnable() {
			@Override
			public void run() {
				PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						McAnalyzerCommands.forcedShutdownJavaAnalyzer();
					}
				});
			}
		});
		return closeAnalyzerBuilder;
	}
}
