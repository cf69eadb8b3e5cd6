/*
 * Declares the column chooser's working state: all columns keyed by id, the visible and hidden id
 * lists, and show, hide and move edits on them. applyColumnsChooser, revertToDefaultColumns and
 * cancelDialog end or reset an edit.
 */
package com.zalralix.widgets.models.table;

import com.zalralix.util.MiIdentifier;
import com.zalralix.util.listener.McSimpleChangeId;
import com.zalralix.util.listener.MiObserved;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;

/** The column chooser of a table: which columns are shown, in which order. */
public interface MiTableWidgetColumnsEditorModel extends MiObserved {

	McSimpleChangeId COLUMNS_EDITOR_CHANGED = new McSimpleChangeId("columns editor changed");

	MiMap<MiIdentifier, MiTableWidgetColumnModel> getGrossColumnMap();

	MiList<MiIdentifier> getVisibleColumns();

	MiList<MiIdentifier> getHiddenColumns();

	void showColumn(MiIdentifier columnId);

	void hideColumn(MiIdentifier columnId);

	void moveColumn(MiIdentifier columnId, int columnPosition);

	void applyColumnsChooser();

	void revertToDefaultColumns();

	void cancelDialog();
}
