/*
 * Presents a fixed title text as a read-only label inside a pane, answering the full field-state
 * contract with constant values or no-ops for anything that edits, validates or searches. The
 * title expression is evaluated once, when the object is built, and that one value then serves as
 * the current, old and display value for every row. addLayout registers a resolved alternative per
 * alternative key. getWidgetLayout and getWidgetInfo then build the layout and widget metrics for
 * a key on first request and cache them. Widget metrics also depend on the widget style, which
 * comes from the last applied cell properties. So applyCellProperties replaces the style and drops
 * every cached widget info. Focus, tab navigation, waiting state and selection are passed on to
 * the owning pane callback.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.data.type.McStringDataType;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.eventhandling.MiForeignKeySearchDataHandler;
import com.zalralix.client.common.focus.MiFocusReconciler;
import com.zalralix.client.common.table.MiTotalRef;
import com.zalralix.client.field.model.MiFieldModel4State;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.ui.parameternames.MeSecondaryFieldType;
import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McGroupDataIdentifier;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McKey;
import com.zalralix.util.McObject;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.McWrap;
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
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.chart.MiDimension;
import com.zalralix.widgets.models.valuepicker.MiGroupDataCallback;
import com.zalralix.widgets.values.McStringGuiValue;
import com.zalralix.widgets.values.McStringRestrictionGuiValue;
import com.zalralix.widgets.values.McValueConversionUtil;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the GUI, pane and plain field-state interfaces on one object, so getFieldState4Gui
 * can simply wrap this instance.
 */
final class McLabelFieldState extends McObject implements MiFieldState4Gui<String>, MiFieldState4Pane, MiFieldState<String> {
	private static final Logger logger = LoggerFactory.getLogger(McLabelFieldState.class);
	/**
	 * Evaluated once in the constructor and never replaced. It backs the current value, both
	 * old-value getters, the title, the name key, the help context name and the width measurement.
	 */
	private final MiGuiValue<String> titleValue;

	/**
	 * Starts empty; the private getWidgetStyle fills it from the cell properties on first use, and
	 * applyCellProperties overwrites it.
	 */
	private MiOpt<MiWidgetStyle> widgetStyle = McOpt.none();
	/**
	 * Fallback used when a resolved alternative carries no widget type of its own.
	 */
	private final MeGuiWidgetType defaultWidgetType = MeGuiWidgetType.LABEL;
	
	/**
	 * Owning pane. It supplies the default alternative key, row translation, focus handling, the
	 * waiting flag, tab navigation and selection notification.
	 */
	private final MiCallBack paneState;
	private final McFieldStateGuiCallbackManager fieldGuiCallbackManager = new McFieldStateGuiCallbackManager();
	/**
	 * Enum map keyed by secondary field type. addParameterFieldState puts into it, so a later
	 * registration for the same type takes the place of the earlier one.
	 */
	private final MiMap<MeSecondaryFieldType, MiFieldState4Pane> secondaryFieldMap;
	private final MiKey modelName;
	private final MiIdentifier fieldId;
	/**
	 * Built on first request by getWidgetModelSearchRowAdapter and then returned on every later
	 * call.
	 */
	private MiBasicWidgetModel fieldStateSearchRestrictionTextAdapter;
	
	/**
	 * Seeded with the pane's default alternative key. setAlternative and resetAlternatives write
	 * to it.
	 */
	private final McRowAlternativeMap rowIndexAlternativeMap;
	private final MiMap<MiAlternativeKey, MiResolvedFieldStateAlternativeBase> stateAlternatives = McTypeSafe.createHashMap();
	/**
	 * Caches one layout per alternative key. Each is built from the matching entry in
	 * stateAlternatives, so addLayout for a key has to come before the first layout request for
	 * that key.
	 */
	private final MiCacheMap<MiAlternativeKey, MiFieldLayout> widgetLayoutAlternatives = McCacheMap.create();
	/**
	 * Caches widget metrics per alternative key. applyCellProperties invalidates the whole cache
	 * because the metrics depend on the widget style.
	 */
	private final MiCacheMap<MiAlternativeKey, MiWidgetInfo> widgetInfoAlternatives = McCacheMap.create();

	/**
	 * On a cache miss, combines the cached layout for the same key (widget type and label flag),
	 * the icon of the resolved alternative, and the current widget style into the platform widget
	 * info.
	 */
	private MiWidgetInfo getWidgetInfo(final MiAlternativeKey alternativeKey){
		return widgetInfoAlternatives.get(alternativeKey, McCacheInitializers.cache(new MiReference.MiInitializer<MiWidgetInfo>() {
			@Override
			public MiWidgetInfo initialize() {
				MiFieldLayout widgetLayout = getWidgetLayout(alternativeKey);
				MiResolvedFieldStateAlternativeBase fieldStateAlternative = getFieldStateAlternative(alternativeKey);
				return McWidgetInformer
						.getInstance()
						.getElementWidgetInfo(widgetLayout.getWidgetType(), getWidgetStyle(),
								fieldStateAlternative.getIcon(), widgetLayout.isLabel());
			}
		}));
	}

	/**
	 * Returns the alternative stored by addLayout under this key.
	 */
	private MiResolvedFieldStateAlternativeBase getFieldStateAlternative(MiAlternativeKey alternativeKey) {
		return stateAlternatives.getTS(alternativeKey);
	}
	/**
	 * Asks the pane for its default key on every call, so sizes follow whatever key the pane
	 * reports at that moment.
	 */
	private MiWidgetInfo getDefaultWidgetInfo(){
		MiAlternativeKey defaultAlternativeKey = paneState.getDefaultAlternativeKey();
		return getWidgetInfo(defaultAlternativeKey);
	}
	
	@Override
	public void addLayout(MiAlternativeKey alternativeKey, MiLayout fieldLayout) {
		// Only static layout properties are resolved here, before the result is stored under the
		// alternative key.
		MiResolvedFieldStateAlternativeBase fieldStateAlternative = resolveLayoutDerivedProperties(fieldLayout);
		stateAlternatives.putTS(alternativeKey, fieldStateAlternative);
	}

	/**
	 * Copies just the widget type from the layout into the builder; no other layout property is
	 * carried over.
	 */
	private MiResolvedFieldStateAlternativeBase resolveLayoutDerivedProperties(MiLayout fieldLayout) {
		// - Static parts of layout
		McResolvedFieldStateAlternativeBase.McBuilder builder = new McResolvedFieldStateAlternativeBase.McBuilder();
		builder.widgetType(fieldLayout.getWidgetType());
		return builder.build();
	}

	/**
	 * The title is read a single time here, so later changes to what the title expression depends
	 * on are not reflected in the label.
	 */
	McLabelFieldState(final MiKey modelName, final MiTitleExpression titleExpression, final MiCallBack callback) {
		this.secondaryFieldMap = McTypeSafe.createEnumMap(MeSecondaryFieldType.class);
		// evaluate() takes no context, and its string result is wrapped as an already valid GUI
		// value.
		this.titleValue = McStringGuiValue.createValidGuiValue(titleExpression.evaluate().asString());
		this.paneState = callback;
		this.modelName = modelName;
		this.fieldId = new McIdentifier();
		this.rowIndexAlternativeMap = new McRowAlternativeMap(callback.getDefaultAlternativeKey());
	}

	@Override
	public void addParameterFieldState(final MeSecondaryFieldType secondaryFieldType, final MiFieldState4Pane fieldState) {
		this.secondaryFieldMap.put(secondaryFieldType, fieldState);
	}

	@Override
	public MiOpt<MiFieldState4Gui<?>> getParameterFieldState(final MeSecondaryFieldType secondaryFieldType) {
		// The key check comes first so that an absent type yields none. A present entry is
		// unwrapped from its own GUI wrap and re-wrapped as an option.
		if (this.secondaryFieldMap.containsKeyTS(secondaryFieldType)) {
			return McOpt.opt(this.secondaryFieldMap.getTS(secondaryFieldType).getFieldState4Gui().unwrap());
		}
		return McOpt.none();
	}

	@Override
	public MiOpt<MiFieldState4Pane> getParameterFieldState4Pane(final MeSecondaryFieldType secondaryFieldType) {
		return this.secondaryFieldMap.getOptTS(secondaryFieldType);
	}


	// Interface FieldState

	@Override
	public boolean isAutoSelectEnabled() {
		return false;
	}

	@Override
	public MiOpt<Integer> getCurrentRow() {
		// A label shows the same value on every row, so it reports row 0 as current.
		return McOpt.opt(0);
	}

	@Override
	public MiGuiValue<String> getEmptyGuiValue() {
		return McStringGuiValue.EMPTY;
	}

	@Override
	public MiText getTitle() {
		return McText.text(this.titleValue.getValidValue());
	}

	@Override
	public MiDataType getType() {
		return McStringDataType.getUnlimited();
	}

	@Override
	public boolean hasValidOldValue(final int sortedRow) {
		return true;
	}

	@Override
	public MiGuiValue<String> getValue(final int row) {
		// The row is ignored; every row returns the title value.
		return this.getCurrentValue();
	}
	
	@Override
	public McDataValue getEmptyDataValue() {
		return McValueConversionUtil.toDataValueFromValid(getEmptyGuiValue(), McOpt.opt(255));
	}

	@Override
	public McDataValue getOldValueAsDataValue(final MiModelIndex modelRowIndex) {
		// The model index is translated to a sorted row through the pane. Because getValue ignores
		// the row, the result is the title converted without a length limit.
		MiOpt<Integer> row = this.paneState.translateModelRowToSortedRow(modelRowIndex);
		return McValueConversionUtil.toDataValueFromValid(getValue(row.get()), McOpt.<Integer> none());
	}

	@Override
	public MiGuiValue<String> getCurrentValue() {
		return this.titleValue;
	}

	@Override
	public boolean isClosed(final MiOpt<Integer> sortedRowIndex) {
		return true;
	}

	@Override
	public boolean isMandatory(final MiOpt<Integer> sortedRowIndex) {
		return false;
	}

	@Override
	public boolean isAutoSubmitEnabled() {
		return false;
	}

	@Override
	public boolean isWaiting() {
		return this.paneState.isWaiting();
	}

	@Override
	public void setNewValueFromGui(final MiGuiValue<String> guiValue, final boolean changedByTyping) {
		// ignore
	}
	
	@Override
	public void setNewValueFromPane(final MiGuiValue<?> paneValue, final boolean notifyPane, final boolean useFormatting) {
		// ignore
	}
	
	@Override
	public void endEditing() {
		// ignore
	}

	@Override
	public void requestFocus() {
		// The guard avoids building the name key when focus debugging is off.
		if(logger.isDebugEnabled(McStandardMarkers.FOCUS)){
			logger.debug(McStandardMarkers.FOCUS, "{}", getName().asString());
		}
		// Focus is not taken directly; the pane decides, using a reconciler built with no arrow
		// direction.
		this.paneState.requestFocus(getFocusReconciler(MeDirection.NO_DIRECTION));
	}
	
	@Override
	public MiFocusReconciler getFocusReconciler(MeDirection arrowFocusDirection) {
		// Creates a new reconciler on each call, all sharing this state's callback manager.
		return new McFieldFocusReconciler(this, fieldGuiCallbackManager, arrowFocusDirection);
	}
	
	@Override
	public MiWrap<MiFieldState4Gui<?>> getFieldState4Gui() {
		return new McWrap<MiFieldState4Gui<?>>(this);
	}
	
	@Override
	public MiKey getModelName() {
		return this.modelName;
	}
	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public MiFieldLayout getWidgetLayout() {
		// The public layout always uses the pane's default alternative key, not a per-row one.
		return getWidgetLayout(paneState.getDefaultAlternativeKey());
	}
	
	private MiFieldLayout getWidgetLayout(final MiAlternativeKey alternativeKey) {
		return widgetLayoutAlternatives.get(alternativeKey, McCacheInitializers.cache(new MiReference.MiInitializer<MiFieldLayout>() {
			@Override
			public MiFieldLayout initialize() {
				MiResolvedFieldStateAlternativeBase fieldStateAlternative = getFieldStateAlternative(alternativeKey);
				// Fixed to true, so widget info built from this layout is always resolved as a
				// label.
				boolean isLabel = true;
				// For example, an alternative registered with no widget type resolves to LABEL.
				return new McFieldStateWidgetLayout(fieldStateAlternative.getWidgetType().getElse(defaultWidgetType), isLabel);
			}
		}));
	}

	@Override
	public MiExpression<McBooleanDataValue> getQuery() {
		return McExpressionUtil.TRUE;
	}

	@Override
	public MiRestrictionGuiValue<String> getSearchRowRestriction() {
		return McStringRestrictionGuiValue.EMPTY;
	}
	
	@Override
	public void setSearchRowRestriction(final MiRestrictionGuiValue<String> exp) {
		// ignore
	}
	
	@Override
	public MiOpt<McDataValue> getNewValueAsDataValue() {
		return McOpt.none();
	}

	@Override
	public MiGuiValue<?> getOldValueAsGuiValue(final int row) {
		// Ignores the row; the same title GUI value serves as the old value everywhere.
		return this.titleValue;
	}

	@Override
	public boolean hasKeyContent() {
		return false;
	}

	@Override
	public boolean isMultiline() {
		return false;
	}

	@Override
	public MiList<MiValuePickerGroup> getValuePickerGroups() {
		return McTypeSafe.createArrayList();
	}
	
	@Override
	public int getVisibleSizeForValuePicker() {
		return 100;
	}

	@Override
	public void valueChanged(final boolean useFormatting) {
		// ignore
	}

	@Override
	public void resetNewValue() {
		// ignore
	}

	@Override
	public boolean doForeignKeySearch(final MiRestrictionGuiValue<String> value, final McGroupDataIdentifier valueId, final MiGroupDataCallback<String> caller,
			final boolean isRestrictedByFieldValue) {
		return false;
	}

	@Override
	public boolean isNewValueInvalid() {
		return false;
	}

	@Override
	public MiText getValidationMessage() {
		return McText.undefined();
	}

	@Override
	public MiText getInvalidTypeMessage() {
		return McText.undefined();
	}

	@Override
	public boolean isEmptyMandatoryField(final MiOpt<Integer> row) {
		return false;
	}

	@Override
	public boolean isEmpty(final MiOpt<Integer> row) {
		return false;
	}

	@Override
	public McDataValue getOldValueAsDataValue(final int row) {
		// Unlike the model-index overload, this builds a server-limited string data value straight
		// from the title text.
		return McStringDataValue.createServerLimited(this.titleValue.getValidValue());
	}

	@Override
	public MiOpt<MiKey> getSearchForeignKeyName(final boolean isSearchRow) {
		return McOpt.none();
	}

	@Override
	public void performAdvancedSearch(final MiRestrictionGuiValue<String> restrictionValue, final boolean isSearchRow) {
		// ignore
	}

	@Override
	public void updateCaretPosition(final int newCaretPosition) {
		// ignore
	}

	@Override
	public int getCaretPosition() {
		return 0;
	}

	@Override
	public void setCaretPosition(final int newCaretPosition) {
		// ignore
	}

	@Override
	public void attemptToChangeCurrentRowAndSetNewValueFromGui(final MiGuiValue<String> guiValue, final int row) {
		// ignore
	}

	@Override
	public boolean clearSearchRowRestriction() {
		return false;
	}

	@Override
	public MiIdentifier getId() {
		return this.fieldId;
	}

	@Override
	public Object getWidgetModelAdapter(final Class adapter, final MiModelValueFetcher<String> valueFetcher) {
		// Only the text widget model is supported. Any other adapter class gets null, so callers
		// must check the result.
		if(adapter.equals(MiTextWidgetModel.class)){
			return new McFieldStateTextAdapter<String>(this, valueFetcher);
		}
		return null;
	}
	
	@Override
	public MiBasicWidgetModel getWidgetModelSearchRowAdapter() {
		
		if(fieldStateSearchRestrictionTextAdapter == null){
			// The adapter keeps a reference to this state, and the same instance is reused
			// afterwards.
			fieldStateSearchRestrictionTextAdapter = new McFieldStateSearchRestrictionTextAdapter<String>(this);
		}
		return fieldStateSearchRestrictionTextAdapter;
	}
	
	@Override
	public int getBaseline() {
		// Baseline, height and both widths read from the widget info of the default alternative,
		// which is built lazily and cached.
		MiWidgetInfo widgetInfo = getDefaultWidgetInfo();
		return widgetInfo.getBaseline();
	}

	@Override
	public int getPreferredHeight() {
		MiWidgetInfo widgetInfo = getDefaultWidgetInfo();
		return widgetInfo.getHeight();
	}

	@Override
	public int getWidth(final int numberOfAverageChars) {
		MiWidgetInfo widgetInfo = getDefaultWidgetInfo();
		return widgetInfo.getWidth(numberOfAverageChars);
	}

	@Override
	public int getWidth() {
		MiWidgetInfo widgetInfo = getDefaultWidgetInfo();
		// Measures the actual title text rather than a count of average characters.
		return widgetInfo.getWidth(this.titleValue.getValidValue());
	}

	@Override
	public MiKey getName() {
		final StringBuilder sb = new StringBuilder();
		// For a title "Total", the key is "label[Total]". This key also appears in the focus debug
		// log.
		sb.append("label[").append(this.titleValue.getValidValue()).append(']');
		return McKey.key(sb.toString());
	}

	@Override
	public boolean isField() {
		return false;
	}

	@Override
	public boolean isRequired() {
		return false;
	}
	
	@Override
	public MiOpt<MiRestrictionGuiValue<?>> getRestriction(){
		return McOpt.none();
	}
	
	@Override
	public void setRestriction(MiRestrictionGuiValue<?> restriction){
		// ignore
	}

	@Override
	public boolean useValuePickerSearchRowAdapter() {
		return false;
	}

	@Override
	public void setTotalRefs(final MiList<MiTotalRef> totalsRef) {
		// ignore
	}

	@Override
	public MiList<MiTotalRef> getTotalRefs() {
		return McTypeSafe.emptyList();
	}

	@Override
	public void tabPressed() {
		this.paneState.tabPressed();
	}

	@Override
	public void shiftTabPressed() {
		this.paneState.shiftTabPressed();
	}

	@Override
	public void linkActivated(final MiOpt<Integer> sortedRowIndex) {
		// ignore
	}

	@Override
	public void setLinkAction(final MiAlternativeKey alternativeKey, final MiAction action) {
		// ignore
	}
	
	@Override
	public void setFunctionName(MiAlternativeKey alternative, MiKey functionName) {

	}
	
	
	@Override
	public MiWidgetStyle getWidgetStyle(int row) {
		// The row is ignored; one style applies to the whole label.
		return getWidgetStyle();
	}
	
	private MiWidgetStyle getWidgetStyle() {
		// On first use, the style is pulled from the current cell properties. If none were
		// applied, it comes from an empty cell properties object.
		if(widgetStyle.isNone()) {
			widgetStyle = McOpt.opt(getCellProperties().getComplexWidgetStyle().getWidgetStyle());
		}
		return widgetStyle.get();
	}

	@Override
	public MeTextJustification getDefaultTextAlignment(){
		return MeTextJustification.LEFT;
	}
	
	@Override
	public MiText getShadowTitle(){
		return McText.undefined();
	}

	
	/**
	 * Holds the last cell properties passed to applyCellProperties, or none after
	 * resetCellProperties.
	 */
	MiOpt<MiCellProperties> currentCellProperties = McOpt.none();
	@Override
	public void applyCellProperties(MiCellProperties cellProperties, int sortedRowIndex) {
		// The style is set directly from the new properties, so the next getWidgetStyle does not
		// re-read them. The sorted row index is ignored.
		widgetStyle = McOpt.opt(cellProperties.getComplexWidgetStyle().getWidgetStyle());
		// Cached widget info embeds the old style, so it is dropped before the GUI is told to
		// restyle. Cached layouts stay, since they do not depend on style.
		widgetInfoAlternatives.invalidate();

		// Registered GUI callbacks are notified only after the cache is cleared, so any metrics
		// they request are rebuilt with the new style.
		fieldGuiCallbackManager.styleChanged();
		currentCellProperties=McOpt.opt(cellProperties);
	}
	
	private MiCellProperties getCellProperties(){
		if(currentCellProperties.isDefined()){
			return currentCellProperties.get();
		}
		return new McCellPropertiesList.McEmptyCellProperties();
	}
	@Override
	public MiCellProperties getCellProperties(int sortedRowIndex) {
		return getCellProperties();
	}
	@Override
	public void resetCellProperties(){
		// Only the stored properties are cleared; the widget style already taken from them remains
		// in widgetStyle.
		currentCellProperties = McOpt.none();
	}
	
	@Override
	public void dispose() {
		// ignore
	}

	@Override
	public void updateMandatoryState() {
		// ignore
	}

	@Override
	public void updateClosedState() {
		// ignore
	}

	@Override
	public boolean evaluateShadowTitleExpression(final MiEvaluationContext evaluationContext) {
		return false;
	}
	
	@Override
	public void update() {
		// Asks the registered GUI callback to refresh from the current value, which is always the
		// title.
		this.fieldGuiCallbackManager.currentValueChanged(true);
	}
	
	@Override
	public void waitingStateChanged() {
		// ignore
	}

	@Override
	public void selectionChanged() {
		// The pane receives a help context key derived from the title rather than from the model
		// name.
		this.paneState.selectionChanged(getHelpContextName());
	}

	private MiKey getHelpContextName() {
		// For a title "Total", the key is "Total#label".
		return McKey.key(this.titleValue.getValidValue() + "#label");
	}

	@Override
	public void registerFieldGuiCallback(final MiFieldState4Gui.MiCallback callback) {
		this.fieldGuiCallbackManager.registerCallback(callback);
	}
	
	@Override
	public void removeFieldGuiCallback() {
		this.fieldGuiCallbackManager.removeCallback();
	}

	@Override
	public void resized(final int width) {
		// ignore
	}

	@Override
	public int getInitialWidth() {
		return 0;
	}
	
	@Override
	public void setInitialWidth(int initialWidth) {
		// A label has no adjustable initial width; getInitialWidth always reports 0.
		throw McError.createNotSupported();
	}

	@Override
	public MiOpt<Integer> getMaxLength() {
		// Reports the string type's maximum as the length limit.
		return McOpt.opt(McStringDataType.MAX_VALUE);
	}

	@Override
	public void setSearchDataHandler(final MiOpt<MiForeignKeySearchDataHandler> searchDataHandler) {
		// ignore
	}

	@Override
	public boolean isSearchDataHandlerDefined() {
		return false;
	}
	
	@Override
	public MiText getTooltip(){
		return McText.undefined();
	}

	@Override
	public boolean isFilterable() {
		return false;
	}

	@Override
	public void setLayoutFilterable(boolean filterable) {
	}
	
	@Override
	public void newValueChanged(final MiFieldModel4State.MiCallback fieldStateUpdater) {
	}
	
	@Override
	public void closeForeignKeySearch() {
	}
	
	@Override
	public MeSuggestionsType getSuggestions() {
		return MeSuggestionsType.NONE;
	}

	@Override
	public MiList<MiDimension> getDimensions(){
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isEnabled(MiOpt<Integer> sortedRowIndex) {
		throw McError.createNotSupported();
	}

	@Override
	public boolean isLinkDefined(MiOpt<Integer> sortedRowIndex) {
		throw McError.createNotSupported();
	}

	@Override
	public boolean getFramed() {
		return false;
	}

	@Override
	public boolean resolveFramed() {
		return false;
	}

	@Override
	public void resetAlternatives() {
		// Drops every per-row alternative recorded by setAlternative.
		rowIndexAlternativeMap.clear();
	}
	@Override
	public void setAlternative(int sortedRowIndex, MiAlternativeKey alternative) {
		// Records which alternative applies to a sorted row.
		rowIndexAlternativeMap.put(sortedRowIndex, alternative);
	}
	
	@Override
	public MeGuiValueType getFieldGuiType() {
		return MeGuiValueType.STANDARD;
	}

	@Override
	public boolean executeFieldTriggers() {
		return true;
	}

	@Override
	public boolean isDirtyOrHasBeenDirty() {
		return false;
	}

	@Override
	public boolean isLink() {
		return false;
	}

	@Override
	public void metadataContextChanged() {
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public void selectText() {
		fieldGuiCallbackManager.selectText();
	}

	@Override
	public MiOpt<Object> getSelectedTextInFocusedFieldState() {
		// Delegates to the callback manager, which owns the link to the widget.
		return fieldGuiCallbackManager.getSelectedTextInFocusedFieldState();
	}

	@Override
	public boolean isRestrictionValid() {
		return true;
	}
	
	@Override
	public void forceNewValueFromPane(MiGuiValue<?> paneValue) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String toString() {
		// Includes the model name and the title GUI value, for logging.
		return "McLabelFieldState [modelName=" + modelName + ", value=" + titleValue + "]";
	}
}
