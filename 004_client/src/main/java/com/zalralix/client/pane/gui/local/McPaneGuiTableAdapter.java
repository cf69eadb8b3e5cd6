/*
 * Table model for the regular rows of a pane, including its optional tree structure. Each row's
 * record is an McPaneGuiTableRecordAdapter that asks this adapter for its parent and children. The
 * pane state stores parent and child relations as row indexes, and these are turned into records
 * through getAllRecords. Totals rows are not produced here.
 */
package com.zalralix.client.pane.gui.local;

import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;

class McPaneGuiTableAdapter extends McPaneGuiCommonTableAdapter {
	private final MiZalralixPaneState4Gui.MiTable paneState;

	McPaneGuiTableAdapter(final MiZalralixPaneState4Gui.MiTable paneState){
		super(paneState);
		this.paneState = paneState;
	}

	@Override
	MiTableWidgetRecord<?> createGuiTableRecord(final int row)
	{
		return new McPaneGuiTableRecordAdapter(this, paneState, row);
	}

	@Override
	MiTableWidgetRecord createGuiTotalRecord(final int row)
	{
		// Totals rows come from McPaneGuiTableTotalsAdapter, so a request for one here throws.
		throw McError.createNotSupported();
	}


	@Override
	public boolean isFilter()
	{
		return false;
	}

	@Override
	public boolean showEmptyTableMessage() {
		return false;
	}

	@Override
	public boolean isTree()
	{
		return paneState.isTree();
	}

	@Override
	public MiTableWidgetRecord<?> getParent(final int rowIndex)
	{
		// Returns null both for a row the pane state does not contain and for a row that has no
		// parent.
		MiTableWidgetRecord parent = null;
		if(paneState.contains(rowIndex)){
			final MiOpt<Integer> parentRowPtr = paneState.getParent(rowIndex);
			if(parentRowPtr.isDefined()){
				parent = getAllRecords().getTS(parentRowPtr.get());
			}
		}
		return parent;
	}

	@Override
	public MiTableWidgetRecord<?>[] getChildren(final int rowIndex)
	{
		MiTableWidgetRecord[] result;
		if(paneState.contains(rowIndex)){
			final MiList<Integer> childrenIndexes = paneState.getChildren(rowIndex);
			// The array has one slot per child index, filled in the order the pane state gives; a
			// row that is not in the pane state gets an empty array rather than null.
			result = new MiTableWidgetRecord[childrenIndexes.size()];
			int i = 0;
			for(final Integer sortedIndex : childrenIndexes){
				result[i++] = getAllRecords().getTS(sortedIndex);
			}
		}else{
			result = new MiTableWidgetRecord[0];
		}
		return result;
	}

	@Override
    public boolean hasChildren(final int rowIndex){
		// Unlike getParent and getChildren, an unknown row fails this assertion instead of giving
		// an empty result; a null or empty child list counts as no children.
		McAssert.assertTrue(paneState.contains(rowIndex), "Unknown rowIndex = " + rowIndex + " is requested");
		final MiList<Integer> children = paneState.getChildren(rowIndex);
		if(children != null && children.size() > 0){
			return true;
		}
		return false;
	}

}
