/*
 * Holds a pane's rows, field models and actions on the client, and turns user operations into
 * request-runner pipelines for the server. Server data enters through handleDataResponse, which
 * handles each data partition in turn. For each partition it either reuses the loaded rows or
 * applies a full or partial update to that provider's McPaneData. It then recomputes pane mode,
 * read-only state and which actions are enabled, and merges the result into an aggregated response
 * that dataUpdateComplete hands to the state callback manager. Qualified field and action names
 * are resolved against other panes through the workspace callback, and this model listens to those
 * panes so their changes fold into the same aggregated response. Initialization is pluggable:
 * acquireData runs the current Runnable strategy, which launch handlers replace to clear, copy or
 * prefill a launched pane before refreshing.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.callbacks.MiRequestContext;
import com.zalralix.api.data.MiRestoreData;
import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.McRecordValue;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.datavalue.McDataMapDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McDateDataValue;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.data.datavalue.McTimeDataValue;
import com.zalralix.api.data.panevalue.McEmptyPaneValue;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.data.panevalue.MeStandardPaneAction;
import com.zalralix.api.data.panevalue.MiBasicDataSetDescriptor;
import com.zalralix.api.data.panevalue.MiDataPartitionValue;
import com.zalralix.api.data.panevalue.MiPaneDataValue;
import com.zalralix.api.data.panevalue.MiPaneInspector;
import com.zalralix.api.data.panevalue.MiPaneValue;
import com.zalralix.api.data.recordvalue.McEmptyParameterProvider;
import com.zalralix.api.data.recordvalue.MiParameterProvider;
import com.zalralix.api.data.type.McPopupDataType;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.api.dialog.McLayoutName;
import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.expression.title.McTitleExpressionUtil;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.field.McFieldDescriptor;
import com.zalralix.api.field.McFieldList;
import com.zalralix.api.field.MiFieldDescriptor;
import com.zalralix.api.field.MiFieldList;
import com.zalralix.api.field.MiFieldOpeness;
import com.zalralix.api.filter.MeTransferType;
import com.zalralix.api.links.MiPaneLink;
import com.zalralix.api.pane.McRefreshParameters;
import com.zalralix.api.pane.MiPaneSearchConfiguration;
import com.zalralix.api.pane.MiRefreshParameters;
import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.api.pane.response.MiDataPartitionResponse;
import com.zalralix.api.pane.response.MiPaneDataResponse;
import com.zalralix.api.query.MiQuery;
import com.zalralix.api.report.MeReportOutputType;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.view.McLayoutView;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.api.workspace.request.connection.McReferenceSpec;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.api.workspace.request.connection.MiReferenceSpec;
import com.zalralix.client.common.action.MeLaunchType;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.framework.data.McEmptyDataProvider;
import com.zalralix.client.common.framework.data.McForeignKeyQueryDataProvider;
import com.zalralix.client.common.messages.MiEntitySpecificTextProvider;
import com.zalralix.client.common.preferences.McDeveloperPreferencePage;
import com.zalralix.client.common.property.MePropertyConstants;
import com.zalralix.client.common.property.MiPropertyTreeNode;
import com.zalralix.client.common.requestrunner.McEmptyCreatorPane;
import com.zalralix.client.common.requestrunner.McEmptyRunnable;
import com.zalralix.client.common.requestrunner.McRequestRunnerPane;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.field.model.MiFieldModel4Pane;
import com.zalralix.client.field.model.MiFieldModel4State;
import com.zalralix.client.field.model.util.McReadOnlyFieldFactory;
import com.zalralix.client.layer.model.McModelIndex;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.client.pane.model.MiPaneModel4Workspace;
import com.zalralix.client.pane.model.util.McAbstractPaneModel;
import com.zalralix.client.pane.model.util.MiComponentProvider;
import com.zalralix.client.pane.model.util.MiComponentProviderListener;
import com.zalralix.client.pane.proxy.MiPaneProxy4Model;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.expression.contexts.McEvaluationContext;
import com.zalralix.expression.contexts.McLookupResult;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.expression.contexts.MiVariableResolver;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.ui.contexts.McContextService;
import com.zalralix.util.McClassUtil;
import com.zalralix.util.McFileResource;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McWrap;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.eclipse.McPluginId;
import com.zalralix.util.eclipse.MiPluginId;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.tuples.McPair;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;

import jaxb.mdml.structure.XeRefreshType;
import jaxb.mdsl.structure.XField;
import jaxb.mwsl.structure.XeComponentType;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply the default data providers and decide which iCRUD actions stay enabled on an
 * unseeded pane value; the rest of the pane behaviour is implemented here on top of
 * McAbstractPaneModel.
 */
abstract class McPaneModelZalralix extends McAbstractPaneModel implements MiZalralixPaneModel4State, MiComponentProvider, MiComponentProviderListener, MiFieldOpeness {

	private static final Logger logger = LoggerFactory.getLogger(McPaneModelZalralix.class);

	/**
	 * Upper bound used by isPaneConstraintSatisfied: the counter is incremented before the check,
	 * so with 3 the first two failed checks return false and the third returns true after clearing
	 * the link values.
	 */
	private static final int MAX_TRIES_TO_SATISFY_CONSTRAINTS = 3;

	/**
	 * Result of resolving a qualified name: LOCAL means this pane, EXTERNAL means another pane or
	 * a 'target' path, even when no provider was found for it.
	 */
	private enum MeResolvedQualifiedFieldSource {
		LOCAL, EXTERNAL;
	}

	// UI concepts
	private final McPaneModelSpecFacade paneSpecFacade;
	/**
	 * Keeps edited rows that were sent with update or init requests, keyed by request id, so
	 * preconditions and unclutter requests can still read those values until the runner's finalize
	 * step removes them or an error callback clears the table.
	 */
	private final McBufferTable bufferTable;
	/**
	 * Filled in createFieldLists with every field, hidden ones included; shouldTransferValue and
	 * computeFieldBlanking read it with getTS without checking containsKey first, so the names
	 * they pass must be pane fields.
	 */
	private final MiMap<MiKey, MiFieldModel4Pane> fieldMap = McTypeSafe.createHashMap(); // used for resolving fields in expressions

	// Actions
	private final MiList<McPaneActionFacade.McApplicationActionFacade> applicationActions;
	/**
	 * Holds only the standard actions present in the spec, so most lookups check containsKeyTS
	 * before reading an entry.
	 */
	protected final MiMap<MeStandardPaneAction, McPaneActionFacade> iCrudActions;
	/**
	 * Built on the first getLocallyDefinedAction call and kept afterwards; maps model names to the
	 * PRINT and PRINTTHIS wrappers and to the application actions.
	 */
	private MiOpt<MiMap<MiKey, MiActionSpec>> externallyReferableActions = McOpt.<MiMap<MiKey, MiActionSpec>>none();

	// Spec
	private final MiText entityTitle;
	private final MiKey entityName;
	private final MiContainerPaneName containerPaneName;

	// State
	private boolean paneReadOnly = true;
	/**
	 * Starts as EMPTY and paneReadOnly starts as true, so resolveIsFieldClosed reports every field
	 * closed until handlePaneValue stores the state of a response for the current data provider.
	 */
	private MePaneState paneMode = MePaneState.EMPTY;
	/**
	 * Set to paneMode at the start of each handleDataResponse, so isPaneModeChangedToExist can
	 * detect a switch into EXIST made by that response.
	 */
	private MePaneState previousPaneMode = MePaneState.EMPTY;

	// Fields
	private final MiFieldList keyFields;
	private final MiFieldList allFields;
	/**
	 * Every field in spec order; visibleFields holds only those whose XField is not hidden, and
	 * getAllFieldNames reads just that subset.
	 */
	private final MiList<MiPaneFieldModel> fields = McTypeSafe.createArrayList();
	private final MiList<MiPaneFieldModel> visibleFields = McTypeSafe.createArrayList();

	// Proxies
	final MiPaneProxy4Model.MiRequestFactory requestFactory;

	//Data
	private final MiMap<MiDataProvider, McPaneData> paneDataMap = McTypeSafe.createHashMap();
	/**
	 * Run by acquireData. It starts as the refresh strategy, and launch handlers replace it with
	 * sequences that usually end by installing a refresh strategy again.
	 */
	private Runnable acquireDataStrategy;
	private MiQuery restriction;

	// State callback manager
	final McPaneModelStateCallbackManager stateCallbackManager = new McPaneModelStateCallbackManager();

	// Aggregator
	private boolean mergePartialResponse;
	/**
	 * Set by setAboutToInitializeBeforeCreate and cleared at the start of every updatePaneData.
	 */
	private boolean aboutToInitializeBeforeCreate = false;

	// Previous state
	private MiOpt<Integer> previousCurrentRow = McOpt.none();

	// External Panes
	private final McComponentProviderListenerList externalPaneListenerList = new McComponentProviderListenerList();
	/**
	 * Field names that other panes registered through addExternallyUsedFields.
	 */
	private final MiSet<MiKey> fieldUsedExternally = McTypeSafe.createHashSet();
	/**
	 * Providers found for reference paths, filled by getExternalReference and emptied by
	 * tearDownExternalReferences.
	 */
	private final MiMap<MiPaneModel4Workspace.MiPaneReferencePath, MiComponentProvider> externalReferences = McTypeSafe.createHashMap();

	// Login Rules
	private final MiSet<MiKey> loginRules = McTypeSafe.createHashSet();

	// Client Actions
	private MiOpt<MiRequestRunner.MiRunnable> modalActionOperation = McOpt.none();

	// State info
	private final MiDataValueMap linkValues = new McDataValueMap();
	/**
	 * True from satisfyConstraint until resetApplyingOfConstraints runs in the next
	 * updateDataPartition.
	 */
	private boolean isApplyingConstraints = false;
	private final MiSet<MiKey> fieldsOpenInInitModeOnly;
	private final MiSet<MiKey> fieldsOpenInExistModeOnly;
	private final MiSet<MiKey> fieldsOpenInBothModes;
	private final MiForeignKeyRepository foreignKeys;
	/**
	 * Collected through addRefreshFlags and replaced by an empty set at the end of each
	 * handleDataResponse, so the flags last for one response cycle.
	 */
	private MiSet<XeRefreshType> refreshFlags = McTypeSafe.createEnumSet(XeRefreshType.class);
	/**
	 * Guards showDeleteDialog so that a second delete confirmation is not opened while one is
	 * showing.
	 */
	private boolean isModelDialogShown = false;
	private final MiKey autoPositionField;
	private final MiOpt<MiForeignKeyDescriptor> parentReference;
	private final boolean isTable;
	/**
	 * Merge of the partition responses and external-change notices of one update cycle;
	 * dataUpdateComplete delivers it and resets it to none.
	 */
	private MiOpt<MiPaneModel4State.MiResponse> aggregatedResponse = McOpt.none();
	/**
	 * Counts the isPaneConstraintSatisfied checks for the current link values; reset whenever
	 * those values are cleared.
	 */
	private int numOfTriesToSatisfyConstraints = 0;
	/**
	 * Taken from the last response's no-access flag. When it is false, handleDataResponse disables
	 * every action, and the enable-state updates AND their result with it.
	 */
	private boolean hasAccess = true;

	// ============================================================ CONSTRUCTOR ========================================================================

	McPaneModelZalralix(McPaneModelSpecFacade paneSpecFacade, MiPaneProxy4Model paneProxy, MiPaneModel4Workspace.MiCallback wsCallback, MiOpt<MiList<MiDataProvider>> externalDataProviders) {
		super(paneSpecFacade.getPaneName(), paneProxy, wsCallback);
		this.paneSpecFacade = paneSpecFacade;
		this.requestFactory = paneProxy.getRequestFactory();
		this.foreignKeys = paneSpecFacade.getForeignKeys();
		this.parentReference = paneSpecFacade.getParentReference();
		// Field models must exist before the data providers are registered, because each
		// McPaneData is created with fields.size().
		McFieldList keyFieldList = new McFieldList();
		McFieldList allFieldList = new McFieldList();
		createFieldLists(paneSpecFacade.getFields(), keyFieldList, allFieldList);
		allFields = allFieldList;
		keyFields = keyFieldList;
		containerPaneName = paneSpecFacade.getPaneName();
		applicationActions = paneSpecFacade.getApplicationActions();
		// Each action gets a back-reference to this model so it can run its requests through it.
		for (final McPaneActionFacade.McApplicationActionFacade actionSpec : applicationActions) {
			actionSpec.setPaneModel(this);
		}
		iCrudActions = paneSpecFacade.getICrudActions();
		for (final McPaneActionFacade actionSpec : iCrudActions.values()) {
			actionSpec.setPaneModel(this);
		}
		entityTitle = paneSpecFacade.getEntityTitle();
		entityName = paneSpecFacade.getEntityName();
		mergePartialResponse = false;
		autoPositionField = paneSpecFacade.getAutoPositionField();
		fieldsOpenInInitModeOnly = paneSpecFacade.getFieldsOpenInInitModeOnly();
		fieldsOpenInExistModeOnly = paneSpecFacade.getFieldsOpenInExistModeOnly();
		fieldsOpenInBothModes = paneSpecFacade.getFieldsOpenInBothModes();
		isTable = paneSpecFacade.isTable();
		// Provider choice: an externally supplied list is used as given; otherwise the subclass
		// defaults are used, and if those are empty a single McEmptyDataProvider is added so the
		// pane always has at least one partition.
		final MiList<MiDataProvider> dataProviders;
		if (externalDataProviders.isDefined()) {
			dataProviders = externalDataProviders.get();
		} else {
			final MiList<MiDataProvider> defaultDataProviders = getDefaultDataProviders();
			if (defaultDataProviders.isEmpty()) {
				dataProviders = McTypeSafe.createArrayList();
				dataProviders.add(new McEmptyDataProvider());
			} else {
				dataProviders = defaultDataProviders;
			}
		}

		// Each provider is registered with the base class and gets its own McPaneData;
		// getDataMap() later picks the entry of the inherited currentDataProvider.
		for (final MiDataProvider dataProvider : dataProviders) {
			addDataProvider(dataProvider);
			getPaneDataMap().put(dataProvider, new McPaneData(fields.size()));
		}
		// Installs the default refresh strategy, which a launch handler may replace before the
		// first acquireData.
		setInitializeByRefreshingStrategy();
		// Created last because McMainTable receives this model, whose fields and partitions are
		// set up by this point.
		bufferTable = new McBufferTable(new McMainTable(this));
		if (logger.isDebugEnabled()) {
			logger.debug("PaneModel created -  {} ", this.toString());
		}
	}

	/**
	 * Providers used when the constructor gets none from outside; an empty list makes the
	 * constructor fall back to an empty provider.
	 */
	protected abstract MiList<MiDataProvider> getDefaultDataProviders();

	/**
	 * Exposes the current partition as a pane value; callers use getElse with the received value
	 * for the case where this is none.
	 */
	protected MiOpt<MiPaneValue> getPaneValueForCurrentDataProvider() {
		return McOpt.opt(getDataMap().asPaneValue());
	}

	@Override
	public MiSet<MiKey> getForeignKeyFieldNames() {
		return foreignKeys.getForeignKeyFieldNames();
	}

	/**
	 * Returns only visible, non-hidden field names, in spec order because the set is linked; the
	 * getVisibleFields...DataValueMap methods build their maps from this set.
	 */
	@Override
	public MiSet<MiKey> getAllFieldNames() {
		final MiSet<MiKey> nameList = McTypeSafe.createLinkedHashSet();
		for (final MiPaneFieldModel fieldModel : visibleFields) {
			nameList.add(fieldModel.getFieldModel().getName());
		}
		return nameList;
	}

	// ============================================================ FOREIGN KEY SUPPORT ========================================================================

	private MiForeignKeyDescriptor getSearchForeignKey(MiKey foreignKeyName) {
		return foreignKeys.getSearchForeignKey(foreignKeyName);
	}

	/**
	 * For each host field of the search foreign key that shouldTransferValue accepts, copies the
	 * value of the mapped foreign field out of the record. If the record lacks any such foreign
	 * field, the error is logged and an McError aborts the whole transfer, so no partial map is
	 * returned.
	 */
	@Override
	public MiDataValueMap computeTransferredValuesUsingForeignKey(MiKey foreignKeyName, MiRecordValue transferFromRecord, MeTransferType transferType) {
		final MiDataValueMap dataValueMap = new McDataValueMap();
		final MiForeignKeyDescriptor foreignKey = getSearchForeignKey(foreignKeyName);
		for (final MiKey hostFieldName : foreignKey.getHostFieldNames()) {
			if (shouldTransferValue(transferType, hostFieldName, foreignKey)) {
				final MiKey fieldNameInRecord = foreignKey.getForeignFieldName(hostFieldName);
				final MiOpt<McDataValue> value = transferFromRecord.getValOpt(fieldNameInRecord);
				if (value.isDefined()) {
					dataValueMap.put(hostFieldName, value.get());
				} else {
					if (logger.isErrorEnabled()) {
						logger.error("Foreign key incompatible with transferFromRecord. Fk = {}, transferFromRecord = {}", foreignKey, transferFromRecord);
					}
					throw McError.create("Cannot transfer values from record with foreign key: '" + foreignKeyName + "'");
				}
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Transfer values using foreign key '{}': {}", foreignKeyName, dataValueMap);
		}
		return dataValueMap;
	}

	/**
	 * Works like the single-record transfer, but each accepted host field gets one
	 * McDataMapDataValue keyed by record index. For example, records at indices 0 and 3 yield {0
	 * -> value of record 0, 3 -> value of record 3} for every host field. A record missing a
	 * foreign field aborts with an McError.
	 */
	@Override
	public MiDataValueMap computeMultipleValuesUsingForeignKey(MiKey foreignKeyName, MiMap<Integer, MiRecordValue> transferFromRecords, MeTransferType transferType) {
		final MiDataValueMap dataValueMap = new McDataValueMap();
		final MiForeignKeyDescriptor foreignKey = getSearchForeignKey(foreignKeyName);
		for (final MiKey hostFieldName : foreignKey.getHostFieldNames()) {
			if (shouldTransferValue(transferType, hostFieldName, foreignKey)) {
				final MiKey fieldNameInRecord = foreignKey.getForeignFieldName(hostFieldName);
				// One value is added per record, keyed by the record index
				final McDataMapDataValue.McBuilder valueMap = McDataMapDataValue.builder();
				for (final Integer recordIndex : transferFromRecords.keySetTS()) {
					final MiRecordValue recordValue = transferFromRecords.getTS(recordIndex);
					final MiOpt<McDataValue> value = recordValue.getValOpt(fieldNameInRecord);
					if (value.isDefined()) {
						valueMap.put(recordIndex, value.get());
					} else {
						if (logger.isErrorEnabled()) {
							logger.error("Foreign key incompatible with transferFromRecord. Fk = {}, transferFromRecord = {}", foreignKey, recordValue);
						}
						throw McError.create("Cannot transfer values from record with foreign key: '" + foreignKeyName + "'");
					}
				}
				dataValueMap.put(hostFieldName, valueMap.build());
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Transfer values using foreign key '{}': {}", foreignKeyName, dataValueMap);
		}
		return dataValueMap;
	}

	/**
	 * For VALUE transfers, a closed host field is skipped unless the foreign key enables search on
	 * it in the current pane mode. RESTRICTION and any other transfer type accept every host
	 * field.
	 */
	private boolean shouldTransferValue(MeTransferType transferType, MiKey hostFieldName, MiForeignKeyDescriptor foreignKey) {
		switch (transferType) {
			case VALUE:
				if ((fieldMap.getTS(hostFieldName).isClosed()) && (!foreignKey.isSearchEnabled(hostFieldName, paneMode, this))) {
					return false; // should not transfer values to closed fields
				} else {
					return true;
				}
			case RESTRICTION:
				return true;
			default:
				return true;
		}
	}

	/**
	 * Collects blank values for a cleared field and its dependants. If the cleared field is
	 * closed, all supplement fields of the foreign key are blanked, together with its open
	 * non-supplement host fields. If it is open, only the closed supplement fields are added.
	 */
	@Override
	public MiDataValueMap computeFieldBlanking(MiKey searchForeignKeyName, MiKey fieldName) {
		final MiDataValueMap dataValueMap = new McDataValueMap();
		final MiSet<MiKey> fieldsToBlank = McTypeSafe.createHashSet();
		fieldsToBlank.add(fieldName);
		final boolean blankedFieldIsClosed = fieldMap.getTS(fieldName).isClosed();
		if (blankedFieldIsClosed) {
			final MiSet<MiKey> actualKeyFields = foreignKeys.getSearchForeignKey(searchForeignKeyName).getHostFieldNames();
			final MiSet<MiKey> supplementFields = McTypeSafe.convertSet(foreignKeys.getSearchForeignKey(searchForeignKeyName).getSupplementFieldMap().keySet());
			actualKeyFields.removeAllTS(supplementFields);
			fieldsToBlank.addAll(supplementFields);
			for (final MiKey keyField : actualKeyFields) {
				if (!fieldMap.getTS(keyField).isClosed()) {
					fieldsToBlank.add(keyField);
				}
			}
		} else {
			for (final MiKey supplementField : foreignKeys.getSearchForeignKey(searchForeignKeyName).getSupplementFieldMap().keySet()) {
				if (fieldMap.getTS(supplementField).isClosed()) {
					fieldsToBlank.add(supplementField);
				}
			}
		}

		// Only string, date, time and popup fields get a blank value; fields of any other type get
		// no entry and keep their values.
		for (final MiKey fieldToBlank : fieldsToBlank) {
			final MiFieldModel4Pane field = fieldMap.getTS(fieldToBlank);
			switch (field.getType().getType()) {
				case STRING:
					// A blank string keeps the field's maximum length when one is defined,
					// otherwise it is created unlimited.
					if (field.getMaxLength().isDefined()) {
						dataValueMap.putTS(fieldToBlank, McStringDataValue.create("", field.getMaxLength().get()));
					} else {
						dataValueMap.putTS(fieldToBlank, McStringDataValue.createUnlimited(""));
					}
					break;
				case DATE:
					dataValueMap.putTS(fieldToBlank, McDateDataValue.getNull());
					break;
				case TIME:
					dataValueMap.putTS(fieldToBlank, McTimeDataValue.getNull());
					break;
				case POPUP:
					final McPopupDataType popupType = (McPopupDataType)field.getType();
					dataValueMap.putTS(fieldToBlank, McPopupDataValue.getNull(popupType.getTypeName()));
					break;
				default:
					break;
			}
		}
		return dataValueMap;
	}

	/**
	 * Keeps a modification only if the field exists, is open or search-enabled on the current row,
	 * and the requested value differs from the field's updated value on that row. That comparison
	 * reads the current row with get(), so a current row is needed once the first two checks pass.
	 */
	@Override
	public MiDataValueMap computeFieldModifications(MiDataValueMap requestedModifications) {
		final MiDataValueMap filteredMap = new McDataValueMap();
		for (final Map.Entry<MiKey, McDataValue> modification : requestedModifications.entrySetTS()) {
			final MiOpt<MiFieldModel4Pane> fieldModel = getFieldModel(modification.getKey());
			if (fieldModel.isDefined() && (!fieldModel.get().isClosed() || fieldModel.get().isSearchEnabled(getCurrentModelRowIndex(), getPaneMode())) && !(fieldModel.get().getUpdatedDataValue(getCurrentModelRowIndex().get()).equalsTS(
				modification.getValue()))) {
				filteredMap.putTS(modification.getKey(), modification.getValue());
			}
		}
		return filteredMap;
	}

	// ============================================================ PROPERTIES ========================================================================

	@Override
	public MiOpt<MiForeignKeyDescriptor> getParentReference() {
		return parentReference;
	}

	@Override
	public boolean isTree() {
		// A pane counts as a tree exactly when the spec defines a parent reference.
		return getParentReference().isDefined();
	}

	// ============================================================ FOREIGN KEY SUPPORT ========================================================================

	@Override
	public com.zalralix.util.MiKey getForeignFieldName(MiKey foreignKeyName, MiKey hostFieldName) {
		final MiForeignKeyDescriptor foreignKey = getSearchForeignKey(foreignKeyName);
		return foreignKey.getForeignFieldName(hostFieldName);
	}

	@Override
	public Collection<MiKey> getAllForeignFieldNames(MiKey foreignKeyName) {
		final MiForeignKeyDescriptor foreignKey = getSearchForeignKey(foreignKeyName);
		final MiList<MiKey> foreignFieldNames = McTypeSafe.createArrayList();
		for (final MiKey hostFieldName : foreignKey.getHostFieldNames()) {
			foreignFieldNames.add(foreignKey.getForeignFieldName(hostFieldName));
		}
		return foreignFieldNames;
	}

	@Override
	public MiSet<MiKey> getSwitchedForeignKeyFields(MiKey switchFieldName) {
		return foreignKeys.getFieldsSwitchedBy(switchFieldName);
	}

	// ============================================================ MODEL CREATION SUPPORT ========================================================================

	private void createFieldLists(MiList<XField> xFields, McFieldList keyFieldList, McFieldList allFieldList) {
		// Each XField becomes a pane field model. Its descriptor goes into allFieldList, and also
		// into keyFieldList for key fields. Hidden fields are kept in fields and fieldMap but left
		// out of visibleFields.
		for (final XField xField : xFields) {
			final McPaneFieldModel paneFieldModel = new McPaneFieldModel(xField, getPaneProxy().getFieldProxy4Model(), this, wsCallback.getMetadataContext());
			final MiKey fieldName = paneFieldModel.getFieldModel().getName();
			final MiDataType dataType = paneFieldModel.getFieldModel().getType();
			final MiFieldDescriptor fieldDescriptor = new McFieldDescriptor(fieldName, dataType);
			allFieldList.add(fieldDescriptor);
			if (xField.isKey()) {
				keyFieldList.add(fieldDescriptor);
			}
			fields.add(paneFieldModel);
			fieldMap.put(paneFieldModel.getFieldModel().getName(), paneFieldModel.getFieldModel());
			if (!xField.isHidden()) {
				visibleFields.add(paneFieldModel);
			}
		}
	}

	/**
	 * Lets a foreign-key query provider read the record the search starts from: the search row's
	 * record when isSearchRow is true, otherwise the current record with updated values; with no
	 * current row it gives none.
	 */
	private McForeignKeyQueryDataProvider.MiPaneCallback createCurrentRowCallback(final boolean isSearchRow) {
		return new McForeignKeyQueryDataProvider.MiPaneCallback() {
			@Override
			public MiOpt<MiRecordValue> getCurrentRecord() {
				final MiOpt<MiRecordValue> currentRecordValue = isSearchRow ? McOpt.opt(stateCallbackManager.getSearchRowRecordValue()) : getCurrentRecordValue();
				if (currentRecordValue.isDefined()) {
					MiRecordValue currentRecord = currentRecordValue.get();
					return McOpt.opt(currentRecord);
				} else {
					return McOpt.none();
				}
			}
		};
	}

	private McPaneData getDataMap(MiDataProvider dataProvider) {
		return getPaneDataMap().getTS(dataProvider);
	}

	/**
	 * Every row accessor goes through this, so changing the inherited currentDataProvider changes
	 * which partition all of them see.
	 */
	private McPaneData getDataMap() {
		return getDataMap(currentDataProvider);
	}

	MiOpt<McDataValue> getValue(MiKey fieldName, MiModelIndex row) {
		return getValueInDataMap(fieldName, row);
	}

	MiOpt<McDataValue> getValueInDataMap(MiKey fieldName, MiModelIndex row) {
		// Rows outside rowOffset to rowOffset + rowCount - 1 give none without touching the data
		// map.
		return isValidRow(row.asInt()) ? getDataMap().getCellValue(fieldName, row.asInt()) : McOpt.<McDataValue>none();
	}

	// ======================= UPDATE MODEL ========================

	public void handleDataResponse(final MiPaneDataResponse data, final MeRequestType requestType, final MiPaneModel4Workspace.MePaneUpdateType updateType) {
		// Buffered rows whose requests are answered by this response are dropped first, so their
		// pending values are gone before any partition is applied.
		for (final MiIdentifier id : data.getPaneRequestIds()) {
			bufferTable.removeRow(id);
		}
		MiPaneDataValue paneDataValue = data.getPaneDataValue();
		// Set before the partitions are handled, because updateStateOfAllActions reads hasAccess()
		// while they are applied.
		hasAccess = !data.getPaneDataValue().isNoAccess();
		// Records the mode from before this response, so isPaneModeChangedToExist can detect a
		// switch into EXIST caused by one of its partitions.
		updatePreviousPaneMode(requestType);
		Iterable<MiDataPartitionResponse> dataPartitionResponses = paneDataValue.getDataPartitionResponses();
		for (MiDataPartitionResponse dataPartitionResponse : dataPartitionResponses) {
			clearHasData(); // No data may be reused during partial update when acquiring data
			MiOpt<MiPaneModel4State.MiResponse> response = handleDataPartitionResponse(dataPartitionResponse, requestType, updateType);
			// Only a defined response is merged into the aggregate and announced to listening
			// external panes, which are told not to update immediately.
			if (response.isDefined()) {
				aggregateResponse(response);
				notifyExternalPanesOfNewData(false);
			}
		}
		refreshFlags = McTypeSafe.createEnumSet(XeRefreshType.class);
		// A no-access response disables every standard and application action after all partitions
		// have set their states.
		if (!hasAccess) {
			disableAllActions();
		}
	}

	private void updatePreviousPaneMode(MeRequestType requestType) {
		previousPaneMode = paneMode;
	}

	public void dataUpdateComplete() {
		// Hands the response aggregated since the last call to the state callback manager once,
		// then clears it; if nothing was aggregated, no callback fires.
		if (aggregatedResponse.isDefined()) {
			stateCallbackManager.dataReceived(aggregatedResponse.get());
		}
		aggregatedResponse = McOpt.none();
	}

	protected boolean hasAccess() {
		return hasAccess;
	}

	/**
	 * A defined response either starts the aggregate or is combined with it by
	 * getAggregateResponseType. A none, passed by dataChanged when an external pane changed, turns
	 * an existing aggregate into all-rows-changed with its mode and read-only flags kept, or
	 * starts a new all-rows-changed aggregate with both flags false.
	 */
	private void aggregateResponse(final MiOpt<MiPaneModel4State.MiResponse> response) {
		if (response.isDefined()) {
			if (aggregatedResponse.isDefined()) {
				aggregatedResponse = createAggregateResponse(response.get(), getAggregateResponseType(response.get()));
			} else {
				aggregatedResponse = response;
			}
		} else {
			if (aggregatedResponse.isDefined()) {
				final boolean wasReadOnlyChanged = aggregatedResponse.get().isReadOnlyChanged();
				final boolean wasPaneModeChanged = aggregatedResponse.get().isPaneModeChanged();
				aggregatedResponse = McOpt.opt(new MiPaneModel4State.MiResponse() {
					@Override
					public MiPaneModel4State.MiResponseType getResponseType() {
						return new McAllRowsChangedResponse();
					}

					@Override
					public boolean isPaneModeChanged() {
						return wasPaneModeChanged;
					}

					@Override
					public boolean isReadOnlyChanged() {
						return wasReadOnlyChanged;
					}
				});
			} else {
				aggregatedResponse = McOpt.opt(new MiPaneModel4State.MiResponse() {
					@Override
					public MiPaneModel4State.MiResponseType getResponseType() {
						return new McAllRowsChangedResponse();
					}

					@Override
					public boolean isPaneModeChanged() {
						return false;
					}

					@Override
					public boolean isReadOnlyChanged() {
						return false;
					}
				});
			}
		}
	}

	/**
	 * The combined response takes its read-only and pane-mode flags from the newly received
	 * response, with the row change type chosen by the caller.
	 */
	private MiOpt<MiPaneModel4State.MiResponse> createAggregateResponse(final MiPaneModel4State.MiResponse response, final MiPaneModel4State.MiResponseType responseType) {
		return McOpt.opt((MiPaneModel4State.MiResponse)new MiPaneModel4State.MiResponse() {

			@Override
			public MiPaneModel4State.MiResponseType getResponseType() {
				return responseType;
			}

			@Override
			public boolean isReadOnlyChanged() {
				return response.isReadOnlyChanged();
			}

			@Override
			public boolean isPaneModeChanged() {
				return response.isPaneModeChanged();
			}
		});
	}

	/**
	 * Row ranges are merged only when both the aggregate and the new response carry one; any other
	 * combination reports all rows changed.
	 */
	private MiPaneModel4State.MiResponseType getAggregateResponseType(final MiPaneModel4State.MiResponse response) {
		if (isRowsChanged(aggregatedResponse.get()) && isRowsChanged(response)) {
			return createCombinedRowsChangedResponse(response);
		} else {
			// Only one or none of the responses has changed rows
			return new McAllRowsChangedResponse();
		}
	}

	private boolean isRowsChanged(final MiPaneModel4State.MiResponse response) {
		return getRange(response).isDefined();
	}

	private static MiOpt<MiPair<Integer, Integer>> getRange(final MiPaneModel4State.MiResponse response) {
		return response.getResponseType().getRange();
	}

	private MiPaneModel4State.MiResponseType createCombinedRowsChangedResponse(final MiPaneModel4State.MiResponse response) {
		// Merged range spans both inputs: 2..5 with 4..9 gives 2..9, and disjoint 0..1 with 7..8
		// gives 0..8, covering the rows in between as well.
		final int start = Math.min(getRange(aggregatedResponse.get()).get().getFirst(), getRange(response).get().getFirst());
		final int end = Math.max(getRange(aggregatedResponse.get()).get().getSecond(), getRange(response).get().getSecond());
		return new McRowsChangedResponse(start, end);
	}

	// ======================= LINKED FIELDS (WRAPPER) ========================

	@Override
	public boolean activateFields(MiCollection<MiKey> qualifiedFieldNames, MiList<McError> collectedErrors) {
		// Groups the referenced fields by the pane that owns them, then tells each pane once which
		// of its fields are used. Resolving with looseConnection false also makes this model
		// listen to each pane found. A name that fails to resolve adds its McError to
		// collectedErrors while the rest continue, and the method returns true either way.
		final MiMap<MiComponentProvider, MiSet<MiKey>> fieldUseMap = McTypeSafe.createHashMap();
		for (final MiKey qualifiedFieldName : qualifiedFieldNames) {
			try {
				final McResolvedQualifiedFieldName qualifiedField = resolveQualifiedName(qualifiedFieldName, false);
				if (qualifiedField.getComponentProvider().isDefined()) {
					final MiComponentProvider componentProvider = qualifiedField.getComponentProvider().get();
					if (fieldUseMap.containsKeyTS(componentProvider)) {
						fieldUseMap.getTS(componentProvider).add(qualifiedField.getFieldName());
					} else {
						final MiSet<MiKey> fieldNameSet = McTypeSafe.createHashSet();
						fieldNameSet.add(qualifiedField.getFieldName());
						fieldUseMap.putTS(componentProvider, fieldNameSet);
					}
				}
			} catch (final McError e) {
				collectedErrors.add(e);
			}
		}

		for (final Map.Entry<MiComponentProvider, MiSet<MiKey>> entry : fieldUseMap.entrySetTS()) {
			entry.getKey().addExternallyUsedFields(entry.getValue());
		}
		return true;
	}

	@Override
	public MiOpt<MiWrap<MiFieldModel4State>> getField(MiKey qualifiedFieldName) {
		// A plain local name is answered directly; any other name is parsed as a path. A local
		// field that exists is returned; an external field comes back as a read-only copy carrying
		// the qualified name, and a missing external field throws. Target paths and unresolved
		// panes give none.
		if (fieldMap.containsKeyTS(qualifiedFieldName)) {
			return getLocalField(qualifiedFieldName);
		} else {
			final McResolvedQualifiedFieldName qualifiedField = resolveQualifiedName(qualifiedFieldName, false);
			final com.zalralix.util.MiKey fieldName = qualifiedField.getFieldName();
			if (qualifiedField.isLocal() && fieldMap.containsKeyTS(fieldName)) {
				return getLocalField(fieldName);
			}
			final MiOpt<MiComponentProvider> pComponentProvider = qualifiedField.getComponentProvider();
			if (pComponentProvider.isDefined()) {
				MiComponentProvider componentProvider = pComponentProvider.get();
				MiOpt<MiFieldModel4Pane> externalFieldModel = componentProvider.getFieldModel(fieldName);
				if (externalFieldModel.isDefined()) {
					final MiFieldModel4Pane readOnlyField = McReadOnlyFieldFactory.INSTANCE.createExternallyReferencedField(qualifiedFieldName, externalFieldModel.get());
					return McOpt.opt(readOnlyField.getFieldModel4State());
				} else {
					throw McError.create("Reference to non-existing field: " + qualifiedFieldName.asString());
				}
			} else {
				return McOpt.none();
			}
		}
	}

	private MiOpt<MiWrap<MiFieldModel4State>> getLocalField(com.zalralix.util.MiKey fieldName) {
		final MiFieldModel4Pane fieldModel = fieldMap.getTS(fieldName);
		// Hidden fields are offered only when they carry key content; other hidden fields stay
		// invisible to expressions.
		if (fieldModel.isHidden() && !fieldModel.hasKeyContent()) {
			return McOpt.<MiWrap<MiFieldModel4State>>none();
		} else {
			return McOpt.opt(fieldModel.getFieldModel4State());
		}
	}

	@Override
	public MiOpt<McDataValue> resolveCurrentValue(MiKey qualifiedFieldName) {
		return resolveCurrentValue(qualifiedFieldName, false);
	}

	@Override
	public MiOpt<McDataValue> resolveCurrentValue(MiKey qualifiedFieldName, boolean usePerceivedValues) {

		final McResolvedQualifiedFieldName qualifiedField = resolveQualifiedName(qualifiedFieldName, false);
		final com.zalralix.util.MiKey fieldName = qualifiedField.getFieldName();
		if (qualifiedField.isLocal()) {
			if (usePerceivedValues) {
				return getPerceivedValue(fieldName);
			} else {
				return getCurrentValue(fieldName);
			}
		} else {
			final MiOpt<MiComponentProvider> pComponentProvider = qualifiedField.getComponentProvider();
			if (pComponentProvider.isDefined()) {
				if (usePerceivedValues) {
					return pComponentProvider.get().getPerceivedValue(fieldName);
				} else {
					return pComponentProvider.get().getCurrentValue(fieldName);
				}

			} else {
				return McOpt.none();
			}
		}
	}

	private void addAsListenerToExternalComponentProvider(MiComponentProvider componentProvider) {
		componentProvider.addListener(this);
	}

	@Override
	public void addListener(final MiComponentProviderListener fieldProviderListener) {
		externalPaneListenerList.addListener(fieldProviderListener);
	}

	/**
	 * Adds names to the set of externally used fields; a name added twice is kept once.
	 */
	@Override
	public void addExternallyUsedFields(MiCollection<MiKey> fieldNames) {
		for (final com.zalralix.util.MiKey fieldName : fieldNames) {
			fieldUsedExternally.add(fieldName);
		}
	}

	@Override
	public void dataChanged(final boolean updateImmediately) {
		aggregateResponse(McOpt.<MiPaneModel4State.MiResponse>none());
		if (updateImmediately) {
			dataUpdateComplete();
		}
	}

	@Override
	public MiOpt<McDataValue> getCurrentValue(com.zalralix.util.MiKey fieldName) {
		final MiOpt<MiFieldModel4Pane> fieldModelPtr = getFieldModel(fieldName);
		if (fieldModelPtr.isDefined()) {
			final MiFieldModel4Pane fieldModel = fieldModelPtr.get();
			return fieldModel.getOldDataValueCurrentRow();
		} else {
			return McOpt.none();
		}
	}

	@Override
	public MiOpt<McDataValue> getPerceivedValue(com.zalralix.util.MiKey fieldName) {
		final MiOpt<MiFieldModel4Pane> fieldModelPtr = getFieldModel(fieldName);
		if (fieldModelPtr.isDefined()) {
			final MiFieldModel4Pane fieldModel = fieldModelPtr.get();
			final MiOpt<MiModelIndex> modelRowIndex = getCurrentModelRowIndex();
			if (modelRowIndex.isDefined()) {
				return McOpt.opt(fieldModel.getPerceivedValue(modelRowIndex.get()));
			} else {
				return McOpt.none();
			}
		} else {
			return McOpt.none();
		}
	}

	/**
	 * Falls back to the type's null value when the current row has no value. Unlike
	 * getCurrentValue, an unknown field name throws an McError.
	 */
	private McDataValue getCurrentOrEmptyValue(com.zalralix.util.MiKey fieldName) {
		final MiOpt<MiFieldModel4Pane> fieldModelPtr = getFieldModel(fieldName);
		if (fieldModelPtr.isDefined()) {
			final MiFieldModel4Pane fieldModel = fieldModelPtr.get();
			return fieldModel.getOldDataValueCurrentRow().getElse(fieldModel.getType().getNullValue());
		} else {
			throw McError.create("Field not defined: " + fieldName.asString());
		}
	}

	// ======================= EXTERNAL PANES ========================

	private McResolvedQualifiedFieldName resolveQualifiedName(MiKey qualifiedFieldName, boolean looseConnection) {
		// The last path component is the field or action name; the components before it identify
		// the pane. With looseConnection true the pane is looked up without this model registering
		// as its listener.
		final MiPaneModel4Workspace.MiPaneReferencePath paneReferencePath = wsCallback.parsePaneReferencePath(qualifiedFieldName);
		final MiPaneModel4Workspace.MiPaneReferencePathComponent fieldNameComponent = paneReferencePath.getLastComponent();
		final MiOpt<MiPaneModel4Workspace.MiPaneReferencePath> pathToField = paneReferencePath.getButLast();
		final MiPair<MiOpt<MiComponentProvider>, MeResolvedQualifiedFieldSource> componentProviderSourcePair = getExternalReference(pathToField, looseConnection);
		return new McResolvedQualifiedFieldName(fieldNameComponent.getConnectionName(), componentProviderSourcePair.getFirst(), componentProviderSourcePair.getSecond());
	}

	private MiPair<MiOpt<MiComponentProvider>, MeResolvedQualifiedFieldSource> getExternalReference(final MiOpt<MiPaneModel4Workspace.MiPaneReferencePath> pathPtr, boolean looseConnection) {
		// A name with no prefix path is local. A path starting with a sourceless 'target'
		// component is external with no provider. Any other path is looked up, and if the
		// workspace finds no pane the name falls back to local.
		if (pathPtr.isDefined()) {
			final MiPaneModel4Workspace.MiPaneReferencePath path = pathPtr.get();
			if (isTargetPath(path)) {
				return McPair.create(McOpt.<MiComponentProvider>none(), MeResolvedQualifiedFieldSource.EXTERNAL);
			} else {
				final MiOpt<MiComponentProvider> externalReference = getExternalReference(path, looseConnection);
				final MeResolvedQualifiedFieldSource fieldSource = externalReference.isDefined() ? MeResolvedQualifiedFieldSource.EXTERNAL : MeResolvedQualifiedFieldSource.LOCAL;
				return McPair.create(externalReference, fieldSource);
			}
		} else {
			return McPair.create(McOpt.<MiComponentProvider>none(), MeResolvedQualifiedFieldSource.LOCAL);
		}
	}

	private boolean isTargetPath(final MiPaneModel4Workspace.MiPaneReferencePath path) {
		// Only the first component is checked; an empty path is never a target path.
		final MiList<MiPaneModel4Workspace.MiPaneReferencePathComponent> list = path.toList();
		if (list.size() > 0) {
			final MiPaneModel4Workspace.MiPaneReferencePathComponent firstComponent = list.get(0);
			if (firstComponent.getSourceName().isNone() && firstComponent.getConnectionName().isLike("target")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	private MiOpt<MiComponentProvider> getExternalReference(MiPaneModel4Workspace.MiPaneReferencePath path, boolean looseConnection) {
		// A found pane that cannot be adapted to MiComponentProvider raises an McError. A
		// successful lookup records the provider in externalReferences and, unless the connection
		// is loose, registers this model as its listener.
		final MiOpt<MiPaneModel4Workspace> externalPanePtr = wsCallback.getExternalReference(path, looseConnection);
		if (externalPanePtr.isDefined()) {
			final MiPaneModel4Workspace externalPane = externalPanePtr.get();
			final MiOpt<MiComponentProvider> componentProviderPtr = McTypeSafeAdapter.getAdapter(MiComponentProvider.class, externalPane);
			if (componentProviderPtr.isDefined()) {
				final MiComponentProvider componentProvider = componentProviderPtr.get();
				externalReferences.put(path, componentProvider);
				if (!looseConnection) {
					addAsListenerToExternalComponentProvider(componentProvider);
				}
				return componentProviderPtr;
			} else {
				throw McError.create("Non-existing reference: " + path);
			}
		}
		return McOpt.none();
	}

	@Override
	public void tearDownExternalReferences() {
		// Clears the providers known here and asks the workspace to clear its external references
		// as well.
		externalReferences.clear();
		wsCallback.clearExternalReferences();
	}

	// ======================= LOCAL ========================

	@Override
	public MiOpt<MiFieldModel4Pane> getFieldModel(MiKey fieldName) {
		if (fieldMap.containsKeyTS(fieldName)) {
			return McOpt.opt(fieldMap.getTS(fieldName));
		} else {
			return McOpt.none();
		}
	}

	@Override
	public void setCurrentRow(MiOpt<MiModelIndex> newCurrentRowIndex) {
		if (logger.isDebugEnabled()) {
			logger.debug("Pane '{}' - new current row: {} ", getEntityTitle().asString(), newCurrentRowIndex);
		}
		previousCurrentRow = getDataMap().getCurrentRow();
		getDataMap().setCurrentRowNumber(McModelIndex.asOptInteger(newCurrentRowIndex));
	}

	// ============================================================ REQUEST FACTORY METHODS ========================================================================

	@Override
	public MiOpt<MiDialogLayout> getLayout() {
		return McOpt.opt(paneSpecFacade.getLayout());
	}

	private void setInitializeByRefreshingStrategy() {
		setInitializeStrategy(getInitializeByRefreshingStrategy());
	}

	void setInitializeStrategy(Runnable strategy) {
		acquireDataStrategy = strategy;
	}

	private Runnable getInitializeByRefreshingStrategy() {
		return getInitializeByRefreshingStrategy(McOpt.<Long>none(), McOpt.<MiPaneModel4Workspace.MiLaunchHandler>none());
	}

	/**
	 * The returned Runnable builds a fresh request runner each time it runs. It applies the
	 * optional delay, adds a finalize step that notifies the launch handler, and adds a post-GUI
	 * focus request. It then refreshes without keeping focus on the record and without closing the
	 * pane for edit.
	 */
	private Runnable getInitializeByRefreshingStrategy(final MiOpt<Long> delayInMiliSeconds, final MiOpt<MiPaneModel4Workspace.MiLaunchHandler> launchHandler) {
		return new Runnable() {
			@Override
			public void run() {
				final McRequestRunnerPane builderPane = new McRequestRunnerPane();
				if (delayInMiliSeconds.isDefined()) {
					builderPane.setDelay(delayInMiliSeconds.get());
				}
				builderPane.createFinalize(new MiRequestRunner.MiRunnableFinalize() {
					@Override
					public void run(MiRequestRunner.MeIngoingEdge edge) {
						if (launchHandler.isDefined()) {
							launchHandler.get().onFinalize();
						}
					}
				});

				addRequstFocusToRequestRunner(builderPane);
				refresh(builderPane, new McRefreshParameters.Builder().keepFocusOnRecord(false).closeForEdit(false).build());
			}
		};
	}

	private void addRequstFocusToRequestRunner(MiRequestRunner.MiBuilderPane builderPane) {
		// Focus is requested synchronously on the UI thread, and only while the workspace is
		// active.
		builderPane.createPostGui(new MiRequestRunner.MiRunnable() {
			@Override
			public void run() {
				PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						if (wsCallback.isWorkspaceActive()) {
							if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
								logger.debug(McStandardMarkers.FOCUS, "Request focus in Post Gui state of request runner.");
							}
							wsCallback.requestFocus();
						}
					}
				});
			}
		});
	}

	/**
	 * Clears old field data, stores a deep copy of the source pane's current partition as this
	 * pane's current partition so the two do not share rows, and reports all rows changed with a
	 * pane-mode change.
	 */
	private Runnable getInitializeByInheritingDataStrategy(final McPaneModelZalralix inheritFromPane) {
		return new Runnable() {
			@Override
			public void run() {
				clearHasData(); // No old data may be used when receiving data

				// Setting all data in new model
				getPaneDataMap().put(currentDataProvider, inheritFromPane.getDataMap().deepCopy());
				stateCallbackManager.dataReceived(new McResponse.McBuilder(new McAllRowsChangedResponse()).paneModeChanged(true).build());
			}
		};
	}

	/**
	 * Empties the current partition with an empty pane value, clears the current row, and reports
	 * all rows changed with a pane-mode change.
	 */
	Runnable getInitializeByClearingStrategy() {
		return new Runnable() {
			@Override
			public void run() {
				getDataMap().updateAllData(McEmptyPaneValue.getInstance());
				setCurrentRow(McOpt.<MiModelIndex>none());
				stateCallbackManager.dataReceived(new McResponse.McBuilder(new McAllRowsChangedResponse()).paneModeChanged(true).build());
			}
		};
	}

	/**
	 * Runs the given strategies one after another in argument order on the calling thread.
	 */
	Runnable getSequentialInitializeStrategy(final Runnable... strategies) {
		return new Runnable() {
			@Override
			public void run() {
				for (final Runnable strategy : strategies) {
					strategy.run();
				}
			}
		};
	}

	/**
	 * Running this does no data work; it only installs the given strategy, so the next acquireData
	 * uses it.
	 */
	Runnable getResetInitializeStrategy(final Runnable strategy) {
		return new Runnable() {
			@Override
			public void run() {
				setInitializeStrategy(strategy);
			}
		};
	}

	private MiOpt<Runnable> getInitializeStrategyFromPredefinedData(MiForeignKeyDescriptor foreignKeyDescriptor, McDataValue dataValue) {
		// Only popup values can prefill a pane. The proxy builds a popup-list response from the
		// value and foreign key, and the returned strategy passes it to the workspace as refreshed
		// data instead of asking the server. Other types, or no response from the proxy, give
		// none.
		if (dataValue.getType().isType(MiDataType.MeType.POPUP)) {
			final McPopupDataValue popupValue = McClassUtil.classCast(McPopupDataValue.class, dataValue);
			final MiOpt<MiPaneDataValue> paneDataValue = getPaneProxy().createPopupListDataResponseValue(getDataProviderMap(), popupValue, foreignKeyDescriptor);
			if (paneDataValue.isDefined()) {
				final Runnable runnable = new Runnable() {
					@Override
					public void run() {
						wsCallback.requestRefreshedDataReception(paneDataValue.get());
					}
				};
				return McOpt.opt(runnable);
			}
		}
		return McOpt.none();
	}

	// ============================================================ SERVER REQUESTS ========================================================================

	public void acquireData() {
		if (logger.isDebugEnabled()) {
			logger.debug("Pane: '{}' - acquire data.", getEntityTitle().asString());
		}
		// The strategy may have been replaced by a launch handler since construction, so the
		// action taken here depends on how the pane was launched.
		acquireDataStrategy.run();
	}

	@Override
	public void refresh(MiRequestRunner.MiBuilderPane builderPane, MiRefreshParameters parameters) {
		builderPane.createYesRequestCreator(createRefreshCreator(parameters.keepFocusOnRecord(), parameters.getPageOffset()));
		handleRequestRunner(builderPane, MeRequestType.REFRESH, parameters.closeForEdit(), McOpt.<Boolean>none());
	}

	/**
	 * Makes the next partial response replace all partition data instead of patching rows into it.
	 */
	void dontMergePartialResponse() {
		mergePartialResponse = false;
	}

	@Override
	public MiOpt<MiModelIndex> getCurrentModelRowIndex() {
		final MiOpt<Integer> intIndex = getDataMap().getCurrentRow();
		return intIndex.isDefined() ? McOpt.opt(McModelIndex.create(intIndex.get())) : McOpt.<MiModelIndex>none();
	}

	/**
	 * Converts the model index to its int value and keeps none as none.
	 */
	MiOpt<Integer> createIntIndex(MiOpt<MiModelIndex> modelIndex) {
		return modelIndex.isDefined() ? McOpt.opt(Integer.valueOf(modelIndex.get().asInt())) : McOpt.<Integer>none();
	}

	MiOpt<Integer> getCurrentRow() {
		return createIntIndex(getCurrentModelRowIndex());
	}

	@Override
	public void printThis(MiRequestRunner.MiBuilderPane builderPane) {
		builderPane.createYesRequestCreator(McRequestCreatorFactory.createPrintThisRequestCreator(this));
		handleRequestRunner(builderPane, MeRequestType.PRINTTHIS, true, McOpt.<Boolean>none());
	}

	@Override
	public void runReport(MiKey documentName, MiKey reportName, MeReportOutputType reportOutputType, MiParameterProvider parameterProvider, MiRequestRunner.MiBuilderPane builderPane, MiOpt<Boolean> requireNoData) {
		if (logger.isDebugEnabled()) {
			logger.debug("Pane: '{}' - runReport.", getEntityTitle().asString());
		}
		builderPane.createYesRequestCreator(McRequestCreatorFactory.createRunReportRequestCreator(this, documentName, reportName, reportOutputType, parameterProvider));
		handleRequestRunner(builderPane, MeRequestType.RUNREPORT, true, requireNoData);
	}

	/**
	 * Uses only the builder, the add flag and the post triggers; the layout, view, title and
	 * launch handler are ignored.
	 */
	@Override
	public void initializeAction(MiRequestRunner.MiBuilderPane builderPane, MiLayoutName layoutName, MiLayoutView viewName, MiTitleExpression actionTitleExpression, boolean isInitializeAdd,
		MiZalralixPaneModel4State.MiCallback.MiLaunchHandler stateLaunchHandler, MiList<MiKey> postTriggers) {
		initializeAction(builderPane, isInitializeAdd, postTriggers);
	}

	void initializeAction(MiRequestRunner.MiBuilderPane builderPane, boolean isInitializeAdd, MiList<MiKey> postTriggers) {
		// When a table pane adds a row while the current row has unsent edits, those edits are
		// buffered under the init request's id and the row is marked as the unclutter row. This
		// path reads the current row with get(), so one must exist.
		final MiRequestRunner.MiCreatorPane creatorPane = McRequestCreatorFactory.createInitRequestCreator(this, isCard(), isInitializeAdd, postTriggers);
		if (isInitializeAdd && stateCallbackManager.isDirty() && !isCard()) {
			useBufferTableForUpdate(getCurrentModelRowIndex().get(), builderPane, creatorPane);
			builderPane.addProperty(MiRequestRunner.MeProperty.UNCLUTTER_ROW, McOpt.<MiModelIndex>opt(getCurrentModelRowIndex().get()));
		}
		builderPane.createYesRequestCreator(creatorPane);
		// The request type depends on whether the pane is a card or a table.
		handleRequestRunner(builderPane, MeRequestType.MeGeneric.INITIALIZE.get(isCard()), true, McOpt.<Boolean>none());
	}

	void createAction(MiRequestRunner.MiBuilderPane builderPane, MiOpt<MiRecordValue> newRecord) {
		if (logger.isDebugEnabled()) {
			logger.debug("Pane: '{}' - create table row. Current row = {}. New record = {}.", getEntityTitle().asString(), getCurrentRow(), newRecord);
		}
		// newRecord, when defined, is handed to the create request creator; satisfyConstraint uses
		// this to send the link values.
		builderPane.createYesRequestCreator(McRequestCreatorFactory.createCreateRequestCreator(this, isCard(), newRecord));
		handleRequestRunner(builderPane, MeRequestType.CREATE, true, McOpt.<Boolean>none());
	}

	void updateAction(MiRequestRunner.MiBuilderPane builderPane, MiOpt<MiRecordValue> newRecord) {
		if (logger.isDebugEnabled()) {
			logger.debug("Pane: '{}' - update record. Current row = {}. New record = {}.", getEntityTitle().asString(), getCurrentRow(), newRecord);
		}
		// The creator is registered first, so its request id exists when the current row's dirty
		// open values are buffered under it. A finalize step removes that buffer row when the
		// runner ends, and the current row must be defined.
		final MiRequestRunner.MiCreatorPane creatorPane = McRequestCreatorFactory.createUpdateRequestCreator(this, isCard(), newRecord, getCurrentModelRowIndex(), McOpt.<MiModelIndex>none());
		builderPane.createYesRequestCreator(creatorPane);
		useBufferTableForUpdate(getCurrentModelRowIndex().get(), builderPane, creatorPane);
		handleRequestRunner(builderPane, MeRequestType.MeGeneric.UPDATE.get(isCard()), true, McOpt.<Boolean>none());
	}

	void useBufferTableForUpdate(MiModelIndex rowIndex, MiRequestRunner.MiBuilderPane builderPane, MiRequestRunner.MiCreatorPane creatorPane) {
		// The buffer row holds the row's key values, its index and the dirty open values of the
		// current row, which become the pane's pending edits until finalize.
		final MiBufferTableRow row = bufferTable.createUpdateRow(getKeyFieldsDataValueMap(rowIndex), rowIndex, createNewRecordDataValueMap());
		bufferTable.addRow(creatorPane.getRequestId(), row);
		builderPane.createFinalize(new McRemoveBufferTableRowRunnable(bufferTable, creatorPane.getRequestId()));
		stateCallbackManager.makeClean(); // The row has been persisted in the buffer and hence not dirty anymore.
	}

	@Override
	public void deleteAction(MiRequestRunner.MiBuilderPane builderPane) {
		// Unsent edits are discarded when the state layer can take server callbacks. The selector
		// then asks the user to confirm before the delete creator runs.
		if (stateCallbackManager.canHandleServerCallback()) {
			stateCallbackManager.makeClean();
		}
		builderPane.createSelector(new McDeleteActionPrecondition());
		builderPane.createYesRequestCreator(McRequestCreatorFactory.createDeleteRequestCreator(this, isCard()));
		handleRequestRunner(builderPane, MeRequestType.MeGeneric.DELETE.get(isCard()), true, McOpt.<Boolean>none());
	}

	/**
	 * Runs the confirmation dialog synchronously on the display thread and returns its answer. The
	 * answer is stored in a field because the anonymous Runnable cannot assign a local variable.
	 */
	final class McDeleteActionPrecondition implements MiRequestRunner.MiPrecondition {
		private boolean returnValue;

		@Override
		public boolean isApproved() {
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					returnValue = showDeleteDialog();
				}

			});

			return returnValue;
		}
	}

	/**
	 * Deactivates the in-pane navigation key context and asks the workspace with the entity's
	 * delete question; while another dialog from this model is open it returns false, so the
	 * precondition is not approved.
	 */
	private boolean showDeleteDialog() {

		if (!isModelDialogShown) { // avoid showing a second delete dialog while one is open
			McContextService.getInstance().deactivateContext("com.zalralix.ui.contexts.InPaneControlsNavigation");
			isModelDialogShown = true;
			final boolean resultOfDialog = wsCallback.showDeleteDialog(getEntitySpecificTextProvider().getDeleteEntityQuestion());
			isModelDialogShown = false;
			return resultOfDialog;
		}

		return false;
	}

	/**
	 * Runs with no post-success operation; the print launch handler calls the internal method
	 * directly so it can pass the modal operation.
	 */
	@Override
	public void applicationAction(final MiKey actionName, final MiParameterProvider actionParameterProvider, final MiLayoutName wizardLayoutFileName,
		final MiLayoutView wizardName, MiTitleExpression actionTitleExpression, MiRequestRunner.MiBuilderPane builderPane, MiZalralixPaneModel4State.MiCallback.MiLaunchHandler stateLaunchHandler) {
		internalPerformApplicationAction(actionName, actionParameterProvider, wizardLayoutFileName, wizardName, actionTitleExpression, McOpt.<MiRequestRunner.MiRunnable>none(), builderPane, stateLaunchHandler);
	}

	@Override
	public void launchWizard(MiRequestRunner.MiBuilderPane builderPane, final MiAction onOkAction, MiLayoutName wizardLayoutFileName, MiLayoutView wizardName, MiTitleExpression actionTitleExpression,
		MiZalralixPaneModel4State.MiCallback.MiLaunchHandler stateLaunchHandler) {
		final MiPaneModel4Workspace.MiLaunchHandler actionLaunchHandler = getActionLaunchHandler(onOkAction, actionTitleExpression, stateLaunchHandler);
		final MiRequestRunner.MiRunnable postGuiRunnable = new McAdditionalPanePostRunnable(this, McPluginId.create("com.zalralix.client.pane.card"), XeComponentType.WIZARD, suggestWizardPaneName(), getContainerPaneName(),
			wizardLayoutFileName, wizardName, actionLaunchHandler, MeLaunchType.AS_WIZARD);
		builderPane.createPostGui(postGuiRunnable);
		handleRequestRunner(builderPane, MeRequestType.ADDITIONAL_PANE, true, McOpt.<Boolean>none());
	}

	private void internalPerformApplicationAction(final MiKey actionName, final MiParameterProvider actionParameterProvider, final MiLayoutName wizardLayoutFileName,
		final MiLayoutView wizardName, MiTitleExpression actionTitleExpression, MiOpt<MiRequestRunner.MiRunnable> onSuccessOperation, MiRequestRunner.MiBuilderPane builderPane,
		MiZalralixPaneModel4State.MiCallback.MiLaunchHandler stateLaunchHandler) {
		// PRINTTHIS and PRINT names are routed to the print paths; PRINT expects the iCrudActions
		// entry to be a print action spec. Every other name becomes a server action request, with
		// onSuccessOperation run after the GUI phase. ensureUpToDateData is called before the
		// runner is handed over.
		if (MeStandardPaneAction.PRINTTHIS.hasModelName(actionName)) {
			printThis(builderPane);
		} else if (MeStandardPaneAction.PRINT.hasModelName(actionName)) {
			final MiActionSpec.MiPrintActionSpec pas = (MiActionSpec.MiPrintActionSpec)iCrudActions.getTS(MeStandardPaneAction.PRINT);
			print(builderPane, pas.getPrintName(), pas.getLayoutName(), stateLaunchHandler);
		} else {
			builderPane.createYesRequestCreator(McRequestCreatorFactory.createApplicationRequestCreator(this, actionName, actionParameterProvider));
			if (onSuccessOperation.isDefined()) {
				builderPane.createPostGui(onSuccessOperation.get());
			}
			wsCallback.ensureUpToDateData();
			handleRequestRunner(builderPane, MeRequestType.ACTION, true, McOpt.<Boolean>none());
		}
	}

	protected MiKey suggestWizardPaneName() {
		// For example, a container pane whose full name is N gets the wizard name N#wizard.
		return getContainerPaneName().getFullName().concat("#wizard");
	}

	// ============================================================ END SERVER REQUESTS ========================================================================

	@Override
	public int getRowCount() {
		return getDataMap().getRowCount();
	}

	@Override
	public int getRowOffset() {
		return getDataMap().getRowOffset();
	}

	@Override
	public MiOpt<Integer> getTotalRowCount() {
		return getDataMap().getTotalRowCount();
	}

	public MiWrap<MiPaneModel4State> getPaneModel4State() {
		return new McWrap<MiPaneModel4State>(this);
	}

	@Override
	public MiText getEntityTitle() {
		return entityTitle;
	}

	@Override
	public MiKey getEntityName() {
		return entityName;
	}

	/**
	 * A read-only pane closes every field, and EMPTY mode also closes all fields. Otherwise INIT
	 * and EXIST pick the matching flag: a writable pane in INIT with closedInInitMode false leaves
	 * the field open. Any other mode raises an McError.
	 */
	public boolean resolveIsFieldClosed(final boolean closedInInitMode, final boolean closedInExistsMode) {
		if (paneReadOnly) {
			return true;
		} else {
			switch (paneMode) {
				case EMPTY:
					return true;
				case INIT:
					return closedInInitMode;
				case EXIST:
					return closedInExistsMode;
				default:
					throw McError.create("Unknow pane mode: " + paneMode);
			}
		}
	}

	@Override
	public MiText getTitle() {
		return paneSpecFacade.getTitle();
	}

	public boolean isForeignKeyDynamic(MiKey foreignKeyName) {
		return paneSpecFacade.isForeignKeyDynamic(foreignKeyName);
	}

	@Override
	public MiContainerPaneName getContainerPaneName() {
		return containerPaneName;
	}

	public MiWrap<MiPaneProxy4Workspace.MiPaneDescriptor> getPaneDescriptor() {
		// The descriptor combines the current restriction, the key fields, the side-effect flag
		// and the merged login rules.
		return requestFactory.createPaneDescriptor(getRestriction(), getKeyFields(), readImpliesSideEffects(), getAdditionalLoginRules());
	}

	public MiOpt<MiForeignKeyDescriptor> getBindingForeignKey(MiKey fkName) {
		// Unknown foreign key names give none instead of an error.
		if (foreignKeys.contains(fkName)) {
			return McOpt.opt(foreignKeys.getBindingForeignKey(fkName));
		} else {
			return McOpt.none();
		}
	}

	@Override
	public MiOpt<MiReferenceSpec> getReferenceSpec(MiKey fkName) {
		// Popup foreign keys have no reference spec, so they give none.
		final MiOpt<MiForeignKeyDescriptor> foreignKey = foreignKeys.getNonPopupForeignKey(fkName);
		if (foreignKey.isNone()) {
			return McOpt.none();
		} else {
			return McOpt.<MiReferenceSpec>opt(new McReferenceSpec(foreignKey.get()));
		}
	}

	/**
	 * Enablement is judged on a record chosen by getRecordValueForForeignKeyEnabledCheck, or on no
	 * record at all.
	 */
	public boolean isForeignKeyEnabled(MiKey foreignKeyName, boolean isSearchRow, final MiOpt<MiModelIndex> index) {
		final MiOpt<MiRecordValue> recordValuePtr = getRecordValueForForeignKeyEnabledCheck(foreignKeyName, isSearchRow, index);
		return foreignKeys.isForeignKeyEnabled(foreignKeyName, recordValuePtr);
	}

	public MiOpt<MiKey> getForeignKeySwitchFieldName(MiKey foreignKeyName) {
		return foreignKeys.getSwitchFieldName(foreignKeyName);
	}

	private MiOpt<MiRecordValue> getRecordValueForForeignKeyEnabledCheck(MiKey foreignKeyName, boolean isSearchRow, MiOpt<MiModelIndex> index) {
		// The search row uses its own record. A dynamic foreign key with a row index uses that
		// row, with updated values when it is the current row. Every other case passes no record.
		if (isSearchRow) {
			return McOpt.opt(stateCallbackManager.getSearchRowRecordValue());
		} else if (index.isDefined() && foreignKeys.isDynamicForeignKey(foreignKeyName)) {
			final MiModelIndex modelRow = index.get();
			final MiRecordValue recordValue = getCurrentRecordValue(currentDataProvider, modelRow, true);
			return McOpt.opt(recordValue);
		} else {
			return McOpt.none();
		}
	}

	/*=====================================================================================================================
	 * Foreign key (fkField) information support
	 *=====================================================================================================================*/

	public boolean isSearchEnabled(MiKey foreignKeyName, MiKey fieldName, MePaneState mode) {
		final MiForeignKeyDescriptor foreignKey = foreignKeys.getSearchForeignKey(foreignKeyName);
		return foreignKey.isSearchEnabled(fieldName, mode, this);
	}

	/**
	 * Checks whether a field of the given foreign key is a link field, i.e. not a supplement field.
	 *
	 * @param foreignKeyName the name of the foreign key
	 * @param fieldName the name of the field
	 * @return false if the field is a supplement field of the foreign key, or
	 *         if the foreign key is not in this pane spec
	 */
	public boolean isLinkForeignKeyField(MiKey foreignKeyName, MiKey fieldName) {
		try {
			final MiForeignKeyDescriptor foreignKey = foreignKeys.getSearchForeignKey(foreignKeyName);
			return !foreignKey.isSupplementField(fieldName);
		} catch (final McError e) { // Foreign key not present in spec.
			return false;
		}
	}

	public void insertProperties(MiPropertyTreeNode rootNode) {
		// The spec's source file is shown as a resource property, or as a placeholder text when
		// the resource is empty.
		final McFileResource fileResource = paneSpecFacade.getSourceFileResource();
		if (!fileResource.isEmpty()) {
			rootNode.addResourceProperty(MePropertyConstants.SPEC.getProperty(), fileResource);
		} else {
			rootNode.addProperty(MePropertyConstants.SPEC.getProperty(), "(no source)");
		}
	}

	@Override
	public MiSet<MiActionSpec> getActions() {
		// Standard actions come first and application actions after them, in a linked set that
		// keeps this order and keeps an action only once.
		final MiSet<MiActionSpec> actions = McTypeSafe.createLinkedHashSet();
		actions.addAll(iCrudActions.values());
		actions.addAll(applicationActions);
		return actions;
	}

	@Override
	public MiOpt<MiActionSpec> getActionSpec(MiKey qualifiedActionName, boolean disabledDefinedByLayout) {
		// Resolves the name the same way as field names; disabledDefinedByLayout also acts as the
		// loose-connection flag, so when it is true the owning pane is found without this model
		// listening to it.
		final McResolvedQualifiedFieldName qualifiedAction = resolveQualifiedName(qualifiedActionName, disabledDefinedByLayout);
		final com.zalralix.util.MiKey actionName = qualifiedAction.getFieldName();
		if (qualifiedAction.isLocal()) {
			return getLocalActionSpec(actionName);
		} else {
			final MiOpt<MiComponentProvider> pComponentProvider = qualifiedAction.getComponentProvider();
			if (pComponentProvider.isDefined()) {
				return pComponentProvider.get().getActionSpec(actionName, disabledDefinedByLayout);
			} else {
				return McOpt.none();
			}
		}
	}

	private MiOpt<MiActionSpec> getLocalActionSpec(com.zalralix.util.MiKey actionName) {
		MiOpt<MiActionSpec> localAction = getLocallyDefinedAction(actionName);
		if (localAction.isDefined()) {
			return McOpt.opt(localAction.get());
		} else {
			return McOpt.none();
		}
	}

	private MiOpt<MiActionSpec> getLocallyDefinedAction(com.zalralix.util.MiKey actionName) {
		// The map is built on first use and reused afterwards; later changes to the actions are
		// not reflected in it.
		if (externallyReferableActions.isNone()) {
			final MiMap<com.zalralix.util.MiKey, MiActionSpec> actionsMap = McTypeSafe.createHashMap();
			initializeExternallyReferableActions(actionsMap);
			externallyReferableActions = McOpt.opt(actionsMap);
		}
		return externallyReferableActions.get().getOptTS(actionName);
	}

	/**
	 * Wraps a standard action as an application action under its model name; the id must be
	 * present in iCrudActions.
	 */
	MiActionSpec getActionSpec(MeStandardPaneAction actionId) {
		return new McPaneActionFacade.McStandardActionAsApplicationActionFacade(actionId.getModelName(), iCrudActions.getTS(actionId));
	}

	/**
	 * Subclasses can override this to expose more actions. Puts made later win, so an application
	 * action with the same model name as PRINT or PRINTTHIS replaces the standard wrapper.
	 */
	protected void initializeExternallyReferableActions(MiMap<MiKey, MiActionSpec> externalReferableActionsMap) {
		final MeStandardPaneAction printActionId = MeStandardPaneAction.PRINT;
		if (iCrudActions.containsKeyTS(printActionId)) {
			externalReferableActionsMap.put(printActionId.getModelName(), getActionSpec(printActionId));
		}
		final MeStandardPaneAction printThisActionId = MeStandardPaneAction.PRINTTHIS;
		if (iCrudActions.containsKeyTS(printThisActionId)) {
			externalReferableActionsMap.put(printThisActionId.getModelName(), getActionSpec(printThisActionId));
		}
		for (final McPaneActionFacade.McApplicationActionFacade appAction : applicationActions) {
			externalReferableActionsMap.put(appAction.getModelName(), appAction);
		}
	}

	public <T> MiOpt<T> handleCallback(MiCallbackMethod<T> callback) throws RemoteException, Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("Pane: '{}' - handle callback.", getEntityTitle().asString());
		}

		// When the state layer can take server callbacks it answers them. The current row then
		// follows message callbacks, and an error callback clears every buffered edit. Otherwise
		// the workspace answers, with neither of these side effects.
		if (stateCallbackManager.canHandleServerCallback()) {
			MiOpt<T> result = stateCallbackManager.handleCallback(callback);

			updateCurrentRowOnCallback(callback, result);
			clearBufferTableOnCheckError(callback);
			return result;
		} else {
			return wsCallback.handleCallback(callback);
		}
	}

	private <T> void updateCurrentRowOnCallback(MiCallbackMethod<T> callback, MiOpt<T> result) {
		// Warnings move the current row only when the user did not accept them; any other message
		// callback always moves it.
		if (isMessageCallback(callback)) {
			if (isCheckWarningCallback(callback)) {
				setCurrentRowOnCheckWarning(result, callback.getContext());
			} else {
				setCurrentRowByCallback(callback.getContext());
			}
		}
	}

	private static <T> boolean isMessageCallback(MiCallbackMethod<T> callback) {
		return callback instanceof MiCallbackMethod.MiMessageCallback;
	}

	private static <T> boolean isCheckWarningCallback(MiCallbackMethod<T> callback) {
		return callback instanceof MiCallbackMethod.MiWarningCallback;
	}

	private <T> void setCurrentRowOnCheckWarning(MiOpt<T> result, MiRequestContext context) {
		if (!isCallbackWarningAccepted(result)) {
			setCurrentRowByCallback(context);
		}
	}

	private static <T> boolean isCallbackWarningAccepted(MiOpt<T> result) {
		// A non-Boolean result counts as accepted, so the current row stays where it is.
		return result.get() instanceof Boolean ? (Boolean)result.get() : true;
	}

	private void setCurrentRowByCallback(MiRequestContext context) {
		// Uses the request's row if it lies in the loaded window. Otherwise an INITIALIZE_ROW
		// request restores the row that was current before the init. Listeners are notified in
		// every case.
		final MiOpt<Integer> requestRow = context.getRowNumber();
		if (requestRow.isDefined() && isValidRow(requestRow.get())) {
			getDataMap().setCurrentRowNumber(requestRow);
		} else {
			setCurrentRowByCallbackAfterInit(context);
		}
		stateCallbackManager.currentRowChanged(false); //Notify all listeners of the new current row according to the callback.
	}

	private void setCurrentRowByCallbackAfterInit(MiRequestContext context) {
		if (context.getRequestType() == MeRequestType.INITIALIZE_ROW) {
			getDataMap().setCurrentRowNumber(previousCurrentRow);
		}
	}

	private <T> void clearBufferTableOnCheckError(MiCallbackMethod<T> callback) {
		if (callback instanceof MiCallbackMethod.MiErrorCallback) {
			bufferTable.clear();
		}
	}

	MiList<MiPaneFieldModel> getFields() {
		return fields;
	}

	int getFieldCount() {
		return fields.size();
	}

	protected MiFieldList getFieldList() {
		return allFields;
	}

	public boolean hasNoRecords() {
		if (getRowCount() == 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean hasNoData() {
		// No data means there are no records or no seed; hasNoSeed is inherited from the base
		// class.
		if (!hasNoRecords() && !hasNoSeed()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Reused data leaves the rows untouched and yields no response, while the partition keeps its
	 * previous hasData flag. Otherwise a missing pane value is treated as an empty one with no
	 * focused row. In both cases the buffer table is updated, the previous row and constraint flag
	 * reset, and a transient focus strategy dropped after REFRESH or NAVIGATE_TO_ROW.
	 */
	protected MiOpt<MiPaneModel4State.MiResponse> updateDataPartition(MiDataProvider dataProvider, final MeRequestType requestType, MiPaneModel4Workspace.MePaneUpdateType updateType) {
		MiDataPartitionValue dataPartitionValue = dataProvider.getDataResponse();
		final MiOpt<MiPaneModel4State.MiResponse> response;
		final boolean hasData;
		if (canReuseData(dataPartitionValue, dataProvider, requestType)) {
			response = McOpt.none();
			hasData = getDataMap(dataProvider).hasData(); // No data was received, hence reuse of old data flag should be inherited
		} else {
			final MiOpt<MiPaneValue> optPaneValue = dataPartitionValue.getPaneValue();
			final MiPaneValue paneValue;
			final MiOpt<Integer> focusedRow;
			if (optPaneValue.isDefined()) {
				paneValue = optPaneValue.get();
				focusedRow = dataPartitionValue.getFocusedRow();
			} else {
				paneValue = McEmptyPaneValue.getInstance();
				focusedRow = McOpt.none();
			}
			final McResponseData responseData = new McResponseData(dataProvider, focusedRow, paneValue, updateType);
			response = handlePaneValue(responseData);
			hasData = getDataMap(dataProvider).hasData();
		}
		bufferTable.update();
		resetPreviousCurrentRow();
		resetApplyingOfConstraints();
		resetTransientFocusStrategy(requestType);
		updateHasData(hasData);
		return response;
	}

	private boolean canReuseData(final MiDataPartitionValue receivedDataPartitionValue, final MiDataProvider dataProvider, final MeRequestType requestType) {
		// Server-marked reuse always wins. Otherwise data is reused only for a REFRESH while there
		// are unsent edits. It also needs the current provider, an unchanged pane mode, the same
		// row window and equal records, plus an unchanged, reported enabled state for every
		// action. Example: offset 0 and count 20 on both sides, but one differing record, means
		// the data is replaced.
		if (receivedDataPartitionValue.isReuseData()) {
			return true;
		} else if (stateCallbackManager.isDirty() && requestType == MeRequestType.REFRESH) {
			if (receivedDataPartitionValue.getPaneValue().isNone()) {
				return false;
			} else if (!dataProvider.equals(currentDataProvider)) {
				return false;
			} else if (receivedDataPartitionValue.getPaneState() != paneMode) {
				return false;
			} else {
				final MiPaneValue receivedPaneValue = receivedDataPartitionValue.getPaneValue().get();
				if (receivedPaneValue.getRowCount() == getDataMap().getRowCount() && receivedPaneValue.getRowOffset() == getDataMap().getRowOffset()) {
					for (int rowNum = receivedPaneValue.getRowOffset(); rowNum < receivedPaneValue.getRowOffset() + receivedPaneValue.getRowCount(); rowNum++) {
						final MiRecordValue receivedRecordValue = receivedPaneValue.getRecord(rowNum);
						final MiRecordValue oldRecordValue = getDataMap().getRecord(rowNum);
						if (!receivedRecordValue.equalsTS(oldRecordValue)) {
							return false;
						}
					}
					for (final MiActionSpec actionSpec : getActions()) {
						final MiOpt<Boolean> isActionEnabled = receivedPaneValue.getActionStateMap().isActionEnabled(MeStandardPaneAction.translateToServerToken(actionSpec.getModelName()));
						if (isActionEnabled.isNone()) {
							return false;
						} else if (isActionEnabled.isDefined() && actionSpec.isEnabled() != isActionEnabled.get()) {
							return false;
						}
					}
					if (logger.isTraceEnabled()) {
						logger.trace("Received data is identical to old data - pane {} is reused", getContainerPaneName());
					}
					return true;
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
	}

	private void resetPreviousCurrentRow() {
		previousCurrentRow = McOpt.none();
	}

	private void resetApplyingOfConstraints() {
		isApplyingConstraints = false;
	}

	private void resetTransientFocusStrategy(final MeRequestType requestType) {
		if (requestType == MeRequestType.REFRESH || requestType == MeRequestType.NAVIGATE_TO_ROW) {
			removeTransientFocusStrategy();
		}
	}

	private MiOpt<MiPaneModel4State.MiResponse> handlePaneValue(McResponseData responseData) {
		// Only a response for the current provider updates paneMode and read-only state and
		// returns a response; other partitions are updated without a response.
		final boolean isForCurrentDataProvider = isResponseForCurrentDataProvider(responseData);
		boolean paneModeChanged = false;
		boolean readOnlyChanged = false;
		if (isForCurrentDataProvider) {
			paneModeChanged = (paneMode != responseData.paneValue.getPaneState());
			paneMode = responseData.paneValue.getPaneState();
			final MiPaneModel4State.MiResponseType responseType = updatePaneData(responseData);
			final MiPaneValue updatedPaneValue = getPaneValueForCurrentDataProvider().getElse(responseData.paneValue);
			// XOR flags a change: stored true and received false gives changed, and the stored
			// flag is flipped to false. The received flag is read from the stored pane value after
			// the update, falling back to the response value.
			readOnlyChanged = paneReadOnly ^ updatedPaneValue.isPaneReadOnly();
			if (readOnlyChanged) {
				paneReadOnly = !paneReadOnly;
			}
			MiPaneModel4State.MiResponse response = new McResponse.McBuilder(responseType).paneModeChanged(paneModeChanged).readOnlyChanged(readOnlyChanged).build();
			return McOpt.opt(response);
		} else {
			updatePaneData(responseData);
			return McOpt.none();
		}
	}

	private MiPaneModel4State.MiResponseType updatePaneData(McResponseData responseData) {
		// Any applied response clears the about-to-initialize flag, whether it is full or partial.
		aboutToInitializeBeforeCreate = false;
		final MiPaneModel4State.MiResponseType responseType;
		if (responseData.paneValue.isPartialData()) {
			responseType = updatePaneWithPartialDataResponse(responseData);
		} else {
			responseType = updatePaneWithFullDataResponse(responseData);
		}
		updateStateOfAllActions(responseData);
		return responseType;
	}

	/*****************************************************
	 * Listener methods
	 ****************************************************/

	protected void notifyExternalPanesOfNewData(boolean updateImmediately) {
		// Forwards to every registered external listener; updateImmediately tells them whether to
		// deliver their aggregate at once.
		externalPaneListenerList.externalPaneChanged(updateImmediately);
	}

	/*****************************************************
	 * Helper methods for updating data.
	 ****************************************************/

	// ========== FULL UPDATE =================

	private MiPaneModel4State.MiResponseType updatePaneWithFullDataResponse(McResponseData responseData) {
		if (logger.isDebugEnabled()) {
			logger.debug("Pane: '{}' - update with a full data response.", getEntityTitle().asString());
		}
		final MiPaneValue paneValue = responseData.paneValue;
		// Replaces all rows of the partition and allows later partial responses to be patched in.
		getDataMap(responseData.dataProvider).updateAllData(paneValue);
		mergePartialResponse = true;

		updateCurrentRow(responseData);

		return new McAllRowsChangedResponse();
	}

	private boolean isResponseForCurrentDataProvider(McResponseData responseData) {
		return responseData.dataProvider.equals(currentDataProvider);
	}

	private void updateCurrentRow(McResponseData responseData) {
		// For the current provider, ALL_EXCEPT_CURRENT_ROW keeps the state layer's row when it is
		// still inside the window and otherwise uses the server's focused row. Other partitions
		// just store the focused row number.
		if (isResponseForCurrentDataProvider(responseData)) {
			if (responseData.updateType == MiPaneModel4Workspace.MePaneUpdateType.ALL_EXCEPT_CURRENT_ROW) {
				updateCurrentRowWithValueFromState(responseData);
			} else {
				setCurrentRow(McModelIndex.createOpt(responseData.focusedRow));
			}
		} else { // focus on the current row of other partition.
			getDataMap(responseData.dataProvider).setCurrentRowNumber(responseData.focusedRow);
		}
	}

	private void updateCurrentRowWithValueFromState(McResponseData responseData) {
		final MiOpt<MiModelIndex> currentRowInState = stateCallbackManager.getCurrentRowInStateTranslatedToModel();
		if (currentRowInState.isDefined() && isValidRow(currentRowInState.get().asInt())) {
			setCurrentRow(currentRowInState);
		} else {
			setCurrentRow(McModelIndex.createOpt(responseData.focusedRow));
		}
	}

	// ========== PARTIAL UPDATE ==========

	private MiPaneModel4State.MiResponseType updatePaneWithPartialDataResponse(McResponseData responseData) {
		if (logger.isDebugEnabled()) {
			logger.debug("Pane: '{}' - handle partial data response.", getEntityTitle().asString());
		}
		final McPaneData dataPartitionData = getDataMap(responseData.dataProvider);
		// The response type is decided before the data changes, because the range check compares
		// against the old row window. Before any full response has arrived, mergePartialResponse
		// is false and the partial response replaces everything.
		MeResponseType responseType = findResponseTypeInPartialDataResponse(responseData, dataPartitionData);
		if (!mergePartialResponse) {
			dataPartitionData.updateAllData(responseData.paneValue);
		} else {
			dataPartitionData.patchRowData(responseData.paneValue);
		}
		updateCurrentRow(responseData);
		mergePartialResponse = true;
		return createResponseType(responseType, responseData);
	}

	private MeResponseType findResponseTypeInPartialDataResponse(McResponseData responseData, final McPaneData dataPartitionData) {
		// An ADDED_ROW in INIT mode is an inserted record, while an ADDED_ROW in any other mode
		// reports all rows. A response with a current row inside the loaded window reports only
		// the changed range, unless the pane has just entered EXIST mode.
		if (isInsertData(responseData.paneValue)) {
			return MeResponseType.ADDED_ROW;
		} else if (responseData.paneValue.getResponseType() == MiPaneInspector.MeResponseType.ADDED_ROW) {
			return MeResponseType.ALL_ROWS;
		} else if (responseData.paneValue.getCurrentRow().isDefined() && isValidPartialResponse(responseData, dataPartitionData) && !isPaneModeChangedToExist()) {
			return MeResponseType.CHANGED_ROWS;
		} else {
			return MeResponseType.ALL_ROWS;
		}
	}

	private boolean isInsertData(MiPaneValue paneValue) {
		if ((paneValue.getResponseType() == MiPaneInspector.MeResponseType.ADDED_ROW) && (paneValue.getPaneState() == MePaneState.INIT)) {
			return true;
		}

		return false;
	}

	private boolean isPaneModeChangedToExist() {
		if ((previousPaneMode != MePaneState.EXIST) && (paneMode == MePaneState.EXIST)) {
			return true;
		}

		return false;
	}

	private MiPaneModel4State.MiResponseType createResponseType(MeResponseType responseType, final McResponseData responseData) {
		switch (responseType) {
			case ADDED_ROW:
				return new McAddedRecordResponse();
			case CHANGED_ROWS:
				return createRowRangeResponse(responseData);
			case ALL_ROWS:
			default:
				return new McAllRowsChangedResponse();
		}
	}

	private boolean isValidPartialResponse(McResponseData responseData, final McPaneData dataPartitionData) {
		// Example with rows 10..29 loaded (offset 10, count 20): offset 15 with count 10 fits;
		// offset 25 with count 10 ends at 35, past 30, and is rejected; offset 30 with count 0
		// starts at the end of the window and passes.
		if (!mergePartialResponse) {
			return false; // We have none or too old data
		}
		final int currentRowOffset = dataPartitionData.getRowOffset();
		final int currentRowCount = dataPartitionData.getRowCount();
		final int partialRowOffset = responseData.paneValue.getRowOffset();
		final int partialRowCount = responseData.paneValue.getRowCount();
		if ((partialRowOffset < currentRowOffset) || (partialRowOffset > (currentRowOffset + currentRowCount))) {
			return false; // The partial update starts outside the current range of rows
		} else if ((partialRowOffset + partialRowCount) > (currentRowOffset + currentRowCount)) {
			return false; // The partial update stops outside the current range of rows
		} else {
			return true;
		}
	}

	private McRowsChangedResponse createRowRangeResponse(final McResponseData responseData) {
		final int rangeStart = responseData.paneValue.getRowOffset();
		// Example: offset 5, count 3 and current row 12 give 5..12. Count 0 with no current row
		// gives max(4, 5) = 5, so the range is 5..5.
		final int rangeEnd = Math.max(rangeStart + responseData.paneValue.getRowCount() - 1, responseData.paneValue.getCurrentRow().getElse(Integer.valueOf(rangeStart)).intValue()); // The range always includes the current
		// row
		if (logger.isDebugEnabled()) {
			logger.debug("Pane: '{}' - Update from row {} to {}.", getEntityTitle().asString(), Integer.valueOf(rangeStart), Integer.valueOf(rangeEnd));
		}
		return new McRowsChangedResponse(rangeStart, rangeEnd);
	}

	//========== ACTION HANDLING

	protected abstract boolean isIcrudEnabledOnEmptyPaneValue(MeStandardPaneAction actionId);

	private void updateStateOfAllActions(McResponseData responseData) {
		// Actions follow only the current provider's data; other partitions leave every enable
		// state unchanged.
		if (responseData.dataProvider.equals(currentDataProvider)) {
			updateEnableStateOfStandardActions(getPaneValueForCurrentDataProvider().getElse(responseData.paneValue));
			updateEnableStateOfApplicationActions(getPaneValueForCurrentDataProvider().getElse(responseData.paneValue));
		}
	}

	private void updateEnableStateOfStandardActions(MiPaneValue paneValue) {
		// ADD follows INSERT's server flag; INDENT, OUTDENT and both moves follow UPDATE's flag;
		// REFRESH is always requested enabled. DELETE and PRINTTHIS need a current row. All of
		// them are still subject to the unseeded override and the access check.
		for (final MeStandardPaneAction actionId : MeStandardPaneAction.values()) {
			switch (actionId) {
				case INSERT:
				case CREATE:
				case UPDATE:
				case PRINT:
					updateStandardActionEnableState(actionId, paneValue, actionId);
					break;
				case ADD:
					updateStandardActionEnableState(actionId, paneValue, MeStandardPaneAction.INSERT);
					break;
				case REFRESH:
					updateStandardActionEnableState(actionId, paneValue, true);
					break;
				case DELETE:
				case PRINTTHIS:
					if (getCurrentRow().isNone()) {
						updateStandardActionEnableState(actionId, paneValue, false);
					} else {
						updateStandardActionEnableState(actionId, paneValue, actionId);
					}
					break;
				case INDENT:
				case OUTDENT:
				case MOVE_UP:
				case MOVE_DOWN:
					updateStandardActionEnableState(actionId, paneValue, MeStandardPaneAction.UPDATE);
					break;
				default:
					break;
			}
		}
	}

	private void updateEnableStateOfApplicationActions(MiPaneValue paneValue) {
		for (final McPaneActionFacade.McApplicationActionFacade action : applicationActions) {
			updateApplicationActionEnableState(paneValue, action);
		}
	}

	private void updateStandardActionEnableState(MeStandardPaneAction actionId, MiPaneValue paneValue, MeStandardPaneAction checkAction) {
		final MiOpt<Boolean> optIsActionEnabled = paneValue.isActionEnabled(checkAction);
		// A flag the server did not report counts as disabled.
		final boolean isActionEnabled = optIsActionEnabled.getElse(Boolean.FALSE);
		updateStandardActionEnableState(actionId, paneValue, isActionEnabled);
	}

	private void disableAllActions() {
		// Only standard actions present in the spec are touched, plus every application action.
		for (final MeStandardPaneAction actionId : MeStandardPaneAction.values()) {
			if (iCrudActions.containsKeyTS(actionId)) {
				final McPaneActionFacade action = iCrudActions.getTS(actionId);
				action.setEnabled(false);
			}
		}
		for (final McPaneActionFacade.McApplicationActionFacade action : applicationActions) {
			action.setEnabled(false);
		}
	}

	private void updateStandardActionEnableState(MeStandardPaneAction actionId, MiPaneValue paneValue, boolean isEnabled) {
		if (iCrudActions.containsKeyTS(actionId)) {
			boolean enabled = isEnabled;
			final boolean isPaneUnseeded = paneValue.isUnseeded();
			// An unseeded pane value replaces the computed state with the subclass's choice;
			// access is still required on top of it.
			if (isPaneUnseeded) {
				enabled = isIcrudEnabledOnEmptyPaneValue(actionId);
			}
			if (logger.isDebugEnabled()) {
				logger.debug("Pane: '{}' - iCRUD action {} isEnabled={}.", getEntityTitle().asString(), actionId, enabled);
			}
			final McPaneActionFacade action = iCrudActions.getTS(actionId);
			action.setEnabled(enabled && hasAccess());
		}
	}

	private void updateApplicationActionEnableState(final MiPaneValue paneValue, final McPaneActionFacade.McApplicationActionFacade action) {
		// Application actions are disabled on an unseeded value or without access; otherwise they
		// follow the server's flag, with an unreported flag counting as disabled.
		if (paneValue.isUnseeded() || !hasAccess()) {
			action.setEnabled(false);
		} else {
			final MiOpt<Boolean> isActionEnabled = paneValue.isActionEnabled(action.getModelName());
			action.setEnabled(isActionEnabled.getElse(Boolean.FALSE) && hasAccess());
		}
	}

	// ======================= DATA ACCESS METHODS ========================

	@Override
	protected MiOpt<MiRestoreData> getReadRestoreDataForDataProvider(MiDataProvider dataProvider, MiOpt<Integer> rowNumber, MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> paneRequest) {
		// The current provider's restore data is used when it is defined for the row; other
		// providers, and undefined data, are left to the base class.
		if (hasReadRestoreData(dataProvider)) {
			final MiRestoreData restoreData = getRestoreData(rowNumber);
			if (restoreData.isDefined()) {
				return McOpt.opt(restoreData);
			}
		}
		return super.getReadRestoreDataForDataProvider(dataProvider, rowNumber, paneRequest);
	}

	private MiRecordValue getOldRecordValue(MiDataProvider dataProvider, MiModelIndex modelRow) {
		// The current provider reads through the field models, while other providers read their
		// stored records directly.
		if (dataProvider.equals(currentDataProvider)) {
			return getRecordValue(modelRow);
		} else {
			return getDataMap(dataProvider).getRecord(modelRow.asInt());
		}
	}

	@Override
	public MiRecordValue getRecordValue(MiModelIndex row) {
		final MiDataValueMap record = new McDataValueMap();
		for (final MiPaneFieldModel field : fields) {
			record.putTS(field.getFieldModel().getName(), field.getFieldModel().getOldDataValue(row));
		}
		return new McRecordValue(record);
	}

	@Override
	public MiDataValueMap getDataValueMap(MiModelIndex row, MiCollection<MiKey> fieldNames) {
		final MiDataValueMap dataValueMap = new McDataValueMap();
		for (final MiKey fieldName : fieldNames) {
			dataValueMap.putTS(fieldName, getFieldModel(fieldName).get().getOldDataValue(row));
		}
		return dataValueMap;
	}

	@Override
	public MiList<McDataValue> getDataValueList(MiModelIndex modelRowIndex, MiList<MiKey> orderedFields) {
		final MiDataValueMap dataValueMap = getDataValueMap(modelRowIndex, orderedFields);
		final MiList<McDataValue> dataValueList = McTypeSafe.createArrayList();
		for (final MiKey field : orderedFields) {
			final McDataValue dataValue = dataValueMap.getTS(field);
			dataValueList.add(dataValue);
		}
		return dataValueList;
	}

	@Override
	public MiDataValueMap getNewValidDataValueMap(MiModelIndex row, MiCollection<MiKey> fieldNames) {
		final MiDataValueMap dataValueMap = new McDataValueMap();
		for (final MiKey fieldName : fieldNames) {
			final MiOpt<MiFieldModel4Pane> fieldModel = getFieldModel(fieldName);
			if (fieldModel.isDefined()) {
				final MiOpt<McDataValue> updatedValidDataValue = fieldModel.get().getUpdatedValidDataValue(row);
				if (updatedValidDataValue.isDefined()) {
					dataValueMap.putTS(fieldName, updatedValidDataValue.get());
				}
			}
		}
		return dataValueMap;
	}

	protected MiRecordValue getUpdatedRecordValue(MiDataProvider dataProvider, MiModelIndex modelRow) {
		return getCurrentRecordValue(dataProvider, modelRow, true);
	}

	private MiOpt<MiModelIndex> getCurrentModelRowIndex(MiDataProvider dataProvider) {
		final MiOpt<Integer> currentRow = getDataMap(dataProvider).getCurrentRow();
		if (currentRow.isDefined()) {
			return McOpt.opt(McModelIndex.create(currentRow.get()));
		} else {
			return McOpt.none();
		}
	}

	protected MiOpt<MiRecordValue> getCurrentRecordValue(MiDataProvider dataProvider, boolean useUpdatedValues) {
		final MiOpt<MiModelIndex> currentRow = getCurrentModelRowIndex(dataProvider);
		if (currentRow.isDefined()) {
			return McOpt.opt(getCurrentRecordValue(dataProvider, currentRow.get(), useUpdatedValues));
		} else {
			return McOpt.none();
		}
	}

	/**
	 * Updated values are used only for the current row of the current provider, when the hint
	 * allows them. Other rows give received values, and other providers give their stored records.
	 */
	private MiRecordValue getCurrentRecordValue(MiDataProvider dataProvider, MiModelIndex modelIndex, boolean useUpdatedValuesHint) {
		if (dataProvider.equals(currentDataProvider)) {
			final MiDataValueMap record = new McDataValueMap();
			final boolean useUpdatedValues = useUpdatedValuesHint && isCurrentRow(modelIndex);
			for (final MiPaneFieldModel field : fields) {
				final MiFieldModel4Pane fieldModel = field.getFieldModel();
				final McDataValue newFieldValue = useUpdatedValues ? fieldModel.getUpdatedDataValue(modelIndex) : fieldModel.getOldDataValue(modelIndex);
				record.put(fieldModel.getName(), newFieldValue);
			}
			return new McRecordValue(record);
		} else {
			return getOldRecordValue(dataProvider, modelIndex);
		}

	}

	private boolean isCurrentRow(MiModelIndex modelRow) {
		final MiOpt<MiModelIndex> curentModelRowIndex = getCurrentModelRowIndex();
		if (curentModelRowIndex.isDefined()) {
			return modelRow.equalsTS(curentModelRowIndex.get());
		}
		return false;
	}

	@Override
	public MiOpt<MiRecordValue> getCurrentRecordValue() {
		return getCurrentRecordValue(currentDataProvider, true);
	}

	@Override
	public MiOpt<MiRecordValue> getPerceivedCurrentRecordValue() {
		final MiOpt<MiModelIndex> currentRow = getCurrentModelRowIndex();
		if (currentRow.isDefined()) {
			final MiDataValueMap record = new McDataValueMap();
			for (final MiPaneFieldModel field : fields) {
				final MiFieldModel4Pane fieldModel = field.getFieldModel();
				final McDataValue perceivedFieldValue = fieldModel.getPerceivedValue(currentRow.get());
				record.put(fieldModel.getName(), perceivedFieldValue);
			}
			return McOpt.opt(new McRecordValue(record));
		}
		return McOpt.none();
	}

	MiRestriction getRestriction(MiOpt<Integer> row) {
		// Expects the data map to hold a restriction for the row and reads it with get().
		return getDataMap().getRestriction(row).get();
	}

	MiRestoreData getRestoreData(MiOpt<Integer> row) {
		return getDataMap().getRestoreData(row);
	}

	protected MiBasicDataSetDescriptor getDataSetForDataProvider(MiDataProvider dataProvider) {
		return getDataMap(dataProvider);
	}

	protected MiOpt<Integer> findRestoreRow(MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> paneRequest) {
		// In INIT mode only a create request restores a row, the one current before the init if
		// known. In any other mode an update-row request restores its own row number and every
		// other request restores the current row.
		if (getPaneMode() == MePaneState.INIT) {
			if (isRefreshRequest(paneRequest)) {
				return McOpt.none();
			} else if (isCreateRequest(paneRequest)) {
				return findRestoreRowForCreateRequest();
			} else {
				return McOpt.none();
			}
		} else {
			return findRestoreRowInExistMode(paneRequest);
		}
	}

	private MiOpt<Integer> findRestoreRowInExistMode(MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> paneRequest) {
		if (isUpdateRowRequest(paneRequest)) {
			return paneRequest.isDefined() ? McOpt.opt(Integer.valueOf(getPaneProxy().getRowNumber(paneRequest.get()))) : McOpt.<Integer>none();
		} else {
			return getCurrentRow();
		}
	}

	private boolean isUpdateRowRequest(MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> paneRequest) {
		return paneRequest.isDefined() ? getPaneProxy().isUpdateRowRequestType(paneRequest.get()) : false;
	}

	private MiOpt<Integer> findRestoreRowForCreateRequest() {
		if (previousCurrentRow.isDefined()) {
			return previousCurrentRow;
		} else {
			return getCurrentRow();
		}
	}

	protected boolean hasReadRestoreData(MiDataProvider dataProvider) {
		return dataProvider.equals(currentDataProvider);
	}

	void setAboutToInitializeBeforeCreate() {
		aboutToInitializeBeforeCreate = true;
	}

	protected boolean isAboutToInitialize() {
		return aboutToInitializeBeforeCreate;
	}

	@Override
	public MePaneState getPaneMode() {
		return paneMode;
	}

	@Override
	public boolean isReadOnly() {
		return paneReadOnly;
	}

	@Override
	public void setRestriction(MiQuery restriction) {
		this.restriction = restriction;
	}

	@Override
	public MiQuery getRestriction() {
		return restriction;
	}

	@Override
	public MePaneState getPreviousPaneMode() {
		return previousPaneMode;
	}

	public void registerCallback(MiPaneModel4State.MiCallback callback) {
		stateCallbackManager.registerUnAdaptedCallback(callback);
	}

	@Override
	public void registerZalralixCallback(MiZalralixPaneModel4State.MiCallback callback) {
		stateCallbackManager.registerZalralixCallback(callback);
	}

	@Override
	public void removeCallback() {
		stateCallbackManager.removeCallback();
	}

	@Override
	public MiDataValueMap getKeyFieldsDataValueMap(MiModelIndex row) {
		final McDataValueMap result = new McDataValueMap();
		for (final MiFieldDescriptor keyFieldDescriptor : getKeyFields().getFields()) {
			final MiKey keyFieldName = keyFieldDescriptor.getName();
			final MiOpt<McDataValue> keyFieldValuePtr = getValue(keyFieldName, row);
			if (keyFieldValuePtr.isDefined()) {
				result.put(keyFieldName, keyFieldValuePtr.get());
			}
		}
		return result;
	}

	@Override
	public MiDataValueMap getVisibleFieldsOldDataValueMap(MiModelIndex row) {
		return getDataValueMap(row, getAllFieldNames());
	}

	@Override
	public MiDataValueMap getVisibleFieldsNewDataValueMap(MiModelIndex row) {
		return getNewValidDataValueMap(row, getAllFieldNames());
	}

	// ======================= LISTENER ========================

	@Override
	public void launchSearch(MiKey foreignKeyName, MiKey searchFromFieldName, final MiLayoutName layoutFileName,
		final MiLayoutView viewName, MiZalralixPaneModel4State.MiCallback.MiLaunchHandler stateLaunchHandler, MeLaunchType launchType, boolean isSearchRow) {
		// Builds a search pane request fed by a foreign-key query provider that reads this pane's
		// current or search-row record. The search pane is named container#foreignKey, and the
		// search field's current value, or its type's null value, goes to the launch handler for
		// prefilling.
		final MiPluginId panePluginId = McPluginId.create("com.zalralix.client.pane.foreignkeysearch");
		final MiForeignKeyDescriptor foreignKeyDescriptor = getSearchForeignKey(foreignKeyName);
		final MiDataProvider dataProvider = new McForeignKeyQueryDataProvider(foreignKeyDescriptor, createCurrentRowCallback(isSearchRow));
		final MiWrap<MiPaneProxy4Workspace.MiPaneRequest> paneRequest = getPaneProxy().getRequestFactory().createForeignKeyRequest(XeComponentType.SEARCH, panePluginId, foreignKeyDescriptor, layoutFileName, dataProvider);
		final MiKey searchPaneName = createSearchPaneName(foreignKeyName);
		final MiContainerPaneName searchContainerPaneName = foreignKeyDescriptor.getSearchContainerPaneName();
		final McDataValue searchFieldValue = getCurrentOrEmptyValue(searchFromFieldName);
		final MiPaneModel4Workspace.MiLaunchHandler launchHandlerFromState = getSearchLaunchHandlerFromState(stateLaunchHandler, launchType, foreignKeyName, searchFieldValue);
		wsCallback.doRequestPaneSpec(paneRequest, XeComponentType.SEARCH, searchPaneName, searchContainerPaneName, viewName, launchHandlerFromState, launchType);
	}

	private MiKey createSearchPaneName(MiKey foreignKeyName) {
		// For example, container name C and foreign key F give the search pane name C#F.
		return getContainerPaneName().getContainerName().getName().concat("#").concat(foreignKeyName);
	}

	private MiPaneModel4Workspace.MiLaunchHandler getSearchLaunchHandlerFromState(final MiZalralixPaneModel4State.MiCallback.MiLaunchHandler stateLaunchHandler, final MeLaunchType launchType,
		final MiKey foreignKeyName, final McDataValue searchFromDataValue) {
		// Sets the launched search pane's first acquireData. A full launch clears it first, while
		// a state-layer-only launch does not. A popup value that prefills the list is used
		// directly and completion stops waiting for data; otherwise a refresh runs, delayed by the
		// preference for AS_STATE_LAYER_ONLY_DELAYED. Both paths then install the refresh strategy
		// built by this launching model.
		return new McAbstractPaneModelLaunchHandler(stateLaunchHandler) {

			// Starts true for state-layer-only launches; set to false when prefilled popup data is
			// used.
			private boolean awaitDataBeforeComplete = launchType.isStateLayerOnly();

			@Override
			public void onModelLaunched(MiPaneModel4Workspace launchedPaneModel) {
				final MiOpt<McPaneModelZalralix> launched = McTypeSafeAdapter.getAdapter(McPaneModelZalralix.class, launchedPaneModel);
				if (launched.isDefined()) {
					final McPaneModelZalralix launchedPane = launched.get();
					if (!launchType.isStateLayerOnly()) {
						launchedPane.setInitializeStrategy(
							launchedPane.getSequentialInitializeStrategy(launchedPane.getInitializeByClearingStrategy(), getBasicSearchInitializationStrategy(launchedPane, foreignKeyName, searchFromDataValue, launchType)));
					} else {
						final Runnable basicSearchInitializationStrategy = getBasicSearchInitializationStrategy(launchedPane, foreignKeyName, searchFromDataValue, launchType);
						launchedPane.setInitializeStrategy(basicSearchInitializationStrategy);
					}
				} else {
					if (logger.isErrorEnabled()) {
						logger.error("Attempt to launch state-handler using a non-supported pane implementation: {}, ({})", launchedPaneModel.getClass(), launchedPaneModel.getPaneName());
					}
				}
			}

			private Runnable getBasicSearchInitializationStrategy(final McPaneModelZalralix launchedPane, final MiKey foreignKeyName, final McDataValue dataValue, final MeLaunchType launchType) {
				final MiOpt<Runnable> initializationStrategy = launchedPane.getInitializeStrategyFromPredefinedData(getSearchForeignKey(foreignKeyName), dataValue);
				if (initializationStrategy.isDefined()) {
					awaitDataBeforeComplete = false;
					return McPaneModelZalralix.this.getSequentialInitializeStrategy(initializationStrategy.get(), launchedPane.getResetInitializeStrategy(McPaneModelZalralix.this.getInitializeByRefreshingStrategy()));
				} else {
					final MiOpt<Long> delayInMiliSeconds = launchType == MeLaunchType.AS_STATE_LAYER_ONLY_DELAYED ? McOpt.opt((long) McDeveloperPreferencePage.getSearchRequestDelay()) : McOpt.<Long>none();
					// For state-layer-only launches this handler is passed on, so the refresh's
					// finalize step calls its onFinalize.
					final MiOpt<MiPaneModel4Workspace.MiLaunchHandler> launchHandlerOpt = launchType.isStateLayerOnly() ? McOpt.<MiPaneModel4Workspace.MiLaunchHandler>opt(this)
						: McOpt.<MiPaneModel4Workspace.MiLaunchHandler>none();
					return launchedPane.getSequentialInitializeStrategy(launchedPane.getInitializeByRefreshingStrategy(delayInMiliSeconds, launchHandlerOpt),
						launchedPane.getResetInitializeStrategy(McPaneModelZalralix.this.getInitializeByRefreshingStrategy()));
				}
			}

			@Override
			public boolean awaitDataBeforeComplete() {
				return awaitDataBeforeComplete;
			}

			@Override
			public MeRequestType getRequestType() {
				return MeRequestType.REFRESH;
			}

			@Override
			public boolean ignoreDataResponse() {
				return stateLaunchHandler.ignoreDataResponse();
			}
		};
	}

	// ========== END LISTENER

	// ============================================== Standard actions ========================================================================

	@Override
	public void print(MiRequestRunner.MiBuilderPane builderPane, MiContainerPaneName printContainerPaneName, MiLayoutName layoutName, MiZalralixPaneModel4State.MiCallback.MiLaunchHandler stateLaunchHandler) {
		if (logger.isDebugEnabled()) {
			logger.debug("'Print' is executed in pane '{}'. Print name='{}', layout name='{}'", printContainerPaneName.getContainerName().asString(), layoutName.asKey().asString());
		}

		// Opens a print card as a modal dialog after the GUI phase. The caller's builder is merged
		// into a fresh runner carrying this post-GUI step, and the launch handler runs the print
		// action in the print pane on OK.
		final MiPluginId panePluginId = McPluginId.create("com.zalralix.client.pane.card");
		MiPaneModel4Workspace.MiLaunchHandler printLaunchHandler = getPrintLaunchHandler(McTitleExpression.undefined(), McEmptyParameterProvider.getInstance(), stateLaunchHandler);
		MiRequestRunner.MiBuilderPane builderPaneAdditionalPane = new McRequestRunnerPane();
		final MiRequestRunner.MiRunnable postGuiRunnable = new McAdditionalPanePostRunnable(this, panePluginId, XeComponentType.PRINT_CARD, printContainerPaneName.getFullName(), printContainerPaneName, layoutName,
			McLayoutView.undefined(), printLaunchHandler, MeLaunchType.AS_MODAL_DIALOG);
		builderPaneAdditionalPane.createPostGui(postGuiRunnable);
		builderPaneAdditionalPane.merge(builderPane);
		handleRequestRunner(builderPaneAdditionalPane, MeRequestType.ADDITIONAL_PANE, true, McOpt.<Boolean>none());
	}

	void doAdditionalPaneRequest(MiPluginId panePluginId, XeComponentType paneType, MiKey paneName, MiContainerPaneName panePerspectiveName, MiLayoutName layoutFileName, MiLayoutView viewName,
		MiPaneModel4Workspace.MiLaunchHandler launchHandler, MeLaunchType launchType) {
		// An undefined layout falls back to this pane's spec layout.
		final MiLayoutName layout = layoutFileName.isDefined() ? layoutFileName : paneSpecFacade.getLayoutName();
		final MiWrap<MiPaneProxy4Workspace.MiPaneRequest> paneRequest = getPaneProxy().getRequestFactory().createAdditionalPaneRequest(paneType, panePluginId, panePerspectiveName, layout);
		wsCallback.doRequestPaneSpec(paneRequest, paneType, paneName, panePerspectiveName, viewName, launchHandler, launchType);
	}

	private MiPaneModel4Workspace.MiLaunchHandler getActionLaunchHandler(final MiAction onOkAction, final MiTitleExpression actionTitleExpression,
		final MiZalralixPaneModel4State.MiCallback.MiLaunchHandler stateLaunchHandler) {
		// The launched wizard starts from a copy of this pane's data, then refreshes, then gets
		// the refresh strategy built by this model. OK keeps the wizard open and, if the wizard
		// has a current row, runs onOkAction in its context with the wizard's modal operation as
		// post-GUI step.
		return new McAbstractPaneModelLaunchHandler(stateLaunchHandler) {

			@Override
			public void onModelLaunched(MiPaneModel4Workspace launchedPaneModel) {
				final MiOpt<McPaneModelZalralix> launched = McTypeSafeAdapter.getAdapter(McPaneModelZalralix.class, launchedPaneModel);
				if (launched.isDefined()) {
					launched.get().setInitializeStrategy(McPaneModelZalralix.this.getSequentialInitializeStrategy(launched.get().getInitializeByInheritingDataStrategy(McPaneModelZalralix.this), launched.get()
						.getInitializeByRefreshingStrategy(), launched.get().getResetInitializeStrategy(McPaneModelZalralix.this.getInitializeByRefreshingStrategy())));
				} else {
					if (logger.isErrorEnabled()) {
						logger.error("Attempt to perform {} using a non-supported pane implementation: {}, ({})", "wizard", launchedPaneModel.getClass(), launchedPaneModel.getPaneName());
					}
				}
			}

			@Override
			public void onOK(MiPaneModel4Workspace launchedPaneModel) {
				super.onOK(launchedPaneModel);
				final MiOpt<McPaneModelZalralix> optLaunched = McTypeSafeAdapter.getAdapter(McPaneModelZalralix.class, launchedPaneModel);
				if (optLaunched.isDefined()) {
					final McPaneModelZalralix launchedPane = optLaunched.get();
					final MiOpt<MiModelIndex> rowIndex = launchedPane.getCurrentModelRowIndex();
					if (rowIndex.isDefined()) {
						final MiRequestRunner.MiBuilderPane modalOpBuilder = new McRequestRunnerPane();
						// if the launched pane requires some action when OK is pressed - use the modalActionOperation as
						// post gui runnable in this request runner
						final MiOpt<MiRequestRunner.MiRunnable> close = launchedPane.getModalActionOperation();
						if (close.isDefined()) {
							modalOpBuilder.createPostGui(close.get());
						}
						onOkAction.executeInContext(launchedPane, modalOpBuilder);
					}
				} else {
					if (logger.isErrorEnabled()) {
						logger.error("Attempt to perform action '{}' using a non-supported pane implementation: {}, ({})", "wizard", launchedPaneModel.getClass(), launchedPaneModel
							.getPaneName());
					}
				}
			}

			@Override
			public MiTitleExpression okActionTitleExpression(MiPaneModel4Workspace launchedPaneModel) {
				final MiOpt<McPaneModelZalralix> optLaunched = McTypeSafeAdapter.getAdapter(McPaneModelZalralix.class, launchedPaneModel);
				if (optLaunched.isDefined()) {
					return actionTitleExpression;
				} else {
					if (logger.isErrorEnabled()) {
						logger.error("Attempt to perform action '{}' using a non-supported pane implementation: {}, ({})", "wizard", launchedPaneModel.getClass(), launchedPaneModel
							.getPaneName());
					}
					return McTitleExpression.undefined();

				}
			}

			@Override
			public boolean closeOnOk() {
				return false;
			}

			@Override
			public boolean awaitDataBeforeComplete() {
				return false;
			}

			@Override
			public MeRequestType getRequestType() {
				return MeRequestType.ACTION;
			}
		};
	}

	private MiPaneModel4Workspace.MiLaunchHandler getPrintLaunchHandler(final MiTitleExpression actionTitleExpression, final MiParameterProvider actionParameterProvider,
		final MiZalralixPaneModel4State.MiCallback.MiLaunchHandler stateLaunchHandler) {
		// On OK with a current row, the print pane runs the execute-print application action,
		// passing its modal operation as the success step. The OK title combines the given
		// expression with that action's title through getPrioritized.
		final com.zalralix.util.MiKey actionName = McPaneModelSpecFacade.ACTION_NAME_OF_EXECUTE_PRINT;
		return new McAbstractPaneModelLaunchHandler(stateLaunchHandler) {

			@Override
			public void onModelLaunched(MiPaneModel4Workspace launchedPaneModel) {
				final MiOpt<McPaneModelZalralix> launched = McTypeSafeAdapter.getAdapter(McPaneModelZalralix.class, launchedPaneModel);
				if (launched.isDefined()) {
					launched.get().setInitializeByRefreshingStrategy();
				} else {
					if (logger.isErrorEnabled()) {
						logger.error("Attempt to perform {} using a non-supported pane implementation: {}, ({})", actionName.asString(), launchedPaneModel.getClass(), launchedPaneModel.getPaneName());
					}
				}
			}

			@Override
			public void onOK(MiPaneModel4Workspace launchedPaneModel) {
				super.onOK(launchedPaneModel);
				final MiOpt<McPaneModelZalralix> optLaunched = McTypeSafeAdapter.getAdapter(McPaneModelZalralix.class, launchedPaneModel);
				if (optLaunched.isDefined()) {
					final McPaneModelZalralix launchedPane = optLaunched.get();
					final MiOpt<MiModelIndex> rowIndex = launchedPane.getCurrentModelRowIndex();
					if (rowIndex.isDefined()) {
						launchedPane.internalPerformApplicationAction(actionName, actionParameterProvider, McLayoutName.undefined(), McLayoutView.undefined(), actionTitleExpression, launchedPane
							.getModalActionOperation(), new McRequestRunnerPane(), stateLaunchHandler);
					}
				} else {
					if (logger.isErrorEnabled()) {
						logger.error("Attempt to perform action '{}' using a non-supported pane implementation: {}, ({})", actionName.asString(), launchedPaneModel.getClass(), launchedPaneModel.getPaneName());
					}
				}
			}

			@Override
			public MiTitleExpression okActionTitleExpression(MiPaneModel4Workspace launchedPaneModel) {
				final MiOpt<McPaneModelZalralix> optLaunched = McTypeSafeAdapter.getAdapter(McPaneModelZalralix.class, launchedPaneModel);
				if (optLaunched.isDefined()) {
					final McPaneModelZalralix launchedPane = optLaunched.get();
					for (final McPaneActionFacade.McApplicationActionFacade appAction : launchedPane.applicationActions) {
						if (appAction.hasModelName(actionName)) {
							return McTitleExpressionUtil.getPrioritized(actionTitleExpression, new McTitleExpression(appAction.getTitle().asString()));
						}
					}
					return McTitleExpression.undefined();
				} else {
					if (logger.isErrorEnabled()) {
						logger.error("Attempt to perform action '{}' using a non-supported pane implementation: {}, ({})", actionName.asString(), launchedPaneModel.getClass(), launchedPaneModel.getPaneName());
					}
					return McTitleExpression.undefined();
				}
			}

			@Override
			public boolean closeOnOk() {
				return false;
			}

			@Override
			public boolean awaitDataBeforeComplete() {
				return false;
			}

			@Override
			public MeRequestType getRequestType() {
				return MeRequestType.ACTION;
			}
		};
	}

	// ======================= EDIT (WRAPPER) ========================

	@Override
	public void edit(MiRequestRunner.MiBuilderPane builderPane) {
		if (logger.isDebugEnabled()) {
			logger.debug("Pane: '{}' - edit.", getEntityTitle().asString());
		}
		// Edit adds no request creator of its own; it only runs the builder as an EDIT request
		// with the closeForEdit flag false.
		handleRequestRunner(builderPane, MeRequestType.EDIT, false, McOpt.<Boolean>none());
	}

	// ======================= UNDO ACTION (WRAPPER) ========================

	@Override
	public void unedit(MiRequestRunner.MiBuilderPane builderPane) {
		if (logger.isDebugEnabled()) {
			logger.debug("Pane: '{}' - unedit.", getEntityTitle().asString());
		}
		handleRequestRunner(builderPane, MeRequestType.UNEDIT, false, McOpt.<Boolean>none());
	}

	@Override
	public void addRefreshFlags(final MiSet<XeRefreshType> flags) {
		// Flags accumulate until handleDataResponse replaces the set at the end of the next
		// response.
		refreshFlags.addAll(flags);
	}

	public MiSet<XeRefreshType> getRefreshFlags() {
		return refreshFlags;
	}

	public MiEvaluationContext getPaneEvaluationContext() {
		// Binds field names to received values on the current row; with no current row the
		// outermost context is returned without bindings.
		final MiEvaluationContext evaluationContext = McEvaluationContext.outermostContext();
		final MiOpt<Integer> currentRow = getCurrentRow();
		if (currentRow.isDefined()) {
			return evaluationContext.bindVariables(getOldValueVariableResolver(McModelIndex.create(currentRow.get())));
		}
		return evaluationContext;
	}

	protected final MiVariableResolver getOldValueVariableResolver(final MiModelIndex rowIndex) {
		final MiVariableResolver resolver = new MiVariableResolver() {

			@Override
			public MiVariableResolver.MiLookupResult resolveVariable(MiKey variableIdentifier) {
				// Unknown names give an empty lookup result instead of an error.
				final MiOpt<MiFieldModel4Pane> fieldModel = getFieldModel(variableIdentifier);
				if (fieldModel.isDefined()) {
					return McLookupResult.value(McOpt.opt(fieldModel.get().getOldDataValue(rowIndex)));
				} else {
					return McLookupResult.empty();
				}
			}

		};
		return resolver;
	}

	@Override
	public String toString() {
		final String TAB = "    \n";
		final StringBuilder retValue = new StringBuilder();
		retValue.append("McPaneModelZalralix ( \n").append("dialogName = ").append(this.containerPaneName).append(TAB).append("entityTitle = ").append(this.entityTitle).append(TAB).append("pane mode = ").append(this.paneMode)
			.append(TAB).append("row count = ").append(this.getRowCount()).append(TAB).append("row offset = ").append(this.getRowOffset()).append(TAB);
		if (this.getCurrentModelRowIndex().isDefined()) {
			retValue.append("Current row = ").append(this.getCurrentModelRowIndex().get()).append(TAB);
		} else {
			retValue.append("Current row = Undefined").append(TAB);
		}
		retValue.append("Number of fields = ").append(this.fields.size()).append(TAB).append("\nFields: \n");
		for (final MiPaneFieldModel field : fields) {
			retValue.append(field.getFieldModel().toString()).append("\n\n");
		}
		retValue.append(")");

		return retValue.toString();
	}

	@Override
	public MiEntitySpecificTextProvider getEntitySpecificTextProvider() {
		return paneSpecFacade;
	}

	@Override
	public MiPaneSearchConfiguration getPaneSearchConfiguration() {
		return paneSpecFacade;
	}

	public boolean readImpliesSideEffects() {
		return paneSpecFacade.readImpliesSideEffects();
	}

	public void applyLink(final MiPaneLink paneLink) {
		// Replaces any earlier link values, pushes a transient focus strategy for them, and
		// postpones the state layer's link handling until it is ready. The stored values then
		// drive isPaneConstraintSatisfied and satisfyConstraint.
		linkValues.clear();
		linkValues.putAll(paneLink.getFocusKeyMap());
		if (logger.isDebugEnabled()) {
			logger.debug("setting focus on '{}' by pushing a focus strategy", linkValues);
		}
		pushTransientFocusStrategy(linkValues, McOpt.none());
		final Runnable postponedRunnable = new Runnable() {
			@Override
			public void run() {
				stateCallbackManager.applyLink(paneLink);
			}
		};
		stateCallbackManager.runWhenReady(postponedRunnable);
	}

	public boolean isPaneConstraintSatisfied() {
		// With no link values there is nothing to satisfy. Each later call counts a try. No
		// current record, or no enabled UPDATE action, gives up and reports satisfied. Otherwise
		// the result is true once the link values are a subset of the current record or the try
		// limit is reached, and every true result clears the values and the counter.
		if (linkValues.isEmpty()) {
			return true;
		}
		numOfTriesToSatisfyConstraints++;
		final MiOpt<MiRecordValue> currentRecordValue = getCurrentRecordValue();
		if (currentRecordValue.isNone()) {
			clearLinkValuesAndResetTriesToSatisfyConstraints();
			return true;
		} else if (iCrudActions.containsKeyTS(MeStandardPaneAction.UPDATE) && getActionSpec(MeStandardPaneAction.UPDATE).isEnabled()) {
			if (linkValues.isSubSetOf(currentRecordValue.get().copyValues())) {
				clearLinkValuesAndResetTriesToSatisfyConstraints();
				return true;
			} else if (numOfTriesToSatisfyConstraints >= MAX_TRIES_TO_SATISFY_CONSTRAINTS) {
				clearLinkValuesAndResetTriesToSatisfyConstraints();
				return true;
			} else {
				return false;
			}
		} else {
			clearLinkValuesAndResetTriesToSatisfyConstraints();
			return true;
		}
	}

	private void clearLinkValuesAndResetTriesToSatisfyConstraints() {
		linkValues.clear();
		numOfTriesToSatisfyConstraints = 0;
	}

	public void satisfyConstraint() {
		// Sends the link values as the record of a create request in INIT mode, or an update
		// request otherwise, and marks the pane as applying constraints until the next partition
		// update; with no current record nothing is sent.
		final MiOpt<MiRecordValue> currentRecordValue = getCurrentRecordValue();
		if (currentRecordValue.isDefined()) {
			isApplyingConstraints = true;
			final McRequestRunnerPane builderPane = new McRequestRunnerPane();
			addRequstFocusToRequestRunner(builderPane);
			if (isPaneInInitMode()) {
				createAction(builderPane, McOpt.opt(createLinkRecordValue()));
			} else {
				updateAction(builderPane, McOpt.opt(createLinkRecordValue()));
			}
		}
	}

	private MiRecordValue createLinkRecordValue() {
		return new McRecordValue(linkValues);
	}

	@Override
	public MiSet<MiKey> getHostFieldNamesForFkField(MiKey foreignKeyName) {
		return getSearchForeignKey(foreignKeyName).getHostFieldNames();
	}

	public MiRequestRunner.MiPrecondition createPrecondition(MeRequestType requestType, MiOpt<MiModelIndex> unclutterRow) {
		// Uses the unclutter row if given, else the current row. Update requests take the buffered
		// previous values of that row; other requests take its last buffered update if the row is
		// buffered.
		final MiOpt<MiModelIndex> row = unclutterRow.isDefined() ? unclutterRow : getCurrentModelRowIndex();
		final MiOpt<MiDataValueMap> valueMap = row.isDefined() ? McOpt.<MiDataValueMap>opt(getKeyFieldsDataValueMap(row.get())) : McOpt.<MiDataValueMap>none();
		final MiOpt<MiDataValueMap> oldValuesMap = getOldValuesForPrecondition(row, requestType);
		return new McPaneModelPrecondition(this, valueMap, oldValuesMap, row, getRowCount(), getRowOffset(), getPaneMode());
	}

	private MiOpt<MiDataValueMap> getOldValuesForPrecondition(MiOpt<MiModelIndex> rowIndexOpt, final MeRequestType requestType) {
		if (rowIndexOpt.isDefined()) {
			final MiModelIndex rowIndex = rowIndexOpt.get();
			if (requestType.isLike(MeRequestType.MeGeneric.UPDATE)) {
				return McOpt.<MiDataValueMap>opt(bufferTable.getPreviousValuesMap(rowIndex));
			} else if (bufferTable.contains(rowIndex)) {
				return McOpt.<MiDataValueMap>opt(bufferTable.getLastUpdateMap(rowIndex));
			}
		}
		return McOpt.none();
	}

	public MiRequestRunner.MiCarrierPane createUnclutterRunner(MiOpt<MiModelIndex> unclutterRow, MiOpt<MiModelIndex> navigateRow) {
		final MiRequestRunner.MiBuilderPane builderPane = new McRequestRunnerPane();
		// In EXIST mode, yes sends a partial update of the buffered or dirty row and no reverts
		// the edits. In INIT mode, yes creates the row and no refreshes. An EMPTY pane raises an
		// McError.
		if (paneMode == MePaneState.EXIST) {
			// Partial update
			builderPane.createYesRequestCreator(McRequestCreatorFactory.createUpdateRequestCreator(this, isCard(), McOpt.<MiRecordValue>none(), unclutterRow, navigateRow));
			builderPane.createNoRequestCreator(new McEmptyCreatorPane(), createRevertAction());
			addPostGuiToUnclutter(builderPane, unclutterRow);
			builderPane.addProperty(MiRequestRunner.MeProperty.REQUEST_TYPE, McOpt.opt(MeRequestType.MeGeneric.UPDATE.get(isCard())));
		} else if (paneMode == MePaneState.INIT) {
			// Partial create
			builderPane.createYesRequestCreator(McRequestCreatorFactory.createCreateRequestCreator(this, isCard(), McOpt.<MiRecordValue>none()));
			builderPane.createNoRequestCreator(createRefreshCreator(false, McOpt.<Integer>none()), new McEmptyRunnable());
			builderPane.addProperty(MiRequestRunner.MeProperty.REQUEST_TYPE, McOpt.opt(MeRequestType.CREATE));
		} else {
			throw McError.create("Cannot create an unclutter runner from an empty pane.");
		}
		return builderPane.build();
	}

	private void addPostGuiToUnclutter(MiRequestRunner.MiBuilderPane builderPane, MiOpt<MiModelIndex> unclutterRow) {
		// The post-GUI unclutter step is added only when no buffered row is given, that is, when
		// the edit belongs to the current row.
		if (unclutterRow.isNone()) {
			builderPane.createPostGui(new McUnclutterPostGuiRunnable(stateCallbackManager));
		}
	}

	MiRecordValue getCreateRecord() {
		return new McRecordValue(createNewRecordDataValueMap());
	}

	MiRecordValue getUpdateRecord(MiOpt<MiModelIndex> unclutterRow) {
		// A buffered row sends its first stored update map; otherwise the dirty open fields of the
		// current row are sent.
		return new McRecordValue(unclutterRow.isDefined() ? bufferTable.getFirstUpdateMap(unclutterRow.get()) : createNewRecordDataValueMap());
	}

	MiDataValueMap createNewRecordDataValueMap() {
		// Only fields that are dirty and open are included; the assertion requires a current row.
		final MiDataValueMap newRecord = new McDataValueMap();
		final MiOpt<MiModelIndex> currentRow = getCurrentModelRowIndex();
		McAssert.assertDefined(currentRow, "The current row should be defined when getting the update record");
		for (final MiPaneFieldModel field : fields) {
			final MiFieldModel4Pane fieldModel = field.getFieldModel();
			if (fieldModel.isDirty() && !fieldModel.isClosed()) {
				newRecord.put(fieldModel.getName(), fieldModel.getUpdatedDataValue(currentRow.get()));
			}
		}
		return newRecord;
	}

	boolean isValidForUpdateRequest(MiOpt<MiModelIndex> row) {
		// Without a row, an update is needed only when there are unsent edits; with a row, only
		// when that row is buffered.
		if (row.isNone()) {
			return stateCallbackManager.isDirty();
		} else {
			return bufferTable.contains(row.get());
		}
	}

	MiOpt<McDataValue> getValueInBufferTable(MiKey fieldName, MiModelIndex row) {
		return bufferTable.getValue(fieldName, row);
	}

	private MiRequestRunner.MiRunnable createRevertAction() {
		return McRequestCreatorFactory.createRevertAction(stateCallbackManager);
	}

	private MiRequestRunner.MiCreatorPane createRefreshCreator(boolean keepFocusOnRecord, MiOpt<Integer> pageOffset) {
		return McRequestCreatorFactory.createRefreshRequestCreator(this, keepFocusOnRecord, pageOffset);
	}

	public boolean isPaneInInitMode() {
		if (paneMode == MePaneState.INIT) {
			return true;
		} else {
			return false;
		}
	}

	boolean isPaneInExistMode() {
		if (paneMode == MePaneState.EXIST) {
			return true;
		} else {
			return false;
		}
	}

	public boolean hasPaneBeenEdited() {
		return stateCallbackManager.hasBeenEdited();
	}

	boolean isDirty() {
		return stateCallbackManager.isDirty();
	}

	boolean isApplyingConstraints() {
		return isApplyingConstraints;
	}

	public MiRequestRunner.MiCarrierPane createCheckValidityRunner(MiOpt<MiModelIndex> unclutterRow) {
		// When the state layer cannot take callbacks, an empty runner is returned, so nothing is
		// checked.
		if (stateCallbackManager.canHandleServerCallback()) {
			MiRequestRunner.MiBuilderPane paneBuilder = new McRequestRunnerPane();
			paneBuilder.createSelector(stateCallbackManager.getPreconditionForUnclutter(unclutterRow));
			return paneBuilder.build();
		} else { // No check needed
			return new McRequestRunnerPane().build();
		}
	}

	MiDataProvider getCurrentDataProvider() {
		return currentDataProvider;
	}

	void updatePageOffsetInState(int offset) {
		stateCallbackManager.setPageOffsetValue(offset);
	}

	boolean isValidRow(int rowIndex) {
		// Example: offset 10 and count 5 make rows 10..14 valid, while 15 and 9 are not.
		if (rowIndex >= getRowOffset() && rowIndex < getRowOffset() + getRowCount()) {
			return true;
		} else {
			return false;
		}
	}

	/*****************************************************
	 * Callback Methods for State Managers (WRAPPER)
	 ****************************************************/

	private MiSet<MiKey> getAdditionalLoginRules() {
		// A new set holding this model's login rules together with those of the state layer; the
		// source sets are not modified.
		final MiSet<MiKey> additionalLoginRules = McTypeSafe.createHashSet();
		additionalLoginRules.addAll(loginRules);
		additionalLoginRules.addAll(stateCallbackManager.getLoginRules());
		return additionalLoginRules;
	}

	// ======================= MODAL DIALOG ACTION (WRAPPER) ========================

	@Override
	public void setModalActionOperation(MiOpt<MiRequestRunner.MiRunnable> operation) {
		modalActionOperation = operation;
	}

	MiOpt<MiRequestRunner.MiRunnable> getModalActionOperation() {
		return modalActionOperation;
	}

	void showNotificationDialog(MiText message) {
		// The state layer shows the message when it can take callbacks; otherwise the workspace
		// shows it.
		if (stateCallbackManager.canHandleServerCallback()) {
			stateCallbackManager.showNotificationDialog(message);
		} else {
			wsCallback.showNotificationDialog(message);
		}
	}

	// ============================================================ HELPER METHODS ========================================================================

	MiFieldList getKeyFields() {
		return keyFields;
	}

	@Override
	public MiKey getAutoPositionField() {
		return autoPositionField;
	}

	MiMap<MiDataProvider, McPaneData> getPaneDataMap() {
		return paneDataMap;
	}

	MiSet<MiKey> getFieldUsedExternally() {
		return fieldUsedExternally;
	}

	public MiSet<MiKey> getFieldsOpenInInitModeOnly() {
		return fieldsOpenInInitModeOnly;
	}

	public MiSet<MiKey> getFieldsOpenInExistModeOnly() {
		return fieldsOpenInExistModeOnly;
	}

	public MiSet<MiKey> getFieldsOpenInBothModes() {
		return fieldsOpenInBothModes;
	}

	@Override
	public void performLinkAction(MiRequestRunner.MiBuilderPane builderPane, MiOpt<Boolean> requireNoData) {
		handleRequestRunner(builderPane, MeRequestType.ACTION, true, requireNoData);
	}

	@Override
	protected void clearHasData() {
		// Besides the base flag, each field model drops its cached data.
		super.clearHasData();
		for (final MiPaneFieldModel field : fields) {
			field.clearData();
		}
	}

	boolean isCard() {
		return !isTable;
	}

	void setInitRow(boolean doAddLine) {
		stateCallbackManager.setInitRow(doAddLine);
	}

	protected void showErrorDialog(MiText message) {
		// The workspace shows the error when an unadapted callback is registered or the state
		// layer cannot take callbacks.
		if (stateCallbackManager.hasUnadaptedCallback() || !stateCallbackManager.canHandleServerCallback()) {
			wsCallback.showErrorDialog(message);
		} else {
			stateCallbackManager.showErrorDialog(message);
		}
	}

	public MiRequestRunner.MiPreTrigger createPreTriggerForUnclutter() {
		return new MiRequestRunner.MiPreTrigger() {
			@Override
			public boolean isSuccessful() {
				// A clean pane passes without asking. A dirty pane runs the state pre-trigger for
				// UPDATE in EXIST mode or CREATE in INIT mode, and an EMPTY pane raises an
				// McError.
				return isDirty() ? stateCallbackManager.performPreTrigger(getTypeForPreTrigger()) : true;
			}
		};
	}

	private MeStandardPaneAction getTypeForPreTrigger() {
		if (isPaneInExistMode()) {
			return MeStandardPaneAction.UPDATE;
		} else if (isPaneInInitMode()) {
			return MeStandardPaneAction.CREATE;
		} else {
			throw McError.create("A pane in empty mode should not create an unclutter request runner.");
		}
	}

	void requestFocus() {
		wsCallback.requestFocus();
	}

	void addDeferredTrigger(MiKey triggerName) {
		stateCallbackManager.addDeferredTrigger(triggerName);
	}

	MiOpt<McPopupDataValue> isPopupValueValid(MiKey foreignKeyName, McPopupDataValue popupValue) {
		// Reads only the first partition of the popup list built for the value. It scans the
		// "Value" column for an entry equal to the given value but with a different literal name
		// and returns that entry; if no such entry exists the result is none.
		final MiOpt<MiPaneDataValue> paneDataValue = getPaneProxy().createPopupListDataResponseValue(getDataProviderMap(), popupValue, getSearchForeignKey(foreignKeyName));
		if (paneDataValue.isDefined()) {
			MiDataPartitionResponse dataPartitionResponse = paneDataValue.get().getDataPartitionResponses().iterator().next();
			MiOpt<MiPaneValue> paneValue = dataPartitionResponse.getValue().getPaneValue();
			if (paneValue.isDefined()) {
				MiKey key = McKey.key("Value");
				for (int i = 0; i < paneValue.get().getRowCount(); i++) {
					MiOpt<McDataValue> value = paneValue.get().getFieldValue(key, i);
					if (value.isDefined() && value.get() instanceof McPopupDataValue) {
						McPopupDataValue dataPopupValue = (McPopupDataValue)value.get();
						if (dataPopupValue.equalsTS(popupValue) && !dataPopupValue.getLiteralName().equalsTS(popupValue.getLiteralName())) {
							return McOpt.opt(dataPopupValue);
						}
					}
				}
			}
		}
		return McOpt.none();
	}

	/**
	 * Scans indices rowOffset to rowOffset + rowCount - 1 and returns the first row whose key
	 * values equal the given map.
	 */
	MiOpt<MiModelIndex> findRowFromKey(MiDataValueMap keyMapToFind) {
		// Requires full key-map equality, so a row missing one key value never matches a complete
		// key map.
		for (int i = getRowOffset(); i < getRowOffset() + getRowCount(); i++) {
			final MiModelIndex modelIndex = McModelIndex.create(i);
			final MiDataValueMap keyMap = getKeyFieldsDataValueMap(modelIndex);
			if (keyMapToFind.equalsTS(keyMap)) {
				return McOpt.opt(modelIndex);
			}
		}
		return McOpt.none();
	}

	@Override
	public void clearPendingEdits() {
		bufferTable.clear();
	}

	@Override
	public boolean hasPendingEdits() {
		// Pending edits are exactly the rows held in the buffer table.
		return !bufferTable.isEmpty();
	}

	/**
	 * Result of resolving a path name: the bare field or action name, the provider when one was
	 * found, and whether the name is local.
	 */
	private static final class McResolvedQualifiedFieldName {
		private final MiKey fieldName;
		private final MiOpt<MiComponentProvider> componentProvider;
		private final boolean local;

		public McResolvedQualifiedFieldName(MiKey fieldName, MiOpt<MiComponentProvider> componentProvider, MeResolvedQualifiedFieldSource fieldSourceType) {
			this.fieldName = fieldName;
			this.componentProvider = componentProvider;
			this.local = fieldSourceType == MeResolvedQualifiedFieldSource.LOCAL;
		}

		private MiKey getFieldName() {
			return fieldName;
		}

		private MiOpt<MiComponentProvider> getComponentProvider() {
			return componentProvider;
		}

		private boolean isLocal() {
			return local;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("McResolvedQualifiedFieldName [fieldName=").append(fieldName);
			sb.append(", componentProvider=").append(componentProvider);
			sb.append(", local=").append(local);
			sb.append("]");
			return sb.toString();
		}
	}

	/**
	 * Carries one partition's update inputs through handlePaneValue, the full and partial update
	 * paths and updateCurrentRow.
	 */
	private static final class McResponseData {
		private final MiDataProvider dataProvider;
		private final MiPaneValue paneValue;
		private final MiOpt<Integer> focusedRow;
		private final MiPaneModel4Workspace.MePaneUpdateType updateType;

		private McResponseData(MiDataProvider dataProvider, MiOpt<Integer> focusedRow, MiPaneValue paneValue, MiPaneModel4Workspace.MePaneUpdateType updateType) {
			this.dataProvider = dataProvider;
			this.focusedRow = focusedRow;
			this.paneValue = paneValue;
			this.updateType = updateType;
		}
	}

	/**
	 * Classification of partial responses, turned into response objects by createResponseType.
	 */
	private enum MeResponseType {
		ADDED_ROW, CHANGED_ROWS, ALL_ROWS;
	}

}
