/*
 * Holds the client-side state of one field in a pane and connects three parties: the field model
 * that stores old and new values, the owning pane reached through its callback, and GUI widgets
 * notified through a callback manager. Rendering rules live in resolved state alternatives: the
 * constructor builds a default one from the model, addLayout adds one per layout key, and a row
 * map picks the key for each sorted row. GUI edits enter through setNewValueFromGui, which records
 * undo and writes to the model, and the model's new value alone decides dirtiness. Search-row
 * restrictions are kept here and turned into query expressions, while foreign-key searches are
 * handed to the pane.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.api.query.McRestrictionExpressionUtil;
import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.client.common.action.MiAction;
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
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.metadata.McMetadataDefaultValueProvider;
import com.zalralix.metadata.McMetadataQualifier;
import com.zalralix.metadata.McMetadataValue;
import com.zalralix.metadata.MeMetadataPushPolicy;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataDefaultValueProvider;
import com.zalralix.metadata.MiMetadataQualifier;
import com.zalralix.metadata.MiMetadataValue;
import com.zalralix.ui.parameternames.MeSecondaryFieldType;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McGroupDataIdentifier;
import com.zalralix.util.McIdentifier;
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
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.information.McWidgetInformer;
import com.zalralix.widgets.information.MiWidgetInfo;
import com.zalralix.widgets.models.MeDirection;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.chart.MiDimension;
import com.zalralix.widgets.models.valuepicker.MiGroupDataCallback;
import com.zalralix.widgets.values.McValueConversionUtil;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for concrete field states: T is the GUI value type and S the data value type that
 * createDataValueFromValidGuiValue casts its conversion result to.
 */
public abstract class McAbstractFieldState<T, S extends McDataValue> extends McObject implements MiFieldState<T> {
	private static final Logger logger = LoggerFactory.getLogger(McAbstractFieldState.class);

	/**
	 * Callback into the owning pane. It supplies row count, current and dirty row, pane mode,
	 * default alternative key and layout actions, and it receives dirty-state updates, triggers,
	 * searches and focus requests.
	 */
	private final MiFieldState4Pane.MiCallBack paneState;

	/**
	 * Enum map keyed by secondary field type, so it holds at most one state per type and a later
	 * addParameterFieldState replaces an earlier one.
	 */
	private final MiMap<MeSecondaryFieldType, MiFieldState4Pane> secondaryFieldMap;

	private final MiFieldModel4State fieldModel;

	private final boolean password;
	private final boolean hidden;

	private final MeGuiWidgetType defaultWidgetType;

	private final MiIdentifier fieldId;

	/**
	 * Search-row restriction. getQuery, isRestrictionValid and clearSearchRowRestriction call
	 * methods on it, so it is expected to be non-null from construction on.
	 */
	private MiRestrictionGuiValue<T> restriction;

	private MiList<MiTotalRef> totalRefs = McTypeSafe.emptyList();

	private MiOpt<MiForeignKeySearchDataHandler> currentSearchDataHandler = McOpt.none();

	/**
	 * Caret position reported by the GUI or set by code; updateCaretPosition moves the previous
	 * value into lastCaretPositionPtr before storing a new one, and both go to the undo command.
	 */
	private int caretPosition;

	private MiOpt<Integer> lastCaretPositionPtr = McOpt.none();

	/**
	 * Name taken from the first layout given to addLayout; getName prefers it over the model name.
	 */
	private MiOpt<MiKey> nameFromLayoutPtr = McOpt.none();

	/**
	 * Created lazily by getWidgetModelSearchRowAdapter and dropped in dispose.
	 */
	private MiBasicWidgetModel fieldStateSearchRestrictionTextAdapter;

	private final McFieldStateGuiCallbackManager fieldGuiCallbackManager = new McFieldStateGuiCallbackManager();

	/**
	 * Built by metadataContextChanged from the pane's qualifier and getName; resized and
	 * getInitialWidth use it to find the metadata context that stores the width.
	 */
	private MiMetadataQualifier metadataQualifier;

	private final McCellPropertiesList cellPropertiesList;

	/**
	 * Recomputed by resolveFramed from the default alternative and the pane mode; when false,
	 * renderAsLabel draws the field as a label.
	 */
	private boolean framed = true;

	/**
	 * Maps sorted row indices to alternative keys, constructed with the pane's default key;
	 * setAlternative fills it and resetAlternatives clears it.
	 */
	private final McRowAlternativeMap rowIndexAlternativeMap;

	/**
	 * Resolved alternatives per key. The constructor stores the default key's entry and nothing
	 * shown here removes entries, so lookups can fall back to the default; addLayout may overwrite
	 * it.
	 */
	private final MiMap<MiFieldState4Pane.MiAlternativeKey, MiResolvedFieldStateAlternative> stateAlternatives = McTypeSafe.createHashMap();

	/**
	 * Widget layout computed once per alternative key and cached.
	 */
	private final MiCacheMap<MiFieldState4Pane.MiAlternativeKey, MiFieldState4Gui.MiFieldLayout> widgetLayoutAlternatives = McCacheMap.create();

	/**
	 * Widget info per alternative key; applyCellProperties invalidates the whole cache because the
	 * info depends on the widget style.
	 */
	private final MiCacheMap<MiFieldState4Pane.MiAlternativeKey, MiWidgetInfo> widgetInfoAlternatives = McCacheMap.create();

	// Ensures a field state is set as dirty even if triggers causes dirty state to be reset.
	// This flag is reset upon resetNewValue, meaning the field state is clean and the flag shall be set to false
	// If the flag is already true nothing happens
	private boolean hasBeenDirty = false;

	/**
	 * Supplies the width when the metadata context has no stored value: the pane's default width
	 * in characters, converted to pixels at pull time. setInitialWidth replaces it with a fixed
	 * pixel value.
	 */
	private MiMetadataDefaultValueProvider defaultWidthProvider = new MiMetadataDefaultValueProvider() {
		@Override
		public MiMetadataValue getDefaultValue() {
			int defaultWidthInCharacters = paneState.getDefaultFieldWidth();
			int widthInPixels = getWidth(defaultWidthInCharacters);
			return McMetadataValue.create(widthInPixels);
		}
	};

	// Add triggers from actual layout
	private MiList<MiKey> triggers = McTypeSafe.createArrayList();

	/**
	 * None means no layout has decided, which isFilterable treats the same as true.
	 */
	private MiOpt<Boolean> isLayoutfilterable = McOpt.none();

	/**
	 * Package-private constructor. The order of steps matters: fieldModel must be set before
	 * resolveDefaultWidgetType, which reads foreign keys, and defaultWidgetType must be set before
	 * the default alternative is built, because its suggestions depend on it.
	 * resolveDefaultWidgetType is overridable and runs here, before any subclass fields are
	 * initialized.
	 */
	McAbstractFieldState(
			final MiFieldState4Pane.MiCallBack paneState,
			final MiFieldModel4State fieldModel,
			final MiRestrictionGuiValue<T> restrictionValue,
			final boolean isLabel) {
		super();
		McAssert.assertNotNull(paneState, "Parameter error, 'paneState' expected to be != null");
		McAssert.assertNotNull(fieldModel, "Parameter error, 'fieldModel' expected to be != null");
		McAssert.assertNotNull(fieldModel.getType(), "Parameter error, 'fieldModel.getType()' expected to be != null");
		this.paneState = paneState;
		this.fieldModel = fieldModel;
		this.secondaryFieldMap = McTypeSafe.createEnumMap(MeSecondaryFieldType.class);
		this.defaultWidgetType = resolveDefaultWidgetType();
		this.password = fieldModel.isPassword();
		this.hidden = fieldModel.isHidden();
		this.restriction = restrictionValue;
		this.caretPosition = 0;
		this.fieldId = new McIdentifier();
		this.cellPropertiesList = new McCellPropertiesList();
		// Needs paneState and fieldModel already set; no layout exists yet, so the qualifier is
		// built from the model name.
		metadataContextChanged();
		this.rowIndexAlternativeMap = new McRowAlternativeMap(paneState.getDefaultAlternativeKey());
		initializeDefaultStateAlternative(isLabel);
		// Registration comes last, so model callbacks only reach a fully set up state.
		fieldModel.registerFieldStateCallBack(this);
	}

	/**
	 * The default alternative uses only model data: closed flags from the init and exist modes,
	 * one mandatory flag for both create and update, and suggestions derived from the default
	 * widget type.
	 */
	private void initializeDefaultStateAlternative(final boolean isLabel) {
		final McResolvedFieldStateAlternative.McBuilder builder = new McResolvedFieldStateAlternative.McBuilder();
		builder.label(isLabel).closedInCreateFromModel(this.fieldModel.isClosedInInitMode()).closedInUpdateFromModel(this.fieldModel.isClosedInExistMode())
				.mandatoryInCreate(this.fieldModel.isMandatory()).mandatoryInUpdate(this.fieldModel.isMandatory()).suggestions(getDefaultSuggestions());
		final MiResolvedFieldStateAlternative defaultFieldState = builder.build();
		final MiFieldState4Pane.MiAlternativeKey defaultAlternativeKey = this.paneState.getDefaultAlternativeKey();
		this.stateAlternatives.put(defaultAlternativeKey, defaultFieldState);
	}

	/**
	 * Widget info is cached per key, but the style always comes from row 0's cell properties
	 * whatever the key. A style change therefore needs the invalidation done in
	 * applyCellProperties.
	 */
	private MiWidgetInfo getWidgetInfo(final MiFieldState4Pane.MiAlternativeKey alternativeKey) {
		return this.widgetInfoAlternatives.get(alternativeKey, McCacheInitializers.cache(new MiReference.MiInitializer<MiWidgetInfo>() {
			@Override
			public MiWidgetInfo initialize() {
				final MiWidgetStyle widgetStyle = getWidgetStyle(0);
				final MiFieldState4Gui.MiFieldLayout widgetLayout = getWidgetLayout(alternativeKey);
				final McWidgetInformer informer = McWidgetInformer.getInstance();
				return informer.getElementWidgetInfo(widgetLayout.getWidgetType(), widgetStyle, widgetLayout.isLabel());
			}
		}));
	}

	private MiWidgetInfo getDefaultWidgetInfo() {
		final MiFieldState4Pane.MiAlternativeKey defaultAlternativeKey = this.paneState.getDefaultAlternativeKey();
		return getWidgetInfo(defaultAlternativeKey);
	}

	/**
	 * Resolves a sorted row to its alternative key through the row map, then to the alternative
	 * itself.
	 */
	MiResolvedFieldStateAlternative getFieldStateAlternative(final MiOpt<Integer> sortedRowIndexPtr) {
		final MiFieldState4Pane.MiAlternativeKey alternativeKey = this.rowIndexAlternativeMap.get(sortedRowIndexPtr);
		return getFieldStateAlternative(alternativeKey);
	}

	private MiResolvedFieldStateAlternative getDefaultFieldStateAlternative() {
		final MiFieldState4Pane.MiAlternativeKey defaultAlternativeKey = this.paneState.getDefaultAlternativeKey();
		return getFieldStateAlternative(defaultAlternativeKey);
	}

	/**
	 * The loop returns the optional's value when present. Otherwise it falls back to the default
	 * key, whose entry the constructor stored, so the recursion stops after one step as long as
	 * the pane's default key does not change.
	 */
	private MiResolvedFieldStateAlternative getFieldStateAlternative(final MiFieldState4Pane.MiAlternativeKey alternativeKey) {
		for (final MiResolvedFieldStateAlternative alternative : this.stateAlternatives.getOptTS(alternativeKey)) {
			return alternative;
		}

		return getDefaultFieldStateAlternative(); // if no alternative has been defined. Then the getDefaultFieldStateAlternative will exist
	}

	/**
	 * A field is drawn as a label when its alternative says so or when it is currently unframed.
	 */
	private boolean renderAsLabel(final MiResolvedFieldStateAlternative fieldStateAlternative) {
		if (fieldStateAlternative.isLabel() || !this.framed) {
			return true;
		}
		return false;
	}

	/**
	 * Fields with foreign keys default to a value picker and all others to a text field. This runs
	 * inside the constructor, so an override must not depend on subclass state.
	 */
	protected MeGuiWidgetType resolveDefaultWidgetType() {
		if (hasForeignKeys()) {
			return MeGuiWidgetType.VALUE_PICKER;
		}
		return MeGuiWidgetType.TEXT_FIELD;
	}

	/**
	 * Maps the default widget type to suggestions: VALUE_PICKER gives AUTOMATIC, POPUP_FIELD gives
	 * ON_DEMAND, and any other type gives NONE.
	 */
	private MeSuggestionsType getDefaultSuggestions() {
		switch (this.defaultWidgetType) {
		case VALUE_PICKER:
			return MeSuggestionsType.AUTOMATIC;
		case POPUP_FIELD:
			return MeSuggestionsType.ON_DEMAND;
		default:
			return MeSuggestionsType.NONE;

		}
	}

	@Override
	public MiOpt<MiKey> getSearchForeignKeyName(final boolean isSearchRow) {
		// The key name may depend on the row, so the current row is translated to a model index;
		// with no current row the model gets none.
		return this.fieldModel.getSearchForeignKeyName(isSearchRow, getModelIndex(getCurrentRow()));
	}

	/**
	 * Sorted rows are display positions; the pane translates them to model indices. A missing row
	 * yields none without asking the pane.
	 */
	private MiOpt<MiModelIndex> getModelIndex(final MiOpt<Integer> sortedRowIndexPtr) {
		if (sortedRowIndexPtr.isDefined()) {
			final int sortedRowIndex = sortedRowIndexPtr.get();
			return this.paneState.translateSortedRowToModelRow(sortedRowIndex);
		}
		else {
			return McOpt.none();
		}
	}

	@Override
	public MeSuggestionsType getSuggestions() {
		// use default row render alternatives (rendering related = suggestions defined in suggestions alternative not on model field state alternative)
		final MiResolvedFieldStateAlternative defaultFieldStateAlternative = getDefaultFieldStateAlternative();
		return defaultFieldStateAlternative.getSuggestions();
	}

	@Override
	public MiList<MiDimension> getDimensions() {
		final MiResolvedFieldStateAlternative defaultFieldStateAlternative = getDefaultFieldStateAlternative();
		return defaultFieldStateAlternative.getDimensions();
	}

	@Override
	public boolean hasKeyContent() {
		return this.fieldModel.hasKeyContent();
	}

	@Override
	public boolean isMultiline() {
		return this.fieldModel.isMultiline();
	}

	protected boolean hasForeignKeys() {
		return this.fieldModel.hasForeignKeys();
	}

	// Refactor. split the creation of FieldStateAlternative from the pure configuration of the FieldStateAlternative
	@Override
	public void addLayout(final MiFieldState4Pane.MiAlternativeKey alternativeKey, final MiFieldState4Pane.MiLayout fieldLayout) {
		// Only the first layout sets the name; later layouts keep it. The metadata qualifier
		// computed in the constructor is not rebuilt here.
		if (!this.nameFromLayoutPtr.isDefined()) {
			this.nameFromLayoutPtr = McOpt.opt(fieldLayout.getName());
		}

		// Stored before resolveFramed runs, because resolveFramed reads the default alternative,
		// which this call may just have replaced.
		final MiResolvedFieldStateAlternative fieldStateAlternative = constructFieldStateAlternative(fieldLayout);
		this.stateAlternatives.put(alternativeKey, fieldStateAlternative);

		resolveFramed();
		// Each layout replaces the trigger list, so the most recently added layout's triggers are
		// the ones executeFieldTriggers runs.
		this.triggers = fieldLayout.getTriggers();
	}

	/**
	 * Keeps the raw layout closed flags next to the combined layout-and-model flags.
	 * isClosedInInitMode later needs the raw update flag to tell layout-closed from model-closed.
	 */
	private MiResolvedFieldStateAlternative constructFieldStateAlternative(final MiFieldState4Pane.MiLayout fieldLayout) {
		final McResolvedFieldStateAlternative.McBuilder builder = new McResolvedFieldStateAlternative.McBuilder();
		builder.closedInCreateFromLayout(fieldLayout.getCellProperties().isClosedInCreate()).closedInUpdateFromLayout(fieldLayout.getCellProperties().isClosedInUpdate())
				.closedInCreateFromModel(resolveAttribute(fieldLayout.getCellProperties().isClosedInCreate(), this.fieldModel.isClosedInInitMode()))
				.closedInUpdateFromModel(resolveAttribute(fieldLayout.getCellProperties().isClosedInUpdate(), this.fieldModel.isClosedInExistMode()))
				.mandatoryInCreate(resolveAttribute(fieldLayout.getCellProperties().isMandatoryInCreate(), this.fieldModel.isMandatory()))
				.mandatoryInUpdate(resolveAttribute(fieldLayout.getCellProperties().isMandatoryInUpdate(), this.fieldModel.isMandatory())).label(fieldLayout.isLabel())
				.autoSelectEnabled(fieldLayout.isAutoSelectEnabled().getElse(false)).selectionPeriod(fieldLayout.getSelectionPeriod()).required(fieldLayout.isRequired().getElse(false))
				.autoSubmit(resolveIsAutosubmit(fieldLayout.isAutoSubmit())).shadowTitleExpression(fieldLayout.getShadowTitleExpression()).suggestions(resolveValuePickerMode(fieldLayout))
				.dimensions(fieldLayout.getDimensions()).widgetType(fieldLayout.getWidgetType());

		final boolean framedWhenClosed = resolveFramedWhenClosed(fieldLayout);
		builder.framedWhenClosed(framedWhenClosed);

		return builder.build();
	}

	/**
	 * An explicit layout value wins; otherwise the layout's own default decides, given whether the
	 * field can never be opened.
	 */
	private boolean resolveFramedWhenClosed(final MiFieldState4Pane.MiLayout fieldLayout) {
		final MiOpt<Boolean> framedWhenClosedPtr = fieldLayout.isFramedWhenClosed();
		if (framedWhenClosedPtr.isDefined()) {
			return framedWhenClosedPtr.get();
		}
		final boolean neverOpen = isNeverOpen(fieldLayout);
		return fieldLayout.resolveDefaultFramedWhenClosed(neverOpen);
	}

	/**
	 * Never open means closed in both create and update as isNeverOpenInCreate and
	 * isNeverOpenInUpdate compute them.
	 */
	private boolean isNeverOpen(final MiFieldState4Pane.MiLayout fieldLayout) {
		if (isNeverOpenInCreate(fieldLayout) && isNeverOpenInUpdate(fieldLayout)) {
			return true;
		}
		return false;
	}

	/**
	 * Checks in order: a layout that closes create returns true; a pane without a create action
	 * returns true; search enabled in INIT for the current row returns false; otherwise the
	 * model's init-mode closed flag decides. Example: layout unset, create action present, search
	 * off, model open gives false.
	 */
	private boolean isNeverOpenInCreate(final MiFieldState4Pane.MiLayout fieldLayout) {
		final MiOpt<Boolean> closedCreateFromLayout = fieldLayout.getCellProperties().isClosedInCreate();
		if (closedCreateFromLayout.isDefined()) {
			if (closedCreateFromLayout.get()) {
				return true;
			}
		}
		if (!this.paneState.layoutHasCreateAction()) {
			return true;
		}
		else {
			if (this.fieldModel.isSearchEnabled(getModelIndex(getCurrentRow()), MePaneState.INIT)) {
				return false;
			}
		}
		return this.fieldModel.isClosedInInitMode();
	}

	/**
	 * Same steps as the create case, using the update action, EXIST mode and the model's
	 * exist-mode closed flag.
	 */
	private boolean isNeverOpenInUpdate(final MiFieldState4Pane.MiLayout fieldLayout) {
		final MiOpt<Boolean> closedUpdateFromLayout = fieldLayout.getCellProperties().isClosedInUpdate();
		if (closedUpdateFromLayout.isDefined()) {
			if (closedUpdateFromLayout.get()) {
				return true;
			}
		}
		if (!this.paneState.layoutHasUpdateAction()) {
			return true;
		}
		else {
			if (this.fieldModel.isSearchEnabled(getModelIndex(getCurrentRow()), MePaneState.EXIST)) {
				return false;
			}
		}
		return this.fieldModel.isClosedInExistMode();
	}

	/**
	 * The layout's autoSubmit wins when set; otherwise the model's value is used.
	 */
	private boolean resolveIsAutosubmit(final MiOpt<Boolean> autoSubmit) {
		return autoSubmit.getElse(this.fieldModel.isAutoSubmit());
	}

	/**
	 * Priority: a popup widget (from the layout, or else the default type) gives ON_DEMAND; a
	 * filter pane with foreign keys gives AUTOMATIC; otherwise the layout's suggestions or else
	 * the model's. Example: a filter pane, foreign keys, no layout widget type and a default
	 * VALUE_PICKER gives AUTOMATIC.
	 */
	private MeSuggestionsType resolveValuePickerMode(final MiFieldState4Pane.MiLayout fieldLayout) {
		// A popup field always uses on-demand suggestions
		if (fieldLayout.getWidgetType().getElse(this.defaultWidgetType) == MeGuiWidgetType.POPUP_FIELD) {
			return MeSuggestionsType.ON_DEMAND;
		}
		if (getPaneState().isFilter() && hasForeignKeys()) {
			return MeSuggestionsType.AUTOMATIC;
		}

		return fieldLayout.getSuggestions().getElse(this.fieldModel.getSuggestions());
	}

	/**
	 * When the layout sets the flag, the result is the OR of both values, so a layout can add
	 * closed or mandatory but never remove the model's. Example: layout false and model true gives
	 * true. With no layout value, the model's flag is returned.
	 */
	private boolean resolveAttribute(final MiOpt<Boolean> layoutAttribute, final boolean fieldModelAttribute) {
		if (layoutAttribute.isDefined()) {
			if (fieldModelAttribute == false && layoutAttribute.get() == false) {
				return false;
			}
			return true;
		}
		return fieldModelAttribute;
	}

	/**
	 * For text-like types, multiline (from the model or a multiline row height in the cell style)
	 * wins over foreign keys, and foreign keys win over the alternative's widget type. Example: a
	 * STRING field with foreign keys and a multiline row height becomes LONG_TEXT_FIELD. Boolean,
	 * date and data-map fields ignore both checks, and POPUP always gives POPUP_FIELD.
	 */
	MeGuiWidgetType resolveWidgetType(final MiResolvedFieldStateAlternative fieldStateAlternative, final MiFieldState4Pane.MiCellProperties cellProperties) {
		switch (this.fieldModel.getType().getType()) {
		case AMOUNT:
		case STRING:
		case INTEGER:
		case TIME:
		case REAL:
			final boolean multiLine = isMultiline() || cellProperties.getComplexWidgetStyle().getWidgetStyle().getMultilineRowHeight().isDefined();
			if (multiLine) // widget type is customizable for Amount and Real types as well
			{
				return MeGuiWidgetType.LONG_TEXT_FIELD;
			}
			if (hasForeignKeys()) {
				return MeGuiWidgetType.VALUE_PICKER;
			}
			return fieldStateAlternative.getWidgetType().getElse(this.defaultWidgetType);
		case BOOLEAN:
		case DATE:
		case DATA_MAP:
			return fieldStateAlternative.getWidgetType().getElse(this.defaultWidgetType);
		case POPUP:
			return MeGuiWidgetType.POPUP_FIELD;
		default:
			return this.defaultWidgetType;
		}
	}

	@Override
	public void addParameterFieldState(final MeSecondaryFieldType secondaryFieldType, final MiFieldState4Pane fieldState) {
		this.secondaryFieldMap.put(secondaryFieldType, fieldState);
	}

	@Override
	public MiOpt<MiFieldState4Gui<?>> getParameterFieldState(final MeSecondaryFieldType secondaryFieldType) {
		if (this.secondaryFieldMap.containsKeyTS(secondaryFieldType)) {
			return McOpt.opt((MiFieldState4Gui<?>) this.secondaryFieldMap.getTS(secondaryFieldType).getFieldState4Gui().unwrap());
		}
		else {
			return McOpt.none();
		}
	}

	@Override
	public MiOpt<MiFieldState4Pane> getParameterFieldState4Pane(final MeSecondaryFieldType secondaryFieldType) {
		return this.secondaryFieldMap.getOptTS(secondaryFieldType);
	}

	@Override
	public MiIdentifier getId() {
		return this.fieldId;
	}

	@Override
	public MiKey getName() {
		// A layout name, once set, shadows the model name; getModelName always returns the model
		// name.
		if (this.nameFromLayoutPtr.isDefined()) {
			return this.nameFromLayoutPtr.get();
		}
		else {
			return this.fieldModel.getName();
		}
	}

	@Override
	public void valueChanged(final boolean useFormatting) {
		// Only forwards to the GUI callbacks; the model is not touched.
		this.fieldGuiCallbackManager.currentValueChanged(useFormatting);
	}

	/**
	 * Retrieves the current value to be shown in GUI widgets in the given row of a pane.
	 * Note that a pane can have at most one modified record at a time.
	 *
	 * @param row the row to retrieve the value from
	 * @return the current value to be shown in the given row in GUI widgets
	 */
	@Override
	public MiGuiValue<T> getValue(final int row) {
		// Rows outside [0, rowCount) yield the empty GUI value. Example: dirty with dirty row 2,
		// asking row 2 gives the new value and row 5 gives row 5's old value. When dirty but no
		// dirty row exists yet, every valid row shows the new value.
		if (isValidRow(row)) {
			final MiOpt<Integer> currentRow = getCurrentRow();
			if (currentRow.isDefined() && isDirty()) {
				final MiOpt<Integer> dirtyRow = this.paneState.getDirtyRowIndex();
				if (dirtyRow.isDefined()) { // dirty but we may have not started edit
					return dirtyRow.get().equals(row) ? getNewValue() : getOldValueAsGuiValue(row);
				}
				else {
					return getNewValue();
				}
			}
			else {
				return getOldValueAsGuiValue(row);
			}
		}
		else {
			return getEmptyGuiValue();
		}
	}

	private boolean isValidRow(final int row) {
		if ((row < 0) || (row >= this.paneState.getRowCount())) {
			return false;
		}
		return true;
	}

	@Override
	public McDataValue getEmptyDataValue() {
		// The empty GUI value is converted with no maximum length.
		return McValueConversionUtil.toDataValueFromValid(getEmptyGuiValue(), McOpt.<Integer> none()); // @TODO: maxlength?
	}

	@Override
	public MiGuiValue<T> getCurrentValue() {
		// Reads only the model's old value for the current row, falling back to the type's null
		// value, and never the pending new value.
		final MiOpt<McDataValue> dataValuePtr = this.fieldModel.getOldDataValueCurrentRow();
		final McDataValue dataValue = dataValuePtr.isDefined() ? dataValuePtr.get() : this.fieldModel.getType().getNullValue();
		return McValueConversionUtil.toGuiValue(dataValue, this.paneState.getFieldGuiType());
	}

	/**
	 * Requires a current row. The new value is compared with what the row displays, so an
	 * unchanged value records nothing. An emptied value is first offered to the pane through
	 * blanked; if the pane reports it handled it, no undo entry is added and the model is not
	 * written.
	 */
	@Override
	public void setNewValueFromGui(final MiGuiValue<T> newValue, final boolean changedByTyping) {
		McAssert.assertDefined(getCurrentRow(), "Current row should be defined when editing.");

		if (logger.isDebugEnabled()) {
			logger.debug("Field '{}' - new value = {}", getTitle().asString(), newValue);
		}

		final MiGuiValue<T> oldValue = getValue(getCurrentRow().get());
		if (!newValue.equalsTS(oldValue)) {
			// Flag to indicate if the new value has already been set in the model via other paths (e.g. blanking in a record navigator)
			boolean alreadyUpdated = false;
			if (newValue.isEmpty()) {
				alreadyUpdated = this.paneState.blanked(getSearchForeignKeyName(false));
			}

			if (!alreadyUpdated) {
				addUndoCommand(newValue, oldValue, changedByTyping);
				updateNewValue(newValue, true);
			}
		}
	}

	/**
	 * Typing changes stay mergeable so consecutive keystrokes can combine into one undo step;
	 * other changes are marked unmergeable. Both caret positions are recorded for restoring on
	 * undo.
	 */
	private void addUndoCommand(final MiGuiValue<T> newValue, final MiGuiValue<T> oldValue, final boolean mergeable) {
		final MiFieldState4Pane.MiFieldChangeUndoCommandBuilder builder = this.paneState.getFieldChangeUndoCommandBuilder(oldValue, newValue).//
				setCaret(this.lastCaretPositionPtr, McOpt.opt(this.caretPosition));
		if (!mergeable) {
			builder.unmergeable();
		}
		builder.addToUndoStack();
	}

	/**
	 * Invalid values are stored as they are so that isNewValueInvalid and getValidationMessage can
	 * report them; valid values go through the comparison with the old value.
	 */
	void updateNewValue(final MiGuiValue<T> newValue, final boolean notifyPane) {
		if (newValue.isValid()) {
			updateValidNewValue(newValue, notifyPane);
		}
		else {
			final MiOpt<MiGuiValue<?>> guiValue = McOpt.opt((MiGuiValue<?>) newValue);
			setNewValueInModelAndNotifyPane(guiValue, notifyPane);
		}
	}

	/**
	 * A valid value whose data value equals the row's old value clears the model's new value,
	 * which makes the field clean again. Example: the old value is "abc", the user types "abcd"
	 * and then deletes the "d", and the field is no longer dirty.
	 */
	private void updateValidNewValue(final MiGuiValue<T> newValue, final boolean notifyPane) {
		McAssert.assertTrue(newValue.isValid(), "The new value should be valid.");

		final McDataValue oldValue = getOldValueAsDataValue(getCurrentRow().get());
		final McDataValue editValue = createDataValueFromValidGuiValue(newValue); // Will never be an invalid GUI value
		if (oldValue.equalsTS(editValue)) {
			setNewValueInModelAndNotifyPane(McOpt.<MiGuiValue<?>> none(), notifyPane);
		}
		else {
			final MiOpt<MiGuiValue<?>> guiValue = McOpt.opt((MiGuiValue<?>) newValue);
			setNewValueInModelAndNotifyPane(guiValue, notifyPane);
		}
	}

	/**
	 * Passing this lets newValueChanged recognise and skip the callback caused by this state's own
	 * write.
	 */
	private void setNewValueInModelAndNotifyPane(final MiOpt<MiGuiValue<?>> newValue, final boolean notifyPane) {
		this.fieldModel.setNewValue(newValue, this);

		if (notifyPane) {
			this.paneState.updateDirtyStateFromField(true);
		}
	}

	/**
	 * Same update path as a GUI edit but without undo, followed by a GUI refresh; the cast is
	 * unchecked and relies on the pane passing a value of this field's type.
	 */
	@Override
	public void setNewValueFromPane(final MiGuiValue<?> guiValue, final boolean notifyPane, final boolean useFormatting) {
		@SuppressWarnings("unchecked")
		final MiGuiValue<T> newValue = (MiGuiValue<T>) guiValue;
		updateNewValue(newValue, notifyPane);
		valueChanged(useFormatting);
	}

	/**
	 * Stores the value unconditionally, even if invalid or equal to the old value, and tells the
	 * pane with false rather than the true that normal updates pass.
	 */
	@Override
	public void forceNewValueFromPane(final MiGuiValue<?> guiValue) {
		final MiOpt<MiGuiValue<?>> newValue = McOpt.opt(guiValue);
		this.fieldModel.setNewValue(newValue, this);
		this.paneState.updateDirtyStateFromField(false);
	}

	/**
	 * Empty in this class; plain fields have no link.
	 */
	@Override
	@SuppressWarnings("unused")
	public void linkActivated(final MiOpt<Integer> sortedRowIndex) {
	}

	/**
	 * Empty in this class; the link action is ignored.
	 */
	@Override
	@SuppressWarnings("unused")
	public void setLinkAction(final MiFieldState4Pane.MiAlternativeKey alternative, final MiAction action) {
	}

	/**
	 * Empty in this class; the function name is ignored.
	 */
	@Override
	@SuppressWarnings("unused")
	public void setFunctionName(final MiFieldState4Pane.MiAlternativeKey alternative, final MiKey functionName) {
	}

	@Override
	public MiWidgetStyle getWidgetStyle(final int sortedRowIndex) {
		return this.cellPropertiesList.getCellProperties(sortedRowIndex).getComplexWidgetStyle().getWidgetStyle();
	}

	@Override
	public void endEditing() {
		this.paneState.valueChanged();
		if (isDirty() && isAutoSubmitEnabled() && this.paneState.isAutoSubmitEnabled()) {
			this.paneState.requestSubmit();
		}
	}

	@Override
	public boolean executeFieldTriggers() {
		for (final MiKey trigger : this.triggers) {
			this.hasBeenDirty = true;
			if (!this.paneState.executeTrigger(trigger)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Uses the default alternative, not the current row's.
	 */
	@Override
	public boolean isAutoSubmitEnabled() {
		final MiResolvedFieldStateAlternative fieldStateAlternative = getDefaultFieldStateAlternative();
		return fieldStateAlternative.isAutoSubmit();
	}

	@Override
	public MiOpt<MiRestrictionGuiValue<?>> getRestriction() {
		// Always returns a defined option wrapping the current restriction.
		return McOpt.opt((MiRestrictionGuiValue<?>) this.restriction);
	}

	@Override
	public void setRestriction(final MiRestrictionGuiValue<?> aRestriction) {
		this.restriction = (MiRestrictionGuiValue<T>) aRestriction;
		this.fieldGuiCallbackManager.currentValueChanged(true);
	}

	@Override
	public void setTotalRefs(final MiList<MiTotalRef> _totalsRef) {
		this.totalRefs = _totalsRef;
	}

	@Override
	public MiList<MiTotalRef> getTotalRefs() {
		return this.totalRefs;
	}

	@Override
	public void attemptToChangeCurrentRowAndSetNewValueFromGui(final MiGuiValue<T> newValue, final int row) {
		this.paneState.attemptToChangeCurrentRowAndSetNewValue(newValue, row);
	}

	@Override
	public boolean isFilterable() {
		final boolean isLayoutFilterable = this.isLayoutfilterable.isNone()
				|| this.isLayoutfilterable.isDefined() && this.isLayoutfilterable.get();
		if (this.fieldModel.isFilterable() && isLayoutFilterable) {
			return true;
		}
		return false;
	}

	@Override
	public void setLayoutFilterable(final boolean evaluatedLayoutFilterable) {
		this.isLayoutfilterable = McOpt.opt(evaluatedLayoutFilterable);
	}

	@Override
	public boolean isClosed(final MiOpt<Integer> sortedRowIndex) {
		if (this.paneState.isClosed() || isFieldClosedBySpec(sortedRowIndex, this.paneState.getPaneMode())) {
			return true;
		}
		return false;
	}

	/**
	 * Cell properties come from the given row, or row 0 when none is given. EMPTY mode always
	 * closes the field. In EXIST mode a layout close wins; otherwise a model close applies unless
	 * search is enabled for the row. Any other mode throws.
	 */
	private boolean isFieldClosedBySpec(final MiOpt<Integer> sortedRowIndex, final MePaneState paneMode) {
		final MiResolvedFieldStateAlternative fieldStateAlternative = getFieldStateAlternative(sortedRowIndex);
		final MiFieldState4Pane.MiCellProperties cellProperties = this.cellPropertiesList.getCellProperties(sortedRowIndex.getElse(0));
		switch (paneMode) {
		case EMPTY:
			return true;
		case INIT:
			final MiOpt<Boolean> closedCreateFromLayout = cellProperties.isClosedInCreate();
			if (closedCreateFromLayout.isDefined()) {
				if (closedCreateFromLayout.get()) {
					return true;
				}
			}
			return isClosedInInitMode(sortedRowIndex);
		case EXIST:
			final MiOpt<Boolean> closedUpdateFromLayout = cellProperties.isClosedInUpdate();
			if (closedUpdateFromLayout.isDefined()) {
				if (closedUpdateFromLayout.get()) {
					return true;
				}
			}
			if (fieldStateAlternative.isClosedInUpdateFromModel()) {
				if (!this.fieldModel.isSearchEnabled(getModelIndex(sortedRowIndex), paneMode)) {
					return true;
				}
			}
			return false;
		default:
			throw McError.create("Unknown pane mode: " + paneMode);
		}
	}

	/**
	 * The init row is the dirty row, or the current row when nothing is dirty. With no row
	 * information the combined create flag decides. The init row follows create rules, with a
	 * search-enabled exception. Other rows, meaning existing records shown while a new one is
	 * entered, follow update rules, but their search check still uses INIT.
	 */
	private boolean isClosedInInitMode(final MiOpt<Integer> sortedRowIndex) {
		final MiResolvedFieldStateAlternative fieldStateAlternative = getFieldStateAlternative(sortedRowIndex);
		MiOpt<Integer> initRow = this.paneState.getDirtyRowIndex(); // Need to know which row which is the initRow this may have been sorted

		if (initRow.isNone()) {
			initRow = getCurrentRow();
		}

		if (!initRow.isDefined() || !sortedRowIndex.isDefined()) {
			return fieldStateAlternative.isClosedInCreateFromModel(); // check closed for first time with a new record
		}
		else {
			if (initRow.get().equals(sortedRowIndex.get())) {
				if (fieldStateAlternative.isClosedInCreateFromModel()) {
					if (!this.fieldModel.isSearchEnabled(getModelIndex(sortedRowIndex), MePaneState.INIT)) {
						return true;
					}
				}
				return false;
			}
			if (fieldStateAlternative.isClosedInUpdateFromLayout().isDefined()) {
				if (fieldStateAlternative.isClosedInUpdateFromLayout().get()) {
					return true; // field layout is closed in update
				}
			}
			if (fieldStateAlternative.isClosedInUpdateFromModel()) {
				if (!this.fieldModel.isSearchEnabled(getModelIndex(sortedRowIndex), MePaneState.INIT)) {
					return true;
				}
			}
			return false;
		}
	}

	@Override
	public boolean isMandatory(final MiOpt<Integer> sortedRowIndex) {
		if (this.fieldModel.isMandatory()) {
			return true;
		}
		final MiFieldState4Pane.MiCellProperties cellProperties = this.cellPropertiesList.getCellProperties(sortedRowIndex.getElse(0));

		switch (this.paneState.getPaneMode()) {
		case EMPTY:
			return false;
		case INIT:
			if (!this.fieldModel.isMandatory()) {
				if (cellProperties.isMandatoryInCreate().isDefined()) {
					if (cellProperties.isMandatoryInCreate().get()) {
						return true;
					}
				}
				return false;
			}
			return true;
		case EXIST:
			if (cellProperties.isMandatoryInUpdate().isDefined()) {
				if (cellProperties.isMandatoryInUpdate().get()) {
					return true;
				}
			}
			return false;
		default:
			throw McError.createNotSupported("Unsupported pane mode: " + this.paneState.getPaneMode());
		}
	}

	@Override
	public boolean isWaiting() {
		return this.paneState.isWaiting();
	}

	@Override
	public MiText getTitle() {
		return this.fieldModel.getTitle();
	}

	@Override
	public MiKey getModelName() {
		return this.fieldModel.getName();
	}

	@Override
	public boolean isDirty() {
		return this.fieldModel.getNewValue().isDefined();
	}

	@Override
	public MiOpt<Integer> getCurrentRow() {
		return this.paneState.getCurrentRow();
	}

	@Override
	public MiWrap<MiFieldState4Gui<?>> getFieldState4Gui() {
		return new McWrap(this);
	}

	@Override
	public MiFieldState4Gui.MiFieldLayout getWidgetLayout() {
		return getWidgetLayout(this.paneState.getDefaultAlternativeKey());
	}

	/**
	 * Computed once per key and cached: the widget type, using row 0's cell properties, and the
	 * label flag, which depends on framed as it stood at that first call.
	 */
	private MiFieldState4Gui.MiFieldLayout getWidgetLayout(final MiFieldState4Pane.MiAlternativeKey alternativeKey) {
		return this.widgetLayoutAlternatives.get(alternativeKey, McCacheInitializers.cache(new MiReference.MiInitializer<MiFieldState4Gui.MiFieldLayout>() {

			@Override
			public MiFieldState4Gui.MiFieldLayout initialize() {
				final MiFieldState4Pane.MiCellProperties cellProperties = getCellProperties(0);
				final MiResolvedFieldStateAlternative fieldStateAlternative = getFieldStateAlternative(alternativeKey);
				final MeGuiWidgetType widgetType = resolveWidgetType(fieldStateAlternative, cellProperties);
				return new McFieldStateWidgetLayout(widgetType, renderAsLabel(fieldStateAlternative));
			}
		}));
	}

	@Override
	public void setSearchRowRestriction(final MiRestrictionGuiValue<T> newRestriction) {
		if (isFilterable()) {
			final MiRestrictionGuiValue<T> previousRestriction = this.restriction;
			this.restriction = newRestriction;
			this.paneState.searchRowIsUpdated(previousRestriction);
		}

	}

	@Override
	public MiRestrictionGuiValue<T> getSearchRowRestriction() {
		return this.restriction;
	}

	@Override
	public boolean clearSearchRowRestriction() {
		final MiRestrictionGuiValue<T> oldRestriction = this.restriction;
		this.restriction = this.restriction.getEmptyRestriction();
		return !oldRestriction.equalsTS(this.restriction.getEmptyRestriction());

	}

	@Override
	public MiExpression<McBooleanDataValue> getQuery() {
		if (this.restriction.isEmpty() || !this.restriction.isValid()) {
			return McExpressionUtil.TRUE;
		}
		else {
			return createQuery();
		}
	}

	/**
	 * Picks complex, MIDDLE-type or single-operator expressions.
	 */
	private MiExpression<McBooleanDataValue> createQuery() {
		if (this.restriction.isComplex()) {
			return createComplexQuery(this.restriction);
		}
		else {
			if (this.restriction.getOperator().getType() == MeRestrictionOperator.MeOperatorType.MIDDLE) {
				return createMiddleQuery(this.restriction);
			}
			else {
				return createRegularQuery(this.restriction);
			}
		}
	}

	/**
	 * Builds the expression tree by recursion: each operand is a complex restriction (handled by
	 * this method), a simple restriction (handled by createRegularQuery) or a plain value (turned
	 * into a literal). Both operands must be present, and BETWEEN uses the two values directly as
	 * bounds.
	 */
	private MiExpression<McBooleanDataValue> createComplexQuery(final MiRestrictionGuiValue<T> currentRestriction) {
		final MiOpt<MiGuiValue<T>> firstGuiValue = currentRestriction.getFirstGuiValue();
		final MiOpt<MiGuiValue<T>> secondGuiValue = currentRestriction.getSecondGuiValue();
		MiExpression<McBooleanDataValue> firstRestriction;
		MiExpression<McBooleanDataValue> secondRestriction;

		McAssert.assertDefined(firstGuiValue, "The first value should be defined for a complex restriction");
		McAssert.assertDefined(secondGuiValue, "The second value should be defined for a complex restriction");

		if (currentRestriction.getOperator() == MeRestrictionOperator.BETWEEN) {
			// BETWEEN is not combined with other restrictions
			return McRestrictionExpressionUtil.createExpressionFromRestriction(currentRestriction.getOperator(), getModelName(), getType(), createDataValueFromValidGuiValue(firstGuiValue.get()),
					createDataValueFromValidGuiValue(secondGuiValue.get()));
		}

		if (firstGuiValue.get().isRestriction() && firstGuiValue.get().isComplex()) {
			firstRestriction = createComplexQuery((MiRestrictionGuiValue<T>) firstGuiValue.get());
		}
		else if (firstGuiValue.get().isRestriction()) {
			firstRestriction = createRegularQuery((MiRestrictionGuiValue<T>) firstGuiValue.get());
		}
		else {
			firstRestriction = McRestrictionExpressionUtil.createLiteralFromRestriction(getModelName(), getType(), createDataValueFromValidGuiValue(firstGuiValue.get()));
		}

		if (secondGuiValue.get().isRestriction() && secondGuiValue.get().isComplex()) {
			secondRestriction = createComplexQuery((MiRestrictionGuiValue<T>) secondGuiValue.get());
		}
		else if (secondGuiValue.get().isRestriction()) {
			secondRestriction = createRegularQuery((MiRestrictionGuiValue<T>) secondGuiValue.get());
		}
		else {
			secondRestriction = McRestrictionExpressionUtil.createLiteralFromRestriction(getModelName(), getType(), createDataValueFromValidGuiValue(secondGuiValue.get()));
		}

		return McRestrictionExpressionUtil.createExpressionFromRestriction(currentRestriction.getOperator(), getModelName(), getType(), firstRestriction, secondRestriction);
	}

	/**
	 * The restriction's own value is the first operand and its second value the second.
	 */
	private MiExpression<McBooleanDataValue> createMiddleQuery(final MiRestrictionGuiValue<T> currentRestriction) {
		final MiOpt<MiGuiValue<T>> ptrSecondValue = this.restriction.getSecondGuiValue();
		McAssert.assertDefined(ptrSecondValue, "The second value should be defined for a MIDDLE-type operation");
		return McRestrictionExpressionUtil.createExpressionFromRestriction(currentRestriction.getOperator(), getModelName(), getType(), createDataValueFromValidGuiValue(currentRestriction),
				createDataValueFromValidGuiValue(ptrSecondValue.get()));
	}

	/**
	 * The pane's equals-operator preference is passed to the expression builder.
	 */
	private MiExpression<McBooleanDataValue> createRegularQuery(final MiRestrictionGuiValue<T> currentRestriction) {
		return McRestrictionExpressionUtil.createExpressionFromRestriction(currentRestriction.getOperator(), getModelName(), getType(), createDataValueFromValidGuiValue(currentRestriction),
				this.paneState.preferEqualsOperator());
	}

	@Override
	public MiOpt<McDataValue> getNewValueAsDataValue() {
		if (isDirty()) {
			final MiGuiValue<?> guiValue = getNewValue();
			if (guiValue.isValid()) {
				final McDataValue newValue = createDataValueFromValidGuiValue(getNewValue());
				return McOpt.opt(newValue);
			}
			else {
				return McOpt.none();
			}
		}
		else {
			return McOpt.none();
		}
	}

	@Override
	public McDataValue getOldValueAsDataValue(final int row) {
		final MiOpt<MiModelIndex> modelRow = this.paneState.translateSortedRowToModelRow(row);
		McAssert.assertDefined(modelRow, "The model row which is translated from sorted row should be defined");
		return getOldValueAsDataValue(modelRow.get());
	}

	@Override
	public McDataValue getOldValueAsDataValue(final MiModelIndex modelRowIndex) {
		return this.fieldModel.getOldDataValue(modelRowIndex);
	}

	/**
	 * The marker is shown only for unframed fields on a card pane in EXIST mode.
	 */
	private boolean displayEmptyValueMarker() {
		if (!getFramed() && this.paneState.isCard() && this.paneState.getPaneMode() == MePaneState.EXIST) {
			return true;
		}
		// @TODO Handle Actions (ie. EXECUTE)
		return false;
	}

	@Override
	public MiGuiValue<T> getOldValueAsGuiValue(final int row) {
		final McDataValue oldValue = getOldValueAsDataValue(row);
		final McDataValue oldValueWithEmptyValueMarker = addEmptyValueMarker(oldValue);
		return McValueConversionUtil.toGuiValue(oldValueWithEmptyValueMarker, this.paneState.getFieldGuiType());
	}

	/**
	 * Applies the empty-value formatter as a visitor on the data value.
	 */
	private McDataValue addEmptyValueMarker(final McDataValue value) {
		if (displayEmptyValueMarker()) {
			return value.accept(McEmptyValueFormatter.getInstance());
		}
		else {
			return value;
		}
	}

	/**
	 * The cast to S relies on each subclass's GUI values converting to its data value type; the
	 * maximum length is applied during conversion.
	 */
	S createDataValueFromValidGuiValue(final MiGuiValue<T> guiValue) {
		McAssert.assertTrue(guiValue.isValid(), "Trying to convert an invalid GUI value to data value.");
		return (S) McValueConversionUtil.toDataValueFromValid(guiValue, getMaxLength()); // Safe due to assert above;
	}

	@Override
	public void setSearchDataHandler(final MiOpt<MiForeignKeySearchDataHandler> searchDataHandler) {
		this.currentSearchDataHandler = searchDataHandler;
	}

	@Override
	public boolean isSearchDataHandlerDefined() {
		return this.currentSearchDataHandler.isDefined();
	}

	@Override
	public MiList<MiFieldState4Gui.MiValuePickerGroup> getValuePickerGroups() {
		if (this.currentSearchDataHandler.isNone()) {
			throw McError.create("Search data handler not defined for field: " + getModelName());
		}
		return this.currentSearchDataHandler.get().getValuePickerGroups();
	}

	@Override
	public int getVisibleSizeForValuePicker() {
		if (this.currentSearchDataHandler.isNone()) {
			throw McError.create("Search data handler not defined for field: " + getModelName());
		}
		return this.currentSearchDataHandler.get().getVisibleSize();
	}

	@Override
	public boolean doForeignKeySearch(final MiRestrictionGuiValue<T> value, final McGroupDataIdentifier valueId, final MiGroupDataCallback<T> newCaller,
			final boolean isRestrictedByFieldValue) {

		if (isSearchAllowedInValuePickerField(value)) {
			if (logger.isDebugEnabled()) {
				logger.debug("Field '{}'. Initialize search for group data.", getTitle().asString());
			}
			final MiForeignKeySearchDataHandler.MiCallback dataCallback = new MiForeignKeySearchDataHandler.MiCallback() {
				@Override
				public void dataReceived() {
					if (logger.isDebugEnabled()) {
						logger.debug("Received group data");
					}
					newCaller.groupDataAvailable(value, valueId);
				}
			};
			// use default row render alternatives (rendering related = suggestions defined in suggestions alternative not on model field state alternative)
			final MiResolvedFieldStateAlternative fieldStateAlternative = getDefaultFieldStateAlternative();
			final MeSuggestionsType suggestions = fieldStateAlternative.getSuggestions();
			final MiFieldState4Pane.MiCallBack.MeSearchMode searchMode = suggestions == MeSuggestionsType.ON_DEMAND && !isRestrictedByFieldValue
					? MiFieldState4Pane.MiCallBack.MeSearchMode.POPUP
					: MiFieldState4Pane.MiCallBack.MeSearchMode.SEARCH_AS_YOU_TYPE;
			this.paneState
					.invokeSearch(getSearchForeignKeyName(false), value, searchMode, isRestrictedByFieldValue, McOpt.opt(dataCallback), this.fieldModel.getForeignKeySwitchFieldNames(),
							false);
			return true;
		}
		return false;
	}

	/**
	 * NONE never searches, ON_DEMAND always does even for an empty value, and AUTOMATIC searches
	 * only when there is text.
	 */
	private boolean isSearchAllowedInValuePickerField(final MiRestrictionGuiValue<T> value) {
		// use default row render alternatives (rendering related = suggestions defined in suggestions alternative not on model field state alternative)
		final MiResolvedFieldStateAlternative fieldStateAlternative = getDefaultFieldStateAlternative();
		final MeSuggestionsType suggestions = fieldStateAlternative.getSuggestions();

		switch (suggestions) {
		case NONE:
			return false;
		case ON_DEMAND:
			return true;
		case AUTOMATIC:
			return !value.isEmpty(); // There is something to search for, return true. Here we know that the field is either a single line restriction or value picker field
		default:
			throw McError.create("Unknown value picker search mode: " + suggestions);
		}
	}

	@Override
	public void closeForeignKeySearch() {
		// Do nothing here
	}

	@Override
	public void performAdvancedSearch(final MiRestrictionGuiValue<T> restrictionValue, final boolean isSearchRow) {
		final boolean restrictedByFieldValue = false;
		this.paneState.invokeSearch(getSearchForeignKeyName(isSearchRow), restrictionValue, MiFieldState4Pane.MiCallBack.MeSearchMode.ADVANCED, restrictedByFieldValue,
				McOpt.<MiForeignKeySearchDataHandler.MiCallback> none(), this.fieldModel.getForeignKeySwitchFieldNames(), isSearchRow);
	}

	@Override
	public void resetNewValue() {
		this.fieldModel.resetNewValue();
		this.hasBeenDirty = false;
	}

	@Override
	public boolean isNewValueInvalid() {
		if (isDirty() && !getNewValue().isValid()) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public MiText getValidationMessage() {
		if (isNewValueInvalid()) {
			final MiText validationMessage = getNewValue().getValidationMessage();
			if (validationMessage.isDefined() && !validationMessage.isEmpty()) {
				return validationMessage;
			}
			else {
				return McClientText.invalidFieldErrorDialogMessageText(this.getInvalidTypeMessage());
			}
		}
		else {
			return McText.undefined();
		}
	}

	@Override
	public boolean isEmptyMandatoryField(final MiOpt<Integer> row) {
		final MiOpt<Integer> rowIndex = row.isDefined() ? row : this.paneState.getDirtyRowIndex();
		if (isMandatory(rowIndex)) {
			if (!isClosed(rowIndex)) {
				return isEmpty(rowIndex);
			}
		}
		return false;
	}

	@Override
	public boolean isEmpty(final MiOpt<Integer> row) {
		if (isDirty()) {
			return getNewValue().isEmpty();
		}
		else {
			final MiOpt<Integer> prioritized = McOpt.getPrioritized(row, this.paneState.getDirtyRowIndex(), getCurrentRow());
			return getOldValueAsGuiValue(prioritized.get()).isEmpty();
		}
	}

	@Override
	public void requestFocus() {
		if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
			logger.debug(McStandardMarkers.FOCUS, "{}", getName().asString());
		}
		this.paneState.requestFocus(getFocusReconciler(MeDirection.NO_DIRECTION));
	}

	@Override
	public MiFocusReconciler getFocusReconciler(final MeDirection direction) {
		return new McFieldFocusReconciler(this, this.fieldGuiCallbackManager, direction);
	}

	// User have pressed Tab on a field in the GUI
	@Override
	public void tabPressed() {
		if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
			logger.debug(McStandardMarkers.FOCUS, "{}", getName().asString());
		}
		this.paneState.tabPressed();
	}

	// User have pressed Shift+Tab on a field in the GUI
	@Override
	public void shiftTabPressed() {
		if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
			logger.debug(McStandardMarkers.FOCUS, "{}", getName().asString());
		}
		this.paneState.shiftTabPressed();
	}

	@Override
	public int getCaretPosition() {
		return this.caretPosition;
	}

	@Override
	public void setCaretPosition(final int newCaretPosition) {
		this.caretPosition = newCaretPosition;
		this.fieldGuiCallbackManager.updateCaretPosition();
	}

	@Override
	public void updateCaretPosition(final int newCaretPosition) {
		this.lastCaretPositionPtr = McOpt.opt(this.caretPosition);
		this.caretPosition = newCaretPosition;
	}

	/**
	 * Returns the empty GUI value when clean; the cast is unchecked and relies on the model
	 * holding values of this field's type.
	 */
	private MiGuiValue<T> getNewValue() {
		final MiOpt<MiGuiValue<?>> newValue = this.fieldModel.getNewValue();
		if (newValue.isNone()) {
			return getEmptyGuiValue(); // There is actually no new value
		}
		else {
			return (MiGuiValue<T>) newValue.get();
		}
	}

	protected int getRowCount() {
		return this.paneState.getRowCount();
	}

	@Override
	public boolean hasValidOldValue(final int sortedRow) {
		return (sortedRow >= 0) && (sortedRow < getRowCount());
	}

	/**
	 * Fails through McAssert when the value is null, has no type, has a type other than the
	 * expected one, or is not an instance of the expected class.
	 */
	void assertValidDataValue(final McDataValue dataValue, final MiDataType type, final Class expectedClass) {
		McAssert.assertNotNull(dataValue, "Internal consistency error, 'dataValue' expected to be != null");
		McAssert.assertNotNull(dataValue.getType(), "Internal consistency error, 'dataValue.getType()' expected to be != null");

		if (!dataValue.getType().equals(type)) {
			McAssert.fail("Internal consistency error, 'dataValue' has incorrect value. Expected type '" + type.getClass().getCanonicalName() + "' " +
					"but found 'dataValue.getType()' to be '" + dataValue.getType().getClass().getCanonicalName() + "'");
		}

		if (!expectedClass.isInstance(dataValue)) {
			McAssert.fail("Internal consistency error, 'dataValue' expected to be a '" + expectedClass.getCanonicalName() + "' instance");
		}
	}

	@SuppressWarnings("unused")
	@Override
	public Object getWidgetModelAdapter(final Class adapter, final MiFieldState4Gui.MiModelValueFetcher<T> valueFetcher) {
		// Looks the adapter up through the Eclipse adapter manager and returns null when none is
		// registered.
		final Object adapterObject = Platform.getAdapterManager().getAdapter(this, adapter);
		if (adapterObject != null) {
			return adapterObject;
		}
		else {
			return null;
		}
	}

	@Override
	public MiBasicWidgetModel getWidgetModelSearchRowAdapter() {
		if (this.fieldStateSearchRestrictionTextAdapter == null) {
			this.fieldStateSearchRestrictionTextAdapter = useValuePickerSearchRowAdapter()
					? new McFieldStateSearchRestrictionValuePickerAdapter(this, this.paneState.preferEqualsOperator())
					: new McFieldStateSearchRestrictionTextAdapter<T>(this);
		}
		return this.fieldStateSearchRestrictionTextAdapter;
	}

	@Override
	public boolean useValuePickerSearchRowAdapter() {
		return hasForeignKeys();
	}

	@Override
	public int getBaseline() {
		return getDefaultWidgetInfo().getBaseline();
	}

	@Override
	public int getPreferredHeight() {
		return getDefaultWidgetInfo().getHeight();
	}

	@Override
	public int getWidth(final int numberOfAverageChars) {
		// Pixel width of the given number of average characters in the default widget.
		return getDefaultWidgetInfo().getWidth(numberOfAverageChars);
	}

	@Override
	public int getWidth() {
		return getDefaultWidgetInfo().getWidth();
	}

	@Override
	public boolean isField() {
		return true;
	}

	@Override
	public boolean isRequired() {
		final MiOpt<Integer> currentRow = getCurrentRow();
		final MiFieldState4Pane.MiAlternativeKey alternativeKey = this.rowIndexAlternativeMap.get(currentRow);
		final MiResolvedFieldStateAlternative stateAlternative = this.stateAlternatives.getTS(alternativeKey);
		if (stateAlternative.isRequired() || (this.paneState.getCurrentRow().isDefined() && isDirty()) || (this.paneState.getCurrentRow().isDefined() && isEmptyMandatoryField(McOpt.<Integer> none()))) {
			return true;
		}
		else {
			return false;
		}
	}

	// ---- Cell properties ----

	@Override
	public void applyCellProperties(final MiFieldState4Pane.MiCellProperties cellProperties, final int sortedRowIndex) {
		// Widget info depends on the style, so its cache is cleared before the GUI is told the
		// style changed.
		this.cellPropertiesList.applyCellProperties(cellProperties, sortedRowIndex);
		this.widgetInfoAlternatives.invalidate();
		this.fieldGuiCallbackManager.styleChanged();
	}

	@Override
	public MiFieldState4Pane.MiCellProperties getCellProperties(final int sortedRowIndex) {
		return this.cellPropertiesList.getCellProperties(sortedRowIndex);
	}

	@Override
	public void resetCellProperties() {
		this.cellPropertiesList.reset();
	}

	@Override
	public void dispose() {
		// unregister callback
		this.fieldModel.removeCallback(this);
		this.secondaryFieldMap.clear();
		if (this.fieldStateSearchRestrictionTextAdapter != null) {
			this.fieldStateSearchRestrictionTextAdapter = null;
		}
	}

	@Override
	public void updateMandatoryState() {
		this.fieldGuiCallbackManager.mandatoryStateChanged();
	}

	@Override
	public void updateClosedState() {
		this.fieldGuiCallbackManager.closedStateChanged();
	}

	@Override
	public void update() {
		this.fieldGuiCallbackManager.currentValueChanged(true);
	}

	@Override
	public void waitingStateChanged() {
		this.fieldGuiCallbackManager.waitingStateChanged();
	}

	@Override
	public boolean evaluateShadowTitleExpression(final MiEvaluationContext evaluationContext) {
		// The GUI is notified only when evaluation reports a change.
		final MiResolvedFieldStateAlternative fieldStateAlternative = getDefaultFieldStateAlternative();
		final boolean isShadowTitleChanged = fieldStateAlternative.evaluateShadowTitleExpression(evaluationContext);
		if (isShadowTitleChanged) {
			this.fieldGuiCallbackManager.shadowTitleChanged();
		}
		return isShadowTitleChanged;
	}

	@Override
	public boolean isLink() {
		return false;
	}

	@Override
	public boolean isAutoSelectEnabled() {
		final MiResolvedFieldStateAlternative fieldStateAlternative = getDefaultFieldStateAlternative();
		return fieldStateAlternative.isAutoSelectEnabled();
	}

	@Override
	public MiText getShadowTitle() {
		// Without a shadow title on the default alternative, the pane supplies a filter shadow
		// title for the field's type.
		final MiText shadowTitleFromStateAlternative = getDefaultFieldStateAlternative().getShadowTitle();
		return shadowTitleFromStateAlternative.isDefined() ? shadowTitleFromStateAlternative : this.paneState.getFilterShadowTitle(this.fieldModel.getType());
	}

	MiFieldState4Pane.MiCallBack getPaneState() {
		return this.paneState;
	}

	@Override
	public void selectionChanged() {
		this.paneState.selectionChanged(getHelpContextName());
	}

	private MiKey getHelpContextName() {
		// Built from the model name, not a layout name, with "#field" appended.
		return this.fieldModel.getName().concat("#field");
	}

	@Override
	public void newValueChanged(final MiFieldModel4State.MiCallback fieldStateUpdater) {
		// Ignore the callback (this field state should be up-to-date already)
		if (fieldStateUpdater != this) {
			this.fieldGuiCallbackManager.currentValueChanged(true); // useFormatting is irrelevant in this context
		}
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
	public String toString() {
		final String TAB = "    \n";

		final StringBuilder retValue = new StringBuilder();
		retValue.append("FieldState: ").append(TAB)
				.append("Name = ").append(getModelName()).append(TAB)
				.append("Title = ").append(getTitle()).append(TAB)
				.append("Type = ").append(getType()).append(TAB)
				.append("Id = ").append(getId()).append(TAB)
				.append("new Value = ").append(this.fieldModel).append(TAB)
				.append("stateAlternatives = ").append(this.stateAlternatives)
				.append("isPassword = ").append(this.password).append(TAB)
				.append("isRichText = ").append(isMultiline()).append(TAB)
				.append("restriction = ").append(this.restriction).append(TAB)
				.append(" )");

		return retValue.toString();
	}

	@Override
	public void resized(final int width) {
		// Pushes the pixel width under this field's qualifier with BECOME_DEFAULT, so later
		// getInitialWidth calls can pull it.
		final MiMetadataContext metadataContext = this.fieldModel.getMetadataContext(this.metadataQualifier);
		final MiMetadataValue value = McMetadataValue.create(width);
		metadataContext.pushMetadata(McFieldStateMetadataKeys.WIDTH, value, MeMetadataPushPolicy.BECOME_DEFAULT);
	}

	@Override
	public int getInitialWidth() {
		final MiMetadataContext metadataContext = this.fieldModel.getMetadataContext(this.metadataQualifier);
		final MiMetadataValue value = metadataContext.pullMetadata(McFieldStateMetadataKeys.WIDTH, this.defaultWidthProvider);
		MiOpt<Integer> integerPtr = value.toInteger();
		if (integerPtr.isDefined()) {
			return integerPtr.get();
		}
		else {
			// In this case just return the default field width
			return getWidth(this.paneState.getDefaultFieldWidth());
		}
	}

	@Override
	public void setInitialWidth(final int initialWidthInCharacters) {
		// We don't need to do the pushing stuff here
		// Just keep the value in memory
		final int widthInPixels = getWidth(initialWidthInCharacters);
		if (logger.isDebugEnabled()) {
			logger.debug("Field {} has width {}/{}", getName(), initialWidthInCharacters, widthInPixels);
		}
		this.defaultWidthProvider = McMetadataDefaultValueProvider.create(widthInPixels);
	}

	@Override
	public MiOpt<Integer> getMaxLength() {
		return this.fieldModel.getMaxLength();
	}

	@Override
	public MiText getTooltip() {
		return McText.undefined();
	}

	// this can be overriden and calculated for links and func keys
	@Override
	public boolean isEnabled(@SuppressWarnings("unused") final MiOpt<Integer> sortedRowIndex) {
		throw McError.createNotSupported();
	}

	@Override
	public boolean isLinkDefined(@SuppressWarnings("unused") final MiOpt<Integer> sortedRowIndex) {
		throw McError.createNotSupported();
	}

	@Override
	public boolean getFramed() {
		final MiResolvedFieldStateAlternative defaultFieldStateAlternative = getDefaultFieldStateAlternative();
		if (!defaultFieldStateAlternative.isLabel() && this.framed) {
			return true;
		}
		return false;
	}

	@Override
	public boolean resolveFramed() {
		final MiResolvedFieldStateAlternative defaultFieldStateAlternative = getDefaultFieldStateAlternative();
		this.framed = calculateFramed(defaultFieldStateAlternative.isFramedWhenClosed());
		return getFramed();
	}

	/**
	 * Framed when the layout keeps it framed while closed; otherwise only when the pane has the
	 * action for the mode and the field is open for the current row. EMPTY is checked as EXIST,
	 * because isFieldClosedBySpec always reports EMPTY as closed. Example: EXIST mode, an update
	 * action and an open field gives true.
	 */
	private boolean calculateFramed(final boolean framedWhenClosed) {
		if (framedWhenClosed) {
			return true;
		}
		final MePaneState paneMode = this.paneState.getPaneMode();
		switch (paneMode) {
		case EMPTY:
		case EXIST:
			if (this.paneState.layoutHasUpdateAction()) {
				if (!isFieldClosedBySpec(this.paneState.getCurrentRow(), MePaneState.EXIST)) {
					return true;
				}
			}
			return false;
		case INIT:
			if (this.paneState.layoutHasCreateAction()) {
				if (!isFieldClosedBySpec(this.paneState.getCurrentRow(), MePaneState.INIT)) {
					return true;
				}
			}

			return false;
		default:
			throw McError.create("Unknown pane mode " + paneMode);
		}
	}

	@Override
	public void resetAlternatives() {
		this.rowIndexAlternativeMap.clear();
	}

	@Override
	public void setAlternative(final int sortedRowIndex, final MiFieldState4Pane.MiAlternativeKey alternative) {
		this.rowIndexAlternativeMap.put(sortedRowIndex, alternative);
	}

	@Override
	public MeGuiValueType getFieldGuiType() {
		return MeGuiValueType.STANDARD;
	}

	@Override
	public boolean isDirtyOrHasBeenDirty() {
		if (!isDirty() && !this.hasBeenDirty) {
			return false;
		}
		return true;
	}

	@Override
	public void metadataContextChanged() {
		this.metadataQualifier = McMetadataQualifier.create(this.paneState.getMetadataQualifier(), getName());
	}

	@Override
	public boolean isHidden() {
		return this.hidden;
	}

	@Override
	public void selectText() {
		this.fieldGuiCallbackManager.selectText();
	}

	@Override
	public MiOpt<Object> getSelectedTextInFocusedFieldState() {
		return this.fieldGuiCallbackManager.getSelectedTextInFocusedFieldState();
	}

	@Override
	public boolean isRestrictionValid() {
		if (!this.restriction.isEmpty() && !this.restriction.isValid()) {
			return false;
		}
		else {
			return true;
		}
	}
}
