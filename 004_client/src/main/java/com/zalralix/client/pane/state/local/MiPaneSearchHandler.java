package com.zalralix.client.pane.state.local;

import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.query.MiQuery;
import com.zalralix.client.pane.state.local.filter.MiFilterOption;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

/**
 * <b>System layer:</b> Zalralix
 */
public interface MiPaneSearchHandler {

	/**
	 * When cancelable is false, the refresh cannot be cancelled; refreshNonCancelable is the
	 * shortcut for that.
	 */
	void refresh(boolean cancelable);


	void refreshNonCancelable();


	boolean isRestrictionUpdated();


	MiQuery getUserDefinedRestriction();


	MiExpression<McBooleanDataValue> getSearchRowRestrictionExpression();


	MiExpression<McBooleanDataValue> getSearchExpression();


	MiRecordValue getSearchRowRecordValue();


	/**
	 * @param bln true resets pane statistics; false applies the updated restriction rather than the initial.
	 */
	void setInitialRestriction(boolean bln);


	void setUserDefinedRestriction(boolean userSupplied);


	void applyUserDefinedRestriction();


	void setPermanentRestriction(MiExpression<McBooleanDataValue> permanentRestriction);


	void setQueryPart(MiExpression<McBooleanDataValue> queryPart);


	/**
	 * The offset is zero-based and absolute in the whole data collection.
	 */
	int getPageOffset();


	/**
	 * @param pageOffset specifies zero-based absolute index of first item shown in this page (offset to absolute data collection).
	 */
	void setPageOffset(int pageOffset);


	void resetPageOffset();


	/**
	 * set methods only store a value, while apply methods also act on it. Here the offset and the
	 * row to focus are applied together.
	 */
	void applyPageOffset(int pageOffset, int row);


	int getPageSize();


	/**
	 * deferServerCall holds back the server request so it can be sent later.
	 */
	void updatePageSize(int newPageSize, boolean deferServerCall);


	void resetPageSizeToDefault();


	/**
	 * resetPageOffset chooses whether paging starts again from offset zero.
	 */
	void applyPageSize(int pageSize, boolean resetPageOffset);


	MiOpt<MiFilterOption> getFilterOption();


	void setFilterOption(MiFilterOption filterOption);


	/**
	 * The two flags tell an initial search and a new search apart from a plain change of filter.
	 */
	void applyFilterOption(MiFilterOption filterOption, boolean isInitialSearch, boolean isNewSearch);


	/**
	 * Stores the restriction for the named field only; applyFieldRestriction acts on it.
	 */
	void setFieldRestriction(MiKey key, MiRestrictionGuiValue<? extends Object> restrictionGuiValue);


	void applyFieldsRestrictions(MiPaneFieldState fieldState, MiDataValueMap dataValues);


	void applyFieldRestriction(MiPaneFieldState fieldState, MiRestrictionGuiValue<? extends Object> restrictionGuiValue);


	boolean areAllVisibleFieldsRestrictionsValid();


	/**
	 * Returns a boolean result; applyClearSearchRow is the call that acts on the search row.
	 */
	boolean clearSearchRow();


	void applyClearSearchRow();


	McPaneStateServerSortHandler getServerSortHandler();


	McCommonTableSorter getTableSorter();


	void applySortColumn(MiIdentifier columnId);


	void updateVisibleDataFields();


	void setFetchAllRows(boolean defaultToAllRows);


	void setAdvancedSearchMode(boolean bln);


	void setMultiSelectSearch(boolean bln);


	boolean isMultiSelctSearch();


	/**
	 * A pending browser refresh stays set until setPendingBrowserRefresh(false) is called.
	 */
	boolean isPendingBrowserRefresh();


	void setPendingBrowserRefresh(boolean bln);


	boolean createSearchButton();


	boolean preferEqualsOperator();


	boolean shouldWarnAddFavorite();


	boolean showEmptyPaneMessage();


	/**
	 * Resets the handler's search state.
	 */
	void clear();

}
