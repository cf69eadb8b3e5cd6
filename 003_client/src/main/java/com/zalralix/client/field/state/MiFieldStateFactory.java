/*
 * Declares the factory that creates field states for a pane, together with the builder for their
 * layouts. createLayoutBuilder hands out a MiLayoutBuilder whose setters each return the builder
 * for chaining, and the resulting MiFieldState4Pane.MiLayout can then be registered on a field
 * with addLayout. Each of the four field-creating methods takes the pane's MiCallBack, and they
 * differ in what backs the field: a wrapped field model, a model name with a title expression, an
 * output field name, or a dynamic data-map source.
 */
package com.zalralix.client.field.state;

import com.zalralix.api.data.datavalue.McDataMapDataValue;
import com.zalralix.api.data.datavalue.MiDynamicDataSource;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.client.field.model.MiFieldModel4State;
import com.zalralix.ui.attributes.MeSelectionPeriod;
import com.zalralix.util.MiBuilder;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;
import com.zalralix.util.collections.MiFunction;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.chart.MiDimension;

public interface MiFieldStateFactory {
	public interface MiLayoutBuilder extends MiBuilder<MiFieldState4Pane.MiLayout> {
		public MiLayoutBuilder setName(MiKey name);
		public MiLayoutBuilder setCellProperties(MiFieldState4Pane.MiCellProperties cellProperties);

		public MiLayoutBuilder setIsAutoSelectEnabled(MiOpt<Boolean> autoSelectEnabled);

		public MiLayoutBuilder setSelectionPeriod(MiOpt<MeSelectionPeriod> selectionPeriod);

		public MiLayoutBuilder setIsFramedWhenClosed(MiOpt<Boolean> framedWhenClosed);

		public MiLayoutBuilder setIsRequired(MiOpt<Boolean> required);

		public MiLayoutBuilder setIsLinkDefined(MiOpt<Boolean> linkDefined);

		public MiLayoutBuilder setIsAutoSubmit(MiOpt<Boolean> autoSubmit);

		public MiLayoutBuilder setWidgetType(MiOpt<MeGuiWidgetType> widgetType);

		public MiLayoutBuilder setLabel(boolean label);

		public MiLayoutBuilder setShadowTitleExpression(MiTitleExpression shadowTitleExpression);

		public MiLayoutBuilder setSearchLayoutName(MiLayoutName searchLayoutName);

		public MiLayoutBuilder setSearchLayoutView(MiLayoutView searchLayoutView);

		public MiLayoutBuilder setSearchOption(MiKey searchOption);

		public MiLayoutBuilder setSuggestions(MiOpt<MeSuggestionsType> suggestions);

		public MiLayoutBuilder setIcon(MiKey icon);

		/**
		 * Its Boolean input and output line up with the parameter and result of
		 * MiLayout.resolveDefaultFramedWhenClosed.
		 */
		public MiLayoutBuilder setResolveFrameFunction(MiFunction<Boolean, Boolean> resolveFrameFunction);

		/**
		 * Accepts any Iterable of dimensions, whereas MiLayout.getDimensions hands them back as an
		 * MiList.
		 */
		public MiLayoutBuilder setDimensions(Iterable<? extends MiDimension> dimensions);

		public MiLayoutBuilder setTriggers(MiList<MiKey> triggers);
	}

	public MiLayoutBuilder createLayoutBuilder();

	/**
	 * Creates a field state backed by a field model. The flag tells whether the field is a
	 * label.
	 */
	public MiFieldState4Pane createField(MiWrap<MiFieldModel4State> fieldInfoProvider, MiFieldState4Pane.MiCallBack callBack, boolean isLabel,
			MeGuiValueType fieldGuiType);

	/**
	 * A label has only a model name and a title expression, with no field model behind it.
	 */
	public MiFieldState4Pane createLabel(MiKey modelName, MiTitleExpression titleExpression, MiFieldState4Pane.MiCallBack callBack);

	public MiFieldState4Pane createDerivedField(MiFieldState4Pane.MiCallBack callBack, MiKey outFieldName);

	/**
	 * Unlike createField it takes no field model and no label flag; instead it takes a widget type
	 * directly and a dynamic source of data-map values.
	 */
	public MiFieldState4Pane createDataMapField(MiFieldState4Pane.MiCallBack callBack, MiKey modelName, MeGuiWidgetType widgetType,
			MiDynamicDataSource<McDataMapDataValue> dataSource, MeGuiValueType fieldGuiType);
}
