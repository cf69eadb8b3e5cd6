package com.zalralix.api.tagparser.dialogspec;

import com.zalralix.api.tagparser.MBooleanTagAttribute;

/** A field of a pane: a column of the pane's relation. */
public class MDSField extends MDSFieldOrVariable {
	private final MBooleanTagAttribute lineNo = addBooleanAttr("lineno", false);

	MDSField(final MEnumTypeList list, final MEnumFieldTypeTagValue layoutNameTypeEnum, final MDSDialog dialog, final MDSPaneSpec paneSpec, final int paneSpecIndex) {
		super(list, layoutNameTypeEnum, dialog, paneSpec, paneSpecIndex);
	}

	@Override
	String getDescText() {
		return "Field";
	}

	/** A line number field orders the rows of a table pane. */
	@Override
	public boolean isLineNoControl() {
		return this.lineNo.getBooleanValue().get();
	}
}
