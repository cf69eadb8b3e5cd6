/*
 * Closed set of dialog types: eight named constants plus an undefined sentinel, looked up by name
 * through parse. The constructors are private, so these are the only instances and can be compared
 * with ==. toString gives the name as written in the spec.
 */
package com.zalralix.api.tagparser.dialogspec;

import com.zalralix.api.tagparser.MTagValue;

/** The kind of a dialog. */
public final class MDialogTypeTagValue extends MTagValue {
	public static final MDialogTypeTagValue UNDEF = new MDialogTypeTagValue();
	public static final MDialogTypeTagValue CARD = new MDialogTypeTagValue("card");
	public static final MDialogTypeTagValue TABLE = new MDialogTypeTagValue("table");
	public static final MDialogTypeTagValue CARDCARD = new MDialogTypeTagValue("cardcard");
	public static final MDialogTypeTagValue CARDTABLE = new MDialogTypeTagValue("cardtable");
	public static final MDialogTypeTagValue CARDTREETABLE = new MDialogTypeTagValue("cardtreetable");
	public static final MDialogTypeTagValue SEARCH = new MDialogTypeTagValue("search");
	public static final MDialogTypeTagValue PARAMETER = new MDialogTypeTagValue("parameter");
	public static final MDialogTypeTagValue STANDALONE = new MDialogTypeTagValue("standalone");

	/**
	 * UNDEF is left out of VALUES, so parse never returns it and the text "undefined" gives null.
	 */
	private static final MDialogTypeTagValue[] VALUES = { CARD, TABLE, CARDCARD, CARDTABLE, CARDTREETABLE, SEARCH, PARAMETER, STANDALONE };

	private final String name;

	private MDialogTypeTagValue() {
		super(true);
		// This name only serves toString, which shows it for an attribute that was never set.
		this.name = "undefined";
	}

	private MDialogTypeTagValue(final String name) {
		this.name = name;
	}

	/** @return the type of that name (case ignored), or null. */
	public static MDialogTypeTagValue parse(final String name) {
		// A linear search over the eight names, ignoring case, so "CardTable" finds CARDTABLE.
		for (final MDialogTypeTagValue v : VALUES) {
			if (v.name.equalsIgnoreCase(name)) {
				return v;
			}
		}
		// Unknown names give null; MDialogTypeTagAttribute turns this into an error.
		return null;
	}

	@Override
	public String toString() {
		return this.name;
	}
}
