/*
 * Defers building a pane's real model until something needs it, while answering cheap questions
 * without building it. The constructor only stores the inputs. initialize builds the model once
 * through the plugin factory, using double-checked locking on a volatile field, and then drops
 * those inputs. Until then, title, layout, link and foreign-key queries go to the stored factory
 * or workspace callback, status queries return fixed defaults, and a state callback is queued.
 * Every other call goes through getWorkspaceFacade, which initializes first and then delegates.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.links.MiLink;
import com.zalralix.api.links.MiPaneLink;
import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.api.pane.response.MiPaneDataResponse;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.client.common.property.MiPropertyTreeNode;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.client.pane.common.MiPane4Workspace;
import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.client.pane.model.MiPaneModel4Workspace;
import com.zalralix.client.pane.model.MiPaneModelPluginFactory;
import com.zalralix.client.pane.proxy.MiPaneProxy4Model;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace;
import com.zalralix.expression.contexts.McEvaluationContext;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataQualifier;
import com.zalralix.requestrunner.request.MeDataFetchOptimizationVariant;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.McOpt;
import com.zalralix.util.McWrap;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.rmi.RemoteException;

import jaxb.mdml.structure.XeRefreshType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class  McPaneModelFacade
		implements
			MiPaneModel4Workspace,
			MiPaneModel4State,
			MiPane4Workspace.MiPaneInitializer {

	private final MiContainerPaneName paneName;
	private final MiOpt<MiSpecResponse> paneResponse;
	/**
	 * paneProxy, wsCallback, externalDataProviders and paneModelFactory are cleared to null by
	 * initialize. The null checks in getTitle, getLayout, invokeLink and isForeignKeyDynamic use
	 * this to tell whether the model exists yet.
	 */
	private MiPaneProxy4Model paneProxy;
	/**
	 * Holds only one pending state callback: a second registerCallback before initialization
	 * replaces the first.
	 */
	private MiOpt<MiPaneModel4State.MiCallback> stateCallbackPtr;
	private MiPaneModel4Workspace.MiCallback wsCallback;
	private MiOpt<MiList<MiDataProvider>> externalDataProviders;

	/**
	 * The value is none until initialize publishes the built model. It is volatile because the
	 * first check in initialize and in registerCallback reads it without the lock.
	 */
	private volatile MiOpt<MiPaneModel4Workspace> paneModel4Workspace = McOpt.none();
	private MiPaneModelPluginFactory paneModelFactory;
	boolean workspaceUnderConstruction = false;
	boolean stateUnderConstruction = false;
	private final Logger logger = LoggerFactory.getLogger(getClass().getName());

	/**
	 * Builds no model, so creating a facade is cheap whether or not the pane is ever used.
	 */
	McPaneModelFacade(
			final MiPaneModelPluginFactory paneModelFactory,
			final MiContainerPaneName paneName,
			final MiOpt<MiSpecResponse> paneResponse,
			final MiPaneProxy4Model paneProxy,
			final MiPaneModel4Workspace.MiCallback wsCallback,
			MiOpt<MiList<MiDataProvider>> externalDataProviders) {
		this.paneModelFactory = paneModelFactory;
		this.paneName = paneName;
		this.paneResponse = paneResponse;
		this.paneProxy = paneProxy;
		this.wsCallback = wsCallback;
		this.externalDataProviders = externalDataProviders;
		this.stateCallbackPtr = McOpt.none();
	}

	/**
	 * Index 3 of the stack skips logPre, initialize and getWorkspaceFacade, so the trace names the
	 * facade method that triggered construction. The Throwable is created only when trace logging
	 * is on.
	 */
	private void logPre() {
		if(logger.isTraceEnabled()) {
			Throwable stackTraceHolder = new Throwable();
			logger.trace("Model for pane: '{}' is beeing constructed. Called from '{}'", paneName.asString(), stackTraceHolder.getStackTrace()[3]);
		}
	}

	private void logPost() {
		if(logger.isDebugEnabled()) {
			logger.debug("Model for pane: '{}' is now constructed", paneName.asString());
		}
	}

	/**
	 * Every call forces construction. If the factory throws, the exception reaches the caller and
	 * the field stays none, so the next call tries again.
	 */
	private MiPaneModel4Workspace getWorkspaceFacade() {
		initialize();
		return paneModel4Workspace.get();
	}

	@Override
	public void initialize() {
		// double-checked locking

		MiOpt<MiPaneModel4Workspace> initializedPane = paneModel4Workspace;
		if(initializedPane.isNone()) {
			synchronized (this) {
				initializedPane = paneModel4Workspace;
				if(initializedPane.isNone()) {
					logPre();
					MiPaneModel4Workspace paneModel = paneModelFactory.createPaneModel(
							paneName,
							paneResponse,
							paneProxy,
							wsCallback,
							externalDataProviders);
					// The model must be published before the queued callback is registered.
					// getStateFacade goes back through initialize, which would otherwise find none
					// again and build a second model.
					paneModel4Workspace = McOpt.opt(paneModel);
					if(stateCallbackPtr.isDefined()) {
						getStateFacade().registerCallback(stateCallbackPtr.get());
					}
					logPost();
					// Releases the construction inputs and resets the pending callback so it is
					// not registered twice. Their null state also switches the factory-backed
					// queries over to the built model.
					paneModelFactory = null;
					paneProxy = null;
					wsCallback = null;
					externalDataProviders = null;
					stateCallbackPtr = McOpt.none();
				}
			}
		}
	}

	@Override
	public boolean isInitialized() {
		return paneModel4Workspace.isDefined();
	}

	@Override
	public MiText getTitle() {
		final MiText title;
		// The field is read once into a local so that the null check and the call see the same
		// value even if initialize clears it in between.
		final MiPaneModelPluginFactory factory = paneModelFactory;
		if(factory != null) {
			title = factory.getTitle(paneName, paneResponse);
		} else {
			title = getStateFacade().getTitle();
		}
		return title;
	}

	@Override
	public MiOpt<MiDialogLayout> getLayout() {
		final MiOpt<MiDialogLayout> dialogLayout;
		final MiPaneModelPluginFactory factory = paneModelFactory;
		if(factory != null) {
			dialogLayout = factory.getDialogLayout(paneName, paneResponse);
		} else {
			dialogLayout = getStateFacade().getLayout();
		}
		return dialogLayout;
	}

	@Override
	public void invokeLink(MiLink link) {
		// Before initialization the link goes straight to the workspace callback; afterwards the
		// built model's state view handles it.
		final MiPaneModel4Workspace.MiCallback callback = wsCallback;
		if(callback != null) {
			callback.invokeLink(link);
		} else {
			getStateFacade().invokeLink(link);
		}
	}

	@Override
	public boolean isForeignKeyDynamic(MiKey fkName) {
		// An undefined key answers false without consulting either the factory or the model.
		if(fkName.isUndefined()) return false;
		final boolean isDynamic;
		final MiPaneModelPluginFactory factory = paneModelFactory;
		if(factory != null) {
			isDynamic = factory.isForeignKeyDynamic(paneName, paneResponse, fkName);
		} else {
			isDynamic = getWorkspaceFacade().isForeignKeyDynamic(fkName);
		}
		return isDynamic;
	}

	@Override
	public boolean hasNoSeed() {
		// An unbuilt pane counts as having no seed, and likewise no records, so hasNoData is true
		// for it without forcing construction.
		if(!isInitialized()) return true;
		return getWorkspaceFacade().hasNoSeed();
	}

	@Override
	public boolean hasNoRecords() {
		if(!isInitialized()) return true;
		return getWorkspaceFacade().hasNoRecords();
	}

	@Override
	public boolean hasNoData() {
		return hasNoRecords() || hasNoSeed();
	}

	/**
	 * Forces construction, then takes the state view of the built model.
	 */
	private MiPaneModel4State getStateFacade() {
		return getWorkspaceFacade().getPaneModel4State().unwrap();
	}

	@Override
	public MiWrap<MiPaneModel4State> getPaneModel4State() {
		// Returns this facade rather than the inner state view, so state calls made before
		// construction still get its deferral, such as queuing in registerCallback.
		return McWrap.wrap(this);
	}

	/*
	 * Be careful not to do anything that forces initialization in this MANY times used call.
	 * First handle the plugin interface MiPaneInitializer
	 */
	@Override
	public Object getAdapter(Class adapter) {
		// Both self checks answer without building the model; any other adapter type forces
		// construction.
		if(adapter == MiPane4Workspace.MiPaneInitializer.class) return this;
		if(adapter == McPaneModelFacade.class) return this;
		return getWorkspaceFacade().getAdapter(adapter);
	}

	@Override
	public MiOpt<MiForeignKeyDescriptor> getBindingForeignKey(MiKey name) {
		// This and the other delegating methods without an isInitialized check build the model on
		// their first call.
		return getWorkspaceFacade().getBindingForeignKey(name);
	}

	@Override
	public MiWrap<MiPaneProxy4Workspace.MiDataPartitionList> getDataPartitions(MeDataFetchOptimizationVariant optimizationVariant, MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> paneRequest) {
		return getWorkspaceFacade().getDataPartitions(optimizationVariant, paneRequest);
	}

	@Override
	public MiWrap<MiPaneProxy4Workspace.MiPaneDescriptor> getPaneDescriptor() {
		return getWorkspaceFacade().getPaneDescriptor();
	}

	@Override
	public MiKey getPaneName() {
		return getWorkspaceFacade().getPaneName();
	}

	@Override
	public MiContainerPaneName getContainerPaneName() {
		return getWorkspaceFacade().getContainerPaneName();
	}

	@Override
	public <T> MiOpt<T> handleCallback(MiCallbackMethod<T> callback) throws RemoteException, Exception {
		return getWorkspaceFacade().handleCallback(callback);
	}

	@Override
	public void handleDataResponse(MiPaneDataResponse data, MeRequestType requestType, MePaneUpdateType updateType) {
		getWorkspaceFacade().handleDataResponse(data, requestType, updateType);
	}

	@Override
	public void dataUpdateComplete() {
		getWorkspaceFacade().dataUpdateComplete();;
	}

	@Override
	public void acquireData() {
		getWorkspaceFacade().acquireData();
	}

	@Override
	public void insertProperties(MiPropertyTreeNode rootNode) {
		getWorkspaceFacade().insertProperties(rootNode);
	}

	@Override
	public boolean readImpliesSideEffects() {
		return getWorkspaceFacade().readImpliesSideEffects();
	}

	@Override
	public MiOpt<MiRecordValue> getCurrentRecordValue() {
		return getStateFacade().getCurrentRecordValue();
	}

	@Override
	public MiOpt<MiRecordValue> getPerceivedCurrentRecordValue() {
		return getStateFacade().getPerceivedCurrentRecordValue();
	}

	@Override
	public MePaneState getPaneMode() {
		return getStateFacade().getPaneMode();
	}

	@Override
	public void pushTransientFocusStrategy(MiDataValueMap requiredValue, MiOpt<Integer> rowIndexHint) {
		getStateFacade().pushTransientFocusStrategy(requiredValue, rowIndexHint);
	}

	@Override
	public void pushTransientFocusStrategySpecificRow(MiModelIndex row) {
		getStateFacade().pushTransientFocusStrategySpecificRow(row);
	}

	@Override
	public void removeTransientFocusStrategy() {
		getStateFacade().removeTransientFocusStrategy();
	}

	@Override
	public void registerCallback(MiPaneModel4State.MiCallback callback) {

		if(logger.isTraceEnabled()) {
			logger.trace("registerCallback called on McPaneModelFacade");
		}
		// Outside the lock, a built model receives the callback at once. Otherwise the recheck
		// under the same lock that initialize holds means the callback is either registered
		// directly or stored before initialize reads the pending slot, and is never lost.
		MiOpt<MiPaneModel4Workspace> initializedPane = paneModel4Workspace;
		if(initializedPane.isDefined()) {
			getStateFacade().registerCallback(callback);
		} else {
			synchronized (this) {
				initializedPane = paneModel4Workspace;
				if(initializedPane.isDefined()) {
					getStateFacade().registerCallback(callback);
				} else {
					stateCallbackPtr = McOpt.opt(callback);
				}
			}
		}
	}

	@Override
	public MiMetadataContext getMetadataContext(MiMetadataQualifier qualifier) {
		return getStateFacade().getMetadataContext(qualifier);
	}

	@Override
	public void applyLink(MiPaneLink paneLink) {
		getWorkspaceFacade().applyLink(paneLink);
	}

	@Override
	public boolean isPaneConstraintSatisfied() {
		// An unbuilt pane is treated as satisfying its constraint, and satisfyConstraint below
		// does nothing for it.
		if(isInitialized()) {
			return getWorkspaceFacade().isPaneConstraintSatisfied();
		} else {
			return true;
		}
	}

	@Override
	public void satisfyConstraint() {
		if(isInitialized()) {
			getWorkspaceFacade().satisfyConstraint();
		}
	}

	@Override
	public MiRequestRunner.MiCarrierPane createUnclutterRunner(MiOpt<MiModelIndex> unclutterRow, MiOpt<MiModelIndex> navigateRow) {
		return getWorkspaceFacade().createUnclutterRunner(unclutterRow, navigateRow);
	}

	@Override
	public boolean isPaneInInitMode() {
		if(isInitialized()) {
			return getWorkspaceFacade().isPaneInInitMode();
		} else {
			return false;
		}
	}

	@Override
	public boolean hasPaneBeenEdited() {
		return getWorkspaceFacade().hasPaneBeenEdited();
	}

	@Override
	public MiRequestRunner.MiCarrierPane createCheckValidityRunner(MiOpt<MiModelIndex> unclutterRow) {
		return getWorkspaceFacade().createCheckValidityRunner(unclutterRow);
	}

	@Override
	public MiRequestRunner.MiPrecondition createPrecondition(MeRequestType requestType, MiOpt<MiModelIndex> row) {
		return getWorkspaceFacade().createPrecondition(requestType, row);
	}

	@Override
	public MiSet<XeRefreshType> getRefreshFlags() {
		if(isInitialized()) {
			return getWorkspaceFacade().getRefreshFlags();
		} else {
			// An unbuilt pane reports an empty flag set instead of building the model to ask.
			return McTypeSafe.createEnumSet(XeRefreshType.class);
		}
	}

	@Override
	public MiEvaluationContext getPaneEvaluationContext() {
		if(isInitialized()) {
			return getWorkspaceFacade().getPaneEvaluationContext();
		} else {
			// Without a model, expressions are evaluated in the outermost context.
			return McEvaluationContext.outermostContext();
		}
	}

	@Override
	public MiRequestRunner.MiPreTrigger createPreTriggerForUnclutter() {
		return getWorkspaceFacade().createPreTriggerForUnclutter();
	}

}
