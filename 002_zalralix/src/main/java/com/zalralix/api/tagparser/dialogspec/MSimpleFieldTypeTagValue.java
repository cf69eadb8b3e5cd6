/*
 * Defines a fixed set of shared simple field type instances and looks them up by their print
 * string. Each constant registers itself in a static list in declaration order, and parseType
 * scans that list, returning UNDEF when nothing matches.
 */
package com.zalralix.api.tagparser.dialogspec;

import java.util.ArrayList;

public abstract class MSimpleFieldTypeTagValue extends MFieldTypeTagValue {

	public static final MSimpleFieldTypeTagValue UNDEF = new MUndefSimpleFieldTypeTagValue();

	/**
	 * This constructor gives the type the fixed print name "undefined".
	 */
	MSimpleFieldTypeTagValue(final boolean dummy) {
		super(true);
		this.PrintString = "undefined";
	}

	/**
	 * Must be declared before the constants below, because static fields initialize in order and
	 * addValue would otherwise find it null; UNDEF is never added to it.
	 */
	private static final ArrayList<MSimpleFieldTypeTagValue> values = new ArrayList<MSimpleFieldTypeTagValue>();
	public static final MSimpleFieldTypeTagValue REAL = addValue(new MRealFieldTypeTagValue());
	public static final MSimpleFieldTypeTagValue INTEGER = addValue(new MIntegerFieldTypeTagValue());
	public static final MSimpleFieldTypeTagValue BOOLEAN = addValue(new MBooleanFieldTypeTagValue());
	public static final MSimpleFieldTypeTagValue STRING = addValue(new MStringFieldTypeTagValue());
	public static final MSimpleFieldTypeTagValue AMOUNT = addValue(new MAmountFieldTypeTagValue());
	public static final MSimpleFieldTypeTagValue DATE = addValue(new MDateFieldTypeTagValue());
	public static final MSimpleFieldTypeTagValue TIME = addValue(new MTimeFieldTypeTagValue());

	private static MSimpleFieldTypeTagValue addValue(final MSimpleFieldTypeTagValue value) {
		values.add(value);
		return value;
	}

	/**
	 * The first case-insensitive match wins, so "integer" gives INTEGER; an unknown or null name
	 * yields UNDEF rather than null.
	 */
	public static MSimpleFieldTypeTagValue parseType(final String printableValue) {
		for(int i = 0; i < values.size(); i++) {
			final MSimpleFieldTypeTagValue value = values.get(i);
			if(value.PrintString.equalsIgnoreCase(printableValue)) {
				return value;
			}
		}
		return UNDEF;
	}

	private final String PrintString;

	protected MSimpleFieldTypeTagValue(final String printstring) {
		this.PrintString = printstring;
	}

	@Override
	public String getPrintName() {
		return this.PrintString;
	}

	@Override
	public void accept(final MDSFieldTypeTagValueVisitor v) {
		v.visit(this);
	}

	@Override
	public String toString() {
		return this.PrintString;
	}

}
