/*
 * Defines the contract for a pane's local state, combining the five interfaces it extends:
 * GUI-facing state, cell access, the pane model's callback, metadata qualification and
 * evaluation-context provision. Nested builder interfaces cover the layout-building steps: fields,
 * groups, table row height, totals, filter options, foreign-key search and a browser widget. The
 * field, group, table and filter-option builders are returned directly. The browser, total and
 * filter builders come wrapped in MiOpt, so callers must handle a pane that offers none of them.
 * The remaining methods handle rows, fields, focus, undo, triggers and formula evaluation over old
 * or new values.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.configuration.coupling.MiBrowserWidgetConfiguration;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.parsers.mdml.macros.MiIncludedLayoutResolver;
import com.zalralix.api.query.McSortOrder;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.api.workspace.request.connection.MiReferenceSpec;
import com.zalralix.client.common.action.MeLaunchType;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.action.MiLayoutActions;
import com.zalralix.client.common.browser.MiBrowserConfiguration;
import com.zalralix.client.common.focus.MiFocusReconciler;
import com.zalralix.client.common.report.MiLayoutReport;
import com.zalralix.client.common.selection.MiFieldSelection;
import com.zalralix.client.common.table.MiLayoutTotal;
import com.zalralix.client.common.undomanager.command.MiUndoableCommand;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.client.pane.state.MiPaneStateCell;
import com.zalralix.client.pane.state.local.filter.MiFilterOption;
import com.zalralix.client.pane.state.local.mdml.function.MiMdmlFunction;
import com.zalralix.client.pane.state.local.mdml.local.MeTotalTypes;
import com.zalralix.client.pane.state.local.mdml.structure.elements.MiElementAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlockAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiView;
import com.zalralix.client.pane.state.local.mdml.structure.triggers.MiPaneTrigger;
import com.zalralix.client.pane.state.local.mdml.structure.triggers.MiPaneTriggers;
import com.zalralix.client.pane.state.local.mdml.structure.triggers.MiTriggerResult;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContextProvider;
import com.zalralix.expression.contexts.MiFunctionResolver;
import com.zalralix.expression.contexts.MiTypeResolver;
import com.zalralix.expression.contexts.MiVariableResolver;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataQualifier;
import com.zalralix.metadata.MiMetadataQualifierProvider;
import com.zalralix.ui.style.MeTableRowHeightMode;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.collections.MiRichIterable;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

import java.util.Collection;

public interface MiPaneStateZalralix extends MiZalralixPaneState4Gui, MiPaneStateCell, MiZalralixPaneModel4State.MiCallback, MiMetadataQualifierProvider, MiEvaluationContextProvider {

	/**
	 * Builder for a browser widget, fed from three inputs: the client-side browser configuration,
	 * a URL given as a key, and the API-level widget configuration that updateWidget applies.
	 */
	public interface MiBrowserBuilder {

		void configure(MiBrowserConfiguration config);

		void setUrl(MiKey URL);

		void updateWidget(MiBrowserWidgetConfiguration configuration);

	}

	/**
	 * Fields can be created in two ways: from block attributes alone, or from a data item name
	 * plus element attributes. createInvisiblePaneField takes the same pair as the second form.
	 */
	public interface MiFieldBuilder {

		MiPaneFieldState createPaneField(MiBlockAttributes attributes);

		MiPaneFieldState createPaneField(MiKey dataItemName, MiElementAttributes elementAttributes);

		/**
		 * The title provider field is optional, so a label can be created without one attached.
		 */
		MiPaneFieldState createPaneFieldLabel(MiTitleExpression titleExpression, MiBlockAttributes attributes, MiOpt<MiPaneFieldState> titleProviderField);

		/**
		 * Layout updates are made per alternative key, and getDefaultAlternativeKey supplies a key
		 * that callers can pass here.
		 */
		void updateLayout(MiFieldState4Pane.MiAlternativeKey altKey, MiPaneFieldState field, MiBlockAttributes attributes);

		<T extends McDataValue> void addTemporaryFunction(MiMdmlFunction<T> f);

		/**
		 * The result is an MiOpt, so a reference key may resolve to no spec and callers must
		 * handle the empty case.
		 */
		MiOpt<MiReferenceSpec> getReferenceSpec(MiKey reference);

		void completeBuild();

		MiFieldState4Pane.MiAlternativeKey getDefaultAlternativeKey();

		MiPaneFieldState createInvisiblePaneField(MiKey dataItemName, MiElementAttributes elementAttributes);

	}

	public interface MiGroupBuilder {

		/**
		 * Groups are created under an id and later fetched by the same id through getLayoutGroup,
		 * whose return type has no absent case.
		 */
		MiPaneStateLayoutGroup createLayoutGroup(MiKey id, MiWidgetStyle style, MiTitleExpression titleExpression);

		MiPaneStateLayoutGroup getLayoutGroup(MiKey groupId);

	}

	public interface MiTableBuilder {

		void setMultilineConfiguration(MeTableRowHeightMode heightMode, int linesCount);

	}

	public interface MiTotalBuilder {

		/**
		 * The condition is optional, so a total can be created without one; type picks one of the
		 * MeTotalTypes values.
		 */
		MiLayoutTotal createPaneTotal(MiKey totalName, MiTitleExpression title,
				MiOpt<MiExpression<McBooleanDataValue>> condition, MeTotalTypes type);

	}

	/**
	 * Filter options come from three sources: layout-defined, search-favorite and link-defined.
	 * Only the first two have clear methods, so link-defined options cannot be reset through this
	 * builder.
	 */
	public interface MiFilterOptionBuilder {
		void addLayoutDefinedFilterOption(MiFilterOption option);

		void addSearchFavoriteFilterOption(MiFilterOption option);

		void addLinkDefinedFilterOption(MiFilterOption option);

		void clearLayoutDefinedFilterOptions();

		void clearSearchFavoriteFilterOptions();

		void setFilterOptionListTitle(MiText name);
	}

	public interface MiFilterBuilder {
		/**
		 * The maximum number of suggestions is optional, while the maximum number of rows is always
		 * given.
		 */
		void configureForeignKeySearch(int newMaxRows, MiOpt<Integer> newMaxSuggestions);

	}

	MiMetadataQualifier getMetadataQualifier();

	/**
	 *
	 * Layout type must be set before adding any fields to the view.
	 *
	 */
	void setLayoutType(MiWorkspace.MeLayoutType layoutType);

	/**
	 * The view is set here and read back through getMdmlView, whose MiOpt result may be empty.
	 */
	void setMdmlView(MiView wrapper);

	MiOpt<MiView> getMdmlView();

	MiFilterOptionBuilder getFilterOptionBuilder();

	void setPermanentRestriction(MiExpression<McBooleanDataValue> expression);

	MiFieldBuilder getFieldBuilder();

	MiGroupBuilder getGroupBuilder();

	MiTableBuilder getTableBuilder();

	MiPaneFields getPaneFields();

	/** Default fields are either (1) selected columns or (2) key fields. */
	MiRichIterable<MiPaneFieldState> getDefaultFields();

	MiRichIterable<MiPaneFieldState> getVisibleFields();

	MiPaneActions getActions();

	void setLayoutActions(MiLayoutActions layoutActions);

	void setLayoutReport(MiLayoutReport layoutReport);

	void setAdditionalLoginRules(MiSet<MiKey> additionalLoginRules);

	void setIsCompactable(boolean compactable);

	MiKey resetFields();

	/**
	 * With updateGui, the derived visible fields and the wizard buttons are updated as well.
	 */
	void reEvaluateMandatoryness(boolean updateGui);

	void updateFocusCandidate(MiKey focusFieldName);

	void layoutChanged();

	//Pane utils

	McDataValue resolveValue(MiKey functionName, MiOpt<Integer> row);

	//Formula engine

	MiVariableResolver buildEnvironmentFromOldValues(int row);

	/**
	 * Unlike the old-values variant, which needs a row index, this builds a variable resolver
	 * without any row argument.
	 */
	MiVariableResolver buildEnvironmentFromNewValues();

	MiTypeResolver getTypeResolver();

	// Field utils
	MiOpt<MiPaneFieldState> findFieldByName(MiKey name);

	/**
	 * Change the value of a field cell in a specific row. If the specified row is not the current row,
	 * this change will force the use of the "changing row straight away" pattern.
	 */
	void attemptToChangeCurrentRowAndSetNewValue(MiPaneFieldState field, MiGuiValue<?> value, int row);

	// Callback

	MiZalralixPaneState4Gui.MiCallback getGuiCallback();

	/**
	 * The arguments name the foreign key and the field the search starts from, the layout and view
	 * to open, and the handler and launch type to use. isSearchRow flags whether the search starts
	 * from the search row.
	 */
	void invokeSearch(MiKey foreignKeyName, MiKey searchFromFieldName, MiLayoutName layoutName, MiLayoutView view, MiZalralixPaneModel4State.MiCallback.MiLaunchHandler launchHandler,
			MeLaunchType launchType, boolean isSearchRow);

	/**
	 * Empty means there is no current row, so row-dependent callers must check before indexing.
	 */
	MiOpt<Integer> getCurrentRow();

	/**
	 * Empty means no row index is reported as dirty.
	 */
	MiOpt<Integer> getDirtyRowIndex();

	int getRowCount();

	boolean isCard();

	boolean isPaneType(MePaneType paneType);

	boolean isClosed();

	boolean isWaiting();

	boolean isMandatory(boolean mandatoryInit, boolean mandatoryExist);

	/**
	 * Sorted rows and model indices are translated in both directions. Both directions return
	 * MiOpt, so a row may have no counterpart, and the reverse direction also accepts an empty
	 * index as input.
	 */
	MiOpt<MiModelIndex> translateSortedRowToModelRow(int sortedRow);

	MiOpt<Integer> translateModelRowToSortedRow(MiOpt<MiModelIndex> modelIndex);

	void updateDirtyState(MiPaneFieldState field, boolean forClientEdit);

	boolean isWizardPane();

	void setSelection(MiFieldSelection fieldSelection);

	MiMetadataContext getMetadataContext();

	MiZalralixPaneModel4State getPaneModel();

	/**
	 * Receives both the old and the new GUI value of the field. Finished commands are registered
	 * separately through addUndoCommand.
	 */
	MiFieldState4Pane.MiFieldChangeUndoCommandBuilder createFieldUndoCommandBuilder(MiPaneFieldState field,
			MiGuiValue<?> oldFieldValue, MiGuiValue<?> newFieldValue);

	void searchRowIsUpdated(MiPaneFieldState field, MiRestrictionGuiValue<?> restrictionValue);

	boolean isFieldInLayout(MiPaneFieldState field);

	void requestFocusToField(MiPaneFieldState field);

	void saveFieldFocusCandidate();

	void addUndoCommand(MiUndoableCommand undoCommand);

	/**
	 * The row is optional, so a link can be activated without a row context.
	 */
	void linkActivated(MiAction action, MiOpt<Integer> row);

	/**
	 * Callers must choose both whether editing ends and whether the undo entry must merge;
	 * these are separate flags.
	 */
	void batchEdit(MiPaneFieldState source, MiDataValueMap values, boolean endEditing, boolean enforceUndoMerge);

	/**
	 * Counterpart of batchEdit for restriction values, but without the endEditing and undo-merge
	 * flags.
	 */
	void batchSetRestriction(MiPaneFieldState source, MiDataValueMap values);

	void requestFocusFor(MiFocusablePanePart panePart, MiFocusReconciler reconciler);

	boolean isAutoSubmitEnabled();

	MiPaneTriggers getTriggers();

	void addPaneTrigger(MiPaneTrigger trigger);

	void resolveTriggerNames(MiList<MiKey> triggerNames);

	/**
	 * Redeclared from an extended interface. Both addDeferredTrigger and executeTrigger take a
	 * trigger name, but only executeTrigger returns a result.
	 */
	@Override
	void addDeferredTrigger(MiKey triggerName);

	MiTriggerResult executeTrigger(MiKey triggerName);

	MiOpt<MiBrowserBuilder> getBrowserBuilder();

	MiOpt<MiTotalBuilder> getTotalBuilder();

	MiOpt<MiFilterBuilder> getFilterBuilder();

	MiIncludedLayoutResolver getIncludedLayoutResolver();

	int getDefaultFieldWidth(MiFieldState4Pane field);

	boolean layoutHasUpdateAction();

	boolean layoutHasCreateAction();

	/**
	 * Takes the concrete McPaneFieldState rather than the MiPaneFieldState type used by the other
	 * field methods.
	 */
	void handleForeignKeySwitches(McPaneFieldState paneField);

	/**
	 * @return true if at least one component of the layout in focus is in a detached clump.
	 */
	boolean isFocusInDetachedClump();

	/**
	 * The dialog layout is optional, so callers must handle a pane without one.
	 */
	MiOpt<MiDialogLayout> getLayout();

	/**
	 * Aliases may come in any Collection. resetLocalAdHocFields takes no arguments, so it cannot
	 * target single aliases.
	 */
	void addLocalAdHocFields(Collection<MiKey> aliases);

	void resetLocalAdHocFields();

	void bindFunctionDefinitions(MiFunctionResolver functionDefinitions);

	/**
	 * An empty MiOpt is accepted, and getInitialSortOrder returns the same optional type, so an
	 * absent sort order passes through unchanged.
	 */
	void setInitialSortOrder(MiOpt<McSortOrder> sortOrder);

	MiOpt<McSortOrder> getInitialSortOrder();

	boolean areAllFieldsClosed();
}
