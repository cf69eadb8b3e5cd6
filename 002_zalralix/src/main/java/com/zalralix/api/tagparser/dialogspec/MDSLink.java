/*
 * Models a Link tag: a required name plus a target given by exactly one of dialog, url or
 * portalComponent, with optional tooltip and title. validate enforces the single-target rule, the
 * getters return null for undefined attributes, and link parameters are attached separately
 * through setParameters.
 */
package com.zalralix.api.tagparser.dialogspec;

import com.zalralix.api.tagparser.MIdTagAttribute;
import com.zalralix.api.tagparser.MStringTagAttribute;
import com.zalralix.api.tagparser.MTagValue;
import com.zalralix.util.IMParserError;
import com.zalralix.util.MParserException;
import com.zalralix.util.MReflectionUtil;

/**
 * <class>MDSLink</class> is the formal model of a &lt;Link&gt; tag.
 */
public class MDSLink extends MDSTag {


	// attributes

	private final MIdTagAttribute name = addIdAttr(true, "name");
	private final MIdTagAttribute dialog = addIdAttr(false, true, "dialog");
	private final MURLTagAttribute url = addURLAttr(false, "url");
	private final MPortalComponentTagAttribute portalComponent = addPortalComponentAttr(false, "portalComponent");
	private final MTooltipTagAttribute tooltip = addTooltipAttr(false, "tooltip");
	private final MStringTagAttribute title = addStringAttr(false, "title");

	// validate: exactly one of dialog, url or portalComponent must be defined

	void validate(IMParserError errors) throws MParserException {
		// Counts defined targets: dialog plus url gives 2 and the "Only one" error, none gives 0
		// and the "At least one" error, and exactly 1 passes.
		int count = 0;
		if (!dialog.isUndefined()) {
			++count;
		}
		if (!url.isUndefined()) {
			++count;
		}
		if (!portalComponent.isUndefined()) {
			++count;
		}
		if (count > 1) {
			errors.semError("Only one of " + dialog.getAttrId() + "," + url.getAttrId() + " or " + portalComponent.getAttrId() + " may be defined");
		} else if (count == 0) {
			errors.semError("At least one of " + dialog.getAttrId() + "," + url.getAttrId() + " or " + portalComponent.getAttrId() + " should be defined");
		}
	}

	// constructor

	public MDSLink(MEnumTypeList list, MEnumFieldTypeTagValue layoutNameTypeEnum) {
		// Field initializers run right after super(...), so name already exists when registered
		// through setNamelessAttr.
		super(list, layoutNameTypeEnum);
		setNamelessAttr(name);
	}

	// internal

	public String getName() {
		return name.getIdValue().get();
	}

	/**
	 * Returns null when undefined, so callers such as createLinkCommand can test for a target
	 * without touching the attribute.
	 */
	public String getDialog() {
		return dialog.isUndefined() ? null : dialog.getIdValue().get();
	}

	public MTagValue getUrl() {
		return url.isUndefined() ? null : url.getValue();
	}

	public MTagValue getTooltip() {
		return tooltip.isUndefined() ? null : tooltip.getValue();
	}

	public String getTitle() {
		return title.isUndefined() ? null : title.getStringValue().get();
	}

	// internal

	private final MURLTagAttribute addURLAttr(boolean required, String attrId) {
		MURLTagAttribute attr = new MURLTagAttribute(required, attrId);
		attributes.add(attr);
		return attr;
	}

	private final MPortalComponentTagAttribute addPortalComponentAttr(boolean required, String attrId) {
		MPortalComponentTagAttribute attr = new MPortalComponentTagAttribute(required, attrId);
		attributes.add(attr);
		return attr;
	}

	private final MTooltipTagAttribute addTooltipAttr(boolean required, String attrId) {
		MTooltipTagAttribute attr = new MTooltipTagAttribute(required, attrId);
		attributes.add(attr);
		return attr;
	}

	/**
	 * Null until setParameters is called; getParameters returns whatever was last stored.
	 */
	private MDSLinkParameters parameters = null;

	public void setParameters(MDSLinkParameters parameters) {
		this.parameters = parameters;
	}

	public MDSLinkParameters getParameters() {
		return parameters;
	}

	// Debugging

	public String toString() {
		return MReflectionUtil.toString(this);
	}
}
