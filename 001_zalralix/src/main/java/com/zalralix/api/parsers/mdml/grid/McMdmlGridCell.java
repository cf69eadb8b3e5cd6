package com.zalralix.api.parsers.mdml.grid;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.dialog.McLayoutName;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.api.parsers.mdml.McMdmlParserUtility;
import com.zalralix.api.view.McLayoutView;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;

public final class McMdmlGridCell implements MiMdmlGridRow.MiCell {

	public static final class McBuilder implements MiMdmlGridRow.MiCell.MiBuilder {
		private final MeCellType type;
		private String title = "";
		private int columns = 1;
		private MiKey fieldName = McKey.undefined();
		private MiLayoutName searchLayout = McLayoutName.undefined();
		private MiLayoutView searchView = McLayoutView.undefined();
		private MiKey searchOption = McKey.undefined();
		private MiOpt<MeSuggestionsType> suggestions = McOpt.none();
		private MiOpt<MiExpression<McBooleanDataValue>> mandatory = McOpt.none();
		private MiOpt<MiText> open = McOpt.none();
		private MiText shadowTitle = McText.undefined();
		private MiOpt<MeGuiValueType> guiType = McOpt.none();
		private MiOpt<Boolean> booleanField = McOpt.none();
		private MiOpt<MiMdmlGridRow.MiCell> secondary = McOpt.none();

		public McBuilder(final MeCellType type) {
			this.type = type;
		}

		@Override
		public McBuilder title(final String newTitle) {
			this.title = newTitle == null ? "" : newTitle;
			return this;
		}

		@Override
		public McBuilder noOfColumns(final int newColumns) {
			this.columns = newColumns;
			return this;
		}

		@Override
		public McBuilder fieldName(final MiKey newFieldName) {
			this.fieldName = newFieldName;
			return this;
		}

		@Override
		public McBuilder searchLayout(final MiLayoutName newSearchLayout) {
			this.searchLayout = newSearchLayout;
			return this;
		}

		@Override
		public McBuilder searchView(final MiLayoutView newSearchView) {
			this.searchView = newSearchView;
			return this;
		}

		@Override
		public McBuilder searchOption(final MiKey newSearchOption) {
			this.searchOption = newSearchOption;
			return this;
		}

		@Override
		public McBuilder suggestions(final MiOpt<MeSuggestionsType> newSuggestions) {
			this.suggestions = newSuggestions;
			return this;
		}

		/**
		 * The mandatory attribute is an expression; none when it is missing.
		 */
		@Override
		public McBuilder mandatory(final String newMandatory) {
			this.mandatory = newMandatory == null ? McOpt.<MiExpression<McBooleanDataValue>> none()
				: McOpt.opt(McMdmlParserUtility.parseBooleanExpression(newMandatory).get().getExpression());
			return this;
		}

		@Override
		public McBuilder open(final String newOpen) {
			this.open = newOpen == null ? McOpt.<MiText> none() : McOpt.opt(McText.text(newOpen));
			return this;
		}

		@Override
		public McBuilder shadowTitle(final MiText newShadowTitle) {
			this.shadowTitle = newShadowTitle;
			return this;
		}

		@Override
		public McBuilder guiType(final MiOpt<MeGuiValueType> newGuiType) {
			this.guiType = newGuiType;
			return this;
		}

		@Override
		public McBuilder booleanField(final boolean isBoolean) {
			this.booleanField = McOpt.opt(isBoolean);
			return this;
		}

		@Override
		public McBuilder secondary(final MiMdmlGridRow.MiCell newSecondary) {
			this.secondary = McOpt.opt(newSecondary);
			return this;
		}

		@Override
		public MiMdmlGridRow.MiCell build() {
			return new McMdmlGridCell(this);
		}
	}

	private final MeCellType type;
	private final String title;
	private final int columns;
	private final MiKey fieldName;
	private final MiLayoutName searchLayout;
	private final MiLayoutView searchView;
	private final MiKey searchOption;
	private final MiOpt<MeSuggestionsType> suggestions;
	private final MiOpt<MiExpression<McBooleanDataValue>> mandatory;
	private final MiOpt<MiText> open;
	private final MiText shadowTitle;
	private final MiOpt<MeGuiValueType> guiType;
	private final MiOpt<Boolean> booleanField;
	private final MiOpt<MiMdmlGridRow.MiCell> secondary;

	private McMdmlGridCell(final McBuilder builder) {
		this.type = builder.type;
		this.title = builder.title;
		this.columns = builder.columns;
		this.fieldName = builder.fieldName;
		this.searchLayout = builder.searchLayout;
		this.searchView = builder.searchView;
		this.searchOption = builder.searchOption;
		this.suggestions = builder.suggestions;
		this.mandatory = builder.mandatory;
		this.open = builder.open;
		this.shadowTitle = builder.shadowTitle;
		this.guiType = builder.guiType;
		this.booleanField = builder.booleanField;
		this.secondary = builder.secondary;
	}

	@Override
	public boolean isField() {
		return this.type == MeCellType.FIELD;
	}

	@Override
	public boolean isLabel() {
		return this.type == MeCellType.LABEL;
	}

	@Override
	public boolean isEmpty() {
		return this.type == MeCellType.EMPTY;
	}

	@Override
	public String getRawTitle() {
		return this.title;
	}

	@Override
	public int getNumberOfColumns() {
		return this.columns;
	}

	@Override
	public MiKey getFieldName() {
		return this.fieldName;
	}

	@Override
	public MiLayoutName getSearchLayout() {
		return this.searchLayout;
	}

	@Override
	public MiLayoutView getSearchView() {
		return this.searchView;
	}

	@Override
	public MiKey getSearchOption() {
		return this.searchOption;
	}

	@Override
	public MiOpt<MeSuggestionsType> getSuggestions() {
		return this.suggestions;
	}

	@Override
	public MiText getShadowTitle() {
		return this.shadowTitle;
	}

	@Override
	public MiOpt<MeGuiValueType> getGuiType() {
		return this.guiType;
	}

	@Override
	public MiOpt<MiExpression<McBooleanDataValue>> isMandatory() {
		return this.mandatory;
	}

	@Override
	public MiOpt<MiText> isOpen() {
		return this.open;
	}

	@Override
	public MiOpt<Boolean> isBoolean() {
		return this.booleanField;
	}

	@Override
	public MiOpt<MiMdmlGridRow.MiCell> getSecondary() {
		return this.secondary;
	}

	@Override
	public String toString() {
		return "McMdmlGridCell [" + this.type + (isLabel() ? " '" + this.title + "'" : " " + this.fieldName) + ", columns=" + this.columns + "]";
	}
}
