/*
 * Visitor whose three visit overloads do nothing, so subclasses override only the cases they
 * handle.
 */
package com.zalralix.api.tagparser.dialogspec;

public class MDSFieldTypeTagValueVisitorAdapter implements MDSFieldTypeTagValueVisitor {

	public void visit(MEnumFieldTypeTagValue value) {}

	public void visit(MSimpleFieldTypeTagValue value) {}

	public void visit(MUndefFieldTypeTagValue value) {}
}
