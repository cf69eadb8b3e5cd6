/*
 * Builds the field list a filter pane requests, and refetches when other panes ask for fields it
 * does not have yet. getFieldList assembles a new list on every call, in this order: key fields,
 * the instance key field when the spec has it, sub-pane binding foreign-key fields, workspace
 * external references, fields used by the layout callbacks, and fields requested externally.
 * addExternallyUsedFields checks incoming names against that list and only calls acquireData when
 * at least one name is missing. The default data provider is a primary-key query for the pane's
 * container name. Layout fields are read on the UI thread when the state manager has an unadapted
 * callback, and the result comes back through a blocking synchronizer.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.api.data.collection.McRecordValue;
import com.zalralix.api.field.McFieldList;
import com.zalralix.api.field.MiFieldList;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.client.common.framework.data.McPrimaryKeyQueryDataProvider;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.client.pane.model.MiPaneModel4Workspace;
import com.zalralix.client.pane.model.util.MiComponentProvider;
import com.zalralix.client.pane.proxy.MiPaneProxy4Model;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.McBlockingSyncExec;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A pane model dealing with filter panes.
 */
final class McPaneModelFilter extends McPaneModelCommonTable implements MiZalralixPaneModel4State {

	private static final Logger logger = LoggerFactory.getLogger(McPaneModelFilter.class);

	McPaneModelFilter(final McPaneModelSpecFacade paneSpecFacade, final MiPaneProxy4Model paneProxy, final MiPaneModel4Workspace.MiCallback wsCallback,
			final MiOpt<MiList<MiDataProvider>> externalDataProviders) {
		super(paneSpecFacade, paneProxy, wsCallback, externalDataProviders);
	}

	@Override
	public MiList<MiDataProvider> getDefaultDataProviders() {
		// Throws instead of returning an empty list when the container name is undefined. The
		// error message names the concrete class; otherwise exactly one primary-key query provider
		// for this container pane name is returned.
		final MiContainerPaneName paneName = this.getContainerPaneName();
		if (!paneName.getContainerName().isDefined()) {
			throw McError.create("The default data provider for the pane '" + this.getClass().getCanonicalName() + "' requires a dialog name.");
		}
		final MiList<MiDataProvider> dataProviders = McTypeSafe.createArrayList();
		dataProviders.add(new McPrimaryKeyQueryDataProvider(paneName));
		return dataProviders;
	}

	/**
	 * Collects every host field of each sub-pane binding foreign key, plus its switch field when
	 * one is set. The hash set merges names shared by several keys, and no descriptors gives an
	 * empty set.
	 */
	private MiSet<MiKey> getSubPaneBindingForeignKeyFieldNames() {
		final MiSet<MiKey> fkFieldNames = McTypeSafe.createHashSet();
		final MiSet<MiForeignKeyDescriptor> subPaneForeignKeyDescriptors = this.wsCallback.getSubPaneBindingForeignKeys();
		for (final MiForeignKeyDescriptor fkDesc : subPaneForeignKeyDescriptors) {
			fkFieldNames.addAll(fkDesc.getHostFieldNames());
			final MiOpt<MiKey> optSwitchFieldName = fkDesc.getSwitchFieldName();
			if (optSwitchFieldName.isDefined()) {
				fkFieldNames.add(optSwitchFieldName.get());
			}
		}
		return fkFieldNames;
	}

	/**
	 * Starts as none, and the first getFieldList call sets it to either the instance key name or
	 * an undefined key. After that the option is always defined, so the spec lookup runs only once
	 * per model.
	 */
	private MiOpt<MiKey> instanceKeyFieldName = McOpt.none();

	/**
	 * Spec fields are resolved against super.getFieldList(), while the key fields are added as a
	 * whole list. Workspace references and externally used fields are added with the flag true,
	 * the instance key with false, and foreign-key and layout fields through the two-argument
	 * overload.
	 */
	@Override
	protected MiFieldList getFieldList() {
		final MiFieldList fieldList = new McFieldList();

		final MiFieldList specFieldList = super.getFieldList();

		// Add all key-fields
		final MiFieldList keyFields = this.getKeyFields();
		fieldList.addFields(keyFields);
		if (logger.isTraceEnabled()) {
			logger.trace("Fields in filter-request (keys): {}", keyFields);
		}

		// If INSTANCE_KEY_FIELD_NAME is in spec, it might exist also in filter-pane.
		// In that case add the field to the filter-request (in case the client actually uses it)
		if (this.instanceKeyFieldName.isNone()) {
			if (specFieldList.get(McRecordValue.INSTANCE_KEY_FIELD_NAME).isDefined()) {
				this.instanceKeyFieldName = McOpt.opt(McRecordValue.INSTANCE_KEY_FIELD_NAME);
			} else {
				// Storing an undefined key makes the option defined, so this branch is skipped on
				// later calls while the field still stays out of the list.
				this.instanceKeyFieldName = McOpt.opt(McKey.undefined());
			}
		}
		// The block above always leaves the option defined, so get() has a value here; only the
		// inner key decides whether the field is added.
		if (this.instanceKeyFieldName.get().isDefined()) {
			fieldList.addFields(this.instanceKeyFieldName, specFieldList, false);
			if (logger.isTraceEnabled()) {
				logger.trace("Instance key field added");
			}
		}

		// Add all foreign-key fields
		final MiSet<MiKey> fkFieldNames = this.getSubPaneBindingForeignKeyFieldNames();
		fieldList.addFields(fkFieldNames, specFieldList);
		if (logger.isTraceEnabled()) {
			logger.trace("Fields in filter-request (fk-fields): {}", fkFieldNames);
		}

		// Add workspace external references
		final MiCollection<MiKey> workspaceReferenceFieldNames = this.wsCallback.getExternalFieldReferences();
		fieldList.addFields(workspaceReferenceFieldNames, specFieldList, true);
		if (logger.isTraceEnabled()) {
			logger.trace("Fields in filter-request (ws-ref fields): {}", workspaceReferenceFieldNames);
		}

		// Add all fields required by the layout manager
		final MiSet<MiKey> layoutFields;
		// With an unadapted callback, the query runs through the workbench display's syncExec,
		// which executes it on the UI thread. Otherwise the manager is asked directly on the
		// calling thread.
		if (stateCallbackManager.hasUnadaptedCallback()) {
			final McFieldInUseRunnable fieldInUseRunnable = new McFieldInUseRunnable(stateCallbackManager);
			PlatformUI.getWorkbench().getDisplay().syncExec(fieldInUseRunnable);
			// Blocks until run() has stored the set in the synchronizer, so getFieldsInUse reads a
			// result that has been set.
			fieldInUseRunnable.waitForResult();
			layoutFields = fieldInUseRunnable.getFieldsInUse();
		} else {
			layoutFields = stateCallbackManager.getFieldsInUse();
		}
		fieldList.addFields(layoutFields, specFieldList);
		if (logger.isTraceEnabled()) {
			logger.trace("Fields in filter-request (layout-fields): {}", layoutFields);
		}

		// Add fields requested by other panes
		final MiSet<MiKey> externallyUsedFields = this.getFieldUsedExternally();
		fieldList.addFields(externallyUsedFields, specFieldList, true);
		if (logger.isTraceEnabled()) {
			logger.trace("Fields in filter-request (other panes): {}", externallyUsedFields);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("All internal fields in filter-request ({}): {}", this.getPaneName(), fieldList.getInternalFieldList());
			logger.debug("All external fields in filter-request ({}): {}", this.getPaneName(), fieldList.getExternalFieldList());
			logger.debug("All fields in filter-request ({}): {}", this.getPaneName(), fieldList);
		}

		return fieldList;
	}

	@Override
	public void addExternallyUsedFields(final MiCollection<MiKey> fieldNames) {
		// Only call super and issue new filter request when a field is not yet known
		final MiSet<MiKey> currentlyUnknownFields = McTypeSafe.createHashSet();
		// The full list is rebuilt just to test membership, and this can include the UI-thread
		// layout query above.
		final MiFieldList currentFieldList = this.getFieldList();
		// Only names absent from the current list are kept. For example, if the list already holds
		// fields A and B and the call passes A and C, only C goes to super, followed by one
		// acquireData.
		for (final MiKey fieldName : fieldNames) {
			if (currentFieldList.get(fieldName).isNone()) {
				currentlyUnknownFields.add(fieldName);
			}
		}
		// With no unknown names, nothing is recorded and no new request is issued.
		if (!currentlyUnknownFields.isEmpty()) {
			super.addExternallyUsedFields(currentlyUnknownFields);
			this.acquireData();
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(final Class adapter) {
		// Returns this model for its own class, the state interface, the component provider and
		// the base model class; every other type goes to the platform adapter manager.
		if (adapter.equals(McPaneModelFilter.class) ||
				adapter.equals(MiZalralixPaneModel4State.class) ||
				adapter.equals(MiComponentProvider.class) ||
				adapter.equals(McPaneModelZalralix.class)) {
			return this;
		}
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	@Override
	boolean setCurrentRowImmediately() {
		return false;
	}

	/**
	 * Carries the layout field query to the UI thread and the result back: run() stores the set in
	 * the synchronizer, and the caller waits and then reads it. getFieldList creates a new
	 * instance for each query.
	 */
	private static class McFieldInUseRunnable implements Runnable {
		private final McBlockingSyncExec<MiSet<MiKey>> synchronizer = new McBlockingSyncExec<MiSet<MiKey>>();
		private final McPaneModelStateCallbackManager stateCallbackManager;

		McFieldInUseRunnable(final McPaneModelStateCallbackManager stateCallbackManager) {
			this.stateCallbackManager = stateCallbackManager;
		}

		@Override
		public void run() {
			this.synchronizer.setResult(this.stateCallbackManager.getFieldsInUse());
		}

		private void waitForResult() {
			this.synchronizer.waitForResult();
		}

		private MiSet<MiKey> getFieldsInUse() {
			return this.synchronizer.getResult();
		}
	}

}
