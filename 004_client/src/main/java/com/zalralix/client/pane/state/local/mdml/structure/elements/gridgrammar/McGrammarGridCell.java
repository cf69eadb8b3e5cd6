/*
 * Holds one cell of a grid built from a grammar. Its kind (label, field or empty) is fixed at
 * construction, while the title, field name, column span, mandatory and open flags and an optional
 * second cell can change later through setters. The constructors fill every reference field with
 * an undefined or none value, so the getters return null only after a setter has stored null.
 * toString chooses its output by kind: field cells print name, flags and any nested second cell,
 * and label cells print title and column span.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements.gridgrammar;

import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;

public class McGrammarGridCell {

	public enum McCellType {
		LABEL, FIELD, EMPTY;
	}

	private MiText title;
	private MiKey fieldName;
	private final McCellType type;
	/**
	 * Defaults to a span of one column. The setter does not check the value, so zero or negative
	 * spans are stored as given.
	 */
	private int numberOfColumns;
	private MiOpt<Boolean> mandatory;
	private MiOpt<Boolean> open;
	/**
	 * A nested cell. toString of a field cell prints it through its own toString, so the text of
	 * the nested cell appears inline.
	 */
	private MiOpt<McGrammarGridCell> secondCell;
	private MiKey titleValue;
	private MiKey titleField;

	public McGrammarGridCell(McCellType type) {
		this.type = type;
		// Presentation details
		this.title = McText.undefined();
		this.titleValue = McKey.undefined();
		this.titleField = McKey.undefined();
		this.fieldName = McKey.undefined();

		this.numberOfColumns = 1;
		this.mandatory = McOpt.none();
		this.open = McOpt.none();
		this.secondCell = McOpt.none();
	}

	/**
	 * Runs the base constructor first so that the column span, the flags and fieldName get their
	 * defaults, then replaces the three title values with the ones passed in. fieldName stays
	 * undefined until setFieldName is called.
	 */
	public McGrammarGridCell(McCellType type, MiText title, MiKey titleValue, MiKey titleField) {
		this(type);
		this.title = title;
		this.titleValue = titleValue;
		this.titleField = titleField;
	}

	public MiText getTitle() {
		return title;
	}

	public void setTitle(MiText title) {
		this.title = title;
	}

	public MiKey getFieldName() {
		return fieldName;
	}

	public void setFieldName(MiKey fieldName) {
		this.fieldName = fieldName;
	}

	public McCellType getType() {
		return type;
	}

	public int getNumberOfColumns() {
		return numberOfColumns;
	}

	public void setNumberOfColumns(int numberOfColumns) {
		this.numberOfColumns = numberOfColumns;
	}

	public MiOpt<Boolean> isMandatory() {
		return mandatory;
	}

	public void setMandatory(MiOpt<Boolean> mandatory) {
		this.mandatory = mandatory;
	}

	public MiOpt<Boolean> isOpen() {
		return open;
	}

	public void setOpen(MiOpt<Boolean> open) {
		this.open = open;
	}

	public MiOpt<McGrammarGridCell> getSecondCell() {
		return secondCell;
	}

	public void setSecondCell(MiOpt<McGrammarGridCell> secondCell) {
		this.secondCell = secondCell;
	}

	public MiKey getTitleValue() {
		return titleValue;
	}

	public MiKey getTitleField() {
		return titleField;
	}

	@Override
	public String toString() {
		// The three kinds are compared by identity. If type is null, none of the branches match
		// and the final branch throws a not-supported error.
		if (type == McCellType.FIELD) {
			return type + ": " + fieldName.asCanonical() + ", open: " + open + ", mandatory: " + mandatory + ", SECOND CELL: " + secondCell + "\n";
		} else if (type == McCellType.LABEL) {
			return type + ": " + title.asString() + ", columns: " + numberOfColumns + "\n";
		} else if (type == McCellType.EMPTY) {
			return type + "\n";
		} else {
			throw McError.createNotSupported();
		}
	}

}
