/*
 * Holds the fixed layout settings of one field and builds them through a fluent builder. Callers
 * chain any of the builder's setters, each of which returns the builder, and then call build.
 * build asserts that a framed-when-closed resolver was supplied, then the private constructor
 * copies every builder value into a new instance. Values that were never set keep the builder's
 * defaults: empty options, undefined keys, names, views and title expressions, empty dimension and
 * trigger lists, and empty cell properties. The getters return the stored values.
 * resolveDefaultFramedWhenClosed passes its argument to the supplied resolver.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.api.dialog.McLayoutName;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.api.view.McLayoutView;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.client.field.state.MiFieldStateFactory;
import com.zalralix.ui.attributes.MeSelectionPeriod;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.collections.MiFunction;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.chart.MiDimension;

/**
 * The constructor is private, so McBuilder.build is the only way to get an instance. All fields
 * are final, but the trigger list is kept as the reference handed to setTriggers, so later changes
 * to that list show through getTriggers.
 */
public final class McFieldStateLayout implements MiFieldState4Pane.MiLayout {

	private final MiKey name;
	private final MiOpt<Boolean> isAutoSelectEnabled;
	private final MiOpt<MeSelectionPeriod> selectionPeriod;
	private final MiOpt<Boolean> isRequired;
	private final MiOpt<Boolean> isAutoSubmit;
	private final MiOpt<Boolean> isFramedWhenClosed;
	private final MiOpt<Boolean> isLinkDefined;
	private final MiOpt<MeGuiWidgetType> widgetType;
	private final boolean isLabel;
	private final MiTitleExpression shadowTitleExpression;
	private final MiLayoutName searchLayoutName;
	private final MiLayoutView searchLayoutView;
	private final MiKey searchOption;
	private final MiOpt<MeSuggestionsType> suggestions;
	private final MiKey icon;
	/**
	 * Unwrapped from the builder's option in the constructor, so here it holds the function itself
	 * rather than an option.
	 */
	private final MiFunction<Boolean, Boolean> resolveFramedWhenClosedFun;
	private final MiList<MiDimension> dimensions;
	private final MiFieldState4Pane.MiCellProperties cellProperties;
	private final MiList<MiKey> triggers;

	/**
	 * Each setter overwrites the previous value for its field. A builder that is never given a
	 * value for a field passes that field's default on to the layout.
	 */
	public static final class McBuilder implements MiFieldStateFactory.MiLayoutBuilder {
		private MiOpt<Boolean> isLinkDefined = McOpt.none();
		private MiKey name = McKey.undefined();
		private MiOpt<Boolean> isAutoSelectEnabled = McOpt.none();
		private MiOpt<MeSelectionPeriod> selectionPeriod = McOpt.none();
		private MiOpt<Boolean> isRequired = McOpt.none();
		private MiOpt<Boolean> isAutoSubmit = McOpt.none();
		private MiOpt<Boolean> isFramedWhenClosed = McOpt.none();
		private MiOpt<MeGuiWidgetType> widgetType = McOpt.none();
		private boolean isLabel = false;
		private MiTitleExpression shadowTitleExpression = McTitleExpression.undefined();
		private MiLayoutName searchLayoutName = McLayoutName.undefined();
		private MiLayoutView searchLayoutView = McLayoutView.undefined();
		private MiKey searchOption = McKey.undefined();
		private MiOpt<MeSuggestionsType> suggestions = McOpt.none();
		private MiKey icon = McKey.undefined();
		private MiList<MiDimension> dimensions = McTypeSafe.createArrayList(0);
		/**
		 * Kept as an option so that build can tell whether setResolveFrameFunction was ever
		 * called; it has no usable default, unlike the other fields.
		 */
		private MiOpt<MiFunction<Boolean, Boolean>> resolveFramedWhenClosedFun = McOpt.none();
		/**
		 * The default is an empty cell-properties object rather than null, so getCellProperties
		 * returns a usable object even when setCellProperties is never called.
		 */
		private MiFieldState4Pane.MiCellProperties cellProperties =
				new McCellPropertiesList.McEmptyCellProperties();
		private MiList<MiKey> triggers = McTypeSafe.createArrayList();

		@Override
		public McBuilder setName(final MiKey newName) {
			this.name = newName;
			return this;
		}

		@Override
		public McBuilder setIsAutoSelectEnabled(
				final MiOpt<Boolean> newIsAutoSelectEnabled) {
			this.isAutoSelectEnabled = newIsAutoSelectEnabled;
			return this;
		}

		@Override
		public McBuilder setSelectionPeriod(
				final MiOpt<MeSelectionPeriod> newSelectionPeriod) {
			this.selectionPeriod = newSelectionPeriod;
			return this;
		}

		@Override
		public McBuilder setIsFramedWhenClosed(
				final MiOpt<Boolean> newIsFramedWhenClosed) {
			this.isFramedWhenClosed = newIsFramedWhenClosed;
			return this;
		}

		@Override
		public McBuilder setIsRequired(final MiOpt<Boolean> newIsRequired) {
			this.isRequired = newIsRequired;
			return this;
		}

		/**
		 * Declared to return the interface type rather than McBuilder, so a chain that continues
		 * after this call sees only the interface's methods.
		 */
		@Override
		public MiFieldStateFactory.MiLayoutBuilder setIsLinkDefined(final MiOpt<Boolean> newIsLinkDefined) {
			this.isLinkDefined = newIsLinkDefined;
			return this;
		}

		@Override
		public McBuilder setIsAutoSubmit(final MiOpt<Boolean> newIsAutoSubmit) {
			this.isAutoSubmit = newIsAutoSubmit;
			return this;
		}

		@Override
		public McBuilder setCellProperties(final MiFieldState4Pane.MiCellProperties newCellProperties) {
			this.cellProperties = newCellProperties;
			return this;
		}

		@Override
		public McBuilder setWidgetType(final MiOpt<MeGuiWidgetType> newWidgetType) {
			this.widgetType = newWidgetType;
			return this;
		}

		@Override
		public McBuilder setLabel(final boolean newIsLabel) {
			this.isLabel = newIsLabel;
			return this;
		}

		@Override
		public McBuilder setShadowTitleExpression(final MiTitleExpression newShadowTitleExpression) {
			this.shadowTitleExpression = newShadowTitleExpression;
			return this;
		}

		@Override
		public McBuilder setSearchLayoutName(final MiLayoutName newSearchLayoutName) {
			this.searchLayoutName = newSearchLayoutName;
			return this;
		}

		@Override
		public McBuilder setSearchLayoutView(final MiLayoutView newSearchLayoutView) {
			this.searchLayoutView = newSearchLayoutView;
			return this;
		}

		@Override
		public McBuilder setSearchOption(final MiKey newSearchOption) {
			this.searchOption = newSearchOption;
			return this;
		}

		@Override
		public McBuilder setSuggestions(final MiOpt<MeSuggestionsType> newSuggestions) {
			this.suggestions = newSuggestions;
			return this;
		}

		@Override
		public McBuilder setIcon(final MiKey newIcon) {
			this.icon = newIcon;
			return this;
		}

		@Override
		public McBuilder setResolveFrameFunction(final MiFunction<Boolean, Boolean> newResolveFramedWhenClosedFun) {
			// Wrapped in an option so that build's assertion can check it and the constructor can
			// unwrap it.
			this.resolveFramedWhenClosedFun = McOpt.opt(newResolveFramedWhenClosedFun);
			return this;
		}

		@Override
		public McBuilder setDimensions(final Iterable<? extends MiDimension> newDimensions) {
			// Passes the given elements through McTypeSafe.createArrayList and accepts any
			// Iterable of MiDimension subtypes. setTriggers, by contrast, stores the list it
			// receives.
			this.dimensions = McTypeSafe.createArrayList(newDimensions);
			return this;
		}

		/**
		 * Like setIsLinkDefined, returns the interface type. The given list is stored as-is,
		 * without a copy.
		 */
		@Override
		public MiFieldStateFactory.MiLayoutBuilder setTriggers(final MiList<MiKey> newTriggers) {
			this.triggers = newTriggers;
			return this;
		}

		@Override
		public MiFieldState4Pane.MiLayout build() {
			// build requires setResolveFrameFunction to have been called before it. Otherwise the
			// assertion reports the given message and the constructor is never reached.
			McAssert.assertDefined(this.resolveFramedWhenClosedFun, "The reference to the resolveFramedWhenClosed function was not defined.");
			return new McFieldStateLayout(this);
		}
	}

	/**
	 * Reads the builder's fields directly, which is possible because McBuilder is a nested class
	 * of this type. Besides the resolver unwrap, the builder's values are taken over unchanged.
	 */
	private McFieldStateLayout(final McBuilder builder) {
		this.name = builder.name;
		this.cellProperties = builder.cellProperties;
		this.isAutoSelectEnabled = builder.isAutoSelectEnabled;
		this.selectionPeriod = builder.selectionPeriod;
		this.isRequired = builder.isRequired;
		this.isAutoSubmit = builder.isAutoSubmit;
		this.isFramedWhenClosed = builder.isFramedWhenClosed;
		this.isLinkDefined = builder.isLinkDefined;
		this.widgetType = builder.widgetType;
		this.isLabel = builder.isLabel;
		this.shadowTitleExpression = builder.shadowTitleExpression;
		this.searchLayoutName = builder.searchLayoutName;
		this.searchLayoutView = builder.searchLayoutView;
		this.searchOption = builder.searchOption;
		this.suggestions = builder.suggestions;
		this.icon = builder.icon;
		// Calling get on the option relies on build having asserted first that it is defined.
		// Constructing from an unchecked builder would skip that check.
		this.resolveFramedWhenClosedFun = builder.resolveFramedWhenClosedFun.get();
		this.dimensions = builder.dimensions;
		this.triggers = builder.triggers;
	}

	@Override
	public MiKey getName() {
		return this.name;
	}

	@Override
	public MiOpt<Boolean> isAutoSelectEnabled() {
		return this.isAutoSelectEnabled;
	}

	@Override
	public MiOpt<MeSelectionPeriod> getSelectionPeriod() {
		return this.selectionPeriod;
	}

	@Override
	public MiOpt<Boolean> isFramedWhenClosed() {
		return this.isFramedWhenClosed;
	}

	@Override
	public MiOpt<Boolean> isRequired() {
		return this.isRequired;
	}

	@Override
	public MiOpt<Boolean> isAutoSubmit() {
		return this.isAutoSubmit;
	}

	@Override
	public MiOpt<Boolean> isLinkDefined() {
		return this.isLinkDefined;
	}

	@Override
	public MiFieldState4Pane.MiCellProperties getCellProperties() {
		return this.cellProperties;
	}

	@Override
	public MiOpt<MeGuiWidgetType> getWidgetType() {
		return this.widgetType;
	}

	@Override
	public boolean isLabel() {
		return this.isLabel;
	}

	@Override
	public MiTitleExpression getShadowTitleExpression() {
		return this.shadowTitleExpression;
	}

	@Override
	public MiLayoutName getSearchLayoutName() {
		return this.searchLayoutName;
	}

	@Override
	public MiLayoutView getSearchLayoutView() {
		return this.searchLayoutView;
	}

	@Override
	public MiKey getSearchOption() {
		return this.searchOption;
	}

	@Override
	public MiOpt<MeSuggestionsType> getSuggestions() {
		return this.suggestions;
	}

	@Override
	public MiKey getIcon() {
		return this.icon;
	}

	@Override
	public boolean resolveDefaultFramedWhenClosed(final boolean neverOpen) {
		// The boolean is boxed for the function and the result is unboxed with booleanValue, so a
		// resolver that returns null makes this throw NullPointerException. For example, neverOpen
		// = true calls the function with Boolean.TRUE and returns whatever boolean it yields.
		return this.resolveFramedWhenClosedFun.apply(neverOpen).booleanValue();
	}

	@Override
	public MiList<MiDimension> getDimensions() {
		return this.dimensions;
	}

	@Override
	public MiList<MiKey> getTriggers() {
		return this.triggers;
	}

}
