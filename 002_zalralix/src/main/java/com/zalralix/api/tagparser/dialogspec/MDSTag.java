/*
 * Base of every dialog spec tag. Subclasses register their attributes in field initializers
 * through the add methods and mark some of them as nameless, in constructor order. The parser
 * fills them through setAttribute and setNamelessValue, where each attribute parses and stores its
 * own value and failures go to the error sink. check then reports required attributes left
 * undefined and runs the subclass hook validate.
 */
package com.zalralix.api.tagparser.dialogspec;

import java.util.ArrayList;
import java.util.List;

import com.zalralix.api.tagparser.MBooleanTagAttribute;
import com.zalralix.api.tagparser.MIdTagAttribute;
import com.zalralix.api.tagparser.MLinkTagAttribute;
import com.zalralix.api.tagparser.MStringTagAttribute;
import com.zalralix.api.tagparser.MTagAttribute;
import com.zalralix.api.tagparser.MTagValue;
import com.zalralix.util.IMParserError;
import com.zalralix.util.MParserException;

/**
 * A tag of a dialog spec with its attributes. Attributes are given as name=value; the nameless
 * attributes take the values given without a name, in the order they were declared.
 */
public abstract class MDSTag {
	/**
	 * Every attribute in declaration order; named values are looked up here by id, and check and
	 * toString walk this list.
	 */
	protected final List<MTagAttribute> attributes = new ArrayList<>();
	/**
	 * Parallel to namelessKinds: slot i pairs an attribute with the kind that decides whether a
	 * quoted value may fill it.
	 */
	private final List<MTagAttribute> namelessAttributes = new ArrayList<>();
	private final List<Class<?>> namelessKinds = new ArrayList<>();
	/**
	 * Index of the first nameless slot not yet passed; slots before it, whether filled or skipped,
	 * take no more values.
	 */
	private int namelessGiven;
	protected final MEnumTypeList enumTypeList;
	private final MEnumFieldTypeTagValue layoutNameType;

	MDSTag(final MEnumTypeList list, final MEnumFieldTypeTagValue layoutNameTypeEnum) {
		this.enumTypeList = list;
		this.layoutNameType = layoutNameTypeEnum;
	}

	final MIdTagAttribute addIdAttr(final boolean required, final String attrId) {
		return add(new MIdTagAttribute(required, attrId));
	}

	final MIdTagAttribute addIdAttr(final boolean required, final boolean keepCase, final String attrId) {
		return add(new MIdTagAttribute(required, keepCase, attrId));
	}

	final MStringTagAttribute addStringAttr(final boolean required, final String attrId) {
		return add(new MStringTagAttribute(required, attrId));
	}

	final MStringTagAttribute addStringAttr(final String attrId, final String defaultValue) {
		return add(new MStringTagAttribute(attrId, defaultValue));
	}

	final MBooleanTagAttribute addBooleanAttr(final String attrId, final boolean defaultValue) {
		return add(new MBooleanTagAttribute(attrId, defaultValue));
	}

	final MFieldTypeTagAttribute addFieldTypeAttr(final boolean required, final String attrId) {
		return add(new MFieldTypeTagAttribute(required, attrId, this.enumTypeList, this.layoutNameType));
	}

	final MLinkTagAttribute addLinkAttr(final boolean required, final String attrId) {
		return add(new MLinkTagAttribute(required, attrId));
	}

	final MDialogTypeTagAttribute addDialogTypeAttr(final boolean required, final String attrId) {
		return add(new MDialogTypeTagAttribute(required, attrId));
	}

	private <A extends MTagAttribute> A add(final A attr) {
		this.attributes.add(attr);
		return attr;
	}

	final void setNamelessAttr(final MTagAttribute attr) {
		// The attribute's own class is its kind, so an MIdTagAttribute or any subclass of it never
		// takes a quoted value.
		setNamelessAttr(attr, attr.getClass());
	}

	/** kind MIdTagAttribute.class: the attribute takes only a bare word, never a quoted text. */
	final void setNamelessAttr(final MTagAttribute attr, final Class<?> kind) {
		this.namelessAttributes.add(attr);
		this.namelessKinds.add(kind);
	}

	void setAttribute(final String attrId, final String text, final IMParserError errors) throws MParserException {
		for (final MTagAttribute a : this.attributes) {
			// Ids match without regard to case, and the first match wins.
			if (a.getAttrId().equalsIgnoreCase(attrId)) {
				set(a, text, errors);
				return;
			}
		}
		// The message drops the first three characters of the class name, so MDSField gives
		// "Field" and MDSCardPaneSpec gives "CardPaneSpec".
		errors.semError("Unknown attribute '" + attrId + "' in " + getClass().getSimpleName().substring(3));
	}

	/** Gives a value without a name to the next nameless attribute that takes it; a quoted text skips the identifiers. */
	void setNamelessValue(final String text, final boolean quoted, final IMParserError errors) throws MParserException {
		// For an ActionScript, whose slots are name (an id) and then title, <ActionScript "Go">
		// skips name, fills title and sets namelessGiven to 2. name can then no longer be filled
		// without a name, and check reports it missing.
		for (int i = this.namelessGiven; i < this.namelessAttributes.size(); i++) {
			final MTagAttribute a = this.namelessAttributes.get(i);
			if (quoted && MIdTagAttribute.class.isAssignableFrom(this.namelessKinds.get(i))) {
				continue;
			}
			// The filled slot, and any slot skipped before it, are passed for good.
			this.namelessGiven = i + 1;
			set(a, text, errors);
			return;
		}
		errors.semError("Unexpected value '" + text + "' in " + getClass().getSimpleName().substring(3));
	}

	private static void set(final MTagAttribute a, final String text, final IMParserError errors) throws MParserException {
		// parseValue runs outside the try, so its exceptions pass through unchanged. Only
		// setValue's exceptions other than MParserException become parser errors, carrying their
		// message.
		final MTagValue v = a.parseValue(text, errors);
		try {
			a.setValue(errors, v);
		} catch (final MParserException e) {
			throw e;
		} catch (final Exception e) {
			errors.semError(e.getMessage());
		}
	}

	/** Checks that the required attributes were given, then the tag's own rules. */
	final void check(final IMParserError errors) throws MParserException {
		for (final MTagAttribute a : this.attributes) {
			// A required attribute that was never given is reported; an ActionScript without a
			// name yields "Missing attribute 'name' in ActionScript".
			if (a.isRequired() && a.isUndefined()) {
				errors.semError("Missing attribute '" + a.getAttrId() + "' in " + getClass().getSimpleName().substring(3));
			}
		}
		validate(errors);
	}

	/**
	 * Hook for rules of a particular tag; it does nothing by default and runs only after the
	 * required-attribute check.
	 */
	void validate(final IMParserError errors) throws MParserException {
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder(getClass().getSimpleName());
		for (final MTagAttribute a : this.attributes) {
			// Only defined attributes appear, as id=value after the class name.
			if (a.isDefined()) {
				sb.append(' ').append(a.getAttrId()).append('=').append(a.getValue());
			}
		}
		return sb.toString();
	}
}
