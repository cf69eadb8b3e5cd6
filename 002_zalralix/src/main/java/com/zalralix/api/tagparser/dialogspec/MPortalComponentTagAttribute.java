/*
 * Adds nothing to MStringTagAttribute; the constructor passes required and attrId straight
 * through.
 */
package com.zalralix.api.tagparser.dialogspec;

import com.zalralix.api.tagparser.MStringTagAttribute;

/** The PortalComponent attribute of a link. */
public class MPortalComponentTagAttribute extends MStringTagAttribute {
	public MPortalComponentTagAttribute(final boolean required, final String attrId) {
		super(required, attrId);
	}
}
