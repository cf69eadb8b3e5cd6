/*
 * Groups the types of a staged request runner. A builder collects stage callbacks, a delay,
 * relations to other runners (overwrite, succeed, cancelsOut) and properties. Its build() yields a
 * carrier that exposes content, progress style, the optional request, the next carrier and an
 * inspector. Client, pane, window and workspace each bind a builder, inspector, creator and
 * carrier to one request type through shared generic bases. A MiWorker runs with a MiServerHandler
 * that turns a MiClientModelRequest into a MiClientCouplingResponse, a MiResponseHandler, and a
 * MiRequestRunnerManager that schedules, pauses, resumes and clears the queue.
 */
package com.zalralix.client.common.requestrunner;

import com.zalralix.api.common.request.MiRequest;
import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.api.workspace.request.MiWorkspaceRequest;
import com.zalralix.client.common.job.MeProgressVisualization;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace;
import com.zalralix.coupling.protocol.client.request.MiClientModelRequest;
import com.zalralix.coupling.protocol.client.response.MiClientCouplingResponse;
import com.zalralix.coupling.protocol.window.request.MiWindowModelRequest;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;

import java.io.Serializable;

import org.eclipse.core.runtime.IAdaptable;

public interface MiRequestRunner {

	interface MiBuilderBase {
		MiId getId();
	}

	interface MiBuilderClient extends MiBuilderSegmentBase<MiInspectorClient, MiCreatorClient, MiCarrierClient, MiBuilderClient, MiClientModelRequest> {

	}

	/**
	 * Type parameters: IN is the inspector, CR the request creator, CA the carrier returned by
	 * build(), BU the builder's own type so the chaining methods return it, and RE the request
	 * type. For MiBuilderWindow these are MiInspectorWindow, MiCreatorWindow, MiCarrierWindow,
	 * MiBuilderWindow and MiWindowModelRequest. So setDelay on a window builder returns
	 * MiBuilderWindow, and build() returns MiCarrierWindow. Extending MiInspectorBase lets a
	 * builder be queried for delay, states and ids like an inspector.
	 */
	interface MiBuilderOriginSegmentBase<IN extends MiInspectorSegmentBase<CR>, CR extends MiCreatorOriginSegmentBase, CA extends MiCarrierOriginSegmentBase, BU extends MiBuilderOriginSegmentBase, RE extends MiRequest>
			extends MiBuilderBase, MiCommonSegmentBase<IN>, MiInspectorBase, IAdaptable {

		BU createPreGui(MiRunnable runnable);

		BU setDelay(long ms);

		/**
		 * Five overloads cover a precondition, a selector or a pre-trigger alone, and the pairs
		 * precondition plus selector and selector plus pre-trigger.
		 */
		BU createSelector(MiPrecondition precondition);

		BU createSelector(MiSelector selector);

		BU createSelector(MiPreTrigger preTrigger);

		BU createSelector(MiPrecondition precondition, MiSelector selector);

		BU createSelector(MiSelector selector, MiPreTrigger preTrigger);

		BU createYesRequestCreator(CR creator);

		/**
		 * Unlike the yes creator, the no branch also takes a runnable.
		 */
		BU createNoRequestCreator(CR creator, MiRunnable runnable);

		BU addWrap(MiRunnable wrap);

		BU createPostGui(MiRunnable runnable);

		BU createPostGuiCancel(MiRunnable runnable);

		BU createFinalize(MiRunnableFinalize finalizer);

		BU setProgressVisualization(MeProgressVisualization style);

		void add(BU builder);

		void merge(BU builder);

		/**
		 * Takes a MeStateId; getState on MiInspectorBase returns a MiRunnableList for the same
		 * kind of id.
		 */
		void clearState(MeStateId stateId);

		void setRequest(MiWrap<RE> request);

		void setNextRunner(BU builder);

		MiOpt<BU> getNextRunner();

		/**
		 * These three relate this runner to another one identified by MiId; inspectors expose
		 * isOverwriter, isSuccessor and getOperandId.
		 */
		BU overwrite(MiId id);

		BU succeed(MiId id);

		BU cancelsOut(MiId id);

		void cancelDelayInPredecessor();

		void setContent(MiContent content);

		void setRequestRegistrator(MiRequestRegistrator requestRegistrator);

		void setRequestGeneratorRunner(BU builder);

		void makeOutdated();

		void makeNonCancelable();

		void addIdList(BU builder);

		/**
		 * The value is a wildcard MiOpt, so getProperty returns MiOpt<?> and readers must know
		 * which type each MeProperty holds.
		 */
		void addProperty(MeProperty key, MiOpt<?> value);

		CA build();

	}

	interface MiBuilderPane extends MiBuilderOriginSegmentBase<MiInspectorPane, MiCreatorPane, MiCarrierPane, MiBuilderPane, MiPaneProxy4Workspace.MiPaneRequest> {

	}

	interface MiBuilderSegmentBase<IN extends MiInspectorSegmentBase<CR>, CR extends MiCreatorOriginSegmentBase, CA extends MiCarrierOriginSegmentBase, BU extends MiBuilderOriginSegmentBase, RE extends MiRequest>
			extends MiBuilderOriginSegmentBase<IN, CR, CA, BU, RE> {

	}

	interface MiBuilderWindow extends MiBuilderSegmentBase<MiInspectorWindow, MiCreatorWindow, MiCarrierWindow, MiBuilderWindow, MiWindowModelRequest> {

	}

	/**
	 * Adds workspace-only data: pane id, request type, request id, progress flag, and next-runner
	 * and waiting-state markers.
	 */
	interface MiBuilderWorkspace extends MiBuilderSegmentBase<MiInspectorWorkspace, MiCreatorWorkspace, MiCarrierWorkspace, MiBuilderWorkspace, MiWorkspaceRequest> {

		void setWsPaneId(MiIdentifier paneId);

		void setRequestType(MeRequestType requestType);

		MeRequestType getRequestType();

		MiIdentifier getWsPaneId();

		void setWsRequestId(MiIdentifier wsRequestId);

		/**
		 * Unlike getWsPaneId, the request id comes back as MiOpt.
		 */
		MiOpt<MiIdentifier> getWsRequestId();

		void setShowProgress(boolean showProgress);

		boolean isProgressShown();

		void markAsNextRunner();

		boolean isNextRunner();

		void skipWaitingState();

		boolean isWaitingStateRunner();

	}

	interface MiCarrierBase {
		MiContent getContent();

		MeProgressVisualization getProgressVisualization();

		MiId getId();
	}

	interface MiCarrierClient extends MiCarrierSegmentBase<MiInspectorClient, MiClientModelRequest, MiCarrierClient> {
		/**
		 * Only the client carrier declares work(), which yields the MiWorker.
		 */
		MiWorker work();
	}

	interface MiCarrierOriginSegmentBase<IN extends MiInspectorSegmentBase, RE extends MiRequest, CSB extends MiCarrierOriginSegmentBase>
			extends MiCarrierBase {

		MiOpt<MiWrap<RE>> getRequest();

		MiOpt<CSB> getNextCarrier();

		IN getInspector();

	}

	interface MiCarrierPane extends MiCarrierSegmentBase<MiInspectorPane, MiPaneProxy4Workspace.MiPaneRequest, MiCarrierPane> {

	}

	interface MiCarrierSegmentBase<IN extends MiInspectorSegmentBase, RE extends MiRequest, CSB extends MiCarrierSegmentBase>
			extends MiCarrierOriginSegmentBase<IN, RE, CSB> {

	}

	interface MiCarrierWindow extends MiCarrierSegmentBase<MiInspectorWindow, MiWindowModelRequest, MiCarrierWindow> {

	}

	interface MiCarrierWorkspace extends MiCarrierSegmentBase<MiInspectorWorkspace, MiWorkspaceRequest, MiCarrierWorkspace> {

	}

	interface MiCommonSegmentBase<IN extends MiInspectorSegmentBase> {

		IN getInspector();

	}

	interface MiContent extends IAdaptable {

	}

	interface MiCreatorBase {
	}

	interface MiCreatorClient extends MiCreatorOriginSegmentBase<MiClientModelRequest> {

	}

	/**
	 * The result is wrapped twice, in MiWrap and then in MiOpt.
	 */
	interface MiCreatorOriginSegmentBase<RE extends MiRequest> extends MiCreatorBase {

		MiOpt<MiWrap<RE>> createRequest();
	}

	interface MiCreatorPane extends MiCreatorOriginSegmentBase<MiPaneProxy4Workspace.MiPaneRequest> {

		MiIdentifier getRequestId();
	}

	interface MiCreatorWindow extends MiCreatorOriginSegmentBase<MiWindowModelRequest> {

	}

	interface MiCreatorWorkspace extends MiCreatorOriginSegmentBase<MiWorkspaceRequest> {

	}

	interface MiId extends Serializable, Comparable<MiId> {

		boolean equalsTS(MiId other);

		@Override
		@Deprecated
		boolean equals(Object o);

		@Override
		int hashCode();

	}

	interface MiIdList extends MiList<MiId> {

	}

	interface MiInspectorBase {

		long getDelay();

		MiRunnableList getState(MeStateId stateId);

		boolean isOverwriter();

		boolean isSuccessor();

		boolean isCancelable();

		MiOpt<MiId> getOperandId();

		MiIdList getInternalIds();

		MiOpt<?> getProperty(MeProperty property);

	}

	interface MiInspectorClient extends MiInspectorSegmentBase<MiCreatorClient> {

	}

	interface MiInspectorPane extends MiInspectorSegmentBase<MiCreatorPane> {

	}

	interface MiInspectorSegmentBase<CR extends MiCreatorOriginSegmentBase> extends MiInspectorBase {

	}

	interface MiInspectorWindow extends MiInspectorSegmentBase<MiCreatorWindow> {

	}

	interface MiInspectorWorkspace extends MiInspectorSegmentBase<MiCreatorWorkspace> {

	}

	interface MiPreTrigger {

		boolean isSuccessful();
	}

	interface MiPrecondition {
		boolean isApproved();
	}

	/**
	 * Same key and value types as addProperty and getProperty use.
	 */
	interface MiPropertyMap extends MiMap<MeProperty, MiOpt<?>> {

	}

	interface MiRequestRegistrator {

		void requestCreated();

		boolean isRequestCreated();

	}

	/**
	 * Passed to workers in goExecute and goFinalize; reverseQueueAndCancelSuccesors takes a list
	 * of workers plus the cancelled one.
	 */
	interface MiRequestRunnerManager {

		void schedule(MiWorker runner);

		void reverseQueueAndCancelSuccesors(MiList<MiWorker> reversedList, MiWorker cancelledRunner);

		void waitForRunnerToFinish(MiWorker worker);

		void pause();

		void resume();

		void clearQueue();

		boolean isQueueEmpty();
	}

	interface MiResponseHandler {
		void handleResponse(MiClientCouplingResponse response);
	}

	interface MiRunnable {
		void run();
	}

	interface MiRunnableFinalize {
		void run(MeIngoingEdge ingoingEdge);
	}

	interface MiRunnableList extends MiList<MiRunnableShell> {
		void addList(MiRunnableList runnableList);

		boolean isUndefined();
	}

	/**
	 * run takes the current MiState and returns a MiState, which carries a MeStateId, a
	 * MeIngoingEdge and an index.
	 */
	interface MiRunnableShell {

		MiState run(MiState state);

		void setList(MiRunnableList runnableList);

		boolean isEmpty();

	}

	interface MiSelector {
		MeAnswer getAnswer();
	}

	interface MiServerHandler {
		MiClientCouplingResponse sendRequest(MiClientModelRequest request);
	}

	interface MiState {

		MeStateId getStateId();

		MeIngoingEdge getIngoingEdge();

		int getIndex();

	}

	/**
	 * Besides run from Runnable, goExecute receives the server handler, response handler and
	 * manager; the boolean queries match the inspector's overwriter, successor and cancelable
	 * flags.
	 */
	interface MiWorker extends Runnable {

		void goExecute(MiServerHandler serverHandler, MiResponseHandler responseHandler, MiRequestRunnerManager manager);

		void goCancel();

		void goFinalize(MiRequestRunnerManager manager);

		boolean hasId(MiId requestId);

		boolean isOverwriter();

		boolean isSuccessor();

		boolean isCanceler();

		boolean isCancelable();

		boolean isDelayCanceler();

		MiOpt<MiId> getOperandId();

		void performOverwrite();

		void performCancelDelay();

		void makeSuccessor(MiId operandId);

		void resetSuccessorAndOverwriter();

		MiId getId();

		void stopExecution();

		MiOpt<MiWorker> getNextWorker();

	}

	/**
	 * The edge passed to MiRunnableFinalize.run and reported by MiState.getIngoingEdge.
	 */
	public static enum MeIngoingEdge {
		OK, CANCEL, ABORT
	}

	public static enum MeProperty {
		UNCLUTTER, REQUEST_TYPE, UNCLUTTER_ROW, NAVIGATE_ROW, FORCE_ALLOW;
	}

	/**
	 * Keys for clearState and getState, and the value returned by MiState.getStateId.
	 */
	static enum MeStateId {
		PRE_GUI, SELECTOR, YES_REQUEST, NO_REQUEST, WRAP, SEND_REQUEST, HANDLE_RESPONSE, POST_GUI, POST_CANCEL_GUI, FINALIZE, END;
	}

	/**
	 * The answer a MiSelector gives.
	 */
	public enum MeAnswer {
		NO, YES, CANCEL
	}
}
