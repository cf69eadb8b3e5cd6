/*
 * Defines the GUI-facing contract of a pane's state: queries and commands the GUI calls on the
 * state, plus callback interfaces through which the state notifies the GUI. A pane's layout is a
 * tree of element layouts walked with a visitor. Its browser, filter and table leaves point back
 * to nested pane states. Table, filter, browser, card and empty panes are subtypes. Tables,
 * filters and browsers add their own callback types, registered apart from the pane-wide callback.
 */
package com.zalralix.client.pane.state;

import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.filter.MiSearchFavorite;
import com.zalralix.api.table.MeTableParts;
import com.zalralix.api.table.MeTableSortOrder;
import com.zalralix.client.common.browser.MiBrowserConfiguration;
import com.zalralix.client.common.browser.MiBrowserOperation;
import com.zalralix.client.common.focus.MiCommonFocusGuiCallback;
import com.zalralix.client.common.focus.MiFocusRequestable;
import com.zalralix.client.common.gui.MiEmbedHandlerProvider;
import com.zalralix.client.common.table.MiTotalGuiCell;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.ui.attributes.MeAnchoringStrategy;
import com.zalralix.ui.style.MeTableRowHeightMode;
import com.zalralix.ui.style.MeTreeTableExpandLevel;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.ui.table.MeSelectionMode;
import com.zalralix.ui.table.MeTraverseDirection;
import com.zalralix.ui.table.MeTraverseMode;
import com.zalralix.ui.table.MiTableCell;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.collections.MiRichIterable;
import com.zalralix.util.layout.MiInsets;
import com.zalralix.util.layout.MiSizes;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;
import com.zalralix.widgets.focus.MeInternalWidgetFocusType;
import com.zalralix.widgets.models.filterpane.MiFilterPaneWidgetModel;
import com.zalralix.widgets.models.table.MiTableRowIdentifier;

/**
 * The table, filter, browser, card and empty pane kinds below all extend this type, so every
 * member declared here is available on each of them.
 */
public interface MiZalralixPaneState4Gui extends MiPaneState4Gui, MiEmbedHandlerProvider, MiFocusRequestable {

	/**
	 * Returns an optional wrapped field state, so callers must handle an identifier for which the
	 * pane yields none.
	 */
	MiOpt<MiWrap<MiFieldState4Gui<?>>> getWrappedFieldState(final MiIdentifier fieldId);

	public MiIdentifier getRowIndexFieldId();

	/**
	 * Totals can be addressed by position or by name. Both overloads return an optional cell for
	 * the given column, so callers must handle the empty case.
	 */
	MiOpt<MiTotalGuiCell> getTotalCell(final int totalIndex, final MiIdentifier column);

	MiOpt<MiTotalGuiCell> getTotalCell(final MiKey totalName, final MiIdentifier column);

	void setLayoutDescription(final MiBasicElementLayout layoutDescription);

	/**
	 * The getter returns an optional, so callers reading the layout must handle a pane with no
	 * layout description.
	 */
	MiOpt<MiBasicElementLayout> getLayoutDescription();

	boolean isDirty();

	/**
	 * Takes the pane-wide MiCallback declared below. removeGuiCallback has no argument, so it
	 * names no particular callback.
	 */
	public void setGuiCallback(final MiCallback guiCallback);

	public void removeGuiCallback();

	boolean hasFocus();

	public MiText getWorkspaceTitle();

	public MiKey getPaneName();

	public void selectionChanged();

	public void clearSearchRow();

	MiIdentifier getSortColumn();

	void setSortColumn(final MiIdentifier columnName);

	boolean isCompactable();

	boolean isExpanded(final int rowIndex);

	boolean isTree();

	/**
	 * Takes a row index and returns an optional parent index, so a row may report no parent.
	 */
	public MiOpt<Integer> getParent(final int rowIndex);

	boolean isFocusInSearchRow();

	MiOpt<Integer> getTotalRowCount();

	MiWorkspace.MeLayoutType getLayoutType();

	MiText getCompactButtonTitle();

	/**
	 * The GUI asks for a layout type here. In the other direction, MiCallback.applyCompactMode
	 * hands a layout type to the GUI.
	 */
	void requestLayoutType(final MiWorkspace.MeLayoutType layoutType, final boolean requestFocusWhenNormal);

	public MiText getPaneTitle();

	/**
	 * Internal controls are looked up by focus type and name and come back optional. A found
	 * control accepts an MiInternalPaneControlCallback, declared at the end of this type.
	 */
	MiOpt<MiInternalPaneControl> getInternalPaneControl(final MeInternalWidgetFocusType type, final MiKey internalControlName);

	boolean isFocusChangeAllowed();

	boolean isRestrictionUpdated();

	boolean createSearchButton();

	public boolean preferEqualsOperator();

	boolean shouldWarnAddFavorite();

	void applyUserDefinedRestriction();

	boolean showEmptyPaneMessage();

	// -------------------------------- Nested interfaces -------------------------------------------------------------------------

	public interface MiCallback extends MiCallbackHandler, MiCommonFocusGuiCallback {

		/**
		 * The dialog methods differ in result. Notification and error dialogs return nothing.
		 * Question and OK/cancel dialogs return a boolean. Yes/no/cancel returns a McMessageDialog
		 * option, so the caller can branch on the answer.
		 */
		public void showNotificationDialog(final MiText message);

		public void showErrorDialog(final MiText message);

		public boolean showQuestionDialog(final MiText message);

		public boolean showOkCancelDialog(final MiText message);

		public McMessageDialog.MeOptions showYesNoCancelDialog(MiText message);

		/**
		 * The argument is the MiFilter pane type declared below. The adapter comes back optional.
		 */
		MiOpt<MiFilterPaneWidgetModel> getFilterGuiAdapter(final MiFilter filter);

		void layoutChanged();

		void applyCompactMode(final MiWorkspace.MeLayoutType type);

		void updateDirtyState();
	}

	/**
	 * Root type of the layout tree. Its accept method dispatches to one method of
	 * MiLayoutElementVisitor and returns that method's result of type R.
	 */
	public static interface MiBasicElementLayout {
		public MiText getPaneTitle();

		<R> R accept(MiLayoutElementVisitor<R> visitor);

		public int getColumn();

		public int getSpan();

		public boolean isFramed();

		public MiText getTitle();
	}

	/**
	 * The bound on Element fixes the child type. Row, column and group layouts hold card layouts,
	 * while form layouts hold only field layouts.
	 */
	public static interface MiElementContainer<Element extends MiBasicElementLayout> {
		public MiList<Element> getChildren();
	}

	/**
	 * Shared by row/column, group and form layouts. It adds tab-stop lists, column widths,
	 * vertical row positions, height, maximum width, anchoring and insets to the basic layout.
	 */
	public static interface MiCardElementLayout extends MiBasicElementLayout {

		public MiList<Integer> getExposedTabStops();

		public MiList<Integer> getExposedTabStopConnections();

		public double[][] getColumnWidths();

		public double[] getVerticalRowPositions();

		public MiSizes getHeight();

		public int getMaxWidth();

		public MeAnchoringStrategy getAnchoringStrategy();

		public MiInsets getParentContainerInsets();

		public MiInsets getInsets();

		public boolean isFirstColumnPadding();

		public boolean isLastColumnPadding();
	}

	/**
	 * One interface serves both rows and columns. The visitor tells them apart by
	 * visitRowLayoutElement versus visitColumnLayoutElement, so the element's accept decides which
	 * runs, not its type.
	 */
	public static interface MiRowColumnElementLayout extends MiCardElementLayout, MiElementContainer<MiCardElementLayout> {
	}

	/**
	 * The only layout type with its own callback. Inside this interface the simple name MiCallback
	 * resolves to the nested one, not to the pane-wide MiCallback.
	 */
	public static interface MiGroupElementLayout extends MiCardElementLayout, MiElementContainer<MiCardElementLayout> {

		public boolean isRowLayout();

		public MiWidgetStyle getWidgetStyle();

		/**
		 * Redeclared from MiBasicElementLayout with the same signature. The titleChanged callback
		 * below signals that its value can change.
		 */
		@Override
		public MiText getTitle();

		public void setCallback(final MiCallback callback);

		public void removeGuiCallback();

		public interface MiCallback {
			void widgetStyleChanged();

			void titleChanged();
		}
	}

	/**
	 * Not a card layout, yet it repeats the height, width, anchoring and insets getters. getField
	 * is optional, so a field element may carry no field state.
	 */
	public static interface MiFieldElementLayout extends MiBasicElementLayout {

		public MiOpt<MiWrap<MiFieldState4Gui<?>>> getField();

		public MiSizes getHeight();

		public int getMaxWidth();

		public MeAnchoringStrategy getAnchoringStrategy();

		public MiInsets getParentContainerInsets();

		public MiInsets getInsets();
	}

	public static interface MiFormElementLayout extends MiCardElementLayout, MiElementContainer<MiFieldElementLayout> {
	}

	/**
	 * Browser, filter and table elements each return a nested pane state of the matching subtype,
	 * linking the layout tree to those panes.
	 */
	public static interface MiBrowserElementLayout extends MiBasicElementLayout {

		MiBrowser getPaneState();
	}

	public static interface MiFilterElementLayout extends MiBasicElementLayout {

		MiFilter getPaneState();
	}

	public static interface MiTableElementLayout extends MiBasicElementLayout {

		MiTable getPaneState();
	}

	/**
	 * One visit method per element kind. Empty, property-form and property-table elements arrive
	 * only as the basic layout type, so a visitor sees just the basic getters for them.
	 */
	public static interface MiLayoutElementVisitor<R> {
		public R visitEmptyLayoutElement(final MiBasicElementLayout emptyElementLayout);

		public R visitColumnLayoutElement(final MiRowColumnElementLayout rowColumnElementLayout);

		public R visitRowLayoutElement(final MiRowColumnElementLayout rowColumnElementLayout);

		public R visitGroupLayoutElement(final MiGroupElementLayout groupElementLayout);

		public R visitFormLayoutElement(final MiFormElementLayout formElementLayout);

		public R visitPropertyFormLayoutElement(final MiBasicElementLayout formElementLayout);

		public R visitPropertyTableLayoutElement(final MiBasicElementLayout tableElementLayout);

		public R visitBrowserLayoutElement(final MiBrowserElementLayout browserLayoutElement);

		public R visitTableLayoutElement(final MiTableElementLayout tableElementLayout);

		public R visitFilterLayoutElement(final MiFilterElementLayout filterLayoutElement);
	}

	/**
	 * Shared contract of table-like panes; MiTable and MiFilter extend it. Its nested MiCallback
	 * hides the pane-wide one here. So registerTableCallback and registerTotalsCallback take the
	 * table callback, while the inherited setGuiCallback still takes the pane-wide type.
	 */
	public static interface MiCommonTable extends MiZalralixPaneState4Gui {

		MiColumnsEditor getColumnsEditor();

		int getRowCount();

		int getTotalsCount();

		int getTotalsTitleColumnSpan();

		MiOpt<Integer> getCurrentRow();

		public void setCurrentCell(int rowIndex, MiIdentifier columnId, boolean isDelay);

		public void setFocusInSearchRow(final MiIdentifier columnId);

		MiIdentifier getCurrentColumn();

		public void moveColumn(final MiIdentifier columnName, final int targetIndex);

		public void hideColumn(final MiIdentifier columnName);

		public void showColumn(final MiIdentifier columnName);

		public MiRichIterable<MiWrap<MiFieldState4Gui<?>>> getGrossColumns();

		public MiRichIterable<MiWrap<MiFieldState4Gui<?>>> getVisibleColumns();

		public MiSet<MiKey> getVisibleColumnNamesFromMetadata();

		public MiOpt<MiIdentifier> getFirstVisibleColumnId();

		public boolean isEmpty();

		/**
		 * Root row indexes plus getChildren per index give the tree shape. Expansion is set per
		 * row with setExpanded or by level with expandToLevel. The instantly expanded and
		 * collapsed lists report row indexes.
		 */
		public MiList<Integer> getRootRowIndexes();

		public MiList<Integer> getChildren(final int rowIndex);

		public void setExpanded(final int rowIndex, final boolean expand);

		public void expandToLevel(final MeTreeTableExpandLevel expandLevel, final boolean isArrowKeysSelection);

		public MeTreeTableExpandLevel getExpandLevel();

		public MiList<Integer> getInstantlyExpanded();

		public MiList<Integer> getInstantlyCollapsed();

		public boolean contains(final int rowIndex);

		public MeTableSortOrder getSortOrder();

		/**
		 * getRowId and getRowIndex map between row index and row identifier in opposite
		 * directions. getRowIndex returns a plain int, not an optional.
		 */
		public MiTableRowIdentifier getRowId(final int rowIndex);

		public int getRowIndex(final MiIdentifier rowId);

		public void resetSorting();

		public boolean isDefaultSorting();

		public boolean isWaiting();

		public void initializeRow(final MiIdentifier column);

		public boolean isEmptyRowVisible();

		public MiKey getName();

		/**
		 * Paging is expressed by an offset and a page size. setPageOffset takes both an offset and
		 * a row.
		 */
		public int getRowOffset();

		public void setPageOffset(final int offset, final int row);

		public int getPageSize();

		public boolean canRevertSorting();

		public void registerTableCallback(final MiCallback callback);

		public void removeTableCallback();

		public void registerTotalsCallback(final MiCallback callback);

		public boolean isDragAndDropEnabled();

		public boolean isMoveEnabledForRow(final MiIdentifier rowId, final MiIdentifier targetRowId);

		public void moveRow(final MiIdentifier rowId, final MiIdentifier targetRowId);

		public MeTableRowHeightMode getTableRowHeightMode();

		public int getTableRowHeight();

		/**
		 * Selection can change by mode, by single cell, by whole rows or columns, or by extending
		 * to a column or row. setSelectionStartPoint fixes the origin cell, and its boolean
		 * chooses whether the existing selection is kept.
		 */
		public void select(final MeSelectionMode mode);

		void select(MiIdentifier rowId, MiIdentifier columnId);

		void setSelectionStartPoint(MiIdentifier originRowId, MiIdentifier originColumnId, boolean persistExistingSelection);

		void resetSelection();

		boolean isAllSelected();

		public void setRowSelected(MiIdentifier rowId, boolean selected);

		public void setColumnSelected(MiIdentifier columnId, boolean selected);

		public void selectToColumn(MiIdentifier columnId);

		public void selectToRow(MiIdentifier rowId);

		public MiList<MiIdentifier> getSelectedColumns();

		public MiList<MiIdentifier> getSelectedRows();

		public MiList<MiTableCell> getSelectedCells();

		public boolean isSearchRowDirty();

		public boolean isAdvancedSearch();

		public boolean isMultiSelectSearch();

		/**
		 * Multi-selected rows are kept as Integer indexes, unlike getSelectedRows, which returns
		 * identifiers.
		 */
		public void setMultiSelectedRows(final Integer row, final boolean select);

		public MiList<Integer> getMultiSelectedRows();

		public MeTraverseMode getTraverseMode();

		public void setTraverseMode(final MeTraverseMode mode);

		public void traverse(final MeTraverseDirection traverseDirection, final MiIdentifier guiCurrentRow);

		public boolean isNavigationAllowed();

		public void refreshCurrentRow();

		public boolean isFocusInPaneControl();

		/**
		 * Column chooser state with hidden and visible column lists and move, hide and show
		 * operations. Its own MiCallback hides the table callback, so
		 * registerColumnsEditorCallback takes a callback that reports only columnsChanged.
		 */
		public interface MiColumnsEditor {

			void registerColumnsEditorCallback(final MiCallback callback);

			void removeColumnsEditorCallback();

			MiList<MiIdentifier> getHiddenColumns();

			MiList<MiIdentifier> getVisibleColumns();

			void applyColumnsChooser();

			void revertToDefaultColumns();

			void moveColumn(MiIdentifier columnId, int index);

			void hideColumn(MiIdentifier columnId);

			void showColumn(MiIdentifier columnId);

			void cancelDialog();

			public interface MiCallback {

				void columnsChanged();
			}
		}

		/**
		 * Table-level events. Row events carry indexes: rowsChanged gives a from/to pair, and so
		 * do expanded and collapsed (start and end index).
		 */
		public interface MiCallback extends MiCommonFocusGuiCallback {

			void allRowsChanged(final MeTableParts tableParts);

			void rowsChanged(final int fromRowIndex, final int toRowIndex);

			void startCellEditor();

			void cancelCellEditor();

			void currentCellChanged();

			void readOnlyStateChanged();

			void waitingStateChanged();

			void columnsChanged();

			void restrictionUpdated();

			void rowLimitChanged();

			void expanded(final int startIndex, final int endIndex);

			void collapsed(final int startIndex, final int endIndex);

			void expandedToLevel();

			void allRowsExpanded();

			void updateSortColumn();

			void selectedCellsChanged();

			void emptyRowReached();

			void focusedCellChanged(final MiTableCell cell);

			void selectTextInEditor();

			/**
			 * Returns McOpt.none() by default, so a callback that does not override it reports no
			 * selected text.
			 */
			default MiOpt<Object> getSelectedTextInFocusedFieldState() {
				return McOpt.none();
			}
		}
	}

	public static interface MiTable extends MiCommonTable {
	}

	public static interface MiSelectionOption {

		MiKey getName();

		MiText getTitle();

		boolean isDefaultSelected();

		/**
		 * Self-typed builder: BuilderType is the concrete builder, so defaultSelected returns that
		 * type and can be chained before build yields an OptionType.
		 */
		public interface MiBuilder<OptionType extends MiSelectionOption, BuilderType extends MiBuilder<OptionType, BuilderType>> {

			BuilderType defaultSelected(boolean defaultSelected);

			OptionType build();

		}
	}

	public static interface MiSelectionOptionList {

		MiText getTitle();

		MiList<? extends MiSelectionOption> getFilterOptions();
	}

	/**
	 * A table pane with selectable filter options. Its own MiCallback hides the table callback, so
	 * registerFilterCallback takes a filter callback, while the inherited registerTableCallback
	 * still takes MiCommonTable.MiCallback.
	 */
	public static interface MiFilter extends MiCommonTable {

		void applyFilterOption(final MiKey filterName, final boolean isArrowKeysSelection, final boolean isFavoriteCreation);

		public MiSelectionOptionList getFilterOptions();

		public MiSelectionOption getCurrentFilterOption();

		void updatePredefinedFilterFocus(final MiList<MiKey> othersList);

		void setFocusedFilterInOthersList(final MiKey filterName);

		/**
		 * Sits beside the inherited setPageOffset(offset, row) and getPageSize. Unlike
		 * those, it also carries an isSelectionByKeyboard flag.
		 */
		void setPageSize(int pageSize, boolean isSelectionByKeyboard);

		public boolean hasNextPage();

		public boolean hasPreviousPage();

		public void registerFilterCallback(final MiCallback callback);

		public void removeFilterCallback();

		boolean areSearchFavoritesEnabled();

		boolean isAddingSearchFavoriteEnabled();

		public MiRichIterable<MiSearchFavorite> getSearchFavorites();

		public boolean isSearchFavorite(final MiKey name);

		public void addSearchFavorite(final MiText title);

		/**
		 * The option representing all filters has its name and title served by separate getters.
		 */
		public MiKey getAllFilterOptionName();

		public MiText getAllFilterOptionTitle();

		void updateSearchFavorites(MiList<MiSearchFavorite> favorites);

		public interface MiCallback extends MiCommonFocusGuiCallback {

			void filterOptionChanged();

			void restrictionUpdated();

			void filterSearchFavoritesChanged();

			void applyCompactMode(final MiWorkspace.MeLayoutType compact);
		}
	}

	/**
	 * The callback is typed explicitly as MiBrowser.MiCallback. Through it the GUI receives
	 * browser configurations and operations, the latter with a forceRefresh flag.
	 */
	public static interface MiBrowser extends MiZalralixPaneState4Gui {

		MiBrowserConfiguration getBrowserConfiguration();

		void requestBrowserOperation(final MiBrowserOperation browserOperation);

		void registerCallback(MiBrowser.MiCallback callback);

		void removeCallback();

		interface MiCallback {
			void applyBrowserConfiguration(MiBrowserConfiguration browserSettings);

			void applyBrowserOperation(MiBrowserOperation browserOperation, boolean forceRefresh);
		}
	}

	/**
	 * MiCard and MiEmpty add no members; they only mark a pane kind by type.
	 */
	public static interface MiCard extends MiZalralixPaneState4Gui {
	}

	public static interface MiEmpty extends MiZalralixPaneState4Gui {
	}

	/**
	 * Adds nothing to form layouts and only marks a form variant by type.
	 */
	public static interface MiGridLineLayout extends MiFormElementLayout {
	}

	public static interface MiInternalPaneControl extends MiFocusRequestable {

		void registerCallback(final MiInternalPaneControlCallback callback);

	}

	/**
	 * These are the two queries a registered internal control can make of the GUI side: its
	 * visibility and a request to select.
	 */
	public static interface MiInternalPaneControlCallback extends MiCommonFocusGuiCallback {

		boolean isVisible();

		void select();
	}
}
