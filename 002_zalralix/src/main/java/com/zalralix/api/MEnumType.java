package com.zalralix.api;

import com.zalralix.api.dialogdata.datavalue.MEnumDataValue;

/** An enumeration type: literal 0 is the empty literal "", literal n the n-th value. */
public interface MEnumType {
	String getTypeName();

	int getLiteralCount();

	String getLiteral(int index);

	MEnumDataValue createAPIDataValue(int index);
}
