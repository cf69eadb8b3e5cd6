package com.zalralix.api.parsers.mdml.grid;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;

/**
 * The cells of a grid line, the header first when it has one.
 */
public interface MiMdmlGridRow extends Iterable<MiMdmlGridRow.MiCell> {

	interface MiCell {

		enum MeCellType {
			FIELD, LABEL, EMPTY
		}

		interface MiBuilder {
			MiBuilder title(String title);

			MiBuilder noOfColumns(int columns);

			MiBuilder fieldName(MiKey fieldName);

			MiBuilder searchLayout(MiLayoutName searchLayout);

			MiBuilder searchView(MiLayoutView searchView);

			MiBuilder searchOption(MiKey searchOption);

			MiBuilder suggestions(MiOpt<MeSuggestionsType> suggestions);

			MiBuilder mandatory(String mandatory);

			MiBuilder open(String open);

			MiBuilder shadowTitle(MiText shadowTitle);

			MiBuilder guiType(MiOpt<MeGuiValueType> guiType);

			MiBuilder booleanField(boolean booleanField);

			MiBuilder secondary(MiCell secondary);

			MiCell build();
		}

		boolean isField();

		boolean isLabel();

		boolean isEmpty();

		String getRawTitle();

		int getNumberOfColumns();

		MiKey getFieldName();

		MiLayoutName getSearchLayout();

		MiLayoutView getSearchView();

		MiKey getSearchOption();

		MiOpt<MeSuggestionsType> getSuggestions();

		MiText getShadowTitle();

		MiOpt<MeGuiValueType> getGuiType();

		MiOpt<MiExpression<McBooleanDataValue>> isMandatory();

		/**
		 * The open attribute as written, for the open rules of the block.
		 */
		MiOpt<MiText> isOpen();

		MiOpt<Boolean> isBoolean();

		MiOpt<MiCell> getSecondary();
	}

	interface MiBuilder {
		MiBuilder addCell(MiCell cell);

		MiMdmlGridRow build();
	}

	void addHeader(MiCell header);

	int getNumberOfNonHeaderCells();
}
