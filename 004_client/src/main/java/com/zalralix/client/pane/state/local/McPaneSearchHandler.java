/*
 * Holds one pane's search state (permanent restriction, query part, filter option, paging, server
 * sort, fetch-all flag and search mode) and turns it into the query the pane model runs. The
 * search expression is the filter option's restriction (when it applies) ANDed with the query part
 * and with each gross field's query not already present as a conjunct, then with the permanent
 * restriction, and it is partially evaluated and type-checked. Most apply methods go through
 * apply, which in manual-search mode runs a local runnable and otherwise a runnable that calls the
 * private refresh. That refresh merges the focus runner, forces the user-defined restriction into
 * the pane model, asks the model to refresh with a request-runner pane carrying pre-GUI, post-GUI
 * and cancel steps, then snapshots the visible fields. Whether the pane uses manual search is
 * computed on first use and cached until clear.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.McClientContextManager;
import com.zalralix.api.MiClientContext;
import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.McRecordValue;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataMapDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.type.McDataMapDataType;
import com.zalralix.api.environment.MiConstants;
import com.zalralix.api.pane.McRefreshParameters;
import com.zalralix.api.pane.MiRefreshParameters;
import com.zalralix.api.query.McQuery;
import com.zalralix.api.query.McRestrictionExpressionUtil;
import com.zalralix.api.query.McRowRange;
import com.zalralix.api.query.McSortOrder;
import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.api.query.MiQuery;
import com.zalralix.client.common.preferences.McDeveloperPreferencePage;
import com.zalralix.client.common.preferences.McSearchPreferencePage;
import com.zalralix.client.common.requestrunner.McEmptyRunnable;
import com.zalralix.client.common.requestrunner.McRequestRunnerPane;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MeProperty;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiBuilderPane;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRunnable;
import com.zalralix.client.pane.state.local.filter.McRestrictionEvaluationContext;
import com.zalralix.client.pane.state.local.filter.MiFilterOption;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiView;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.ast.McBinaryOperation;
import com.zalralix.expression.ast.McBooleanOperation;
import com.zalralix.expression.ast.McExpressionAstNode;
import com.zalralix.expression.ast.MeBooleanOperator;
import com.zalralix.expression.ast.operations.McDefaultExpressionAstVoidVisitor;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.metadata.McMetadataDefaultValueProvider;
import com.zalralix.metadata.McMetadataValue;
import com.zalralix.metadata.MeMetadataPushPolicy;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;
import com.zalralix.widgets.values.McRestrictionValueFactory;
import com.zalralix.widgets.values.McValueConversionUtil;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

import java.util.Map.Entry;

import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances come only from create, since the constructor is private, and hold mutable state tied
 * to the one pane state passed in.
 */
public final class McPaneSearchHandler implements MiPaneSearchHandler {

	private static final Logger logger = LoggerFactory.getLogger(McPaneSearchHandler.class);

	/**
	 * A query whose expression is FALSE, so the model matches no rows until a user-defined
	 * restriction replaces it.
	 */
	private static final MiQuery MANUAL_SEARCH_INITIAL_RESTRICTION = McQuery.create(McExpressionUtil.FALSE);
	/**
	 * TRUE is the identity for AND, so this initial value leaves the rest of the search expression
	 * unchanged.
	 */
	private static final MiExpression<McBooleanDataValue> PERMANENT_RESTRICTION_INITIAL_EXPRESSION = McExpressionUtil.TRUE;
	private static final MiExpression<McBooleanDataValue> QUERY_PART_INITIAL_EXPRESSION = McExpressionUtil.TRUE;
	/**
	 * These initial flags are shared by the constructor and clear so both start from the same
	 * values.
	 */
	private static final boolean FETCH_ALL_ROWS_INITIAL_VALUE = false;
	private static final boolean ADVANCED_SEARCH_MODE_INITIAL_VALUE = false;
	private static final boolean FOREIGN_KEY_SEARCH_INITIAL_VALUE = false;
	private static final boolean PENDING_BROWSER_REFRESH_INITIAL_VALUE = false;
	private static final boolean MULTI_SELECT_SEARCH_INITIAL_VALUE = false;

	private final McPaneStateZalralix paneState;

	/**
	 * Read once at construction; when true, evaluateManualSearch returns false before any other
	 * setting is consulted, so a later preference change does not affect this handler.
	 */
	private final boolean isEnableAutoSearchPreference;

	/**
	 * Snapshot of the pane's visible fields taken after each refresh; isRestrictionUpdated reports
	 * a change when the pane shows a field missing from this snapshot.
	 */
	private MiList<MiPaneFieldState> visibleDataFields;
	private MiExpression<McBooleanDataValue> permanentRestriction;
	private MiExpression<McBooleanDataValue> queryPart;
	/**
	 * Start of the row range of the user-defined query; pageSize below is its row count.
	 */
	private int pageOffset;
	/**
	 * Keeps the Java default of 0 until updatePageSize or resetPageSizeToDefault sets it.
	 */
	private int pageSize;
	/**
	 * Contributes to the search expression only when addCurrentFilterRestriction returns true.
	 */
	private MiOpt<MiFilterOption> currentFilter;
	/**
	 * Both this and tableSorter are created on first use by their getters; clear drops them so the
	 * next getter builds a new instance.
	 */
	private MiOpt<McPaneStateServerSortHandler> serverSortHandler;
	private MiOpt<McCommonTableSorter> tableSorter;
	private boolean fetchAllRows;
	private boolean isAdvancedSearchMode;
	private boolean isForeignKeySearchPane;
	/**
	 * Set to true after refresh(boolean) has issued a request; only the setter and clear change it
	 * afterwards.
	 */
	private boolean isPendingBrowserRefresh;
	private boolean isMultiSelectSearch;
	/**
	 * None means the search mode has not been evaluated yet; isManualSearch fills it.
	 */
	private MiOpt<Boolean> isManualSearch;

	private McPaneSearchHandler(final McPaneStateZalralix paneState) {
		this.isEnableAutoSearchPreference = McSearchPreferencePage.enableAutoSearch();
		this.visibleDataFields = McTypeSafe.emptyList();
		this.permanentRestriction = PERMANENT_RESTRICTION_INITIAL_EXPRESSION;
		this.queryPart = QUERY_PART_INITIAL_EXPRESSION;
		this.currentFilter = McOpt.none();
		this.serverSortHandler = McOpt.none();
		this.tableSorter = McOpt.none();
		this.fetchAllRows = FETCH_ALL_ROWS_INITIAL_VALUE;
		this.isAdvancedSearchMode = ADVANCED_SEARCH_MODE_INITIAL_VALUE;
		this.isForeignKeySearchPane = FOREIGN_KEY_SEARCH_INITIAL_VALUE;
		this.isPendingBrowserRefresh = PENDING_BROWSER_REFRESH_INITIAL_VALUE;
		this.isMultiSelectSearch = MULTI_SELECT_SEARCH_INITIAL_VALUE;
		this.isManualSearch = McOpt.none();

		this.paneState = paneState;
		// Paging starts at the row offset the pane model already holds.
		setPageOffset(paneState.getPaneModel().getRowOffset());
		// Set before any call to isManualSearch, because evaluateManualSearch branches on this
		// flag and its result is cached.
		setForeignKeySearchPane(paneState.isForeignKeySearchPane());
		// Writes the FALSE query into the model whatever the search mode; in automatic mode
		// setUserDefinedRestriction or a refresh replaces it later.
		setInitialManualSearchRestriction();
	}

	public static MiPaneSearchHandler create(final McPaneStateZalralix paneState) {
		return new McPaneSearchHandler(paneState);
	}

	//
	// Search
	//

	@Override
	public void refresh(final boolean force) {
		// Needs valid gross-field restrictions, and in manual mode also force; for example, with
		// manual search and force false no request is made.
		if (areGrossFieldsRestrictionsValid() && (force || !isManualSearch())) {
			this.refresh(getRefreshBuilderPane(), getRefreshParameters());
			// Marked only when a request was actually issued.
			setPendingBrowserRefresh(true);
		}
		// Listeners are notified even when the guards above skip the request.
		restrictionUpdated();
	}

	private MiBuilderPane getRefreshBuilderPane() {
		final MiBuilderPane builderPane = new McRequestRunnerPane();
		// Adds a post-GUI step that removes the pane's focus strategy once the refresh finishes.
		mergeWithRemoveFocusStrategyRunner(builderPane);
		return builderPane;
	}

	private void mergeWithRemoveFocusStrategyRunner(final MiBuilderPane builderPane) {
		final McRequestRunnerPane removeFocusStrategyRunner = new McRequestRunnerPane();
		removeFocusStrategyRunner.createPostGui(new McRemoveFocusStrategyPostRunnable(this.paneState));
		builderPane.merge(removeFocusStrategyRunner);
	}

	private MiRefreshParameters getRefreshParameters() {
		return new McRefreshParameters.Builder().keepFocusOnRecord(false).build();
	}

	/**
	 * Skips both the validity and the manual-search checks of refresh(boolean); the request cannot
	 * be cancelled and runs with UNCLUTTER set to false.
	 */
	@Override
	public void refreshNonCancelable() {
		this.refresh(getRefreshNonCancelableBuilderPane(), getRefreshNonCancelableRefreshParameters());
	}

	private MiBuilderPane getRefreshNonCancelableBuilderPane() {
		final MiBuilderPane builderPane = new McRequestRunnerPane();
		builderPane.createPostGui(new McRefreshNonCancelablePostRunnable(this.paneState));
		builderPane.makeNonCancelable();
		builderPane.addProperty(MeProperty.UNCLUTTER, McOpt.opt(false));
		return builderPane;
	}

	private MiRefreshParameters getRefreshNonCancelableRefreshParameters() {
		return new McRefreshParameters.Builder().keepFocusOnRecord(false).build();
	}

	@Override
	public boolean isRestrictionUpdated() {
		if (!areGrossFieldsRestrictionsValid()) {
			return false;
		}
		// containsAllTS checks only that the snapshot includes every current field, so a field
		// that was hidden since the snapshot does not count as a change.
		if (!this.visibleDataFields.containsAllTS(this.paneState.getVisibleFieldList())) {
			return true;
		}
		final MiQuery userDefinedRestriction = getUserDefinedRestriction();
		final MiQuery modelRestriction = this.paneState.getPaneModel().getRestriction();
		if (!(userDefinedRestriction.getExpression().equals(modelRestriction.getExpression()) && userDefinedRestriction.getSortOrders()
				.equalsTS(modelRestriction.getSortOrders()))) {
			return true;
		}
		return false;
	}

	@Override
	public MiQuery getUserDefinedRestriction() {
		final MiQuery.MiBuilder builder = McQuery.builder(getUserDefinedPaneRestriction());
		// Reads the field directly rather than through getServerSortHandler, so building a query
		// never creates a sort handler.
		if (this.serverSortHandler.isDefined()) {
			final MiOpt<McSortOrder> sortOrder = this.serverSortHandler.get().getServerSortOrder();
			if (sortOrder.isDefined()) {
				builder.addSortOrders(sortOrder.get());
			}
		}
		if (this.fetchAllRows) {
			builder.setRowRange(McRowRange.ALL);
		}
		return builder.build();
	}

	/**
	 * Invalid gross-field restrictions give the empty query; otherwise the row range comes from
	 * paging, e.g. offset 40 and size 20 give McRowRange(40, 20).
	 */
	private MiQuery getUserDefinedPaneRestriction() {
		if (areGrossFieldsRestrictionsValid()) {
			final MiExpression<McBooleanDataValue> searchExpression = getSearchExpression();
			if (logger.isDebugEnabled()) {
				logger.debug("Pane '{}' - search expression={}, page offset={}, page size={}.", this.paneState.getTitle()
						.asString(), searchExpression, this.pageOffset, this.pageSize);
			}
			return McQuery.builder().setExpression(searchExpression).setRowRange(new McRowRange(this.pageOffset, this.pageSize)).build();
		} else {
			return McQuery.empty();
		}
	}

	@Override
	public MiExpression<McBooleanDataValue> getSearchExpression() {
		final MiExpression<McBooleanDataValue> expression = McExpressionUtil.and(getQuery(), this.permanentRestriction);
		try {
			return expression.partiallyEvaluate(getSearchEvaluationContext())
					.typeCheckAndAnnotate(this.paneState.getTypeResolver());
		} catch (final McEvaluatorException e) {
			if (logger.isErrorEnabled()) {
				logger.error("Error partially evaluating search expression.", e);
			}
			return McExpressionUtil.FALSE;
		}
	}

	private MiEvaluationContext getSearchEvaluationContext() {
		// A foreign-key search pane resolves variables through the pane's external variable
		// resolver; other panes bind the MDML view arguments and wrap the result in a restriction
		// evaluation context, which requires the view to be defined.
		if (this.isForeignKeySearchPane) {
			return this.paneState.getStaticEvaluationContext().bindVariables(
					this.paneState.new McExternalPaneVariableResolver(true));
		} else {
			McAssert.assertDefined(this.paneState.getMdmlView(), "MDML view should be defined at this point");
			final MiEvaluationContext context = this.paneState.getStaticEvaluationContext().bindVariables(
					this.paneState.getMdmlView().get()
							.getViewArguments(this.paneState.getStaticEvaluationContext(), this.paneState));
			return new McRestrictionEvaluationContext(this.paneState, context);
		}
	}

	/**
	 * The filter restriction (when it applies) and the query part form the starting conjunction.
	 * Each gross field's query is then ANDed unless it is TRUE or its tree equals a conjunct
	 * already present, so a field query of A = 1 is skipped when the query part is A = 1.
	 */
	private MiExpression<McBooleanDataValue> getQuery() {
		MiExpression<McBooleanDataValue> aggregateQuery = addCurrentFilterRestriction()
				? McExpressionUtil.and(this.currentFilter.get().getRestrictionExpression(), this.queryPart) : this.queryPart;

		// Collects the comparison nodes joined by AND in the starting query; detection relies on
		// equality of AST nodes.
		final RestrictionExtractor restrictionExtractor = new RestrictionExtractor();
		aggregateQuery.getTree().accept(restrictionExtractor);
		final MiSet<McExpressionAstNode> restrictions = restrictionExtractor.getExtractedRestrictions();

		for (final MiKey fieldName : this.paneState.getGrossFieldsNames()) {
			final MiOpt<MiPaneFieldState> fieldState = this.paneState.getPaneFields().getFieldByModelName(fieldName);
			if (fieldState.isDefined()) {
				final MiExpression<McBooleanDataValue> fieldQuery = fieldState.get().getQuery();
				if (shouldAddFieldQuery(fieldQuery, restrictions)) {
					aggregateQuery = McExpressionUtil.and(aggregateQuery, fieldQuery);
					// Recorded so a second field with the same query is not ANDed twice; a field
					// query that is itself a conjunction is recorded as one whole tree.
					restrictions.add(fieldQuery.getTree());
				}
			}
		}

		return aggregateQuery;
	}

	private boolean addCurrentFilterRestriction() {
		// The filter counts when defined and the pane is either not a foreign-key search pane or
		// is in advanced mode; a foreign-key pane outside advanced mode ignores it.
		if (this.currentFilter.isDefined() && (!this.isForeignKeySearchPane||this.isAdvancedSearchMode)) {
			return true;
		}
		return false;
	}

	private boolean shouldAddFieldQuery(final MiExpression<McBooleanDataValue> fieldQuery,
			final MiSet<McExpressionAstNode> restrictions) {
		// TRUE adds nothing to an AND, and a tree already present would only repeat a conjunct.
		if (!fieldQuery.equals(McExpressionUtil.TRUE) && !restrictions.containsTS(fieldQuery.getTree())) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public MiExpression<McBooleanDataValue> getSearchRowRestrictionExpression() {
		MiExpression<McBooleanDataValue> searchRowExpression = McExpressionUtil.TRUE;
		for (final Entry<MiPaneFieldState, MiRestrictionGuiValue<?>> fieldRestriction : getVisibleFieldsRestrictions().entrySetTS()) {
			searchRowExpression =
					McExpressionUtil.and(searchRowExpression, getFieldSearchRowRestrictionExpression(fieldRestriction.getKey(),
							fieldRestriction.getValue()));
		}
		return searchRowExpression;
	}

	private MiMap<MiPaneFieldState, MiRestrictionGuiValue<?>> getVisibleFieldsRestrictions() {
		final MiMap<MiPaneFieldState, MiRestrictionGuiValue<?>> visibleFieldsRestrictions = McTypeSafe.createHashMap();
		for (final MiPaneFieldState visibleField : this.paneState.getVisibleFields()) {
			// Fields without a restriction or with an empty one are left out of the map.
			final MiOpt<MiRestrictionGuiValue<?>> restriction = visibleField.getFieldState().getRestriction();
			if (restriction.isDefined() && !restriction.get().isEmpty()) {
				visibleFieldsRestrictions.putTS(visibleField, restriction.get());
			}
		}
		return visibleFieldsRestrictions;
	}

	private MiExpression<McBooleanDataValue> getFieldSearchRowRestrictionExpression(
			final MiPaneFieldState field,
			final MiRestrictionGuiValue<?> restriction) {
		// Values are converted with the field's maximum length.
		final McDataValue restrictionValue = McValueConversionUtil.toDataValueFromValid(restriction, field.getMaxLength());
		// Only BETWEEN with a second value uses the two-value form; BETWEEN without a second value
		// falls back to the single-value form, which also receives the manual-search flag.
		return isValidRangeRestriction(restriction.getOperator(), restriction.getSecondGuiValue())
				? McRestrictionExpressionUtil.createExpressionFromRestriction(restriction.getOperator(), field.getModelName(),
						field.getType(), restrictionValue,
						McValueConversionUtil.toDataValueFromValid(restriction.getSecondGuiValue().get(), field.getMaxLength()))
				: McRestrictionExpressionUtil.createExpressionFromRestriction(restriction.getOperator(), field.getModelName(),
						field.getType(), restrictionValue, isManualSearch());
	}

	private boolean isValidRangeRestriction(final MeRestrictionOperator restrictionOperator, final MiOpt<?> secondGuiValue) {
		if ((restrictionOperator == MeRestrictionOperator.BETWEEN) && secondGuiValue.isDefined()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public MiRecordValue getSearchRowRecordValue() {
		final MiDataValueMap record = new McDataValueMap();
		for (final MiPaneFieldState fieldState : this.paneState.getVisibleFields()) {
			final MiOpt<MiRestrictionGuiValue<?>> fieldRestriction = fieldState.getRestriction();
			final McDataValue fieldRestrictionValue = McValueConversionUtil.toDataValueFromRestriction(fieldRestriction,
					fieldState.getType(), preferEqualsOperator());
			record.put(fieldState.getModelName(), fieldRestrictionValue);
		}
		return new McRecordValue(record);
	}

	@Override
	public void setInitialRestriction(final boolean force) {
		if (isManualSearch()) {
			if (force) {
				setInitialManualSearchRestriction();
			}
		} else {
			setUserDefinedRestriction(force);
		}
	}

	/**
	 * Also clears fetchAllRows through resetTemporaryRestrictions.
	 */
	private void setInitialManualSearchRestriction() {
		this.paneState.getPaneModel().setRestriction(MANUAL_SEARCH_INITIAL_RESTRICTION);
		resetTemporaryRestrictions();
	}

	@Override
	public void setUserDefinedRestriction(final boolean force) {
		if (!isManualSearch() || force) {
			this.paneState.getPaneModel().setRestriction(getUserDefinedRestriction());
			resetTemporaryRestrictions();
		}
	}

	private void resetTemporaryRestrictions() {
		setFetchAllRows(false);
	}

	@Override
	public void applyUserDefinedRestriction() {
		if (!areGrossFieldsRestrictionsValid()) {
			return;
		}
		if (getVisibleFieldsRestrictions().isEmpty()) {
			applyClearSearchRow();
		}
		this.refresh(getApplyUserDefinedRestrictionBuilderPane(), getApplyUserDefinedRestrictionRefreshParameters());
	}

	private MiBuilderPane getApplyUserDefinedRestrictionBuilderPane() {
		final MiBuilderPane builderPane = new McRequestRunnerPane();
		builderPane.addProperty(MeProperty.FORCE_ALLOW, McOpt.opt(true));
		builderPane.createPreGui(createApplyCurrentSearchRestrictionPreGui());
		builderPane.createPostGui(createApplyCurrentSearchRestrictionPostGui());
		return builderPane;
	}

	private MiRefreshParameters getApplyUserDefinedRestrictionRefreshParameters() {
		return new McRefreshParameters.Builder().keepFocusOnRecord(false).build();
	}

	private MiRunnable createApplyCurrentSearchRestrictionPreGui() {
		// Page offset goes back to 0 as part of the request's pre-GUI step.
		return new MiRunnable() {
			@Override
			public void run() {
				resetPageOffset();
			}
		};
	}

	private MiRunnable createApplyCurrentSearchRestrictionPostGui() {
		// Focus moves to the search row only when no row is current after the request.
		return new MiRunnable() {
			@Override
			public void run() {
				focusEmptyPaneSearchRow();
			}
		};
	}

	//
	// Permanent restriction
	//

	@Override
	public void setPermanentRestriction(final MiExpression<McBooleanDataValue> permanentRestriciton) {
		// Replaces the whole restriction without validation; it takes effect with the next query
		// built.
		this.permanentRestriction = permanentRestriciton;
	}

	//
	// Query part
	//

	@Override
	public void setQueryPart(final MiExpression<McBooleanDataValue> query) {
		if (logger.isDebugEnabled()) {
			logger.debug("Sets query part in pane '{}' to '{}'",
					this.paneState.getTitle().asString(),
					query);
		}
		// Takes effect the next time getQuery builds the expression.
		this.queryPart = query;
	}

	//
	// Page offset
	//

	@Override
	public int getPageOffset() {
		return this.pageOffset;
	}

	@Override
	public void setPageOffset(final int offset) {
		this.pageOffset = offset;
	}

	@Override
	public void resetPageOffset() {
		setPageOffset(0);
	}

	@Override
	public void applyPageOffset(final int offset, final int row) {
		setPageOffset(offset);
		if (this.paneState.getWsCallBack().isFocusChangeAllowedInWs()) {
			this.refresh(getApplyPageOffsetBuilderPane(offset, row), getApplyPageOffsetRefreshParameters(offset));
		}
	}

	private MiBuilderPane getApplyPageOffsetBuilderPane(final int offset, final int row) {
		final MiBuilderPane builderPane = new McRequestRunnerPane();
		builderPane.createPreGui(new McSetPageOffSetPreRunnable(this.paneState, offset, row));
		builderPane.createPostGui(new McRemoveFocusStrategyPostRunnable(this.paneState));
		builderPane.createPostGuiCancel(new McSetPageOffsetPostCancelRunnable(this.paneState));
		return builderPane;
	}

	private MiRefreshParameters getApplyPageOffsetRefreshParameters(final int offset) {
		return new McRefreshParameters.Builder().pageOffset(McOpt.opt(offset)).build();
	}

	//
	// Page Size
	//

	@Override
	public int getPageSize() {
		return this.pageSize;
	}

	@Override
	public void updatePageSize(final int newSize, final boolean saveMetaData) {
		setPageSize(newSize);
		if (saveMetaData) {
			this.paneState.getMetadataContext().pushMetadata(McPaneStateMetadataKeys.PAGE_ROW_LIMIT, McMetadataValue.create(newSize),
					MeMetadataPushPolicy.BECOME_DEFAULT);
		}
	}

	@Override
	public void resetPageSizeToDefault() {
		final int defaultPageSizePreference = McSearchPreferencePage.getDefaultPageSize();
		final int defaultPageSize = this.paneState.getMetadataContext()
				.pullMetadata(McPaneStateMetadataKeys.PAGE_ROW_LIMIT, McMetadataDefaultValueProvider.create(defaultPageSizePreference))
				.toInteger().getElse(defaultPageSizePreference);
		setPageSize(defaultPageSize);
	}

	private void setPageSize(final int newSize) {
		this.pageSize = newSize;
	}

	@Override
	public void applyPageSize(final int newSize, final boolean isSelectionByKeyboard) {
		if (logger.isDebugEnabled()) {
			logger.debug("Pane '{}' - set the page size to {}.", this.paneState.getTitle().asString(), newSize);
		}
		if (newSize != getPageSize()) {
			// Captured for the cancel runnable before the pre-runnable runs.
			final int oldSize = getPageSize();
			final McSetPageSizePreRunnable preRunnable = new McSetPageSizePreRunnable(this.paneState, isSelectionByKeyboard);
			final boolean noRequest = isPageSizeAboveContent(newSize) || (isManualSearch() && isRestrictionUpdated());
			// the page-size box, which the paging bar is built again from, shows the new size too
			this.paneState.updatePageDropDownInGui(newSize);
			if (noRequest) {
				preRunnable.run();
			} else {
				refresh(getApplyPageSizeBuilderPane(preRunnable, oldSize), getApplyPageSizeRefreshParameters());
			}
		} else {
			// focus to the filter table in case page size has been set to the previous value
			if (!isSelectionByKeyboard) {
				if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
					logger.debug(McStandardMarkers.FOCUS,
							"The new page size is equal to the previous. Request focus to the filter table.");
				}
				this.paneState.requestFocusToSavedFocusCandidate();
			}
		}
	}

	private boolean isPageSizeAboveContent(final int newSize) {
		// An unknown total row count becomes -1, which makes this false. With 30 rows, a current
		// size of 50 and a new size of 100 it is true; with a current size of 20 it is false.
		final int totalRowCount = this.paneState.getTotalRowCount().getElse(-1);
		if (totalRowCount >= 0) {
			if ((getPageSize() >= totalRowCount) && (newSize >= totalRowCount)) {
				return true;
			}
		}

		return false;
	}

	private MiBuilderPane getApplyPageSizeBuilderPane(final McSetPageSizePreRunnable preRunnable, final int oldSize) {
		final MiBuilderPane builderPane = new McRequestRunnerPane();
		builderPane.createPreGui(preRunnable);
		builderPane.createPostGui(new McFocusInSearchRowRunnable(this.paneState));
		// The post-cancel runnable receives the size from before updatePageSize.
		builderPane.createPostGuiCancel(new McSetPageSizePostCancelRunnable(this.paneState, oldSize));
		return builderPane;
	}

	private MiRefreshParameters getApplyPageSizeRefreshParameters() {
		return McRefreshParameters.defaultParameters();
	}

	//
	// Filter option
	//

	@Override
	public MiOpt<MiFilterOption> getFilterOption() {
		return this.currentFilter;
	}

	@Override
	public void setFilterOption(final MiFilterOption filterOption) {
		this.currentFilter = McOpt.opt(filterOption);
		this.paneState.storeInMetadata(filterOption);
	}

	@Override
	public void applyFilterOption(
			final MiFilterOption filterOption,
			final boolean isArrowKeysSelection,
			final boolean isFavoriteCreation) {
		setFilterOption(filterOption);
		updateSortingIfNecessary();
		if (!isArrowKeysSelection) {
			exitPaneControlNavigation();
		}
		if (!isFavoriteCreation) {
			// Both runnables are built before apply chooses one, so
			// getApplyFilterOptionBuilderPane, including its layout re-evaluation, also runs in
			// manual mode.
			apply(getApplyFilterOptionManual(), getApplyFilterOptionAutomatic());
		}
		filterOptionChanged();
	}

	/**
	 * Navigation ends only when no pane field is the focus candidate.
	 */
	private void exitPaneControlNavigation() {
		if (this.paneState.getFocusCandidateAsPaneField().isNone()) {
			this.paneState.finishPaneControlNavigation(false);
		}
	}

	private MiRunnable getApplyFilterOptionManual() {
		return new MiRunnable() {
			@Override
			public void run() {
				// Restrictions of the next visible fields are captured before
				// prepareForNewFilterOption clears the current ones, so a field visible in both
				// sets gets its restriction back.
				final MiSet<MiKey> currentVisibleFieldNames = McPaneSearchHandler.this.paneState.getVisibleFieldsNames();
				final MiSet<MiKey> nextVisibleFieldNames = McPaneSearchHandler.this.paneState.getNextVisibleFieldNames();
				final MiMap<MiKey, MiRestrictionGuiValue<?>> nextSearchCriteria = getFieldsRestrictions(nextVisibleFieldNames);

				prepareForNewFilterOption(currentVisibleFieldNames, nextVisibleFieldNames, nextSearchCriteria);

				// Layout, focus and notification are deferred to the UI thread after the
				// preparation has run.
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (!McPaneSearchHandler.this.paneState.getVisibleFieldsNames().equalsTS(nextVisibleFieldNames)) {
							McPaneSearchHandler.this.paneState.reEvaluateLayout();
						}
						focusEmptyPaneSearchRow();
						restrictionUpdated();
					}
				});
			}
		};
	}

	private MiRunnable getApplyFilterOptionAutomatic() {
		return getAutomatic(getApplyFilterOptionBuilderPane(), getApplyFilterOptionRefreshParameters());
	}

	/**
	 * Field sets and restrictions are captured when the builder is made, not when its steps run;
	 * the layout is re-evaluated here at once if the visible field set changes.
	 */
	private MiBuilderPane getApplyFilterOptionBuilderPane() {
		final MiSet<MiKey> currentVisibleFieldNames = this.paneState.getVisibleFieldsNames();
		final MiSet<MiKey> nextVisibleFieldNames = this.paneState.getNextVisibleFieldNames();
		final MiMap<MiKey, MiRestrictionGuiValue<?>> nextSearchCriteria = getFieldsRestrictions(nextVisibleFieldNames);

		final MiBuilderPane builderPane = new McRequestRunnerPane();
		addApplyFilterOptionPreGui(builderPane, currentVisibleFieldNames, nextVisibleFieldNames, nextSearchCriteria);
		addApplyFilterOptionPostGui(builderPane, nextVisibleFieldNames, nextSearchCriteria);
		builderPane.createPostGuiCancel(new McApplyFilterPostCancelRunnable(this.paneState));
		builderPane.addProperty(MeProperty.FORCE_ALLOW, McOpt.opt(true));

		if (!currentVisibleFieldNames.equalsTS(nextVisibleFieldNames)) {
			this.paneState.reEvaluateLayout();
		}

		return builderPane;
	}

	private MiRefreshParameters getApplyFilterOptionRefreshParameters() {
		return new McRefreshParameters.Builder().keepFocusOnRecord(false).build();
	}

	/**
	 * Keyed by model name; when several fields share a name, the non-empty restriction met last
	 * overwrites the earlier ones.
	 */
	private MiMap<MiKey, MiRestrictionGuiValue<?>> getFieldsRestrictions(final MiSet<MiKey> fieldsNames) {
		final MiMap<MiKey, MiRestrictionGuiValue<?>> fieldsRestrictions = McTypeSafe.createHashMap();
		for (final MiKey fieldName : fieldsNames) {
			for (final MiPaneFieldState field : this.paneState.getPaneFields().getFieldsByModelName(fieldName)) {
				final MiOpt<MiRestrictionGuiValue<?>> restriction = field.getRestriction();
				if (restriction.isDefined() && !restriction.get().isEmpty()) {
					fieldsRestrictions.put(fieldName, restriction.get());
				}
			}
		}
		return fieldsRestrictions;
	}

	private void addApplyFilterOptionPreGui(
			final MiBuilderPane builderPane,
			final MiSet<MiKey> currentVisibleFieldNames,
			final MiSet<MiKey> nextVisibleFieldNames,
			final MiMap<MiKey, MiRestrictionGuiValue<?>> nextSearchCriteria) {
		builderPane.createPreGui(new MiRunnable() {
			@Override
			public void run() {
				// syncExec blocks the request's pre-GUI step until the preparation has finished on
				// the UI thread.
				PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

					@Override
					public void run() {
						prepareForNewFilterOption(currentVisibleFieldNames, nextVisibleFieldNames, nextSearchCriteria);
					}
				});
			}
		});
	}

	/**
	 * Clears the current fields, sets the captured restrictions, notifies, writes the model query
	 * without forcing (so manual mode keeps the model unchanged) and returns to the first page.
	 */
	private void prepareForNewFilterOption(
			final MiSet<MiKey> currentVisibleFieldNames,
			final MiSet<MiKey> nextVisibleFieldNames,
			final MiMap<MiKey, MiRestrictionGuiValue<?>> nextSearchCriteria) {
		clearSearchRow(currentVisibleFieldNames);
		setFieldsRestrictions(nextVisibleFieldNames, nextSearchCriteria);
		restrictionUpdated();
		setUserDefinedRestriction(false);
		resetPageOffset();
	}

	private void addApplyFilterOptionPostGui(
			final MiBuilderPane builderPane,
			final MiSet<MiKey> nextVisibleFields,
			final MiMap<MiKey, MiRestrictionGuiValue<?>> nextSearchCriteria) {
		builderPane.createPostGui(new MiRunnable() {
			@Override
			public void run() {
				focusEmptyPaneSearchRow();
				// After the request the captured restrictions are set again and the user-defined
				// query is forced into the model on the UI thread.
				PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

					@Override
					public void run() {
						setFieldsRestrictions(nextVisibleFields, nextSearchCriteria);
						restrictionUpdated();
						setUserDefinedRestriction(true);
					}
				});
			}
		});
	}

	private void setFieldsRestrictions(
			final MiSet<MiKey> fieldsNames,
			final MiMap<MiKey, MiRestrictionGuiValue<?>> restrictions) {
		// Names missing from the map are skipped, so those fields keep their cleared state.
		for (final MiKey fieldName : fieldsNames) {
			final MiOpt<MiRestrictionGuiValue<?>> restriction = restrictions.getOptTS(fieldName);
			if (restriction.isDefined()) {
				setFieldRestriction(fieldName, restriction.get());
			}
		}
	}

	@Override
	public void setFieldRestriction(final MiKey fieldName, final MiRestrictionGuiValue<?> restriction) {
		for (final MiPaneFieldState field : this.paneState.getPaneFields().getFieldsByModelName(fieldName)) {
			if (shouldSetFieldRestriction(field, restriction)) {
				field.setRestriction(restriction);
			}
		}
	}

	private boolean shouldSetFieldRestriction(final MiPaneFieldState field, final MiRestrictionGuiValue<?> restriction) {
		// A field with no restriction always gets the new one.
		if (!field.getRestriction().isNone() && restriction.equals(field.getRestriction().get())) {
			return false;
		}
		return true;
	}

	//
	// Fields restriction
	//

	@Override
	public void applyFieldsRestrictions(final MiPaneFieldState primaryField, final MiDataValueMap fieldsValues) {
		setFieldsRestrictions(primaryField, fieldsValues);
		apply(getApplyFieldsRestrictionsManual(), getApplyFieldsRestrictionsAutomatic());
	}

	/**
	 * Only values of data-map type are used; each defined entry is converted through the field
	 * state into an EQUALS restriction and the results are joined with OR, e.g. entries 1 and 2
	 * give EQUALS 1 OR EQUALS 2. An empty map yields an empty restriction.
	 */
	private void setFieldsRestrictions(final MiPaneFieldState primaryField, final MiDataValueMap fieldsValues) {
		for (final MiKey fieldName : fieldsValues.keySetTS()) {
			final MiOpt<MiPaneFieldState> paneField = this.paneState.getPaneFields().getFieldByModelName(fieldName);
			if (paneField.isDefined()) {
				// The primary field is used for its own name so its conversion applies; other
				// names use the field found by model name.
				final MiPaneFieldState fieldState = fieldName.equalsTS(primaryField.getModelName())
						? primaryField
						: paneField.get();
				if (fieldsValues.getTS(fieldName).getType() instanceof McDataMapDataType) {
					MiRestrictionGuiValue<?> combinedRestriction = McRestrictionValueFactory.createEmptyRestriction();
					final McDataMapDataValue dataValueMap = (McDataMapDataValue) fieldsValues.getTS(fieldName);
					// Indexes run from 0 to the value count minus one, and an index with no value
					// is skipped.
					for (int i = 0; i < dataValueMap.values().toList().size(); i++) {
						final MiOpt<McDataValue> dataValue = dataValueMap.getOpt(i);
						if (dataValue.isDefined()) {
							final MiGuiValue<? extends Comparable> guiValue = (MiGuiValue<? extends Comparable>) fieldState.convertValue(dataValue.get());
							final MiRestrictionGuiValue<?> restrictionValue = McRestrictionValueFactory.createRestriction(guiValue,
									MeRestrictionOperator.EQUALS);
							combinedRestriction =
									combinedRestriction.isEmpty()
											? restrictionValue
											: McRestrictionValueFactory.createRestriction(combinedRestriction, restrictionValue,
													MeRestrictionOperator.OR);
						}
					}
					setFieldRestriction(fieldName, combinedRestriction);
				}
			}
		}
	}

	private MiRunnable getApplyFieldsRestrictionsManual() {
		return new McEmptyRunnable();
	}

	private MiRunnable getApplyFieldsRestrictionsAutomatic() {
		return getAutomatic(getRefreshBuilderPane(), getRefreshParameters());
	}

	//
	// Field restriction
	//

	@Override
	public void applyFieldRestriction(final MiPaneFieldState field, final MiRestrictionGuiValue<?> oldRestriction) {
		if (areAllVisibleFieldsRestrictionsValid()) {
			if (!field.getRestriction().isNone()) {
				setFieldRestriction(field.getModelName(), field.getRestriction().get());
			}
			apply(getApplyFieldRestrictionManual(), getApplyFieldRestrictionAutomatic(field, oldRestriction));
		}
		restrictionUpdated();
	}

	private MiRunnable getApplyFieldRestrictionManual() {
		return new McEmptyRunnable();
	}

	private MiRunnable getApplyFieldRestrictionAutomatic(
			final MiPaneFieldState field,
			final MiRestrictionGuiValue<?> oldRestriction) {
		return getAutomatic(getApplyFieldRestrictionBuilderPane(field, oldRestriction), getApplyFieldRestrictionRefreshParameters());
	}

	private MiBuilderPane getApplyFieldRestrictionBuilderPane(
			final MiPaneFieldState field,
			final MiRestrictionGuiValue<?> oldRestriction) {
		final MiBuilderPane builderPane = new McRequestRunnerPane();
		// The request waits for the search delay from the developer preferences, and cancelling
		// restores the old restriction through the search cancel runnable.
		builderPane.setDelay(McDeveloperPreferencePage.getSearchRequestDelay());
		builderPane.createPostGuiCancel(new McSearchPostCancelRunnable(this.paneState, field, oldRestriction));
		return builderPane;
	}

	private MiRefreshParameters getApplyFieldRestrictionRefreshParameters() {
		// Field restriction changes reload from offset 0 without closing the pane for edit.
		return new McRefreshParameters.Builder().keepFocusOnRecord(false)
				.pageOffset(McOpt.opt(0))
				.closeForEdit(false)
				.build();
	}

	@Override
	public boolean areAllVisibleFieldsRestrictionsValid() {
		for (final MiPaneFieldState field : this.paneState.getVisibleFields()) {
			if (!field.isRestrictionValid()) {
				return false;
			}
		}
		return true;
	}

	private boolean areGrossFieldsRestrictionsValid() {
		// Checks gross fields rather than visible ones; names with no field state are skipped.
		for (final MiKey fieldName : this.paneState.getGrossFieldsNames()) {
			final MiOpt<MiPaneFieldState> field = this.paneState.getPaneFields().getFieldByModelName(fieldName);
			if (field.isDefined() && !field.get().isRestrictionValid()) {
				return false;
			}
		}
		return true;
	}

	//
	// Clear search restrictions
	//

	@Override
	public boolean clearSearchRow() {
		final boolean isRefreshRequired = clearSearchRow(this.paneState.getGrossFieldsNames());
		if (isRefreshRequired) {
			refreshTableCellEditor();
			restrictionUpdated();
		}
		return isRefreshRequired;
	}

	private boolean clearSearchRow(final MiSet<MiKey> fieldNames) {
		boolean isRefreshRequired = false;
		for (final MiKey fieldName : fieldNames) {
			for (final MiPaneFieldState field : this.paneState.getPaneFields().getFieldsByModelName(fieldName)) {
				// The non-short-circuit |= makes every field clear its restriction even after one
				// has already reported a change.
				isRefreshRequired |= field.clearSearchRowRestriction();
			}
		}
		return isRefreshRequired;
	}

	@Override
	public void applyClearSearchRow() {
		final boolean isRefreshRequired = clearSearchRow();
		if (isRefreshRequired) {
			apply(getApplyClearSearchRowManual(), getApplyClearSearchRowAutomatic());
		}
	}

	private MiRunnable getApplyClearSearchRowManual() {
		return new McEmptyRunnable();
	}

	private MiRunnable getApplyClearSearchRowAutomatic() {
		return getAutomatic(getApplyClearSearchRowBuilderPane(), getApplyClearSearchRowRefreshParameters());
	}

	private MiBuilderPane getApplyClearSearchRowBuilderPane() {
		final MiBuilderPane builderPane = new McRequestRunnerPane();
		final MiRunnable restoreSearchRowRunnable = new McClearSearchRowPostCancelRunnable(this.paneState);
		builderPane.createPostGuiCancel(restoreSearchRowRunnable);
		return builderPane;
	}

	@SuppressWarnings("deprecation")
	private MiRefreshParameters getApplyClearSearchRowRefreshParameters() {
		return McRefreshParameters.defaultParameters();
	}

	//
	// Sort order
	//

	@Override
	public McPaneStateServerSortHandler getServerSortHandler() {
		// Created once and reused, so getApplySortColumnBuilderPane passes the same handler to its
		// cancel runnable.
		if (this.serverSortHandler.isNone()) {
			this.serverSortHandler = McOpt.opt(new McPaneStateServerSortHandler(this.paneState));
		}
		return this.serverSortHandler.get();
	}

	@Override
	public McCommonTableSorter getTableSorter() {
		if (this.tableSorter.isNone()) {
			this.tableSorter = McOpt.opt(this.paneState.createTableSorter());
		}
		return this.tableSorter.get();
	}

	@Override
	public void applySortColumn(final MiIdentifier columnId) {
		if (isSortingAllowedOnColumn(columnId) && this.paneState.getWsCallBack().isFocusChangeAllowedInWs()) {
			getServerSortHandler().updateSortOrderAndColumn(columnId);
			apply(getApplySortColumnManual(), getApplySortColumnAutomatic());
		}
	}

	@Override
	public void updateVisibleDataFields() {
		this.visibleDataFields = this.paneState.getVisibleFieldList();
	}

	/**
	 * A known field must be both filterable and sortable; an unknown id must be the row index
	 * field, which is asserted and then treated as sortable.
	 */
	boolean isSortingAllowedOnColumn(final MiIdentifier fieldId) {
		final MiOpt<MiPaneFieldState> ptr = this.paneState.getPaneFields().getField(fieldId);
		if (ptr.isDefined()) {
			if (!ptr.get().isFilterable() || !ptr.get().isSortable()) {
				return false;
			}
		} else {
			McAssert.assertTrue(fieldId.equalsTS(this.paneState.getRowIndexFieldId()), "Unknown fieldId: " + fieldId);
		}
		return true;
	}

	private MiRunnable getApplySortColumnManual() {
		return new MiRunnable() {
			@Override
			public void run() {
				McPaneSearchHandler.this.paneState.sortColumnUpdated();
				focusSearchRow();
			}
		};
	}

	private MiRunnable getApplySortColumnAutomatic() {
		return getAutomatic(getApplySortColumnBuilderPane(), getApplySortColumnRefreshParameters());
	}

	private MiBuilderPane getApplySortColumnBuilderPane() {
		final MiBuilderPane builderPane = new McRequestRunnerPane();
		builderPane.createPreGui(new McPerformServerSortPreRunnable(this.paneState));
		builderPane.createPostGui(new McFocusInSearchRowRunnable(this.paneState));
		builderPane.createPostGuiCancel(new McPerformServerSortPostCancelRunnable(getServerSortHandler(), this.paneState));
		return builderPane;
	}

	@SuppressWarnings("deprecation")
	private MiRefreshParameters getApplySortColumnRefreshParameters() {
		return McRefreshParameters.defaultParameters();
	}

	//
	// Fetch all rows
	//

	@Override
	public void setFetchAllRows(final boolean fetchAllRows) {
		this.fetchAllRows = fetchAllRows;
	}

	//
	// Is advanced search
	//

	@Override
	public void setAdvancedSearchMode(final boolean advancedSearchMode) {
		this.isAdvancedSearchMode = advancedSearchMode;
	}

	//
	// MultiSelect
	//

	@Override
	public boolean isMultiSelctSearch() {
		return this.isMultiSelectSearch;
	}

	@Override
	public void setMultiSelectSearch(final boolean multiSelectSearchMode) {
		this.isMultiSelectSearch = multiSelectSearchMode;
	}

	//
	// Is foreign key search
	//

	private void setForeignKeySearchPane(final boolean foreignKeySearchPane) {
		this.isForeignKeySearchPane = foreignKeySearchPane;
	}

	//
	// Pending browser refresh
	//

	@Override
	public boolean isPendingBrowserRefresh() {
		return this.isPendingBrowserRefresh;
	}

	@Override
	public void setPendingBrowserRefresh(final boolean pendingBrowserRefresh) {
		this.isPendingBrowserRefresh = pendingBrowserRefresh;
	}

	//
	// Queries
	//

	@Override
	public boolean createSearchButton() {
		return isManualSearch();
	}

	@Override
	public boolean preferEqualsOperator() {
		return isManualSearch();
	}

	@Override
	public boolean shouldWarnAddFavorite() {
		// True when manual mode has restriction changes not yet applied to the model.
		if (isManualSearch() && isRestrictionUpdated()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean showEmptyPaneMessage() {
		return isManualSearch();
	}

	//
	// Life cycle
	//

	@Override
	public void clear() {
		setPermanentRestriction(PERMANENT_RESTRICTION_INITIAL_EXPRESSION);
		setQueryPart(QUERY_PART_INITIAL_EXPRESSION);
		resetPageOffset();
		resetPageSizeToDefault();
		this.currentFilter = McOpt.none();
		this.serverSortHandler = McOpt.none();
		this.tableSorter = McOpt.none();
		setFetchAllRows(FETCH_ALL_ROWS_INITIAL_VALUE);
		setAdvancedSearchMode(ADVANCED_SEARCH_MODE_INITIAL_VALUE);
		setForeignKeySearchPane(FOREIGN_KEY_SEARCH_INITIAL_VALUE);
		setPendingBrowserRefresh(PENDING_BROWSER_REFRESH_INITIAL_VALUE);
		this.isManualSearch = McOpt.none();
	}

	/**
	 * Listeners are notified after whichever runnable ran.
	 */
	private void apply(final MiRunnable manual, final MiRunnable automatic) {
		if (isManualSearch()) {
			manual.run();
		} else {
			automatic.run();
		}
		restrictionUpdated();
	}

	/**
	 * Defers the request until the runnable is run, so apply can pick it or the manual runnable.
	 */
	private MiRunnable getAutomatic(final MiBuilderPane builderPane, final MiRefreshParameters parameters) {
		return new MiRunnable() {
			@Override
			public void run() {
				refresh(builderPane, parameters);
			}
		};
	}

	/**
	 * The focus runner is merged before the request is sent, the user-defined query is forced into
	 * the model even in manual mode, and the visible fields are snapshotted afterwards so
	 * isRestrictionUpdated compares against this request.
	 */
	private void refresh(final MiBuilderPane builderPane, final MiRefreshParameters parameters) {
		this.paneState.mergeWithFocusRequestRunner(builderPane);
		setUserDefinedRestriction(true);
		this.paneState.getPaneModel().refresh(builderPane, parameters);
		updateVisibleDataFields();
	}

	private void focusEmptyPaneSearchRow() {
		// Only when no row is current.
		if (this.paneState.getCurrentRow().isNone()) {
			focusSearchRow();
		}
	}

	private void focusSearchRow() {
		this.paneState.focusSearchRow();
	}

	private void refreshTableCellEditor() {
		this.paneState.refreshTableCellEditor();
	}

	private void updateSortingIfNecessary() {
		this.paneState.updateSortingIfNecessary();
	}

	private void filterOptionChanged() {
		this.paneState.filterOptionChanged();
	}

	private void restrictionUpdated() {
		this.paneState.restrictionUpdated();
	}

	/**
	 * The first call fixes the mode until clear; it depends on the foreign-key flag at that
	 * moment.
	 */
	private boolean isManualSearch() {
		if (this.isManualSearch.isNone()) {
			this.isManualSearch = McOpt.opt(evaluateManualSearch());
		}
		return this.isManualSearch.get();
	}

	private boolean evaluateManualSearch() {
		// With auto search enabled by preference the pane is never manual. Foreign-key panes read
		// the server parameter and default to manual; other panes take the workspace callback
		// value, falling back to the pane's search configuration.
		if (this.isEnableAutoSearchPreference) {
			return false;
		}
		if (this.isForeignKeySearchPane) {
			return isManualSearchForeignKeyPanesServerParameter().getElse(true);
		} else {
			return this.paneState.getWsCallBack().isManualSearch().getElse(this.paneState.getPaneModel().getPaneSearchConfiguration().isManualSearch());
		}
	}

	private MiOpt<Boolean> isManualSearchForeignKeyPanesServerParameter() {
		// Returns none when there is no client context or when reading the environment path
		// throws, which is logged at debug level.
		final MiOpt<MiClientContext> clientContext = McClientContextManager.getClientContext();
		if (clientContext.isDefined()) {
			try {
				return McOpt.opt(clientContext.get().getEnvironment()
						.getEnvironment(MiConstants.SYSTEM_PATH)
						.getEnvironment(MiConstants.SEARCH_PATH)
						.getEnvironment(MiConstants.MANUAL_FOREIGN_KEY_PANES)
						.getValue(Boolean.class));

			} catch (final Exception e) {
				if (logger.isDebugEnabled()) {
					logger.debug("Unable to obtain the value for enforcing manual search for foreign key panes environment path");
				}
			}
		}
		return McOpt.none();
	}

	// Collects the binary operations that are combined by conjunctions in an expression tree
	private static class RestrictionExtractor extends McDefaultExpressionAstVoidVisitor {

		/**
		 * A hash set, so equal comparison nodes are stored once.
		 */
		private final MiSet<McExpressionAstNode> extractedRestrictions;

		public RestrictionExtractor() {
			this.extractedRestrictions = McTypeSafe.createHashSet();
		}

		@Override
		public void visitBooleanOperation(final McBooleanOperation booleanOperation) {
			if (booleanOperation.getOperator() == MeBooleanOperator.AND) {
				booleanOperation.getLeftOperand().accept(this);
				booleanOperation.getRightOperand().accept(this);
			}
		}

		@Override
		public void visitBinaryOperation(final McBinaryOperation binaryOperation) {
			this.extractedRestrictions.add(binaryOperation);
		}

		/**
		 * Returns the live set, which getQuery keeps adding to.
		 */
		public MiSet<McExpressionAstNode> getExtractedRestrictions() {
			return this.extractedRestrictions;
		}

	}
}
