/*
 * Holds the field type named by a tag attribute: parseValue turns attribute text into a type
 * value, and setValue stores it. Until a value is stored, the attribute holds the UNDEF sentinel,
 * and isDefined and isUndefined compare against it by identity.
 */
package com.zalralix.api.tagparser.dialogspec;

import com.zalralix.api.tagparser.MTagAttribute;
import com.zalralix.api.tagparser.MTagValue;
import com.zalralix.util.IMParserError;
import com.zalralix.util.MParserException;

/**
 * The type of a field: a simple type by name, the dialog's layout name type, or an enumeration
 * type of the enumeration type list.
 */
public class MFieldTypeTagAttribute extends MTagAttribute {
	private final MEnumTypeList enumTypes;
	private final MEnumFieldTypeTagValue layoutNameTypeEnum;
	private MFieldTypeTagValue value = MFieldTypeTagValue.UNDEF;

	/**
	 * Either enumTypes or layoutNameTypeEnum may be null; parseValue then skips that lookup.
	 */
	MFieldTypeTagAttribute(final boolean required, final String attrId, final MEnumTypeList enumTypes, final MEnumFieldTypeTagValue layoutNameTypeEnum) {
		super(required, attrId);
		this.enumTypes = enumTypes;
		this.layoutNameTypeEnum = layoutNameTypeEnum;
	}

	@Override
	public MTagValue getValue() {
		return this.value;
	}

	@Override
	public boolean isDefined() {
		return this.value != MFieldTypeTagValue.UNDEF;
	}

	@Override
	public boolean isUndefined() {
		return !isDefined();
	}

	public MFieldTypeTagValue getFieldTypeValue() {
		return this.value;
	}

	@Override
	public void setValue(final IMParserError errors, final MTagValue value) throws MParserException {
		if (value instanceof MFieldTypeTagValue) {
			this.value = (MFieldTypeTagValue) value;
		} else {
			// A value of any other kind is rejected with a semantic error, and the stored value
			// stays as it was.
			errors.semError("Attribute " + getAttrId() + " must be a field type");
		}
	}

	@Override
	public MTagValue parseValue(final String text, final IMParserError errors) throws MParserException {
		// Simple type names are tried first, so they win over a layout name type or an enumeration
		// of the same name.
		final MSimpleFieldTypeTagValue simple = MSimpleFieldTypeTagValue.parseType(text);
		if (simple != MSimpleFieldTypeTagValue.UNDEF) {
			return simple;
		}
		// Only the layout name type matches ignoring case, e.g. "LayoutName" and "layoutname" both
		// give it.
		if (this.layoutNameTypeEnum != null && this.layoutNameTypeEnum.getName().equalsIgnoreCase(text)) {
			return this.layoutNameTypeEnum;
		}
		final MEnumFieldTypeTagValue e = this.enumTypes != null ? this.enumTypes.getEnumType(text) : null;
		if (e == null) {
			// An unknown name is reported, and the general MTagValue.UNDEF is returned rather than
			// a field type.
			errors.semError("Unknown field type '" + text + "'");
			return MTagValue.UNDEF;
		}
		return e;
	}
}
