/*
 * Visitor over field type tag values, one visit overload each for simple, enum and undefined
 * values.
 */
package com.zalralix.api.tagparser.dialogspec;

public interface MDSFieldTypeTagValueVisitor {
	void visit(MSimpleFieldTypeTagValue value);

	void visit(MEnumFieldTypeTagValue value);

	void visit(MUndefFieldTypeTagValue value);

}
