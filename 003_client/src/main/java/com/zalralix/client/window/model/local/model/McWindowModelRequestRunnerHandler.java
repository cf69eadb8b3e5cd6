/*
 * Turns workspace request carriers into window-level request runner builders and orders them so
 * window runners run one after another. A builder made from a carrier copies the carrier's content
 * and progress display. It also gets a wrapper that lifts the workspace request into a window
 * model request, and it recursively builds the carrier's next runner. finalizeBuilder makes a new
 * builder succeed the most recently pending one, merges in a finalizer that removes it from the
 * shared pending deque, and then appends it to that deque. The close path chains unclutter and
 * close steps for each workspace, ending with a client close or restart, and adds a cancel step
 * that refreshes the metadata workspace list.
 */
package com.zalralix.client.window.model.local.model;

import com.zalralix.api.workspace.request.MiWorkspaceRequest;
import com.zalralix.client.common.requestrunner.McRequestRunnerWindow;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MeIngoingEdge;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiBuilderWindow;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiCarrierWindow;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiCarrierWorkspace;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiInspectorWindow;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRunnable;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRunnableFinalize;
import com.zalralix.client.main.local.McClientRestartHelper;
import com.zalralix.client.window.model.local.windowworkspace.MiWindowWorkspaceModel;
import com.zalralix.coupling.protocol.window.request.McWindowModelRequest;
import com.zalralix.util.McOpt;
import com.zalralix.util.McWrap;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles Request runner interaction with the McWindowModel.
 */
final class McWindowModelRequestRunnerHandler {

	private final static Logger logger = LoggerFactory.getLogger(McWindowModelRequestRunnerHandler.class);

	private final McWindowModel windowModel;

	/**
	 * Builders that have been finalized and not yet finished, in finalize order. The tail is the
	 * runner a newly finalized builder succeeds, and each entry removes itself through its merged
	 * finalizer.
	 */
	private final BlockingDeque<MiBuilderWindow> pendingRequestRunners;

	//--------------------------------------------------------------
	// CONSTRUCTORS
	//--------------------------------------------------------------

	McWindowModelRequestRunnerHandler(McWindowModel windowModel) {
		pendingRequestRunners = new LinkedBlockingDeque<MiBuilderWindow>();
		this.windowModel = windowModel;
	}

	//--------------------------------------------------------------
	// PACKAGE-PRIVATE
	//--------------------------------------------------------------

	MiCarrierWindow createCarrierWindowFromWs(MiCarrierWorkspace carrierWorkspace, MiIdentifier workspaceId) {
		// The builder chain mirrors the carrier chain. Finalizing links it after the pending tail
		// and registers it in the deque before it is built.
		MiBuilderWindow builderWindow = createBuilderFromCarrier(carrierWorkspace, workspaceId);
		finalizeBuilder(builderWindow);
		return builderWindow.build();
	}

	MiCarrierWindow createCarrierWindowFromWin(MiBuilderWindow builderWindow, MiIdentifier dirtyWindowWsId) {
		// Unlike the workspace path, this builder is not finalized, so it is not linked as a
		// successor and is never added to the pending deque.
		MiBuilderWindow unclutterBuilder = createUnclutterBuilder(dirtyWindowWsId);
		unclutterBuilder.merge(builderWindow);
		return unclutterBuilder.build();
	}

	MiCarrierWindow createEditorsSaverAndClientCloserCarrier(MiList<MiIdentifier> dirtyWorkspaceModelIdList,
			MiList<MiIdentifier> cleanWorkspaceModelIdList) {
		// Dirty ids come before clean ids, and the entry at index 0 becomes the root builder. At
		// least one id in total is expected, because index 0 is read unconditionally.
		MiList<McCloseableWorkspaceModel> workspaceList = joinLists(dirtyWorkspaceModelIdList, cleanWorkspaceModelIdList);
		final MiBuilderWindow firstCloseableBuilder = createCloseableBuilder(workspaceList, 0);
		// Example: with two dirty ids and one clean id, index 0 is the root, and indexes 1 and 2
		// are added to it. Only index 2, the last one, gets the client closer.
		if(workspaceList.size() > 1) {
			addAdditionalBuilders(firstCloseableBuilder, workspaceList);
		} else { // We only have one workspace so mergeWithClientCloser
			mergeWithClientCloser(firstCloseableBuilder);
		}

		// Only the root is finalized. The builders added to it run as part of it rather than as
		// separate pending entries.
		finalizeBuilder(firstCloseableBuilder);
		return firstCloseableBuilder.build();
	}

	//--------------------------------------------------------------
	// HELPER METHODS
	//--------------------------------------------------------------

	private MiList<McCloseableWorkspaceModel> joinLists(MiList<MiIdentifier> dirtyWorkspaceModelIdList, MiList<MiIdentifier> cleanWorkspaceModelIdList) {
		MiList<McCloseableWorkspaceModel> result = McTypeSafe.createArrayList();
		for(MiIdentifier workspaceId : dirtyWorkspaceModelIdList) {
			result.add(new McCloseableWorkspaceModel(workspaceId, true));
		}
		for(MiIdentifier workspaceId : cleanWorkspaceModelIdList) {
			result.add(new McCloseableWorkspaceModel(workspaceId, false));
		}
		return result;
	}

	private MiBuilderWindow createCloseableBuilder(final MiList<McCloseableWorkspaceModel> workspaceIdList, final int index) {
		MiBuilderWindow closeableBuilder;
		final McCloseableWorkspaceModel closeableWorkspaceModel = workspaceIdList.get(index);
		// A dirty workspace first gets its unclutter runner chain; a clean one starts from an
		// empty runner. Either way, a post-GUI workspace close step is merged in afterwards.
		if(closeableWorkspaceModel.isDirty) {
			closeableBuilder = createUnclutterBuilder(closeableWorkspaceModel.id);
		} else {
			closeableBuilder = new McRequestRunnerWindow();
		}
		mergeWithWorkspaceCloser(closeableBuilder, closeableWorkspaceModel.id);
		return closeableBuilder;
	}

	private void mergeWithWorkspaceCloser(MiBuilderWindow builderWindow, MiIdentifier dirtyWindowWsId) {
		final MiBuilderWindow workspaceCloserBuilder = new McRequestRunnerWindow();
		// get() assumes the id is present in the window model.
		final MiWindowWorkspaceModel dirtyWorkspaceModel = windowModel.lookup(dirtyWindowWsId).get();
		workspaceCloserBuilder.createPostGui(new McCloseWorkspacePostRunnable(this.windowModel, dirtyWorkspaceModel));
		builderWindow.merge(workspaceCloserBuilder);
	}

	private void addAdditionalBuilders(final MiBuilderWindow firstCloseableBuilder, MiList<McCloseableWorkspaceModel> workspaceList) {
		// Starts at 1 because index 0 is already the root builder.
		for(int i = 1; i < workspaceList.size(); i++) {
			MiBuilderWindow closeableBuilder = createCloseableBuilder(workspaceList, i);
			if(isLastWorkspace(i, workspaceList.size())) {
				mergeWithClientCloser(closeableBuilder);
			}
			firstCloseableBuilder.add(closeableBuilder);
		}
	}

	/**
	 * The second parameter is the list size, not a list. Example: with size 3, only i == 2 returns
	 * true.
	 */
	private boolean isLastWorkspace(final int i, int workspaceList) {
		if(i == workspaceList - 1) {
			return true;
		}
		return false;
	}

	private void mergeWithClientCloser(MiBuilderWindow builderWindow) {
		final MiBuilderWindow clientCloserBuilder = new McRequestRunnerWindow();
		clientCloserBuilder.createPostGui(new McCloseClientPostRunnable());
		// If the run is cancelled, the client stays open and the metadata workspace list is
		// refreshed instead.
		clientCloserBuilder.createPostGuiCancel(new McCloseClientPostCancelRunnable(this.windowModel));
		builderWindow.merge(clientCloserBuilder);
	}

	private MiBuilderWindow createUnclutterBuilder(MiIdentifier dirtyWindowWsId) {
		final MiWindowWorkspaceModel workspaceModel = windowModel.lookup(dirtyWindowWsId).get();
		// The unclutter carrier comes from the workspace model itself and is converted with the
		// same workspace id.
		final MiCarrierWorkspace unclutterCarrier = workspaceModel.createUnclutterRunner();

		return createBuilderFromCarrier(unclutterCarrier, dirtyWindowWsId);
	}

	/**
	 * Recursive: each carrier in the chain gets its own builder, linked through setNextRunner, and
	 * every one carries the same workspace id.
	 */
	private static MiBuilderWindow createBuilderFromCarrier(
			final MiCarrierWorkspace carrierWorkspace,
			final MiIdentifier workspaceId) {
		final MiBuilderWindow builderWindow = new McRequestRunnerWindow();

		builderWindow.setContent(carrierWorkspace.getContent());
		// The wrapper receives this same builder, so when it runs it sets the window request on
		// this builder.
		builderWindow.addWrap(new McWindowRequestWrapper(carrierWorkspace, builderWindow, workspaceId));

		final MiOpt<MiCarrierWorkspace> nextCarrier = carrierWorkspace.getNextCarrier();
		if(nextCarrier.isDefined()) {
			MiBuilderWindow nextBuilder = createBuilderFromCarrier(nextCarrier.get(), workspaceId);
			builderWindow.setNextRunner(nextBuilder);
		}

		transferProgress(carrierWorkspace, builderWindow);
		return builderWindow;
	}

	private static void transferProgress(MiCarrierWorkspace carrierWorkspace, MiBuilderWindow builderWindow) {
		builderWindow.setProgressVisualization(carrierWorkspace.getProgressVisualization());
	}

	private void finalizeBuilder(MiBuilderWindow builderWindow) {
		// The successor link must be computed before this builder is appended; otherwise peekLast
		// would return the builder itself as the runner to succeed.
		makeRunnerSuccessor(builderWindow);
		mergeWithFinalizer(builderWindow);
		pendingRequestRunners.add(builderWindow);
	}

	private void makeRunnerSuccessor(MiBuilderWindow builderWindow) {
		MiOpt<MiBuilderWindow> runnerToSucceed = getLastAddedRunner();

		// With an empty deque there is nothing to succeed. A builder already marked as successor
		// or overwriter keeps its own ordering and is not chained to the tail.
		if(runnerToSucceed.isDefined() && !isOverwriterOrSuccessor(builderWindow)) {
			if(logger.isDebugEnabled()) {
				logger.debug("{} is set to succeed {}.", builderWindow.getId(), runnerToSucceed.get().getId());
			}
			builderWindow.succeed(runnerToSucceed.get().getId());
		}
	}

	private boolean isOverwriterOrSuccessor(MiBuilderWindow runnerToSucceed) {
		MiInspectorWindow inspector = runnerToSucceed.getInspector();
		if(!inspector.isSuccessor() && !inspector.isOverwriter()) {
			return false;
		}
		return true;
	}

	private MiOpt<MiBuilderWindow> getLastAddedRunner() {
		return pendingRequestRunners.size() > 0 ? McOpt.opt(pendingRequestRunners.peekLast()) : McOpt.<MiBuilderWindow>none();
	}

	private void mergeWithFinalizer(MiBuilderWindow builderWindow) {
		MiBuilderWindow removeRunner = new McRequestRunnerWindow();
		// The finalizer shares this handler's deque, so when the runner's finalize stage runs, it
		// leaves the deque and later builders no longer succeed it.
		removeRunner.createFinalize(new McPendingRequestRunnerRemover(builderWindow, pendingRequestRunners));
		builderWindow.merge(removeRunner);
	}

	//--------------------------------------------------------------
	// PRIVATE STATIC CLASSES
	//--------------------------------------------------------------

	// Wraps an inner request runner and creates a master request for the window model.
	private static class McWindowRequestWrapper implements MiRunnable {

		private final MiBuilderWindow runner;
		private final MiCarrierWorkspace carrierWorkspace;
		private final MiIdentifier workspaceId;

		McWindowRequestWrapper(
				MiCarrierWorkspace carrierWorkspace,
				MiBuilderWindow runner,
				MiIdentifier workspaceId) {
			this.runner = runner;
			this.carrierWorkspace = carrierWorkspace;
			this.workspaceId = workspaceId;
		}

		@Override
		public void run() {
			MiOpt<MiWrap<MiWorkspaceRequest>> workspaceRequest = carrierWorkspace.getRequest();
			// When the carrier has no request, the builder's request is left unset.
			if(workspaceRequest.isDefined()) {
				McWindowModelRequest windowRequest = new McWindowModelRequest();
				// The workspace request is placed in a new window model request under this
				// workspace's id, and the wrapped result becomes the builder's request.
				windowRequest.addWorkspaceRequest(McOpt.opt(workspaceId), workspaceRequest.get().unwrap());
				runner.setRequest(McWrap.wrap(windowRequest));
			}
		}

		@Override
		public String toString() {
			return "Window wrap";
		}
	}

	private static class McPendingRequestRunnerRemover implements MiRunnableFinalize {

		private final MiBuilderWindow builderWindow;

		private final BlockingDeque<MiBuilderWindow> pendingRequestRunners;

		McPendingRequestRunnerRemover(MiBuilderWindow builderWindow, BlockingDeque<MiBuilderWindow> pendingRequestRunners) {
			this.builderWindow = builderWindow;
			this.pendingRequestRunners = pendingRequestRunners;
		}

		@Override
		public void run(MeIngoingEdge edge) {
			// Removes the builder instance captured when the finalizer was merged.
			pendingRequestRunners.remove(builderWindow);
		}

		@Override
		public String toString() {
			return "Remove pending request from window model";
		}

	}

	static class McCloseWorkspacePostRunnable implements MiRunnable {

		final McWindowModel windowModel;
		final MiWindowWorkspaceModel workspace;

		McCloseWorkspacePostRunnable(McWindowModel windowModel, MiWindowWorkspaceModel workspace) {
			this.windowModel = windowModel;
			this.workspace = workspace;
		}

		@Override
		public void run() {
			// syncExec runs closeWorkspace on the display thread and blocks the caller until it
			// returns.
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

				@Override
				public void run() {
					windowModel.closeWorkspace(workspace, false);
				}
			});
		}

		@Override
		public String toString() {
			return new StringBuilder("Close workspace: ").append(workspace.getName().asString()).toString();
		}
	}

	static final class McCloseClientPostRunnable implements MiRunnable {

		private McCloseClientPostRunnable() {}

		@Override
		public void run() {
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					// Restarts the workbench when the restart helper reports a restart; otherwise
					// the workbench is closed.
					if(McClientRestartHelper.isRestarted()) {
						PlatformUI.getWorkbench().restart();
					} else {
						PlatformUI.getWorkbench().close();
					}
				}
			});
		}

		@Override
		public String toString() {
			return "Close/Restart client.";
		}
	}

	static final class McCloseClientPostCancelRunnable implements MiRunnable {

		final McWindowModel windowModel;

		private McCloseClientPostCancelRunnable(McWindowModel windowModel) {
			this.windowModel = windowModel;
		}

		@Override
		public void run() {
			// Runs the metadata refresh on the display thread and blocks until it completes.
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					windowModel.updateMetadataWorkspaceList();
				}
			});
		}

		@Override
		public String toString() {
			return "Update metadata workspace list";
		}
	}

	/**
	 * Pairs a workspace id with whether it needs an unclutter chain before it is closed.
	 */
	private static class McCloseableWorkspaceModel {
		private final MiIdentifier id;
		private final boolean isDirty;

		McCloseableWorkspaceModel(MiIdentifier id, boolean isDirty) {
			this.id = id;
			this.isDirty = isDirty;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append(id);
			sb.append(' ');
			sb.append(isDirty);
			return sb.toString();
		}

	}

}
