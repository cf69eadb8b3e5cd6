/*
 * Builds one row of a fixed drop-down. The item text is turned into a valid string GUI value and
 * wrapped in a closed empty text cell that returns it. That one cell answers for every column id.
 * The row has its own identifier, keeps the index it was given, is never empty and has no
 * children.
 */
package com.zalralix.widgets.models.combo;

import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.empty.McEmptyTextModel;
import com.zalralix.widgets.models.table.MiTableRowIdentifier;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.values.McStringGuiValue;
import com.zalralix.widgets.values.MiGuiValue;

/** A row of a fixed drop-down list: one text, the same in every column. */
public class McComboPickerRecord implements MiTableWidgetRecord<MiBasicWidgetModel> {

	private final MiBasicWidgetModel cell;
	private final int rowIndex;
	private final MiIdentifier id = new McIdentifier();

	public McComboPickerRecord(final MiText title, final int rowIndex) {
		this.rowIndex = rowIndex;
		// The title is read as a string once, here; the cell keeps returning this value
		// afterwards.
		final MiGuiValue<String> value = McStringGuiValue.createValidGuiValue(title.asString());
		this.cell = new McEmptyTextModel(McWidgetStyle.emptyWidgetStyle()) {
			@Override
			protected MiGuiValue<String> getModelValue() {
				return value;
			}
		};
	}

	@Override
	public MiOpt<MiBasicWidgetModel> getCellModel(final MiIdentifier columnId) {
		// The column id is ignored, so every column gets the same cell and the same text.
		return McOpt.opt(this.cell);
	}

	@Override
	public MiTableRowIdentifier getRowId() {
		// Each call builds a new lambda, but every one of them returns the same id field.
		return () -> this.id;
	}

	@Override
	public int getRowIndex() {
		return this.rowIndex;
	}

	@Override
	public boolean isEmpty() {
		return false;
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
}
