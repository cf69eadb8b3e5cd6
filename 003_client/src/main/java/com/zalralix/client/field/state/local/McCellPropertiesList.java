/*
 * Stores the cell properties of each sorted row in a list indexed by row. Gaps are padded with an
 * empty-properties placeholder, which is also returned for rows that were never set. reset clears
 * every entry.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.ui.style.McComplexWidgetStyle;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MiComplexWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

final class McCellPropertiesList {

	/**
	 * Every flag is none and the style is empty, meaning that no property is overridden.
	 */
	public final static class McEmptyCellProperties implements MiFieldState4Pane.MiCellProperties {

		@Override
		public MiComplexWidgetStyle getComplexWidgetStyle() {
			return McComplexWidgetStyle.create(McWidgetStyle.emptyWidgetStyle());
		}

		@Override
		public MiOpt<Boolean> isClosedInCreate() {
			return McOpt.none();
		}

		@Override
		public MiOpt<Boolean> isClosedInUpdate() {
			return McOpt.none();
		}

		@Override
		public MiOpt<Boolean> isMandatoryInCreate() {
			return McOpt.none();
		}

		@Override
		public MiOpt<Boolean> isMandatoryInUpdate() {
			return McOpt.none();
		}

		@Override
		public MiOpt<Boolean> isDisabled() {
			return McOpt.none();
		}

		@Override
		public MiOpt<Boolean> isStatic() {
			return McOpt.none();
		}

	}

	private final MiList<MiFieldState4Pane.MiCellProperties> cellPropertiesList;

	/**
	 * One shared instance serves both as padding and as the default for unset rows.
	 */
	private static final MiFieldState4Pane.MiCellProperties INITIAL_CELL_PROPERTIES = new McEmptyCellProperties();

	McCellPropertiesList() {
		this.cellPropertiesList = McTypeSafe.<MiFieldState4Pane.MiCellProperties>createArrayList();
	}

	void applyCellProperties(final MiFieldState4Pane.MiCellProperties cellProperties, final int sortedRowIndex) {
		// An existing entry at this row is removed first, so the add below replaces it instead of
		// shifting later rows.
		if(this.cellPropertiesList.size() > sortedRowIndex) {
			this.cellPropertiesList.remove(sortedRowIndex);
		}
		final int resolvedIndex = this.cellPropertiesList.isEmpty() ? 0 : sortedRowIndex;
		// Pads with placeholders up to the target index: with size 2 and row 4, placeholders go to
		// indexes 2 and 3, and the entry then goes to index 4.
		while(resolvedIndex > this.cellPropertiesList.size()) {
			this.cellPropertiesList.add(this.cellPropertiesList.size(), INITIAL_CELL_PROPERTIES);
		}
		this.cellPropertiesList.add(resolvedIndex, cellProperties);
	}

	MiFieldState4Pane.MiCellProperties getCellProperties(final int sortedRowIndex) {
		if((this.cellPropertiesList.size() >= 0)
				&& (sortedRowIndex < this.cellPropertiesList.size())) {
			return this.cellPropertiesList.get(sortedRowIndex);
		}
		// Rows without applied properties get empty properties
		return INITIAL_CELL_PROPERTIES;
	}

	void reset() {
		this.cellPropertiesList.clear();
	}

	@Override
	public String toString() {
		return this.cellPropertiesList.toString();
	}

}
