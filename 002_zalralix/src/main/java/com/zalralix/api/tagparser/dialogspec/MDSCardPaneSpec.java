package com.zalralix.api.tagparser.dialogspec;

/** A pane that shows one record. */
public class MDSCardPaneSpec extends MDSPaneSpec {
	MDSCardPaneSpec(final MEnumTypeList list, final MEnumFieldTypeTagValue layoutNameTypeEnum) {
		super(list, layoutNameTypeEnum);
	}
}
