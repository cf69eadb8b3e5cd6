/*
 * Wraps one delegate field state, made by the field state factory, and links it to its owning pane
 * state. It forwards most value, layout and rendering calls to that delegate and answers the
 * delegate's callbacks by calling the pane state. Each public or package constructor runs the
 * private constructor first, so the pane fields are known. It then creates one of four kinds of
 * delegate (model field, label, derived field or data-map field) and registers itself with the
 * pane fields. Every label, derived and data-map field is registered, and a model field is
 * registered only when it is visible. For foreign key searches, invokeSearch builds a launch
 * handler that sets up the launched search pane. Sequence numbers in that handler discard
 * search-as-you-type responses that are out of date. The class also follows the previous/next
 * links for tab traversal and keeps a set of layouts in which the field is placed.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataMapDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.MiDynamicDataSource;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.api.data.type.MiDataType.MeType;
import com.zalralix.api.dialog.McLayoutName;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.api.parsers.mdml.ast.util.MiFilterConfiguration;
import com.zalralix.api.query.McRestrictionExpressionUtil;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.api.view.McLayoutView;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.client.common.action.MeLaunchType;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.eventhandling.MiForeignKeySearchDataHandler;
import com.zalralix.client.common.focus.MiFocusReconciler;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.common.preferences.McSearchPreferencePage;
import com.zalralix.client.common.requestrunner.McRequestRunnerClient;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.common.table.MiTotalRef;
import com.zalralix.client.field.model.MiFieldModel4State;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.client.field.state.MiFieldState4Pane.MiAlternativeKey;
import com.zalralix.client.field.state.MiFieldState4Pane.MiCallBack.MeSearchMode;
import com.zalralix.client.field.state.MiFieldState4Pane.MiCellProperties;
import com.zalralix.client.field.state.MiFieldState4Pane.MiFieldChangeUndoCommandBuilder;
import com.zalralix.client.field.state.MiFieldState4Pane.MiLayout;
import com.zalralix.client.field.state.MiFieldStateFactory;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.client.main.McMainFactory;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.client.pane.state.local.mdml.parser.McMdmlGlobalDefinitions;
import com.zalralix.client.pane.state.local.mdml.structure.triggers.MiTriggerResult;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataQualifier;
import com.zalralix.ui.messages.McUITexts;
import com.zalralix.ui.parameternames.MeSecondaryFieldType;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.collections.MiRichIterable;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;
import com.zalralix.widgets.models.MeDirection;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.filterpane.MiFilterPaneWidgetModel;
import com.zalralix.widgets.values.McValueConversionUtil;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

import java.util.Collection;
import java.util.EnumSet;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Field state for a specific pane state. Most of the work is delegated to the actual field state underneath,
 * which may store transient state relative to a row in the underlying field state model
 *
 */
public final class McPaneFieldState implements MiPaneFieldState, MiFieldState4Pane.MiCallBack {
	private static final Logger logger = LoggerFactory.getLogger(McPaneFieldState.class);

	/**
	 * Only fields of these types can be blanked by blanked(); for any other type that method does
	 * nothing and returns false.
	 */
	private final MiSet<MeType> SUPPORTED_BLANKING_TYPES = McTypeSafe.convertSet(EnumSet.of(MeType.STRING, MeType.DATE, MeType.TIME, MeType.POPUP));

	/**
	 * Taken from the main factory when the object is built; each constructor uses it once to
	 * create the delegate field.
	 */
	final MiFieldStateFactory fieldStateFactory = McMainFactory.getInstance().getFieldStateFactory();

	/**
	 * The delegate that most methods forward to. It stays null until the factory call in the
	 * chosen constructor returns, because the private constructor leaves it unset.
	 */
	private MiFieldState4Pane field;

	private final MiPaneStateZalralix paneState; /** Reference back to the pane state to which the field refers */
	/**
	 * The neighbours are set from outside through setPreviousField/setNextField. tabPressed and
	 * shiftTabPressed follow them, and dispose clears them.
	 */
	private MiOpt<MiPaneFieldState> previousPaneField = McOpt.none();
	private MiOpt<MiPaneFieldState> nextPaneField = McOpt.none();

	private final boolean isLabel; /** Is this pane field just a label? */
	private final MiSet<MiKey> projections = McTypeSafe.createHashSet(); /** Set of projections in which this field is visible - used for faster lookup */

	private final boolean isDerived; /** Is this pane field derived, i.e. it does not have a model instance in corresponding layers */
	private final MiPaneFields paneFields; /** Pointer to the pane fields */

	/**
	 * These three search settings come from the last layout passed to addLayout, and each call
	 * overwrites them. invokeSearch uses the name and view, and getQueryPart uses the option.
	 */
	private MiLayoutName searchLayoutName = McLayoutName.undefined();
	private MiLayoutView searchLayoutView = McLayoutView.undefined();
	private MiKey searchOption = McKey.undefined();

	/**
	 * True only for fields built by the label constructor; every other constructor passes false.
	 */
	private final boolean isStatic;

	private boolean isMetadata = true;
	private boolean isSortable = true; // Default is fields are sortable ... although it only makes sense for layout fields

	private final MiKey elementName; /** The name of the corresponding metadata element, when it comes from MDML */
	/**
	 * Starts at 1 and is incremented before use, so the first launch handler gets 2, the next gets
	 * 3, and so on. A handler whose number is not above sequenceNumberLimit ignores data
	 * responses. All three fields are read and written only while holding sequenceNumberLock.
	 */
	private long currentSequenceNumber = 1;
	private long sequenceNumberLimit = 0;
	private final Object sequenceNumberLock = new Object();

	/**
	 * The analogue of a real field: The model name must correspond to a field in one layer's model. This FieldState
	 * will carry out the communication with this model delegating the state to the models (lower layers) so it keeps
	 * no state. Thus, just an empty wrapper.
	 */
	public McPaneFieldState(MiWrap<MiFieldModel4State> fieldModel, MiPaneStateZalralix paneState, MiKey mdmlElementName) {
		// Uses the defaults: not a label, standard GUI value type, and visible, so the field is
		// registered.
		this(fieldModel, paneState, mdmlElementName, false, MeGuiValueType.STANDARD, true);
	}

	public McPaneFieldState(MiWrap<MiFieldModel4State> fieldModel, MiPaneStateZalralix paneState, MiKey mdmlElementName, boolean visible) {
		this(fieldModel, paneState, mdmlElementName, false, MeGuiValueType.STANDARD, visible);
	}

	public McPaneFieldState(MiWrap<MiFieldModel4State> fieldModel, MiPaneStateZalralix paneState, MiKey mdmlElementName, MeGuiValueType guiType) {
		this(fieldModel, paneState, mdmlElementName, false, guiType, true);
	}

	/**
	 * Only this constructor and the one taking visible can leave the field unregistered. The others
	 * always add it to the pane fields.
	 */
	public McPaneFieldState(MiWrap<MiFieldModel4State> fieldModel, MiPaneStateZalralix paneState, MiKey mdmlElementName, boolean isLabel,
		MeGuiValueType guiType, boolean visible) {
		// The private constructor runs first so that paneFields is set before addField. isDerived
		// and isStatic stay false even when isLabel is true.
		this(paneState, mdmlElementName, false, isLabel, false);
		// Passes this as the delegate's callback, so the delegate's requests come back to the
		// callback methods below.
		this.field = fieldStateFactory.createField(fieldModel, this, isLabel, guiType);
		if(visible) {
			paneFields.addField(this);
		}
	}

	/**
	 * The analogue of a label: A identifier, a title (literal or dynamic) and a tooltip (literal or dynamic)
	 */
	public McPaneFieldState(MiKey modelName,
		MiTitleExpression titleExpression,
		MiPaneStateZalralix paneState, MiKey mdmlElementName) {
		// Labels are the only fields marked static. They are created by name and title expression,
		// without a field model.
		this(paneState, mdmlElementName, false, true, true);
		this.field = fieldStateFactory.createLabel(modelName, titleExpression, this);
		paneFields.addField(this);
	}

	/**
	 * Analogue to a field but it is derived: There are no corresponding field state model instances in corresponding
	 * layers. The value is derived from functions or through databinding.
	 */
	McPaneFieldState(MiKey fieldName, MiPaneStateZalralix paneState, MiKey mdmlElementName) {
		// Marked derived, so isFilterable always returns false for it.
		this(paneState, mdmlElementName, true, false, false);
		this.field = fieldStateFactory.createDerivedField(this, fieldName);
		paneFields.addField(this);
	}

	private McPaneFieldState(MiPaneStateZalralix paneState, MiKey mdmlElementName, boolean isDerived, boolean isLabel, boolean isStatic) {
		this.elementName = mdmlElementName;
		this.isDerived = isDerived;
		this.paneState = paneState;
		this.isLabel = isLabel;
		this.isStatic = isStatic;
		// Read once from the pane state and used by every constructor to register the field and,
		// later, to keep the layout order.
		this.paneFields = paneState.getPaneFields();
	}

	public McPaneFieldState(MiKey fieldName, MiPaneStateZalralix paneState, MiKey mdmlElementName,
		MeGuiWidgetType datamapType, MiDynamicDataSource<McDataMapDataValue> dataSource, MeGuiValueType fieldGuiType) {
		this(paneState, mdmlElementName, false, false, false);
		// Built from a data-map widget type and a dynamic data source, not from a field model; it
		// is always registered.
		this.field = fieldStateFactory.createDataMapField(this, fieldName, datamapType, dataSource, fieldGuiType);
		paneFields.addField(this);
	}

	@Override
	public MiKey getElementName() {
		return elementName;
	}

	@Override
	public void addLayout(MiAlternativeKey alternativeKey, MiLayout fieldLayout) {
		// Keeps the search settings of this layout before forwarding the layout to the delegate,
		// so the settings of the most recent layout win.
		this.searchLayoutName = fieldLayout.getSearchLayoutName();
		this.searchLayoutView = fieldLayout.getSearchLayoutView();
		this.searchOption = fieldLayout.getSearchOption();
		this.field.addLayout(alternativeKey, fieldLayout);
	}

	@Override
	public void addParameterFieldState(MeSecondaryFieldType secondaryFieldType, MiPaneFieldState paramPaneField) {
		// Unwraps the parameter pane field to its own field state, because the delegate links
		// field states directly.
		this.field.addParameterFieldState(secondaryFieldType, paramPaneField.getFieldState());
	}

	@Override
	public MiOpt<MiFieldState4Pane> getParameterFieldState4Pane(MeSecondaryFieldType paramType) {
		return this.field.getParameterFieldState4Pane(paramType);
	}

	@Override
	public MiFieldState4Pane getFieldState() {
		return this.field;
	}

	@Override
	public boolean clearSearchRowRestriction() {
		return this.field.clearSearchRowRestriction();
	}

	@Override
	public int getBaseline() {
		return this.field.getBaseline();
	}

	@Override
	public int getCaretPosition() {
		return this.field.getCaretPosition();
	}

	@Override
	public MiWrap<MiFieldState4Gui<?>> getFieldState4Gui() {
		return this.field.getFieldState4Gui();
	}

	@Override
	public MiIdentifier getId() {
		return this.field.getId();
	}

	@Override
	public MiText getInvalidTypeMessage() {
		return this.field.getInvalidTypeMessage();
	}

	@Override
	public MiKey getModelName() {
		return this.field.getModelName();
	}

	@Override
	public MiOpt<McDataValue> getNewValueAsDataValue() {
		return this.field.getNewValueAsDataValue();
	}

	@Override
	public McDataValue getOldValueAsDataValue(int row) {
		return this.field.getOldValueAsDataValue(row);
	}

	@Override
	public McDataValue getOldValueAsDataValue(MiModelIndex modelRowIndex) {
		return this.field.getOldValueAsDataValue(modelRowIndex);
	}

	@Override
	public MiGuiValue<?> getOldValueAsGuiValue(int row) {
		return this.field.getOldValueAsGuiValue(row);
	}

	@Override
	public int getPreferredHeight() {
		return this.field.getPreferredHeight();
	}

	@Override
	public MiExpression<McBooleanDataValue> getQuery() {
		return this.field.getQuery();
	}

	@Override
	public MiOpt<MiKey> getSearchForeignKeyName() {
		// Always asks the delegate with the argument false.
		return this.field.getSearchForeignKeyName(false);
	}

	@Override
	public MiText getTitle() {
		return this.field.getTitle();
	}

	@Override
	public MiDataType getType() {
		return this.field.getType();
	}

	@Override
	public MiGuiValue<?> getValue(int sortedRowIndex) {
		return this.field.getValue(sortedRowIndex);
	}

	@Override
	public McDataValue getEmptyDataValue() {
		return this.field.getEmptyDataValue();
	}

	@Override
	public int getWidth() {
		return this.field.getWidth();
	}

	@Override
	public int getWidth(int numberOfAverageChars) {
		return this.field.getWidth(numberOfAverageChars);
	}

	@Override
	public void setInitialWidth(int initialWidth) {
		this.field.setInitialWidth(initialWidth);
	}

	@Override
	public boolean isClosed(MiOpt<Integer> sortedRowIndex) {
		return this.field.isClosed(sortedRowIndex);
	}

	@Override
	public void applyCellProperties(MiCellProperties cellProperties, int sortedRowIndex) {
		this.field.applyCellProperties(cellProperties, sortedRowIndex);
	}

	@Override
	public MiCellProperties getCellProperties(int sortedRowIndex) {
		return this.field.getCellProperties(sortedRowIndex);
	}

	@Override
	public void resetCellProperties() {
		this.field.resetCellProperties();
	}

	@Override
	public boolean isDirty() {
		return this.field.isDirty();
	}

	@Override
	public boolean isSecret() {
		// Secrecy is decided by the pane fields from the model name, not by the delegate.
		return paneFields.isSecret(this.field.getModelName());
	}

	@Override
	public boolean isEmptyMandatoryField(MiOpt<Integer> sortedRowIndex) {
		return this.field.isEmptyMandatoryField(sortedRowIndex);
	}

	@Override
	public boolean isEmpty(MiOpt<Integer> sortedRowIndex) {
		return this.field.isEmpty(sortedRowIndex);
	}

	@Override
	public boolean hasKeyContent() {
		return this.field.hasKeyContent();
	}

	@Override
	public boolean isMandatory(MiOpt<Integer> sortedRowIndex) {
		return this.field.isMandatory(sortedRowIndex);
	}

	@Override
	public boolean isNewValueInvalid() {
		return this.field.isNewValueInvalid();
	}

	@Override
	public MiText getValidationMessage() {
		return this.field.getValidationMessage();
	}

	@Override
	public boolean isMultiline() {
		return this.field.isMultiline();
	}

	@Override
	public void resetNewValue() {
		this.field.resetNewValue();
	}

	@Override
	public void setCaretPosition(int newCaretPosition) {
		this.field.setCaretPosition(newCaretPosition);
	}

	@Override
	public void setNewValueFromPane(MiGuiValue<?> value, boolean notifyPane, boolean useFormatting) {
		this.field.setNewValueFromPane(value, notifyPane, useFormatting);
	}

	@Override
	public void setRestriction(MiRestrictionGuiValue<?> restriction) {
		this.field.setRestriction(restriction);
	}

	@Override
	public MiOpt<MiRestrictionGuiValue<?>> getRestriction() {
		return this.field.getRestriction();
	}

	@Override
	public void setTotalRefs(MiList<MiTotalRef> totalRefs) {
		this.field.setTotalRefs(totalRefs);
	}

	@Override
	public MiList<MiTotalRef> getTotalRefs() {
		return this.field.getTotalRefs();
	}

	@Override
	public void valueChanged(boolean useFormatting) {
		this.field.valueChanged(useFormatting);
	}

	// ------------------------------------------------ Implementation of the MiFieldState4Pane.MiCallBack interface ---------------

	@Override
	public McDataValue evalFunction(MiKey functionName, MiOpt<Integer> sortedRowIndex) {
		// Functions are resolved by the pane state for the given row, or with no row when the
		// option is empty.
		return this.paneState.resolveValue(functionName, sortedRowIndex);
	}

	@Override
	public void attemptToChangeCurrentRowAndSetNewValue(MiGuiValue<?> value, int row) {
		// Passes this so the pane state knows which field should take the value after the row
		// change.
		this.paneState.attemptToChangeCurrentRowAndSetNewValue(this, value, row);
	}

	@Override
	public boolean preferEqualsOperator() {
		return this.paneState.preferEqualsOperator();
	}

	@Override
	public void invokeSearch(MiOpt<MiKey> foreignKeyName, final MiRestrictionGuiValue<?> searchRestrictionValue, final MeSearchMode searchMode,
		boolean isRestrictedByFieldValue, final MiOpt<MiForeignKeySearchDataHandler.MiCallback> dataCallback, MiSet<MiKey> foreignKeyFields, boolean isSearchRow) {
		// The guard avoids building the debug message when debug logging is off.
		if(logger.isDebugEnabled()) {
			logger.debug("fk: {}, mode={}, restriction={}", foreignKeyName, searchMode, searchRestrictionValue);
		}
		// Without a foreign key, no search is launched. Search-as-you-type stays silent, while
		// popup and advanced searches show a dialog that lists the defined titles of
		// foreignKeyFields.
		if(foreignKeyName.isNone()) {
			if (searchMode != MeSearchMode.SEARCH_AS_YOU_TYPE) {
				MessageDialog.openInformation(null,
					McClientText.noSearchEnabledDialogTitle().asString(),
					McClientText.noSearchEnabledDialogMessage(getTitles(foreignKeyFields)).asString());
			}
			return;
		}
		// Maps each mode to a launch type: search-as-you-type gives a delayed state-layer launch,
		// popup an immediate one, and advanced a modal dialog. Any other mode leaves the value
		// null, and it is passed on unchanged.
		MeLaunchType launchType = null;
		switch (searchMode) {
			case SEARCH_AS_YOU_TYPE: {
				launchType = MeLaunchType.AS_STATE_LAYER_ONLY_DELAYED;
				break;
			}
			case POPUP: {
				launchType = MeLaunchType.AS_STATE_LAYER_ONLY_IMMEDIATE;
				break;
			}
			case ADVANCED: {
				launchType = MeLaunchType.AS_MODAL_DIALOG;
				break;
			}
			default:
				break;
		}

		// A new launch handler is built on each call, so each search invocation takes a fresh
		// sequence number.
		this.paneState.invokeSearch(foreignKeyName.get(), this.getModelName(),
			this.searchLayoutName, this.searchLayoutView,
			this.getSearchLaunchHandler(
				foreignKeyName.get(), searchRestrictionValue, searchMode, isRestrictedByFieldValue, dataCallback),
			launchType, isSearchRow);
	}

	/**
	 * Field names with no defined title are skipped, so an empty set, or one in which no title is
	 * defined, gives an empty list.
	 */
	private MiList<MiText> getTitles(MiSet<MiKey> fieldNames) {
		MiList<MiText> result = McTypeSafe.createArrayList();
		for(MiKey fieldName : fieldNames) {
			MiText title = this.paneState.getPaneFields().getFieldTitle(fieldName);
			if(title.isDefined()) {
				result.add(title);
			}
		}
		return result;
	}

	private long getNewSequenceNumber() {
		synchronized (this.sequenceNumberLock) {
			// Pre-increment: with the counter at 1, the first caller gets 2.
			this.currentSequenceNumber++;
			return this.currentSequenceNumber;
		}
	}

	private void setSequenceNumberLimit() {
		synchronized (this.sequenceNumberLock) {
			// Makes the limit equal to the highest number handed out so far, so every handler
			// created up to now starts ignoring data responses. Handlers created later still get
			// through.
			this.sequenceNumberLimit = this.currentSequenceNumber;
		}
	}

	private boolean isSequenceNumberOk(long sequenceNumber) {
		synchronized (this.sequenceNumberLock) {
			// Strictly greater: a handler numbered 3 is ignored once the limit has reached 3.
			return sequenceNumber > this.sequenceNumberLimit;
		}
	}

	private MiZalralixPaneModel4State.MiCallback.MiLaunchHandler
		getSearchLaunchHandler(
			final MiKey foreignKeyName,
			final MiRestrictionGuiValue<?> searchRestrictionValue,
			final MeSearchMode searchMode,
			final boolean isRestrictedByFieldValue,
			final MiOpt<MiForeignKeySearchDataHandler.MiCallback> dataCallback) {
		// The launch handler needs the concrete McPaneStateZalralix for foreign field lookup,
		// filter checks and data confirmation; any other pane state class fails here, before
		// anything is launched.
		final MiOpt<McPaneStateZalralix> pOriginalPaneState = McTypeSafeAdapter.getAdapter(McPaneStateZalralix.class, this.paneState);
		if(pOriginalPaneState.isNone()) {
			throw McError.create("Cannot invoke search from a pane state of class: "
				+ this.paneState.getClass());
		}
		final McPaneStateZalralix originalPaneState = pOriginalPaneState.get();
		// The anonymous handler keeps the arguments of this call and the original pane state, and
		// it uses an undefined title expression.
		return new McBaseStateLaunchHandler(new McRequestFocusOnLaunchCompletedRunner(originalPaneState), McTitleExpression.undefined()) {
			// Numbered when the handler is created, that is, once per invokeSearch call that gets
			// past the foreign key check.
			private final long sequenceNumber = getNewSequenceNumber();

			@Override
			public MiOpt<String> getContextId() {
				// Only advanced searches get their own context id; the other modes use the base
				// handler's.
				if(searchMode == MeSearchMode.ADVANCED) {
					return McOpt.opt("com.zalralix.ui.contexts.InAdvSearchDialog");
				}
				return super.getContextId();
			}

			@Override
			public void onStateReady(final MiPaneModel4State.MiCallback launchedPaneState) {

				// The launched pane must adapt to a foreign key search pane; any other type raises
				// an error before it is configured.
				final MiOpt<McPaneStateForeignKeySearch> optLaunchedSearchPane = McTypeSafeAdapter.getAdapter(McPaneStateForeignKeySearch.class,
					launchedPaneState);
				if(optLaunchedSearchPane.isNone()) {
					throw McError.create("Cannot invoke search on a pane of type: "
						+ launchedPaneState.getClass());
				}
				final McPaneStateForeignKeySearch launchedSearchPane = optLaunchedSearchPane.get();
				// Resets the page offset before any mode-specific page size is set, so each search
				// starts at the first page.
				launchedSearchPane.resetPageOffset();
				switch (searchMode) {
					case SEARCH_AS_YOU_TYPE: {
						launchedSearchPane.getPaneSearchHandler().updatePageSize(launchedSearchPane.getMaxSuggestions(false), false);
						launchedSearchPane.setLayoutType(MiWorkspace.MeLayoutType.COMPACTED);
						break;
					}
					case POPUP: {
						// In popup mode, a field of POPUP type gets page size 0. Other field types
						// get the maximum number of suggestions for a popup (true), while
						// search-as-you-type above asks for the non-popup value (false).
						if(McPaneFieldState.this.field.getType().isType(MeType.POPUP)) {
							launchedSearchPane.getPaneSearchHandler().updatePageSize(0, false);
						}
						else {
							launchedSearchPane.getPaneSearchHandler().updatePageSize(launchedSearchPane.getMaxSuggestions(true), false);
						}
						launchedSearchPane.setLayoutType(MiWorkspace.MeLayoutType.COMPACTED);
						break;
					}
					case ADVANCED: {
						launchedSearchPane.getPaneSearchHandler().resetPageSizeToDefault();
						launchedSearchPane.setLayoutType(MiWorkspace.MeLayoutType.NORMAL);
						break;
					}
					default:
						break;
				}
				// The search row is cleared and the query part reset to TRUE before any new
				// restriction is added, so nothing is kept from an earlier search in the same
				// pane.
				launchedSearchPane.getPaneSearchHandler().clearSearchRow();
				// The foreign field is chosen by the original pane model from the foreign key and
				// this field's model name; the query and the data handler below use it.
				final MiKey foreignFieldName = originalPaneState.getPaneModel().getForeignFieldName(
					foreignKeyName,
					McPaneFieldState.this.field.getModelName());
				launchedSearchPane.getPaneSearchHandler().setQueryPart(McExpressionUtil.TRUE);
				launchedSearchPane.getPaneSearchHandler().setAdvancedSearchMode(searchMode == MeSearchMode.ADVANCED);
				// Multi-select applies only when the original pane is a filter and its focus is in
				// the search row.
				launchedSearchPane.getPaneSearchHandler().setMultiSelectSearch(originalPaneState.isFilter() && originalPaneState.isFocusInSearchRow());

				final Collection<MiKey> allForeignFieldNames = originalPaneState.getPaneModel().getAllForeignFieldNames(foreignKeyName);
				// Resets the ad hoc fields before adding those of this foreign key, so fields from
				// an earlier foreign key do not remain.
				launchedSearchPane.resetLocalAdHocFields();
				launchedSearchPane.addLocalAdHocFields(allForeignFieldNames);
				// Search-as-you-type falls through to popup, so the two modes set up the pane in
				// the same way.
				switch (searchMode) {
					case SEARCH_AS_YOU_TYPE: {
						// fall through
					}
					case POPUP: {
						// If the GUI callback gives no filter adapter, no data handler is set up,
						// and the delegate's search data handler is left as it was.
						final MiOpt<MiFilterPaneWidgetModel> adapterPtr = McPaneFieldState.this.paneState.getGuiCallback().getFilterGuiAdapter(
							launchedSearchPane);

						if(adapterPtr.isDefined()) {
							// The accept action passes true for search-as-you-type, so accepting
							// there also raises the sequence number limit.
							final MiOpt<MiForeignKeySearchDataHandler> optSearchDataHandler = McForeignKeySearchDataHandler.create(
								launchedSearchPane,
								McPaneFieldState.this,
								adapterPtr.get(),
								foreignFieldName,
								this.getAcceptSearchAction(launchedPaneState, searchMode == MeSearchMode.SEARCH_AS_YOU_TYPE));
							// When create returns none, the launched pane gets no data handler and
							// keeps the TRUE query part set above.
							if(optSearchDataHandler.isDefined()) {
								final MiForeignKeySearchDataHandler searchDataHandler = optSearchDataHandler.get();
								// A data callback is required in these two modes; if it is missing
								// the assertion fails before anything is attached.
								McAssert.assertDefined(dataCallback, "Cannot initiate search without data callback");
								searchDataHandler.addDataCallback(dataCallback.get());
								launchedSearchPane.getPaneSearchHandler().setQueryPart(
									getQueryPart(searchRestrictionValue, isRestrictedByFieldValue, launchedSearchPane, foreignFieldName));
								launchedSearchPane.setDataHandler(searchDataHandler);
								// The flag is true while the data confirmation and the delegate's
								// handler are set. The statement after the switch sets it back to
								// false for every mode.
								launchedSearchPane.getPaneSearchHandler().setUserDefinedRestriction(true);
								launchedSearchPane.setDataConfirmation(originalPaneState);

								// Gives the delegate a reference to the handler that the launched
								// pane now uses.
								McPaneFieldState.this.field.setSearchDataHandler(McOpt.opt(searchDataHandler));
							}
						}
						break;
					}
					case ADVANCED: {
						// The restriction is passed on only when the search preference allows it,
						// the foreign field is in the launched layout and the restriction is not
						// empty.
						final MiOpt<MiPaneFieldState> launchField = launchedSearchPane.findFieldInLayout(foreignFieldName, false);
						if(McSearchPreferencePage.passRestrictionToCtrlG() && launchField.isDefined() && !searchRestrictionValue.isEmpty()) {
							launchField.get().setRestriction(searchRestrictionValue);
						}

						// Advanced search works through the dialog and onOK, so any data handler
						// is removed from both the launched pane and the delegate.
						launchedSearchPane.removeDataHandler();
						McPaneFieldState.this.field.setSearchDataHandler(McOpt.<MiForeignKeySearchDataHandler> none());
						break;
					}
					default:
						break;
				}
				launchedSearchPane.getPaneSearchHandler().setUserDefinedRestriction(false);
			}

			private MiExpression<McBooleanDataValue> getQueryPart(
				final MiRestrictionGuiValue<?> searchRestrictionValue,
				boolean isRestrictedByFieldValue,
				final McPaneStateForeignKeySearch launchedSearchPane, final MiKey foreignFieldName) {
				// The base query is the restriction of the filter option named by the layout's
				// search option when one is defined, and TRUE otherwise.
				MiExpression<McBooleanDataValue> queryPart = McPaneFieldState.this.searchOption.isDefined() //
					? launchedSearchPane.getFilterOptionList().get(McPaneFieldState.this.searchOption).getRestrictionExpression() //
					: McExpressionUtil.TRUE;
					// When restricted by the field value, the restriction is turned into a data
					// value limited to this field's maximum length. A condition on the foreign
					// field is built from it and ANDed with the base query.
					if(isRestrictedByFieldValue) {
						final McDataValue restrictionDataValue = McValueConversionUtil.toDataValueFromValid(
							searchRestrictionValue,
							McPaneFieldState.this.getMaxLength());
						MiExpression<McBooleanDataValue> fieldValueQuery = buildSearchAsYouTypeQuery(foreignFieldName, restrictionDataValue);
						// Across-columns example: a STRING restriction with the visible
						// non-derived STRING fields "name" and "city" gives foreign-field
						// condition OR name condition OR city condition. That whole group is then
						// ANDed with the base query.
						if(McSearchPreferencePage.searchAcrossColumns() && (restrictionDataValue.getType().isType(MeType.STRING))) {
							// search across columns
							final MiRichIterable<MiPaneFieldState> defaultFields = launchedSearchPane.getVisibleFields();
							for(MiPaneFieldState layoutField : defaultFields) {
								if(layoutField.getType().isType(MeType.STRING) && !layoutField.isDerived()) {
									final MiExpression<McBooleanDataValue> otherQuery = buildSearchAsYouTypeQuery(
										layoutField.getModelName(),
										restrictionDataValue);
									fieldValueQuery = McExpressionUtil.or(fieldValueQuery, otherQuery);
								}
							}
						}
						queryPart = McExpressionUtil.and(queryPart, fieldValueQuery);
					}
					return queryPart;
			}

			@Override
			public void onOK(MiPaneModel4State.MiCallback launchedPaneState) {
				// Only advanced searches run the accept action here, with search-as-you-type
				// false; the other modes accept through the data handler's action.
				if(searchMode == MeSearchMode.ADVANCED) {
					getAcceptSearchAction(launchedPaneState, false).run();
				}
			}

			@Override
			public boolean closeOnOk() {
				return true;
			}

			@Override
			public void onLaunchComplete(MiPaneModel4State.MiCallback launchedPaneState) {
				// The base handler runs first; then any data handler is removed from the launched
				// search pane, and a launched pane of the wrong type raises an error.
				super.onLaunchComplete(launchedPaneState);
				final MiOpt<McPaneStateForeignKeySearch> optLaunchedSearchPane = McTypeSafeAdapter.getAdapter(McPaneStateForeignKeySearch.class,
					launchedPaneState);
				if(optLaunchedSearchPane.isNone()) {
					throw McError.create("Cannot invoke search on a pane of type: "
						+ launchedPaneState.getClass());
				}
				final McPaneStateForeignKeySearch launchedSearchPane = optLaunchedSearchPane.get();
				launchedSearchPane.removeDataHandler();
			}

			private Runnable getAcceptSearchAction(MiPaneModel4State.MiCallback launchedPaneState, boolean isSearchAsYouType) {
				// Only the search-as-you-type accept action also raises the sequence number limit,
				// so responses to that search, or to any earlier one, are then ignored.
				if(isSearchAsYouType) {
					return new McAcceptSearchRunnable(
						foreignKeyName, originalPaneState,
						toPaneState(launchedPaneState),
						McOpt.opt((Runnable)() -> setSequenceNumberLimit()));
				}
				else {
					return new McAcceptSearchRunnable(
						foreignKeyName, originalPaneState,
						toPaneState(launchedPaneState),
						McOpt.<Runnable> none());
				}
			}

			@Override
			public void onCancel(MiPaneModel4State.MiCallback launchedPaneState) {
				// A cancelled search gives focus back to this field, with no traversal direction.
				McPaneFieldState.this.requestFocus(McPaneFieldState.this.getFocusReconciler());
			}

			@Override
			public boolean ignoreDataResponse() {
				// True once the limit has reached this handler's number, which happens after a
				// search-as-you-type result is accepted.
				return !isSequenceNumberOk(this.sequenceNumber);
			}
		};
	}

	private MiExpression<McBooleanDataValue>
		buildSearchAsYouTypeQuery(final MiKey foreignFieldName, McDataValue value) {
		// The condition is built only when the value's type matches this field's own type, even in
		// the across-columns loop where the target is another field. Otherwise the result is TRUE.
		if(value.getType().isType(getType().getType())) {
			// Uses the default string restriction operator from the search preferences.
			return McRestrictionExpressionUtil.createExpressionFromRestriction(
				foreignFieldName,
				value.getType(),
				value,
				false,
				McSearchPreferencePage.getDefaultStringRestrictionOperator());
		}
		else {
			return McExpressionUtil.TRUE;
		}
	}

	@Override
	public boolean executeTrigger(MiKey trigger) {
		// The trigger's refresh flags are added to the pane model whether or not the trigger
		// succeeds; only the success value is returned.
		MiTriggerResult triggerResult = this.paneState.executeTrigger(trigger);
		this.paneState.getPaneModel().addRefreshFlags(triggerResult.getRefreshFlags());
		return triggerResult.isSuccessful();
	}

	@Override
	public MiOpt<Integer> getCurrentRow() {
		return this.paneState.getCurrentRow();
	}

	@Override
	public MiOpt<Integer> getDirtyRowIndex() {
		return this.paneState.getDirtyRowIndex();
	}

	@Override
	public int getRowCount() {
		return this.paneState.getRowCount();
	}

	@Override
	public boolean isFilter() {
		// Checks the pane type directly, while getFilterShadowTitle asks the pane state's own
		// isFilter.
		return this.paneState.isPaneType(MePaneType.FILTER);
	}

	@Override
	public boolean isCard() {
		return this.paneState.isPaneType(MePaneType.CARD);
	}

	@Override
	public MiText getFilterShadowTitle(MiDataType fieldType) {
		// A shadow title is shown only in filter panes and only for types other than BOOLEAN and
		// POPUP. A STRING field gets the wildcard title unless the equals operator is preferred;
		// for example, a DATE field always gets the exact-match title.
		if(this.paneState.isFilter() && shouldDisplayShadowTitle(fieldType.getType())) {
			return !preferEqualsOperator() && fieldType.isType(MeType.STRING) ? getFilterWildcardMatchShadowTitle() : getFilterExactMatchShadowTitle();
		}
		return McText.undefined();
	}

	private boolean shouldDisplayShadowTitle(MeType fieldType) {
		switch (fieldType) {
			case BOOLEAN:
			case POPUP: {
				// No shadow title for these field types.
				return false;
			}
			default: {
				return true;
			}
		}
	}

	private MiText getFilterExactMatchShadowTitle() {
		// The global filter configuration, when present, replaces the default text.
		final MiOpt<MiFilterConfiguration> filterConfiguration = McMdmlGlobalDefinitions.get().getFilterConfiguration();
		return filterConfiguration.isDefined() //
			? filterConfiguration.get().getExactMatchShadowTitle() //
			: McUITexts.defaultFilterExactMatchShadowTitle();
	}

	private MiText getFilterWildcardMatchShadowTitle() {
		final MiOpt<MiFilterConfiguration> filterConfiguration = McMdmlGlobalDefinitions.get().getFilterConfiguration();
		return filterConfiguration.isDefined() //
			? filterConfiguration.get().getWildcardShadowTitle() //
			: McUITexts.defaultFilterWildcardMatchShadowTitle();
	}

	@Override
	public void requestSubmit() {
		// Submits only a dirty pane, never from a wizard pane, and not while focus is in a
		// detached clump.
		if(this.paneState.isDirty() && !this.paneState.isWizardPane() && !this.paneState.isFocusInDetachedClump()) {
			this.paneState.submit();
		}
	}

	@Override
	public boolean isWaiting() {
		return this.paneState.isWaiting();
	}

	@Override
	public boolean isClosed() {
		return this.paneState.isClosed();
	}

	@Override
	public boolean layoutHasUpdateAction() {
		return this.paneState.layoutHasUpdateAction();
	}

	@Override
	public boolean layoutHasCreateAction() {
		return this.paneState.layoutHasCreateAction();
	}

	@Override
	public MiOpt<MiModelIndex> translateSortedRowToModelRow(int sortedRowIndex) {
		return this.paneState.translateSortedRowToModelRow(sortedRowIndex);
	}

	@Override
	public MiOpt<Integer> translateModelRowToSortedRow(MiModelIndex modelRowIndex) {
		// The model index is wrapped in an option because the pane state method takes an optional
		// index.
		return this.paneState.translateModelRowToSortedRow(McOpt.opt(modelRowIndex));
	}

	@Override
	public void updateDirtyStateFromField(boolean doEdit) {
		this.paneState.updateDirtyState(this, doEdit);
	}

	@Override
	public void dispose() {
		// Disposes the delegate and drops the neighbour links; it does not remove the field from
		// the pane fields or from its layouts.
		this.field.dispose();
		this.nextPaneField = McOpt.none();
		this.previousPaneField = McOpt.none();
	}

	@Override
	public void setPreviousField(MiPaneFieldState previousField) {
		this.previousPaneField = McOpt.opt(previousField);
	}

	@Override
	public void setNextField(MiPaneFieldState nextField) {
		this.nextPaneField = McOpt.opt(nextField);
	}

	@Override
	public MiOpt<MiPaneFieldState> getNext() {
		return this.nextPaneField;
	}

	@Override
	public MiOpt<MiPaneFieldState> getPrevious() {
		return this.previousPaneField;
	}

	@Override
	public boolean isLabel() {
		return this.isLabel;
	}

	@Override
	public boolean isDerived() {
		return this.isDerived;
	}

	@Override
	public boolean isStatic() {
		return this.isStatic;
	}

	@Override
	public boolean isFilterable() {
		// A derived field is never filterable, whatever its delegate reports.
		if(!isDerived() && this.field.isFilterable()) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public boolean isLink() {
		return this.field.isLink();
	}

	@Override
	public void updateMandatoryState() {
		this.field.updateMandatoryState();
	}

	@Override
	public void updateClosedState() {
		this.field.updateClosedState();
	}

	@Override
	public void update() {
		this.field.update();
	}

	@Override
	public void updateWaitingState() {
		this.field.waitingStateChanged();
	}

	@Override
	public boolean evaluateShadowTitleExpression(MiEvaluationContext evaluationContext) {
		// The delegate is updated only when the evaluation returns true.
		final boolean retValue = this.field.evaluateShadowTitleExpression(evaluationContext);
		if(retValue) {
			this.field.update();
		}
		return retValue;
	}

	@Override
	public MiOpt<Integer> getMaxLength() {
		return this.field.getMaxLength();
	}

	public MiFieldState4Pane getField(MiKey fieldName) {
		// Looks up any field of the same pane by name; an undefined field fails the assertion
		// instead of returning null.
		final MiOpt<MiPaneFieldState> fieldPtr = this.paneState.findFieldByName(fieldName);
		McAssert.assertDefined(fieldPtr, "Cannot invoke get un a undefined field");
		return fieldPtr.get().getFieldState();
	}

	@Override
	public void selectionChanged(MiKey fieldContextHelp) {
		McFieldSelection fieldSelection = new McFieldSelection(this.field, fieldContextHelp);
		this.paneState.setSelection(fieldSelection);
	}

	@Override
	public MePaneState getPaneMode() {
		return paneState.getPaneMode();
	}

	@Override
	public String toString() {
		return this.field.getModelName().asString();
	}

	@Override
	public MiMetadataQualifier getMetadataQualifier() {
		return this.paneState.getMetadataQualifier();
	}

	@Override
	public MiKey getName() {
		return this.field.getName();
	}

	@Override
	public void addToDefaultLayout(MiKey layoutName) {
		// The given name is first mapped to its default layout name by the pane fields class.
		final MiKey defaultLayoutName = McPaneFields.getDefaultLayoutName(layoutName);
		addToLayout(defaultLayoutName);
	}

	@Override
	public void addToLayout(MiKey layoutName) {
		// Labels never join a layout order. For other fields, the projection set records the
		// layout so that isInProjection, getLayoutTypes and removeLayout can find it.
		if(!this.isLabel()) {
			this.paneFields.appendFieldToLayoutOrder(layoutName, this);
			this.projections.add(layoutName);
		}
	}

	@Override
	public void insertInLayout(MiWorkspace.MeLayoutType layoutType, int index) {
		if(!this.isLabel()) {
			// The layout type's key serves as the layout name, and the field is inserted at the
			// given position instead of being appended.
			final MiKey layoutName = layoutType.getKey();
			this.paneFields.insertFieldInLayoutOrder(layoutName, this, index);
			this.projections.add(layoutName);
		}
	}

	@Override
	public MiFieldChangeUndoCommandBuilder getFieldChangeUndoCommandBuilder(MiGuiValue<?> oldValue, MiGuiValue<?> newValue) {
		return this.paneState.createFieldUndoCommandBuilder(this, oldValue, newValue);
	}

	@Override
	public void removeFromLayout(MiKey layoutName) {
		this.paneFields.removeFieldFromLayoutOrder(layoutName, this);
		this.projections.removeTS(layoutName);
	}

	@Override
	public void removeLayout() {
		// The names are copied first because removeFromLayout removes entries from the projection
		// set, which would otherwise change while it is being iterated.
		final MiList<MiKey> layoutNames = McTypeSafe.createArrayList();
		for(MiKey layoutName : this.projections) {
			layoutNames.add(layoutName);
		}
		for(MiKey layoutName : layoutNames) {
			removeFromLayout(layoutName);
		}
	}

	@Override
	public void searchRowIsUpdated(MiRestrictionGuiValue<?> searchRestrictionValue) {
		this.paneState.searchRowIsUpdated(this, searchRestrictionValue);
	}

	@Override
	public boolean isInProjection(MiKey projectionName) {
		return this.projections.containsTS(projectionName);
	}

	@Override
	public void endEditing() {
		this.field.endEditing();
	}

	@Override
	public void valueChanged() {
		// Does nothing once the pane is closed. Otherwise foreign key switches are handled before
		// mandatory states are evaluated again.
		if(!this.paneState.isClosed()) {
			this.paneState.handleForeignKeySwitches(this);
			this.paneState.reEvaluateMandatoryness(true);
		}
	}

	@Override
	public boolean executeFieldTriggers() {
		return this.field.executeFieldTriggers();
	}

	@Override
	public Iterable<MiKey> getLayoutTypes() {
		// Returns the projection set itself, so it reflects later layout additions and removals.
		return this.projections;
	}

	@Override
	public void linkActivated(MiAction action, MiOpt<Integer> sortedRowIndex) {
		this.paneState.linkActivated(action, sortedRowIndex);
	}

	@Override
	public void setLinkAction(MiAlternativeKey alternativeKey, MiAction action) {
		this.field.setLinkAction(alternativeKey, action);
	}

	@Override
	public MiPaneStateZalralix getPaneState() {
		return this.paneState;
	}

	@Override
	public boolean blanked(MiOpt<MiKey> searchForeignKeyName) {
		// Blanking needs a foreign key and a supported type. The pane model computes the values to
		// change, and they are applied as one batch edit, with this field as the source.
		if(searchForeignKeyName.isDefined() && SUPPORTED_BLANKING_TYPES.containsTS(getType().getType())) {
			final MiDataValueMap changeValues = getPaneState().getPaneModel().computeFieldBlanking(searchForeignKeyName.get(), getModelName());
			getPaneState().batchEdit(this, changeValues, false, false);
			return true;
		}
		return false;
	}

	@Override
	public int getDefaultFieldWidth() {
		return this.paneState.getDefaultFieldWidth(this.field);
	}

	@Override
	public boolean getFramed() {
		return this.field.getFramed();
	}

	@Override
	public boolean resolveFramed() {
		return this.field.resolveFramed();
	}

	@Override
	public void resetAlternatives() {
		this.field.resetAlternatives();
	}

	@Override
	public void setAlternative(int sortedRowIndex, MiAlternativeKey alternative) {
		this.field.setAlternative(sortedRowIndex, alternative);
	}

	@Override
	public MiAlternativeKey getDefaultAlternativeKey() {
		return this.paneState.getFieldBuilder().getDefaultAlternativeKey();
	}

	@Override
	public void setFunctionName(MiAlternativeKey alternative, MiKey functionName) {
		this.field.setFunctionName(alternative, functionName);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
		// The two request runner classes adapt to this object itself; any other class is resolved
		// by the platform adapter manager.
		if(adapter == McRequestRunnerClient.class || adapter == MiRequestRunner.MiWorker.class) {
			return this;
		}
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	@Override
	public void tabPressed() {
		// Follows the next links past labels and closed non-link fields. The walk stops at the end
		// of the chain or on returning to this field. Example: this, label, closed field, open
		// field gives focus to the open field. If the chain ends on a field that would be skipped,
		// focus still goes to it.
		if(!this.nextPaneField.isNone()) {
			MiPaneFieldState potentialNextField = this;
			boolean areAllFieldsClosed = this.paneState.areAllFieldsClosed();
			do {
				final MiOpt<MiPaneFieldState> next = potentialNextField.getNext();
				if(next.isDefined()) {
					potentialNextField = next.get();
				}
				else {
					break;
				}
			} while((potentialNextField.isLabel() || isFieldClosedForTraversal(potentialNextField, areAllFieldsClosed)) && !potentialNextField.equals(this));
			this.paneState.requestFocusFor(potentialNextField, potentialNextField.getFocusReconciler(MeDirection.TAB));
		}
		else {
			// Without a next field, focus is requested again for this field, with no direction.
			this.paneState.requestFocusFor(this, this.field.getFocusReconciler(MeDirection.NO_DIRECTION));
		}
	}

	boolean isFieldClosedForTraversal(MiPaneFieldState potentialNextField, boolean areAllFieldsClosed) {
		// A closed field is skipped only when it is closed for the current row, is not a link, and
		// not every field in the pane is closed. When all fields are closed, none is skipped.
		if(potentialNextField.isClosed(getCurrentRow()) && !potentialNextField.isLink() && !areAllFieldsClosed) {
			return true;
		}
		return false;
	}

	@Override
	public void shiftTabPressed() {
		// Mirrors tabPressed, following the previous links and using the SHIFT_TAB focus
		// reconciler.
		if(!this.previousPaneField.isNone()) {
			MiPaneFieldState potentialPreviousField = this;
			boolean areAllFieldsClosed = this.paneState.areAllFieldsClosed();
			do {
				final MiOpt<MiPaneFieldState> prev = potentialPreviousField.getPrevious();
				if(prev.isDefined()) {
					potentialPreviousField = prev.get();
				}
				else {
					break;
				}
			} while((potentialPreviousField.isLabel() || isFieldClosedForTraversal(potentialPreviousField, areAllFieldsClosed)) && !potentialPreviousField.equals(this));
			this.paneState.requestFocusFor(
				potentialPreviousField,
				potentialPreviousField.getFocusReconciler(MeDirection.SHIFT_TAB));
		}
		else {
			this.paneState.requestFocusFor(this, this.field.getFocusReconciler(MeDirection.NO_DIRECTION));
		}
	}

	@Override
	public void requestFocus(MiFocusReconciler reqFieldFocusReconciler) {
		this.paneState.requestFocusFor(this, reqFieldFocusReconciler);
	}

	@Override
	public MiFocusReconciler getFocusReconciler() {
		return this.field.getFocusReconciler(MeDirection.NO_DIRECTION);
	}

	@Override
	public MiFocusReconciler getFocusReconciler(MeDirection direction) {
		return this.field.getFocusReconciler(direction);
	}

	@Override
	public MeFocusablePanePartType getFocusablePartType() {
		return MeFocusablePanePartType.FIELD;
	}

	@Override
	public MiGuiValue<?> convertValue(McDataValue dataValue) {
		// Converts using the delegate's GUI value type, so the same data value may give different
		// GUI values for different fields.
		return McValueConversionUtil.toGuiValue(dataValue, getFieldGuiType());
	}

	@Override
	public MeGuiValueType getFieldGuiType() {
		return this.field.getFieldGuiType();
	}

	@Override
	public boolean isAutoSubmitEnabled() {
		return this.paneState.isAutoSubmitEnabled();
	}

	@Override
	public boolean isDirtyOrHasBeenDirty() {
		return this.field.isDirtyOrHasBeenDirty();
	}

	@Override
	public void metadataContextChanged() {
		this.field.metadataContextChanged();
	}

	@Override
	public void setMetadata(boolean newMetadata) {
		this.isMetadata = newMetadata;
	}

	@Override
	public boolean isMetadata() {
		return this.isMetadata;
	}

	@Override
	public void setSortable(boolean newSortable) {
		this.isSortable = newSortable;
	}

	@Override
	public boolean isSortable() {
		return this.isSortable;
	}

	@Override
	public void setFilterable(boolean newFilterable) {
		// Sets only the delegate's layout filterable flag; isFilterable still returns false for
		// derived fields.
		this.field.setLayoutFilterable(newFilterable);
	}

	@Override
	public MiMetadataContext getMetadataContext() {
		return this.paneState.getMetadataContext();
	}

	@Override
	public void selectText() {
		this.field.selectText();
	}

	@Override
	public MiOpt<Object> getSelectedTextInFocusedFieldState() {
		return this.field.getSelectedTextInFocusedFieldState();
	}

	@Override
	public boolean isRestrictionValid() {
		return this.field.isRestrictionValid();
	}

	@Override
	public void forceNewValueFromPane(MiGuiValue<?> value) {
		this.field.forceNewValueFromPane(value);
	}

}
