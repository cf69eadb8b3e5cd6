/*
 * A single shared instance makes placeholder rows for tables. Each record from createTableRecord
 * owns one closed empty text cell and a new identifier. It reports itself as empty, with no
 * children and not expanded. It returns that cell only for column ids found among the columns it
 * was given.
 */
package com.zalralix.widgets.models.empty;

import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.table.MiTableRowIdentifier;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;

/** Makes the placeholders of a table: empty rows with an empty cell in every column. */
public final class McEmptyModelsFactory {

	private static final McEmptyModelsFactory INSTANCE = new McEmptyModelsFactory();

	private McEmptyModelsFactory() {
	}

	public static McEmptyModelsFactory getInstance() {
		return INSTANCE;
	}

	public MiTableWidgetRecord<MiBasicWidgetModel> createTableRecord(final Iterable<MiTableWidgetColumnModel> columns, final int rowIndex) {
		final MiBasicWidgetModel cell = new McEmptyTextModel(McWidgetStyle.emptyWidgetStyle());
		final MiIdentifier id = new McIdentifier();
		// Made once per record, so getRowId returns the same object on every call.
		final MiTableRowIdentifier rowId = () -> id;
		return new MiTableWidgetRecord<MiBasicWidgetModel>() {
			@Override
			public MiOpt<MiBasicWidgetModel> getCellModel(final MiIdentifier columnId) {
				// The iterable is walked on each lookup rather than copied, so the answer follows
				// its current contents; an id found in no column gives none.
				for (final MiTableWidgetColumnModel column : columns) {
					if (column.getId().equals(columnId)) {
						// Every matching column gets this same cell instance.
						return McOpt.opt(cell);
					}
				}
				return McOpt.none();
			}

			@Override
			public MiTableRowIdentifier getRowId() {
				return rowId;
			}

			@Override
			public int getRowIndex() {
				return rowIndex;
			}

			@Override
			public boolean isEmpty() {
				return true;
			}

			@Override
			public boolean hasChildren() {
				return false;
			}

			@Override
			public MiTableWidgetRecord<?>[] getChildren() {
				return new MiTableWidgetRecord<?>[0];
			}

			@Override
			public boolean isExpanded() {
				return false;
			}
		};
	}
}
