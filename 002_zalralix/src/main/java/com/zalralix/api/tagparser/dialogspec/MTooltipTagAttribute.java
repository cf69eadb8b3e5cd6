package com.zalralix.api.tagparser.dialogspec;

import com.zalralix.api.tagparser.MStringTagAttribute;

/** The Tooltip attribute of a link. */
public class MTooltipTagAttribute extends MStringTagAttribute {
	public MTooltipTagAttribute(final boolean required, final String attrId) {
		super(required, attrId);
	}
}
