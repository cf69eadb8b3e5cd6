package com.zalralix.api.tagparser.dialogspec;

/** A pane that shows its records as rows. */
public class MDSTablePaneSpec extends MDSPaneSpec {
	MDSTablePaneSpec(final MEnumTypeList list, final MEnumFieldTypeTagValue layoutNameTypeEnum) {
		super(list, layoutNameTypeEnum);
	}
}
