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
	 * When force is true, the refresh is sent even in manual search mode; refreshNonCancelable
	 * sends one that cannot be cancelled.
	 */
	void refresh(boolean force);


	void refreshNonCancelable();


	boolean isRestrictionUpdated();


	MiQuery getUserDefinedRestriction();


	MiExpression<McBooleanDataValue> getSearchRowRestrictionExpression();


	MiExpression<McBooleanDataValue> getSearchExpression();


	MiRecordValue getSearchRowRecordValue();


	/**
	 * @param force in manual search mode, the initial restriction is set only when true.
	 */
	void setInitialRestriction(boolean force);


	void setUserDefinedRestriction(boolean force);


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
	 * saveMetaData also stores the size as the pane's default page size.
	 */
	void updatePageSize(int newPageSize, boolean saveMetaData);


	void resetPageSizeToDefault();


	/**
	 * isSelectionByKeyboard tells a page size chosen with the keyboard apart.
	 */
	void applyPageSize(int pageSize, boolean isSelectionByKeyboard);


	MiOpt<MiFilterOption> getFilterOption();


	void setFilterOption(MiFilterOption filterOption);


	/**
	 * The two flags tell a selection with the arrow keys and the creation of a favorite apart.
	 */
	void applyFilterOption(MiFilterOption filterOption, boolean isArrowKeysSelection, boolean isFavoriteCreation);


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


	void setFetchAllRows(boolean fetchAllRows);


	void setAdvancedSearchMode(boolean advancedSearchMode);


	void setMultiSelectSearch(boolean multiSelectSearchMode);


	boolean isMultiSelctSearch();


	/**
	 * A pending browser refresh stays set until setPendingBrowserRefresh(false) is called.
	 */
	boolean isPendingBrowserRefresh();


	void setPendingBrowserRefresh(boolean pendingBrowserRefresh);


	boolean createSearchButton();


	boolean preferEqualsOperator();


	boolean shouldWarnAddFavorite();


	boolean showEmptyPaneMessage();


	/**
	 * Resets the handler's search state.
	 */
	void clear();

}
