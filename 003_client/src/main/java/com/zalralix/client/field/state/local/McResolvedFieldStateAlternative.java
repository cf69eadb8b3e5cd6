/*
 * Holds the resolved display and behaviour settings of one field-state alternative, which is
 * created only through the nested builder. The builder collects values with chained setters over
 * its defaults. build passes them to the private constructor, which hands the framing, required,
 * icon, widget type and link settings to the base class and keeps the rest. Every field of this
 * class is final except the last evaluated shadow title. That title starts from an evaluation
 * without a context and is replaced by evaluateShadowTitleExpression when a new evaluation
 * differs.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.ui.attributes.MeSelectionPeriod;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.chart.MiDimension;

public final class McResolvedFieldStateAlternative extends McResolvedFieldStateAlternativeBase implements MiResolvedFieldStateAlternative {

	private final boolean autoSubmit;
	private final boolean autoSelectEnabled;
	/**
	 * Empty when no selection period was set on the builder.
	 */
	private final MiOpt<MeSelectionPeriod> selectionPeriod;
	private final boolean label;
	private final MiTitleExpression shadowTitleExpression;
	/**
	 * getShadowTitle returns this field, so a read gives the result of the latest evaluation that
	 * changed it rather than evaluating again.
	 */
	private MiText lastEvaluatedShadowTitle;
	private final MeSuggestionsType suggestions;
	/**
	 * The layout flags are optional, so an unset layout value stays distinct from a false one; the
	 * model flags are plain booleans.
	 */
	private final MiOpt<Boolean> closedInCreateFromLayout;
	private final boolean closedInCreateFromModel;
	private final MiOpt<Boolean> closedInUpdateFromLayout;
	private final boolean closedInUpdateFromModel;
	private final boolean mandatoryInCreate;
	private final boolean mandatoryInUpdate;
	private final MiList<MiDimension> dimensions;

	/**
	 * Chained builder whose setters store their argument as given, null included, replacing the
	 * default, and return this builder. Defaults are an undefined icon and shadow title, AUTOMATIC
	 * suggestions, none for every optional value, an empty dimension list, framed when closed, and
	 * false for every other flag. build may be called more than once and creates a new instance
	 * from the current settings each time.
	 */
	public static final class McBuilder implements MiResolvedFieldStateAlternative.MiBuilder<MiResolvedFieldStateAlternative, McBuilder> {

		private MiKey icon = McKey.undefined();
		private MeSuggestionsType suggestions = MeSuggestionsType.AUTOMATIC;
		private MiTitleExpression shadowTitleExpression = McTitleExpression.undefined();
		private MiOpt<Boolean> closedInCreateFromLayout = McOpt.none();
		private MiOpt<Boolean> closedInUpdateFromLayout = McOpt.none();
		private MiOpt<Boolean> linkDefined = McOpt.none();
		private MiOpt<MeGuiWidgetType> widgetType = McOpt.none();
		/**
		 * Created with capacity zero; dimensions replaces it as a whole rather than adding to it.
		 */
		private MiList<MiDimension> dimensions = McTypeSafe.createArrayList(0);
		private MiOpt<MeSelectionPeriod> selectionPeriod = McOpt.none();

		/**
		 * The only builder boolean whose default is true.
		 */
		private boolean framedWhenClosed = true;

		private boolean required;
		private boolean autoSubmit;
		private boolean autoSelectEnabled;
		private boolean label;
		private boolean closedInCreateFromModel;
		private boolean closedInUpdateFromModel;
		private boolean mandatoryInCreate;
		private boolean mandatoryInUpdate;

		@Override
		public McBuilder required(final boolean _required) {
			this.required = _required;
			return this;
		}

		@Override
		public McBuilder icon(final MiKey _icon) {
			this.icon = _icon;
			return this;

		}

		@Override
		public McBuilder widgetType(final MiOpt<MeGuiWidgetType> _widgetType) {
			this.widgetType = _widgetType;
			return this;
		}

		@Override
		public McBuilder autoSubmit(final boolean _autoSubmit) {
			this.autoSubmit = _autoSubmit;
			return this;
		}

		@Override
		public McBuilder autoSelectEnabled(final boolean _autoSelectEnabled) {
			this.autoSelectEnabled = _autoSelectEnabled;
			return this;
		}

		@Override
		public McBuilder selectionPeriod(final MiOpt<MeSelectionPeriod> _selectionPeriod) {
			this.selectionPeriod = _selectionPeriod;
			return this;
		}

		@Override
		public McBuilder framedWhenClosed(final boolean _framed) {
			this.framedWhenClosed = _framed;
			return this;
		}

		@Override
		public McBuilder label(final boolean _label) {
			this.label = _label;
			return this;
		}

		@Override
		public McBuilder shadowTitleExpression(final MiTitleExpression _shadowTitleExpression) {
			this.shadowTitleExpression = _shadowTitleExpression;
			return this;
		}

		@Override
		public McBuilder suggestions(final MeSuggestionsType _suggestions) {
			this.suggestions = _suggestions;
			return this;
		}

		@Override
		public McBuilder closedInCreateFromLayout(final MiOpt<Boolean> _closedInCreateFromLayout) {
			this.closedInCreateFromLayout = _closedInCreateFromLayout;
			return this;
		}

		@Override
		public McBuilder closedInCreateFromModel(final boolean _closedInCreateFromModel) {
			this.closedInCreateFromModel = _closedInCreateFromModel;
			return this;
		}

		@Override
		public McBuilder closedInUpdateFromLayout(final MiOpt<Boolean> _closedInUpdateFromLayout) {
			this.closedInUpdateFromLayout = _closedInUpdateFromLayout;
			return this;
		}

		@Override
		public McBuilder closedInUpdateFromModel(final boolean _closedInUpdateFromModel) {
			this.closedInUpdateFromModel = _closedInUpdateFromModel;
			return this;
		}

		@Override
		public McBuilder mandatoryInCreate(final boolean _mandatoryInCreate) {
			this.mandatoryInCreate = _mandatoryInCreate;
			return this;
		}

		@Override
		public McBuilder mandatoryInUpdate(final boolean _mandatoryInUpdate) {
			this.mandatoryInUpdate = _mandatoryInUpdate;
			return this;
		}

		@Override
		public McBuilder linkDefined(final MiOpt<Boolean> _linkDefined) {
			this.linkDefined = _linkDefined;
			return this;
		}

		@Override
		public McBuilder dimensions(final MiList<MiDimension> _dimensions) {
			this.dimensions = _dimensions;
			return this;
		}

		/**
		 * The dimension list reference is passed on as is, so alternatives built before the next
		 * dimensions call share one list with the builder.
		 */
		@Override
		public MiResolvedFieldStateAlternative build() {
			return new McResolvedFieldStateAlternative(
					this.required,
					this.icon,
					this.widgetType,
					this.linkDefined,
					this.autoSubmit,
					this.autoSelectEnabled,
					this.selectionPeriod,
					this.framedWhenClosed,
					this.label,
					this.shadowTitleExpression,
					this.suggestions,
					this.closedInCreateFromLayout,
					this.closedInCreateFromModel,
					this.closedInUpdateFromLayout,
					this.closedInUpdateFromModel,
					this.mandatoryInCreate,
					this.mandatoryInUpdate,
					this.dimensions);

		}
	}

	private McResolvedFieldStateAlternative(final boolean required, final MiKey icon, final MiOpt<MeGuiWidgetType> widgetType,
			final MiOpt<Boolean> linkDefined,
			final boolean autoSubmit, final boolean autoSelectEnabled,
			final MiOpt<MeSelectionPeriod> selectionPeriod,
			final boolean framedWhenClosed, final boolean label,
			final MiTitleExpression shadowTitle, final MeSuggestionsType suggestions, final MiOpt<Boolean> closedInCreateFromLayout,
			final boolean closedInCreateFromModel, final MiOpt<Boolean> closedInUpdateFromLayout, final boolean closedInUpdateFromModel,
			final boolean mandatoryInCreate, final boolean mandatoryInUpdate, final MiList<MiDimension> dimensions) {
		// Framing, required, icon, widget type and link settings belong to the base class, whose
		// argument order differs from this constructor's.
		super(framedWhenClosed, required, icon, widgetType, linkDefined);
		this.autoSubmit = autoSubmit;
		this.autoSelectEnabled = autoSelectEnabled;
		this.selectionPeriod = selectionPeriod;
		this.label = label;
		this.shadowTitleExpression = shadowTitle;
		// Evaluated once without a context, so getShadowTitle has a value before any call to
		// evaluateShadowTitleExpression.
		this.lastEvaluatedShadowTitle = shadowTitle.evaluate();
		this.suggestions = suggestions;
		this.closedInCreateFromLayout = closedInCreateFromLayout;
		this.closedInCreateFromModel = closedInCreateFromModel;
		this.closedInUpdateFromLayout = closedInUpdateFromLayout;
		this.closedInUpdateFromModel = closedInUpdateFromModel;
		this.mandatoryInCreate = mandatoryInCreate;
		this.mandatoryInUpdate = mandatoryInUpdate;
		this.dimensions = dimensions;
	}

	@Override
	public boolean isAutoSubmit() {
		return this.autoSubmit;
	}

	@Override
	public boolean isAutoSelectEnabled() {
		return this.autoSelectEnabled;
	}

	@Override
	public MiOpt<MeSelectionPeriod> getSelectionPeriod() {
		return this.selectionPeriod;
	}

	@Override
	public boolean isLabel() {
		return this.label;
	}

	@Override
	public MiText getShadowTitle() {
		return this.lastEvaluatedShadowTitle;
	}

	/**
	 * Re-evaluates the shadow title in the given context and reports whether it changed. If the
	 * result differs from the stored title, the new text is kept, or an empty text if the result
	 * is undefined. If it is equal, nothing is stored and false is returned. Example: with 'Name'
	 * stored, a result of 'Full name' is stored and the call returns true.
	 */
	@Override
	public boolean evaluateShadowTitleExpression(final MiEvaluationContext evaluationContext) {
		final MiText newlyEvaluatedShadowTitle = this.shadowTitleExpression.evaluate(evaluationContext);
		final boolean isShadowTitleChanged = !newlyEvaluatedShadowTitle.equalsTS(this.lastEvaluatedShadowTitle);
		if (isShadowTitleChanged) {
			this.lastEvaluatedShadowTitle = (newlyEvaluatedShadowTitle.isDefined() ? newlyEvaluatedShadowTitle : McText.empty());
		}
		return isShadowTitleChanged;
	}

	@Override
	public MeSuggestionsType getSuggestions() {
		return this.suggestions;
	}

	@Override
	public MiOpt<Boolean> isClosedInCreateFromLayout() {
		return this.closedInCreateFromLayout;
	}

	@Override
	public boolean isClosedInCreateFromModel() {
		return this.closedInCreateFromModel;
	}

	@Override
	public MiOpt<Boolean> isClosedInUpdateFromLayout() {
		return this.closedInUpdateFromLayout;
	}

	@Override
	public boolean isClosedInUpdateFromModel() {
		return this.closedInUpdateFromModel;
	}

	@Override
	public boolean isMandatoryInCreate() {
		return this.mandatoryInCreate;
	}

	@Override
	public boolean isMandatoryInUpdate() {
		return this.mandatoryInUpdate;
	}

	@Override
	public MiList<MiDimension> getDimensions() {
		return this.dimensions;
	}

	/**
	 * Prints the shadow title expression rather than its evaluated text, and lists suggestions
	 * under the key valuePickerMode; base-class fields follow from super.toString.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McResolvedFieldStateAlternative [");
		sb.append("autoSubmit=").append(this.autoSubmit);
		sb.append(", autoSelectEnabled=").append(this.autoSelectEnabled);
		sb.append(", label=").append(this.label);
		sb.append(", shadowTitle=").append(this.shadowTitleExpression);
		sb.append(", valuePickerMode=").append(this.suggestions);
		sb.append(", closedInCreateFromLayout=").append(this.closedInCreateFromLayout);
		sb.append(", closedInCreateFromModel=").append(this.closedInCreateFromModel);
		sb.append(", closedInUpdateFromLayout=").append(this.closedInUpdateFromLayout);
		sb.append(", closedInUpdateFromModel=").append(this.closedInUpdateFromModel);
		sb.append(", mandatoryInCreate=").append(this.mandatoryInCreate);
		sb.append(", mandatoryInUpdate=").append(this.mandatoryInUpdate);
		sb.append(", dimensions=").append(this.dimensions);
		sb.append(", selectionPeriod=").append(this.selectionPeriod);
		sb.append(", super=").append(super.toString());
		sb.append(']');
		return sb.toString();
	}

}
