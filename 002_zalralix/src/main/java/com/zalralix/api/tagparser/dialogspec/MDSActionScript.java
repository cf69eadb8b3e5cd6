/*
 * Action script tag with a required id name and an optional title, which are filled by nameless
 * values in that order, so <ActionScript recalc "Recalculate"> sets both.
 */
package com.zalralix.api.tagparser.dialogspec;

import com.zalralix.api.tagparser.MIdTagAttribute;
import com.zalralix.api.tagparser.MStringTagAttribute;

/** An action of a dialog that runs a script on the server. */
public class MDSActionScript extends MDSTag {
	private final MIdTagAttribute name = addIdAttr(true, true, "name");
	private final MStringTagAttribute title = addStringAttr("title", "");

	MDSActionScript(final MEnumTypeList list, final MEnumFieldTypeTagValue layoutNameTypeEnum) {
		super(list, layoutNameTypeEnum);
		setNamelessAttr(this.name);
		setNamelessAttr(this.title);
	}

	public String getName() {
		return this.name.getIdValue().get();
	}

	public String getTitle() {
		final String t = this.title.getStringValue().get();
		// An empty title falls back to the name, so <ActionScript recalc> has the title "recalc".
		return t.isEmpty() ? getName() : t;
	}
}
