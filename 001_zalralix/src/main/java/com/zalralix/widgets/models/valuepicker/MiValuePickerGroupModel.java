/*
 * Declares one group of a value picker's drop-down: title and icon, its columns, and records built
 * by createData or read as a collection, by count or by index, all raw-typed.
 */
package com.zalralix.widgets.models.valuepicker;

import com.zalralix.ui.resources.MiIcon;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;

/** One titled list of rows in a value picker's drop-down. */
public interface MiValuePickerGroupModel {

	MiText getTitle();

	MiIcon getImage();

	Iterable<MiTableWidgetColumnModel> getColumns();

	MiTableWidgetRecord[] createData();

	MiCollection<MiTableWidgetRecord> getRecords();

	int getRecordCount();

	MiTableWidgetRecord getRecord(int index);
}
