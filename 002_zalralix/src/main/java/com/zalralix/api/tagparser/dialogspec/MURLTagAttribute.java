package com.zalralix.api.tagparser.dialogspec;

import com.zalralix.api.tagparser.MStringTagAttribute;

/** The URL attribute of a link. */
public class MURLTagAttribute extends MStringTagAttribute {
	public MURLTagAttribute(final boolean required, final String attrId) {
		super(required, attrId);
	}
}
