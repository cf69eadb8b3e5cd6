/*
 * Works out at construction time how dragging one table row onto another becomes a model move.
 * Both row ids are mapped to sorted row indexes through the table sorter, and if either is missing
 * the descriptor holds no indexes and no indent. Otherwise the target row is chosen by direction
 * and translated to a model index. The move becomes an indent when that target row has children
 * and is expanded; only a move above or below keeps a source model index.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.client.layer.state.McStateIndex;
import com.zalralix.client.layer.state.MiStateIndex;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;

final class McMoveDescriptor {

	final MiOpt<MiModelIndex> targetModelIndex;
	final MiOpt<MiModelIndex> sourceModelIndex;
	final boolean moveByIndenting;
	final McPaneStateZalralix paneState;
	final McCommonTableSorter tableSorter;

	static McMoveDescriptor create(McCommonTableSorter tableSorter, MiIdentifier sourceRowId, MiIdentifier targetRowId) {
		return new McMoveDescriptor(tableSorter, sourceRowId, targetRowId);
	}

	private McMoveDescriptor(McCommonTableSorter tableSorter, MiIdentifier sourceRowId, MiIdentifier targetRowId) {
		this.tableSorter = tableSorter;
		this.paneState = tableSorter.getPaneState();
		int sourceRowIndex = tableSorter.getRowIndex(sourceRowId);
		int choosenTargetRowIndex = tableSorter.getRowIndex(targetRowId);
		// A negative index means the row is not in the sorted table; both indexes stay empty and
		// nothing is indented.
		if ((sourceRowIndex < 0) || (choosenTargetRowIndex < 0)) {
			// some of the source or target rows are missing in the model
			moveByIndenting = false;
			sourceModelIndex = McOpt.none();
			targetModelIndex = McOpt.none();
		} else {
			MiOpt<MiStateIndex> targetRowIndex = computeTargetRow(sourceRowIndex, choosenTargetRowIndex);
			targetModelIndex = tableSorter.translateSortedRowToModelRow(targetRowIndex);
			// For example, dropping onto an expanded node that has children makes the source its
			// child, so no source index is kept.
			moveByIndenting = targetRowIndex.isDefined() && hasChildren(targetRowIndex.get()) && isNodeExpanded(targetRowIndex.get());
			if (moveByIndenting) {
				sourceModelIndex = McOpt.none();
			} else {
				// moving above or below
				sourceModelIndex = tableSorter.translateSortedRowToModelRow(sourceRowIndex);
				McAssert.assertDefined(sourceModelIndex, "The model row of the source should be defined {}", sourceRowIndex);
			}
		}
	}

	private boolean isNodeExpanded(MiStateIndex row) {
		MiOpt<MiModelIndex> modelIndex = tableSorter.translateSortedRowToModelRow(McOpt.opt(row));
		McAssert.assertDefined(modelIndex, "The model index of the row " + row + " should be defined.");
		// A row counts as expanded when the key-field values of its model record are absent from
		// the pane's collapsed set.
		return !paneState.getCollapsedState().containsTS(paneState.getKeyFieldsDataValueMap(modelIndex.get()));
	}

	private boolean hasChildren(MiStateIndex targetRow) {
		if (tableSorter.getChildren(targetRow.asInt()).size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Moving up, say from row 5 onto row 2, picks the visible row one above row 2 in its subtree,
	 * which may be empty. Moving down, from 2 onto 5, keeps row 5. Equal rows count as a move up.
	 */
	private MiOpt<MiStateIndex> computeTargetRow(int source, int target) {
		if (source >= target) {
			// move up
			return tableSorter.getVisibleRowAboveInSubtree(target, 1);
		}
		// else move down
		return McOpt.opt(McStateIndex.create(target));
	}

	boolean doIndent() {
		return this.moveByIndenting;
	}

	MiOpt<MiModelIndex> getSourceModelIndex() {
		return this.sourceModelIndex;
	}

	MiOpt<MiModelIndex> getTargetModelIndex() {
		return this.targetModelIndex;
	}

}
