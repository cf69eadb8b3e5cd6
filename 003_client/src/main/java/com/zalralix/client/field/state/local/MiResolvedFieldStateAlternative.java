/*
 * Declares a resolved field-state alternative. On top of the base properties it exposes
 * auto-submit and auto-select behaviour, selection period, label, shadow title, suggestions,
 * closed and mandatory flags for create and update, and dimensions. Its nested builder has one
 * setter per property and returns the concrete builder type, so setters chain into the base
 * builder's build.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.ui.attributes.MeSelectionPeriod;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.chart.MiDimension;

public interface MiResolvedFieldStateAlternative extends MiResolvedFieldStateAlternativeBase {

	boolean isAutoSubmit();

	boolean isAutoSelectEnabled();

	MiOpt<MeSelectionPeriod> getSelectionPeriod();

	boolean isLabel();

	/**
	 * Is computed against an evaluation context, while the builder takes a MiTitleExpression
	 * rather than a finished text; getShadowTitle reads the text without any context.
	 */
	boolean evaluateShadowTitleExpression(MiEvaluationContext context);

	MiText getShadowTitle();

	MeSuggestionsType getSuggestions();

	/**
	 * The layout value is optional, whereas the model value is a plain boolean, so callers must
	 * handle an undefined layout value; the same split holds for update.
	 */
	MiOpt<Boolean> isClosedInCreateFromLayout();

	boolean isClosedInCreateFromModel();

	MiOpt<Boolean> isClosedInUpdateFromLayout();

	boolean isClosedInUpdateFromModel();

	boolean isMandatoryInCreate();

	boolean isMandatoryInUpdate();

	MiList<MiDimension> getDimensions();

	interface MiBuilder<ResultType extends MiResolvedFieldStateAlternative, BuilderType extends MiResolvedFieldStateAlternative.MiBuilder<ResultType, BuilderType>> extends MiResolvedFieldStateAlternativeBase.MiBuilder<ResultType, BuilderType> {

		BuilderType autoSubmit(boolean autoSubmit);

		BuilderType autoSelectEnabled(boolean autoSelectEnabled);

		BuilderType selectionPeriod(MiOpt<MeSelectionPeriod> selectionPeriod);

		BuilderType label(boolean label);

		BuilderType shadowTitleExpression(MiTitleExpression shadowTitleExpression);

		BuilderType suggestions(MeSuggestionsType suggestions);

		BuilderType closedInCreateFromLayout(MiOpt<Boolean> closedInCreateFromLayout);

		BuilderType closedInCreateFromModel(boolean closedInCreateFromModel);

		BuilderType closedInUpdateFromLayout(MiOpt<Boolean> closedInUpdateFromLayout);

		BuilderType closedInUpdateFromModel(boolean closedInUpdateFromModel);

		BuilderType mandatoryInCreate(boolean mandatoryInCreate);

		BuilderType mandatoryInUpdate(boolean mandatoryInUpdate);

		BuilderType dimensions(MiList<MiDimension> dimensions);
	}

}
