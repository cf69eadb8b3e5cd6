package com.zalralix.api.tagparser.dialogspec;

import com.zalralix.api.tagparser.MIdTagAttribute;

/** A foreign key of a pane: the field whose value is looked up in another dialog. */
public class MDSFKDef extends MDSTag {
	private final MIdTagAttribute field = addIdAttr(true, "field");
	private final MIdTagAttribute dialog = addIdAttr(true, true, "dialog");

	MDSFKDef(final MEnumTypeList list, final MEnumFieldTypeTagValue layoutNameTypeEnum) {
		super(list, layoutNameTypeEnum);
		setNamelessAttr(this.field);
		setNamelessAttr(this.dialog);
	}

	public String getFieldName() {
		return this.field.getIdValue().get();
	}

	/** The dialog the key is searched in. */
	public String getDialog() {
		return this.dialog.getIdValue().get();
	}
}
