/*
 * Presents a read-only text field whose value for each row is computed by a named function that
 * the pane evaluates, rather than typed by a user. Setup calls register per-alternative data:
 * addLayout stores resolved layout properties, setFunctionName stores the function to evaluate,
 * setLinkAction stores the link action, and setAlternative maps sorted rows to alternative keys.
 * Value reads map a row to its alternative, look up that alternative's function name, and ask the
 * pane callback to evaluate it, turning a string result into a GUI value. Widget layout and widget
 * metrics are cached per alternative, and applying cell properties clears the metrics cache and
 * notifies the registered GUI callback. Editing, search and validation entry points either do
 * nothing, return fixed answers or throw UnsupportedOperationException, so reads rely on the setup
 * calls having filled the alternative a row maps to.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McDefaultDataValueVisitor;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.data.type.McStringDataType;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.action.MiUrlAction;
import com.zalralix.client.common.eventhandling.MiForeignKeySearchDataHandler;
import com.zalralix.client.common.focus.MiFocusReconciler;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.common.table.MiTotalRef;
import com.zalralix.client.field.model.MiFieldModel4State;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.McFunctionResolver;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.metadata.McMetadataContext;
import com.zalralix.metadata.McMetadataDefaultValueProvider;
import com.zalralix.metadata.McMetadataValue;
import com.zalralix.metadata.MeMetadataPushPolicy;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataDefaultValueProvider;
import com.zalralix.metadata.MiMetadataValue;
import com.zalralix.ui.parameternames.MeSecondaryFieldType;
import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McGroupDataIdentifier;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McObject;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.McWrap;
import com.zalralix.util.MiBoolOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiReference;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.caching.McCacheInitializers;
import com.zalralix.util.caching.McCacheMap;
import com.zalralix.util.caching.MiCacheMap;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.information.McWidgetInformer;
import com.zalralix.widgets.information.MiWidgetInfo;
import com.zalralix.widgets.models.MeDirection;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.MiLinkWidgetModel;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.chart.MiDimension;
import com.zalralix.widgets.models.valuepicker.MiGroupDataCallback;
import com.zalralix.widgets.values.McStringRestrictionGuiValue;
import com.zalralix.widgets.values.McValueConversionUtil;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class McDerivedFieldState extends McObject implements MiFieldState<String>, MiIconProvider {

	private static final Logger logger = LoggerFactory.getLogger(McDerivedFieldState.class);

	private final MiKey descriptionName;
	/**
	 * Used by getWidgetLayout when the resolved alternative carries no widget type of its own.
	 */
	private final MeGuiWidgetType defaultWidgetType = MeGuiWidgetType.TEXT_FIELD;
	private final McIdentifier fieldId;
	private final MiFieldState4Pane.MiCallBack paneState;
	/**
	 * Enum-keyed map filled by addParameterFieldState and cleared by dispose; lookups return none
	 * for types that were never added.
	 */
	private final MiMap<MeSecondaryFieldType, MiFieldState4Pane> secondaryFieldMap;
	/**
	 * Holds the cell properties for each sorted row; it supplies both the widget style used for
	 * metrics and the per-row disabled flag checked by isDisabled.
	 */
	private final McCellPropertiesList cellPropertiesList;
	/**
	 * Relays value, style, waiting and selection events to the GUI callback registered through
	 * registerFieldGuiCallback.
	 */
	private final McFieldStateGuiCallbackManager fieldGuiCallbackManager = new McFieldStateGuiCallbackManager();

	/**
	 * Not final because metadataContextChanged replaces it with a new child of the pane's current
	 * context.
	 */
	private MiMetadataContext metadataContext;

	/**
	 * Holds the name of the first layout passed to addLayout; later layouts do not overwrite it,
	 * and getName falls back to the model name while it is empty.
	 */
	private MiOpt<MiKey> nameFromLayoutPtr = McOpt.none();
	private final MiText title;
	/**
	 * Supplies the width returned by getInitialWidth when no width metadata has been pushed;
	 * setInitialWidth replaces it with a pixel width.
	 */
	private MiMetadataDefaultValueProvider defaultWidthProvider = DEFAULT_WIDTH_PROVIDER;

	/**
	 * Zero is both the initial fallback width and the value returned when pulled metadata does not
	 * convert to an integer.
	 */
	private static final int DEFAULT_WIDTH = 0;
	private static final MiMetadataDefaultValueProvider DEFAULT_WIDTH_PROVIDER = McMetadataDefaultValueProvider.create(DEFAULT_WIDTH);
	/**
	 * Maps sorted row indexes to alternative keys, seeded with the pane's default key; every
	 * per-row lookup in this class goes through it.
	 */
	private final McRowAlternativeMap rowIndexAlternativeMap;
	/**
	 * Written only by addLayout, so adding a layout again under the same key replaces the earlier
	 * resolved properties.
	 */
	private final MiMap<MiAlternativeKey, MiResolvedFieldStateAlternativeBase> stateAlternatives = McTypeSafe.createHashMap();
	/**
	 * Filled lazily by getWidgetLayout on the first request for each key.
	 */
	private final MiCacheMap<MiAlternativeKey, MiFieldLayout> widgetLayoutAlternatives = McCacheMap.create();
	private final MiMap<MiAlternativeKey, MiAction> actionAlternatives = McTypeSafe.createHashMap();
	/**
	 * Stores names already qualified with the default namespace by setFunctionName.
	 */
	private final MiMap<MiAlternativeKey, MiKey> functionNameAlternatives = McTypeSafe.createHashMap();
	/**
	 * Filled lazily by getWidgetInfo and cleared in applyCellProperties, because the cached
	 * metrics depend on the cell widget style.
	 */
	private final MiCacheMap<MiAlternativeKey, MiWidgetInfo> widgetInfoAlternatives = McCacheMap.create();

	/**
	 * Builds the metrics once per key from the cached layout's widget type and label flag, the
	 * alternative's icon and the widget style, then serves the cached value until
	 * applyCellProperties invalidates it.
	 */
	private MiWidgetInfo getWidgetInfo(final MiAlternativeKey alternativeKey)
	{
		return widgetInfoAlternatives.get(alternativeKey, McCacheInitializers.cache(new MiReference.MiInitializer<MiWidgetInfo>() {
			@Override
			public MiWidgetInfo initialize() {
				// The style always comes from sorted row 0, whichever alternative is being
				// measured, so cell properties applied to other rows do not change the metrics.
				final MiWidgetStyle widgetStyle = getWidgetStyle(0);
				final MiResolvedFieldStateAlternativeBase fieldStateAlternative = getFieldStateAlternative(alternativeKey);
				final MiFieldLayout widgetLayout = getWidgetLayout(alternativeKey);
				final McWidgetInformer informer = McWidgetInformer.getInstance();
				return informer.getElementWidgetInfo(widgetLayout.getWidgetType(), widgetStyle, fieldStateAlternative.getIcon(),
								widgetLayout.isLabel());
			}
		}));
	}

	/**
	 * All size queries (baseline, height, widths) go through this, so they always measure the
	 * pane's default alternative.
	 */
	private MiWidgetInfo getDefaultWidgetInfo()
	{
		final MiAlternativeKey defaultAlternativeKey = paneState.getDefaultAlternativeKey();
		return getWidgetInfo(defaultAlternativeKey);
	}

	private MiResolvedFieldStateAlternativeBase getFieldStateAlternative(final MiAlternativeKey alternativeKey)
	{
		return stateAlternatives.getTS(alternativeKey);
	}

	@Override
	public void addLayout(
			final MiAlternativeKey alternativeKey,
			final MiLayout fieldLayout)
	{
		// Only the first layout supplies the display name; the check keeps later alternatives from
		// renaming the field.
		if(!nameFromLayoutPtr.isDefined()) {
			nameFromLayoutPtr = McOpt.opt(fieldLayout.getName());
		}

		final MiResolvedFieldStateAlternativeBase fieldStateAlternative = resolveLayoutDerivedProperties(fieldLayout);
		stateAlternatives.put(alternativeKey, fieldStateAlternative);
	}

	/**
	 * Copies the required flag, icon, link flag and widget type from the layout into an immutable
	 * per-alternative record.
	 */
	private MiResolvedFieldStateAlternativeBase resolveLayoutDerivedProperties(final MiLayout fieldLayout)
	{
		final McResolvedFieldStateAlternativeBase.McBuilder builder = new McResolvedFieldStateAlternativeBase.McBuilder();
		builder
				.required(resolveRequired(fieldLayout))
				.icon(fieldLayout.getIcon())
				.linkDefined(fieldLayout.isLinkDefined())
				.widgetType(fieldLayout.getWidgetType());

		// The loop walks the optional flag, so the builder gets framedWhenClosed only when the
		// layout defines it.
		for(final boolean framedWhenClosed : fieldLayout.isFramedWhenClosed()) {
			builder.framedWhenClosed(framedWhenClosed);
		}

		return builder.build();
	}

	/**
	 * An undefined required flag counts as not required; only an explicit true from the layout
	 * yields true.
	 */
	private static boolean resolveRequired(final MiLayout layout)
	{
		if(layout.isRequired().isDefined()) {
			@SuppressWarnings("boxing")
			final boolean requiredFromLayout = layout.isRequired().get();
			return requiredFromLayout;
		}
		return false;
	}

	private MiWidgetInfo getWidgetInfo()
	{
		return getDefaultWidgetInfo();
	}

	/**
	 * Resolves the row's alternative and its action; with no action registered nothing happens, a
	 * URL action is invoked directly with the row, and any other action is handed to the pane.
	 */
	@Override
	public void linkActivated(final MiOpt<Integer> sortedRowIndexPtr)
	{
		final MiAlternativeKey alternativeKey = rowIndexAlternativeMap.get(sortedRowIndexPtr);
		final MiOpt<MiAction> actionPtr = actionAlternatives.getOptTS(alternativeKey);
		if(actionPtr.isDefined()) {
			final MiAction action = actionPtr.get();
			final MiOpt<MiUrlAction> urlAction = action.asUrlAction();
			if(urlAction.isDefined()) {
				urlAction.get().invoke(sortedRowIndexPtr);
			}
			else {
				paneState.linkActivated(action, sortedRowIndexPtr);
			}
		}
	}

	@Override
	public void setLinkAction(final MiAlternativeKey alternativeKey, final MiAction action)
	{
		actionAlternatives.putTS(alternativeKey, action);
	}

	@Override
	public void addParameterFieldState(final MeSecondaryFieldType secondaryFieldType, final MiFieldState4Pane fieldState)
	{
		secondaryFieldMap.put(secondaryFieldType, fieldState);
	}

	@Override
	public MiOpt<MiFieldState4Pane> getParameterFieldState4Pane(final MeSecondaryFieldType secondaryFieldType)
	{
		return secondaryFieldMap.getOptTS(secondaryFieldType);
	}

	/**
	 * Returns the GUI-facing view of the registered secondary field, or none when nothing was
	 * added for that type.
	 */
	@Override
	public MiOpt<MiFieldState4Gui<?>> getParameterFieldState(final MeSecondaryFieldType secondaryFieldType)
	{
		if(secondaryFieldMap.containsKeyTS(secondaryFieldType)) {
			return McOpt.opt(secondaryFieldMap.getTS(secondaryFieldType).getFieldState4Gui().unwrap());
		}
		return McOpt.none();

	}

	@Override
	public MiOpt<Integer> getCurrentRow()
	{
		return paneState.getCurrentRow();
	}

	/**
	 * Creates a metadata context nested under the pane's context and named by the description
	 * name, which keeps pushed widths separate per field.
	 */
	McDerivedFieldState(final MiFieldState4Pane.MiCallBack paneState, final MiKey descriptionName)
	{
		super();
		this.paneState = paneState;
		this.descriptionName = descriptionName;
		this.fieldId = new McIdentifier();
		this.secondaryFieldMap = McTypeSafe.createEnumMap(MeSecondaryFieldType.class);
		this.cellPropertiesList = new McCellPropertiesList();
		this.metadataContext = McMetadataContext.create(paneState.getMetadataContext(), descriptionName);
		// The title is fixed here from the model name; a layout name set later through addLayout
		// does not change it.
		this.title = McClientText.untitledField(getModelName());
		// Seeds the row mapping with the pane's default alternative key.
		this.rowIndexAlternativeMap = new McRowAlternativeMap(paneState.getDefaultAlternativeKey());
	}

	@Override
	public MiText getTitle()
	{
		return title;
	}

	@Override
	public MiDataType getType()
	{
		// Declared as an unlimited string regardless of the function, which matches getGuiValue
		// accepting only string results.
		return McStringDataType.getUnlimited();
	}

	@Override
	public boolean isAutoSelectEnabled()
	{
		return false;
	}

	/**
	 * Not a constant: this evaluates the default alternative's function with no row, so it depends
	 * on the function handling an absent row.
	 */
	@Override
	public MiGuiValue<String> getEmptyGuiValue()
	{
		final MiOpt<Integer> noRow = McOpt.<Integer>none();
		return getGuiValue(noRow);
	}

	/**
	 * Converts the model index to a sorted row first, because alternatives and function evaluation
	 * are keyed by sorted row.
	 */
	@Override
	public McDataValue getOldValueAsDataValue(final MiModelIndex modelRowIndex)
	{
		final MiOpt<Integer> row = paneState.translateModelRowToSortedRow(modelRowIndex);
		return getValueAsDataValue(row);
	}

	/**
	 * Example: after setAlternative(3, K) and setFunctionName(K, f), a read for row 3 resolves K,
	 * finds the qualified f and has the pane evaluate it for row 3.
	 */
	private McDataValue getValueAsDataValue(final MiOpt<Integer> rowPtr)
	{
		final MiAlternativeKey alternativeKey = rowIndexAlternativeMap.get(rowPtr);
		final MiKey functionName = functionNameAlternatives.getTS(alternativeKey);
		return paneState.evalFunction(functionName, rowPtr);
	}

	@Override
	public MiGuiValue<String> getValue(final int row)
	{
		return getGuiValue(McOpt.opt(row));
	}

	@Override
	public McDataValue getEmptyDataValue()
	{
		// Converts the empty GUI value back to a data value with a length limit of 255.
		return McValueConversionUtil.toDataValueFromValid(this.getEmptyGuiValue(), McOpt.opt(255));
	}

	@Override
	public MiGuiValue<String> getCurrentValue()
	{
		return getGuiValue(getCurrentRow());
	}

	/**
	 * Each call re-evaluates the function; no value is cached between reads.
	 */
	private MiGuiValue<String> getGuiValue(final MiOpt<Integer> rowPtr) {
		final McDataValue resolvedValue = getValueAsDataValue(rowPtr);
		return resolvedValue.accept(new McDefaultDataValueVisitor<MiGuiValue<String>>() {

			@Override
			public MiGuiValue<String> visitString(final McStringDataValue value) {
				// The string result is rewrapped as an unlimited string value before conversion,
				// so no length restriction applies to it.
				final MiText valueForGui = McText.text(value.stringValue());
				return McValueConversionUtil.toGuiValue(McStringDataValue.createUnlimited(valueForGui.asString()));
			}

			@Override
			public MiGuiValue<String> visitDefault(final McDataValue value) {
				// Any non-string function result fails here with an error naming its type.
				throw McError.create("Unsupported data type: " + value.getType());
			}
		});
	}

	@Override
	public boolean isFilterable()
	{
		return false;
	}

	@Override
	public void setLayoutFilterable(final boolean filterable)
	{
		// do nothing
	}

	/**
	 * Reports closed for every row, which keeps the GUI from offering editing on a computed value.
	 */
	@Override
	public boolean isClosed(final MiOpt<Integer> row)
	{
		return true;
	}

	@Override
	public boolean isMandatory(final MiOpt<Integer> sortedRowIndex)
	{
		return false;
	}

	@Override
	public boolean isAutoSubmitEnabled()
	{
		return false;
	}

	@Override
	public boolean isWaiting()
	{
		return paneState.isWaiting();
	}

	/**
	 * Values come only from function evaluation, so pushing a value in from the GUI is rejected.
	 */
	@Override
	public void setNewValueFromGui(final MiGuiValue<String> guiValue, final boolean changedByTyping)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void setNewValueFromPane(final MiGuiValue<?> guiValue, final boolean notifyPane, final boolean useFormatting)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void endEditing()
	{
		// do nothing
	}

	@Override
	public MiWrap<MiFieldState4Gui<?>> getFieldState4Gui()
	{
		return new McWrap<MiFieldState4Gui<?>>(this);
	}

	@Override
	public MiKey getModelName()
	{
		return descriptionName;
	}

	@Override
	public boolean isDirty()
	{
		return false;
	}

	@Override
	public MiFieldLayout getWidgetLayout()
	{
		return getWidgetLayout(paneState.getDefaultAlternativeKey());
	}

	private MiFieldLayout getWidgetLayout(final MiAlternativeKey alternativeKey) {
		return widgetLayoutAlternatives
				.get(
						alternativeKey,
						McCacheInitializers.cache(new MiReference.MiInitializer<MiFieldLayout>() {
							@Override
							public MiFieldLayout initialize() {
								final MiResolvedFieldStateAlternativeBase fieldStateAlternative = getFieldStateAlternative(alternativeKey);
								return new McFieldStateWidgetLayout(fieldStateAlternative.getWidgetType().getElse(defaultWidgetType), true);
							}
						}));
	}

	@Override
	public MiExpression<McBooleanDataValue> getQuery()
	{
		return McExpressionUtil.TRUE;
	}

	@Override
	public MiRestrictionGuiValue<String> getSearchRowRestriction()
	{
		return McStringRestrictionGuiValue.EMPTY;
	}

	@Override
	public void setSearchRowRestriction(final MiRestrictionGuiValue<String> exp)
	{
		// do nothing
	}

	@Override
	public boolean useValuePickerSearchRowAdapter()
	{
		return false;
	}

	@Override
	public MiOpt<McDataValue> getNewValueAsDataValue()
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Only a range check: with a row count of 5, rows 0 to 4 are valid while 5 and -1 are not.
	 */
	@Override
	public boolean hasValidOldValue(final int sortedRow)
	{
		if(sortedRow < 0 || sortedRow >= paneState.getRowCount()) {
			return false;
		}
		return true;
	}

	@Override
	public MiGuiValue<?> getOldValueAsGuiValue(final int row)
	{
		// Evaluates the function again through getValue; there is no stored old value.
		return this.getValue(row);
	}

	@Override
	public boolean hasKeyContent()
	{
		return false;
	}

	@Override
	public boolean isMultiline()
	{
		return false;
	}

	@Override
	public MiList<MiValuePickerGroup> getValuePickerGroups()
	{
		return McTypeSafe.createArrayList();
	}

	@Override
	public int getVisibleSizeForValuePicker()
	{
		throw McError.createNotSupported();
	}

	@Override
	public void valueChanged(final boolean useFormatting)
	{
		this.fieldGuiCallbackManager.currentValueChanged(useFormatting);
	}

	@Override
	public void resetNewValue()
	{
		// do nothing
	}

	@Override
	public boolean doForeignKeySearch(final MiRestrictionGuiValue<String> value, final McGroupDataIdentifier valueId, final MiGroupDataCallback<String> caller, final boolean isRestrictedByFieldValue)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public MeSuggestionsType getSuggestions()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public MiList<MiDimension> getDimensions()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void closeForeignKeySearch()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isNewValueInvalid()
	{
		return false;
	}

	@Override
	public MiText getValidationMessage()
	{
		return McText.undefined();
	}

	@Override
	public MiText getInvalidTypeMessage()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void requestFocus()
	{
		if(logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
			logger.debug(McStandardMarkers.FOCUS, "{}", this.getName().asString());
		}
		paneState.requestFocus(this.getFocusReconciler(MeDirection.NO_DIRECTION));
	}

	@Override
	public MiFocusReconciler getFocusReconciler(final MeDirection direction)
	{
		return new McFieldFocusReconciler(this, this.fieldGuiCallbackManager, direction);
	}

	@Override
	public boolean isEmptyMandatoryField(final MiOpt<Integer> row)
	{
		return false;
	}

	@Override
	public boolean isEmpty(final MiOpt<Integer> row)
	{
		return false;
	}

	/**
	 * Unlike the MiModelIndex overload, this int overload is unsupported and throws.
	 */
	@Override
	public McDataValue getOldValueAsDataValue(final int row)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public MiOpt<MiKey> getSearchForeignKeyName(final boolean isSearchRow)
	{
		return McOpt.none();
	}

	@Override
	public void performAdvancedSearch(final MiRestrictionGuiValue<String> restrictionValue, final boolean isSearchRow)
	{
		throw new UnsupportedOperationException();

	}

	@Override
	public void updateCaretPosition(final int newCaretPosition)
	{
		// do nothing

	}

	@Override
	public int getCaretPosition()
	{
		// do nothing
		return 0;
	}

	@Override
	public void setCaretPosition(final int newCaretPosition)
	{
		// do nothing

	}

	@Override
	public void attemptToChangeCurrentRowAndSetNewValueFromGui(final MiGuiValue<String> newValue, final int newRow)
	{
		// do nothing

	}

	@Override
	public boolean clearSearchRowRestriction()
	{
		return false;
	}

	@Override
	public MiIdentifier getId()
	{
		return fieldId;
	}

	/**
	 * Returns a text or link adapter for those two model classes and null for any other class.
	 */
	@Override
	public Object getWidgetModelAdapter(final Class adapter, final MiModelValueFetcher<String> valueFetcher)
	{
		if(adapter.equals(MiTextWidgetModel.class)) {
			return new McFieldStateTextAdapter<String>(this, valueFetcher);
		}
		else if(adapter.equals(MiLinkWidgetModel.class)) {
			return new McFieldStateLinkAdapter<String>(this, this, valueFetcher);
		}
		else {
			return null;
		}
	}

	@Override
	public MiBasicWidgetModel getWidgetModelSearchRowAdapter()
	{
		return new McFieldStateSearchRestrictionTextAdapter<String>(this);
	}

	/**
	 * Reads the cached metrics of the default alternative.
	 */
	@Override
	public int getBaseline()
	{
		final MiWidgetInfo widgetInfo = getWidgetInfo();
		return widgetInfo.getBaseline();
	}

	@Override
	public int getPreferredHeight()
	{
		final MiWidgetInfo widgetInfo = getWidgetInfo();
		return widgetInfo.getHeight();
	}

	@Override
	public int getWidth(final int numberOfAverageChars)
	{
		final MiWidgetInfo widgetInfo = getWidgetInfo();
		return widgetInfo.getWidth(numberOfAverageChars);
	}

	@Override
	public int getWidth()
	{
		final MiWidgetInfo widgetInfo = this.getWidgetInfo();
		return widgetInfo.getWidth();
	}

	/**
	 * Prefers the first layout's name and otherwise uses the description name.
	 */
	@Override
	public MiKey getName()
	{
		if(nameFromLayoutPtr.isDefined()) {
			return nameFromLayoutPtr.get();
		}
		return getModelName();
	}

	@Override
	public boolean isField()
	{
		return true;
	}

	/**
	 * Uses the alternative mapped to the current row, so the answer can change as the current row
	 * moves.
	 */
	@Override
	public boolean isRequired()
	{
		final MiOpt<Integer> currentRow = getCurrentRow();
		final MiAlternativeKey alternativeKey = rowIndexAlternativeMap.get(currentRow);
		final MiResolvedFieldStateAlternativeBase stateAlternative = stateAlternatives.getTS(alternativeKey);
		return stateAlternative.isRequired();
	}

	@Override
	public MiOpt<MiRestrictionGuiValue<?>> getRestriction()
	{
		return McOpt.none();
	}

	@Override
	public void setRestriction(final MiRestrictionGuiValue<?> restriction)
	{
		// do nothing
	}

	@Override
	public void setTotalRefs(final MiList<MiTotalRef> totalsRef)
	{
		// do nothing
	}

	@Override
	public MiList<MiTotalRef> getTotalRefs()
	{
		return McTypeSafe.emptyList();
	}

	@Override
	public void tabPressed()
	{
		paneState.tabPressed();
	}

	@Override
	public void shiftTabPressed()
	{
		paneState.shiftTabPressed();
	}

	@Override
	public MiWidgetStyle getWidgetStyle(final int row)
	{
		// Style is per sorted row through the cell properties, independent of the row's
		// alternative.
		return cellPropertiesList.getCellProperties(row).getComplexWidgetStyle().getWidgetStyle();
	}

	@Override
	public MeTextJustification getDefaultTextAlignment()
	{
		return MeTextJustification.LEFT;
	}

	@Override
	public MiText getShadowTitle()
	{
		return McText.undefined();
	}

	/**
	 * Order matters: the properties are stored first, then the metrics cache is cleared so the
	 * next size query recomputes with the new style, then the GUI is told the style changed.
	 */
	@Override
	public void applyCellProperties(final MiCellProperties cellProperties, final int sortedRowIndex)
	{
		cellPropertiesList.applyCellProperties(cellProperties, sortedRowIndex);
		widgetInfoAlternatives.invalidate();
		fieldGuiCallbackManager.styleChanged();
	}

	@Override
	public MiCellProperties getCellProperties(final int sortedRowIndex)
	{
		return cellPropertiesList.getCellProperties(sortedRowIndex);
	}

	@Override
	public void resetCellProperties()
	{
		cellPropertiesList.reset();
	}

	/**
	 * Releases the GUI callbacks and drops references to secondary field states.
	 */
	@Override
	public void dispose()
	{
		fieldGuiCallbackManager.dispose();
		secondaryFieldMap.clear();
	}

	@Override
	public void updateMandatoryState()
	{
		// not needed
	}

	@Override
	public void updateClosedState()
	{
		// Signals the GUI through the same waiting-state event that waitingStateChanged sends.
		this.fieldGuiCallbackManager.waitingStateChanged();
	}

	@Override
	public void update()
	{
		this.fieldGuiCallbackManager.currentValueChanged(true);
	}

	@Override
	public boolean evaluateShadowTitleExpression(final MiEvaluationContext evaluationContext)
	{
		return false;
	}

	@Override
	public void waitingStateChanged()
	{
		this.fieldGuiCallbackManager.waitingStateChanged();
	}

	@Override
	public void selectionChanged()
	{
		// The selection key is the description name with "#field" appended.
		paneState.selectionChanged(descriptionName.concat("#field"));
	}

	@Override
	public void newValueChanged(final MiFieldModel4State.MiCallback fieldStateUpdater)
	{
		// A change reported with this object as the updater does not trigger another refresh;
		// changes from any other updater refresh the GUI with formatting.
		if(fieldStateUpdater != this) {
			this.fieldGuiCallbackManager.currentValueChanged(true);
		}

	}

	@Override
	public void registerFieldGuiCallback(final MiFieldState4Gui.MiCallback callback)
	{
		this.fieldGuiCallbackManager.registerCallback(callback);
	}

	@Override
	public void removeFieldGuiCallback()
	{
		this.fieldGuiCallbackManager.removeCallback();
	}

	private MiMetadataContext getMetadataContext() {
		return metadataContext;
	}

	/**
	 * The width is pushed with BECOME_DEFAULT into this field's metadata context, where
	 * getInitialWidth pulls it.
	 */
	@Override
	public void resized(final int width) {
		final MiMetadataValue value = McMetadataValue.create(width);
		getMetadataContext().pushMetadata(McFieldStateMetadataKeys.WIDTH, value, MeMetadataPushPolicy.BECOME_DEFAULT);
	}

	/**
	 * Falls back to defaultWidthProvider when nothing was pushed, and to zero when the value is
	 * not an integer.
	 */
	@Override
	public int getInitialWidth() {
		final MiMetadataValue value = getMetadataContext().pullMetadata(McFieldStateMetadataKeys.WIDTH, defaultWidthProvider);
		final MiOpt<Integer> integerPtr = value.toInteger();
		return integerPtr.getElse(DEFAULT_WIDTH);
	}

	/**
	 * Converts a count of average characters into pixels with the default alternative's metrics,
	 * and that pixel width becomes the fallback for later getInitialWidth calls.
	 */
	@Override
	public void setInitialWidth(final int initialWidth) {
		final int widthInPixels = getWidth(initialWidth);
		if(logger.isDebugEnabled()) {
			logger.debug("Field {} has width {}/{}", new Object[] { getName(), initialWidth, widthInPixels });
		}
		// Only the fallback changes; a width already pushed through resized still wins in
		// getInitialWidth.
		defaultWidthProvider = McMetadataDefaultValueProvider.create(widthInPixels);
	}

	@Override
	public MiOpt<Integer> getMaxLength()
	{
		// Reports the string type's maximum as the length limit, matching the unlimited string
		// type.
		return McOpt.opt(McStringDataType.MAX_VALUE);
	}

	@Override
	public void setSearchDataHandler(final MiOpt<MiForeignKeySearchDataHandler> searchDataHandler) {
		// no search required
	}

	@Override
	public boolean isSearchDataHandlerDefined() {
		// no search required
		return false;
	}

	@Override
	public MiText getTooltip()
	{
		return McText.undefined();
	}

	/**
	 * Icon and icon position come from the layout of the alternative mapped to the given row.
	 */
	@Override
	public MiKey getIcon(final MiOpt<Integer> sortedRowIndex) {
		final MiAlternativeKey alternativeKey = rowIndexAlternativeMap.get(sortedRowIndex);
		final MiResolvedFieldStateAlternativeBase stateAlternative = stateAlternatives.getTS(alternativeKey);
		return stateAlternative.getIcon();
	}

	@Override
	public MiOpt<Integer> getIconPosition(final MiOpt<Integer> sortedRowIndex)
	{
		final MiAlternativeKey alternativeKey = rowIndexAlternativeMap.get(sortedRowIndex);
		final MiResolvedFieldStateAlternativeBase stateAlternative = stateAlternatives.getTS(alternativeKey);
		return stateAlternative.getIconPosition();
	}

	/**
	 * Disabled when isDisabled says so (no row, init mode or a disabled cell), and also while
	 * waiting or when the pane is in EMPTY mode.
	 */
	@Override
	public boolean isEnabled(final MiOpt<Integer> sortedRowIndex)
	{
		final MiOpt<Boolean> linkDisabled = isDisabled(sortedRowIndex);
		if(linkDisabled.isDefined() && linkDisabled.get()) {
			return false;
		}
		else if(isWaiting() || MePaneState.EMPTY == paneState.getPaneMode()) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Returns defined true without consulting cell properties when there is no row or the pane is
	 * in INIT mode; otherwise the row's cell properties decide, and they may leave it undefined.
	 */
	private MiOpt<Boolean> isDisabled(final MiOpt<Integer> sortedRowIndex)
	{
		final boolean isPaneInInitMode = MePaneState.INIT == paneState.getPaneMode();
		if(sortedRowIndex.isNone() || isPaneInInitMode) {
			// without a row, or while the pane is in init mode, the field counts as disabled
			return MiBoolOpt.TRUE;
		}

		final MiCellProperties cellProperties = cellPropertiesList.getCellProperties(sortedRowIndex.get());

		return cellProperties.isDisabled();
	}

	/**
	 * Only an explicitly defined true counts; an undefined link flag means no link.
	 */
	@Override
	public boolean isLinkDefined(final MiOpt<Integer> sortedRowIndex)
	{
		final MiAlternativeKey alternativeKey = rowIndexAlternativeMap.get(sortedRowIndex);
		final MiResolvedFieldStateAlternativeBase stateAlternative = stateAlternatives.getTS(alternativeKey);
		final MiOpt<Boolean> linkDefined = stateAlternative.isLinkDefined();
		if(linkDefined.isDefined() && linkDefined.get()) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Uses the current row, which can be none; then the row mapping decides the alternative.
	 */
	@Override
	public boolean isLink()
	{
		return isLinkDefined(getCurrentRow());
	}

	@Override
	public boolean getFramed() {
		return false;
	}

	@Override
	public boolean resolveFramed()
	{
		return getFramed();
	}

	/**
	 * Clears only the row-to-alternative mapping; layouts, function names, actions and cached
	 * layouts and metrics stay registered.
	 */
	@Override
	public void resetAlternatives()
	{
		rowIndexAlternativeMap.clear();
	}

	@Override
	public void setAlternative(final int sortedRowIndex, final MiAlternativeKey alternative)
	{
		rowIndexAlternativeMap.put(sortedRowIndex, alternative);
	}

	/**
	 * The name is qualified here once so every later evaluation uses the namespaced form.
	 */
	@Override
	public void setFunctionName(final MiAlternativeKey alternative, final MiKey functionName)
	{
		final MiKey qualifiedFunctionName = McFunctionResolver.qualifyWithDefaultNamespace(functionName);
		functionNameAlternatives.put(alternative, qualifiedFunctionName);
	}

	@Override
	public MeGuiValueType getFieldGuiType()
	{
		return MeGuiValueType.STANDARD;
	}

	@Override
	public boolean executeFieldTriggers()
	{
		return true;
	}

	@Override
	public boolean isDirtyOrHasBeenDirty()
	{
		return false;
	}

	/**
	 * Rebuilds the child context so later width pushes and pulls go to the pane's current metadata
	 * context.
	 */
	@Override
	public void metadataContextChanged()
	{
		metadataContext = McMetadataContext.create(paneState.getMetadataContext(), descriptionName);
	}

	@Override
	public boolean isHidden()
	{
		return false;
	}

	@Override
	public void selectText() {
		fieldGuiCallbackManager.selectText();
	}

	@Override
	public MiOpt<Object> getSelectedTextInFocusedFieldState() {
		return fieldGuiCallbackManager.getSelectedTextInFocusedFieldState();
	}

	@Override
	public boolean isRestrictionValid()
	{
		return true;
	}

	@Override
	public void forceNewValueFromPane(final MiGuiValue<?> guiValue)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * The title is included through getTitle, which is the fixed untitled text built in the
	 * constructor.
	 */
	@Override
	public String toString() {
		return "McDerivedFieldState [descriptionName=" + descriptionName + ", getTitle()=" + getTitle() + "]";
	}

}
