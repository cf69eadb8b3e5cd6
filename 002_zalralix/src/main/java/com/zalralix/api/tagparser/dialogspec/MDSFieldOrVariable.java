/*
 * Models the attributes shared by field and variable tags inside a pane spec, with subclasses
 * supplying getDescText and isLineNoControl. The link attribute holds either a link invocation
 * (MLinkTagValue), resolved by name against the pane spec's MDSLinks in bindLinkToFieldOrVariable,
 * or a reference (MIdTagValue) to another entry, resolved through the pane spec in
 * recursiveBindLinkReferenceToFieldOrVariable. Both paths store the resolved MDSLink in mdsLink,
 * which createLinkCommand later needs. Foreign-key questions are delegated to the owning pane
 * spec.
 */
package com.zalralix.api.tagparser.dialogspec;

import com.zalralix.api.MDialogAPICallback;
import com.zalralix.api.link.MLinkCommand;
import com.zalralix.api.link.MLinkCommandFactory;
import com.zalralix.api.link.MNamedEnvironment;
import com.zalralix.api.tagparser.MBooleanTagAttribute;
import com.zalralix.api.tagparser.MIdTagAttribute;
import com.zalralix.api.tagparser.MIdTagValue;
import com.zalralix.api.tagparser.MLinkTagAttribute;
import com.zalralix.api.tagparser.MLinkTagValue;
import com.zalralix.api.tagparser.MStringTagAttribute;
import com.zalralix.api.tagparser.MTagValue;
import com.zalralix.util.IMParserError;
import com.zalralix.util.MDebugUtils;
import com.zalralix.util.MInternalError;
import com.zalralix.util.MParserException;

import java.util.List;

/**
 * <class>MDSFieldOrVariable</class> is the common base of fields and variables in a pane spec.
 */

public abstract class MDSFieldOrVariable extends MDSTag {
	private final MIdTagAttribute name = addIdAttr(true, "name");
	private final MStringTagAttribute title = addStringAttr(false, "title");
	private final MFieldTypeTagAttribute type = addFieldTypeAttr(true, "type");
	private final MBooleanTagAttribute mandatory = addBooleanAttr("mandatory", false);
	private final MBooleanTagAttribute rwnew = addBooleanAttr("rwnew", false);
	private final MBooleanTagAttribute rwupdate = addBooleanAttr("rwupdate", false);
	private final MBooleanTagAttribute secret = addBooleanAttr("secret", false);
	/**
	 * The Java field is called multiline but reads the richtext attribute of the tag.
	 */
	private final MBooleanTagAttribute multiline = addBooleanAttr("richtext", false);
	private final MBooleanTagAttribute hidden = addBooleanAttr("hidden", false);
	private final MIdTagAttribute condref = addIdAttr(false, "conditionalreference");
	private final MLinkTagAttribute link = addLinkAttr(false, "link");

	private final MDSDialog dialog;
	private final MDSPaneSpec paneSpec;
	/**
	 * Null until one of the bind methods resolves it; once set, neither bind method replaces it.
	 */
	private MDSLink mdsLink; // bound via recursiveBindLinkReferenceToFieldOrVariable()/bindLinkToFieldOrVariable()
	private final int paneSpecIndex;

	/**
	 * The unknown-link check runs only when the pane spec has a links list and the attribute is an
	 * invocation, not a reference. The richtext rule applies only when it is explicitly true and a
	 * type is defined: a string type may not also be secret, and any non-string type is rejected.
	 */
	void validate(IMParserError errors) throws MParserException {
		final MDSLinks links = paneSpec.getLinks();
		if ((links != null) && hasLink()) {
			final String id = ((MLinkTagValue) link.getValue()).getLinkId();
			if (links.getLink(id) == null)
				errors.semError("Unknown link " + id);
		}
		if (multiline.isDefined()) {
			if (multiline.getBooleanValue().get() && type.isDefined()) {
				if (getType() instanceof MStringFieldTypeTagValue) {
					if (secret.isDefined() && getSecret()) {
						errors.semError("Only non secret string type fields are allowed to have the multiline attribute set to true" + (name.isDefined() ? " (" + getDescText() + ": " + getName() + ")" : ""));
					}
				} else {
					errors.semError("Only string type fields are allowed to have the multiline attribute set to true" + (name.isDefined() ? " (" + getDescText() + ": " + getName() + ")" : ""));
				}
			}
		}
	}

	MDSFieldOrVariable(MEnumTypeList list, MEnumFieldTypeTagValue layoutNameTypeEnum, MDSDialog dialog, MDSPaneSpec paneSpec, int paneSpecIndex) {
		super(list, layoutNameTypeEnum);
		this.paneSpecIndex = paneSpecIndex;
		this.dialog = dialog;
		this.paneSpec = paneSpec;
		setNamelessAttr(name);
		setNamelessAttr(title);
	}

	/**
	 * Variant where the name comes from assignTo instead of the tag; type rather than name is
	 * registered through setNamelessAttr, with MIdTagAttribute.class.
	 */
	MDSFieldOrVariable(MIdTagValue assignTo, MEnumTypeList list, MEnumFieldTypeTagValue layoutNameTypeEnum, MDSDialog dialog, MDSPaneSpec paneSpec, int paneSpecIndex) {
		super(list, layoutNameTypeEnum);
		this.paneSpecIndex = paneSpecIndex;
		name.setValue(assignTo);
		this.dialog = dialog;
		this.paneSpec = paneSpec;
		setNamelessAttr(type, MIdTagAttribute.class);
		setNamelessAttr(title);
	}

	abstract String getDescText();

	// internal

	public String getFieldDesc() {
		return getDescText() + " " + getName();
	}

	/*
	 * This method is used to indicate whether a field has a name.
	 */

	public boolean hasName() {
		return name.isDefined();
	}

	public String getName() {
		return name.getIdValue().get();
	}

	public MIdTagValue getId() {
		return name.getIdValue();
	}

	public boolean hasTitle() {
		return !title.isUndefined();
	}

	public String getTitle() {
		return title.getStringValue().get();
	}

	public MFieldTypeTagValue getType() {
		return type.getFieldTypeValue();
	}

	public boolean getMandatory() {
		return mandatory.getBooleanValue().get();
	}

	public boolean getRWNew() {
		return rwnew.getBooleanValue().get();
	}

	public boolean getRWUpdate() {
		return rwupdate.getBooleanValue().get();
	}

	public boolean getSecret() {
		return secret.getBooleanValue().get();
	}

	public boolean hasMultiline() {
		// True if either attribute is explicitly present, even when the richtext value is false.
		return type.isDefined() || multiline.isDefined();
	}

	/**
	 * Each undefined attribute counts as permissive: a field with no type, richtext, secret,
	 * condref or link gives true, while adding any link or condref gives false.
	 */
	public boolean getMultiline() {
		// multiline only for multiline-capable, non secret fields without condref or link
		return ((!type.isDefined() || type.getFieldTypeValue().isMultiline()) && (!multiline.isDefined() || multiline.getBooleanValue().get()) && ((!secret.isDefined() || !secret.getBooleanValue().get())) && condref.isUndefined() && link.isUndefined());
	}

	public boolean getHidden() {
		return hidden.getBooleanValue().get();
	}

	public boolean hasCondRef() {
		return !condref.isUndefined();
	}

	public String getCondRef() {
		return condref.getIdValue().get();
	}

	/**
	 * Casts unconditionally, so callers should check hasLink first; a reference value throws
	 * ClassCastException.
	 */
	public MLinkTagValue getLinkInvocation() {
		return (MLinkTagValue) link.getValue();
	}

	/**
	 * hasLink and hasLinkReference split on the value's class, so at most one of them is true.
	 */
	public boolean hasLink() {
		return !link.isUndefined() && link.getValue() instanceof MLinkTagValue;
	}

	public MTagValue getLinkValue() {
		return link.getValue();
	}

	/**
	 * Same precondition as getLinkInvocation, but with hasLinkReference.
	 */
	public String getLinkReference() {
		return ((MIdTagValue) link.getValue()).get();
	}

	public boolean hasLinkReference() {
		return !link.isUndefined() && link.getValue() instanceof MIdTagValue;
	}

    public boolean getReadWrite() {
		return rwnew.getBooleanValue().get();
	}

	public MDSDialog getDialogSpec() {
		return dialog;
	}

	public abstract boolean isLineNoControl();

	/**
	 * Return the index of this fieldOrVariable in its pane spec.
	 */
	public final int getPaneSpecIndex() {
		return paneSpecIndex;
	}

	/**
	 * If this has a link and this link has not yet been bound, find and bind it.
	 */
	public void bindLinkToFieldOrVariable() {
		// The mdsLink null check skips the lookup once a link is bound, and a pane spec without
		// links leaves mdsLink null.
		if (hasLink() && (mdsLink == null)) {
			final MDSLinks links = paneSpec.getLinks();
			if (links != null) {
				mdsLink = links.getLink(((MLinkTagValue) link.getValue()).getLinkId());
			}
		}
	}

	/**
	 * Bind the linkReference to a referenced fieldOrVariable.
	 */
	public void bindLinkReferenceToFieldOrVariable() {
		// 'this' can't be equal to null, so the assertion in the recursive call holds
		recursiveBindLinkReferenceToFieldOrVariable(/*fv=*/null);
	}

	/**
	 * Bind the linkReference to a referenced fieldOrVariable, resolved through the pane spec.
	 * @param fv null when called from bindLinkReferenceToFieldOrVariable(); must not be this
	 */
	public void recursiveBindLinkReferenceToFieldOrVariable(MDSFieldOrVariable fv) {
		// fv is used only by this assertion; the pane spec receives this entry and the reference
		// name and returns a holder with the resolved link and value.
		MDebugUtils.rt_assert(this != fv);
		if (hasLinkReference() && (mdsLink == null)) {
			final MLinkReferenceHolder holder = paneSpec.recursiveBindLinkReferenceToFieldOrVariable(this, getLinkReference());
			try {
				mdsLink = holder.getMdslink();
				// The attribute value is replaced by the holder's value;
				// MLinkTagAttribute.setValue rejects anything but MLinkTagValue or MIdTagValue,
				// and that or any other exception is rethrown as MInternalError. null is passed as
				// the error sink.
				link.setValue(null, holder.getValue());
			} catch (Exception ex) {
				throw new MInternalError("Parser error. Cannot set reference value");
			}
		}
	}

	public MDSLink getLinkDefinition() {
		return mdsLink;
	}

	private Boolean bMayHaveFKDef = null;

	public final boolean mayHaveFKDef() {
		// Computed from the pane spec on first call and cached, so later calls return that first
		// answer even if the pane spec changes.
		if (bMayHaveFKDef == null) {
			bMayHaveFKDef = new Boolean(paneSpec.mayHaveFKDef(this));
		}
		return bMayHaveFKDef.booleanValue();
	}

	/**
	 * Delegates to the pane spec with this entry; throwException is passed through unchanged.
	 */
	public MDSFKDef findFKDef(MDSPaneSpec.GetFieldValueCB getFieldValueCB, boolean throwException) {
		return paneSpec.findFKDef(this, getFieldValueCB, throwException);
	}

	// Debugging

	public String toString() {
		return super.toString() + "\n" + (hasLink() ? "Link: " + getLinkInvocation().toString() + "\n" : "") + (hasLinkReference() ? "Linkreference: " + getLinkReference() + "\n" : "") + (getLinkDefinition() != null ? "MDSLink: " + getLinkDefinition().toString() + "\n" : "");
	}

	/**
	 * Needs hasLink, like getLinkInvocation.
	 */
	public List<?> getInvocationParameters() {
		return getLinkInvocation().getParameters();
	}

	public MLinkCommand createLinkCommand(MLinkCommandFactory linkCommandFactory, MNamedEnvironment env, MDialogAPICallback.Alert alert) {
		// Requires a bound mdsLink. A URL takes precedence when the link defines both URL and
		// dialog; a link with neither, such as one with only a portal component, raises
		// MInternalError.
		if (mdsLink.getUrl() != null) {
			return linkCommandFactory.createHyperlinkCommand(this, env);
		} else if (mdsLink.getDialog() != null) {
			return linkCommandFactory.createLinkDialogCommand(this, env);
		} else
			throw new MInternalError("Link is undefined");
	}
}
