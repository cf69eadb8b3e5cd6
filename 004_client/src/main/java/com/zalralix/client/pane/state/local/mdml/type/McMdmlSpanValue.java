/*
 * Holds a horizontal span given by start and end positions. Each position comes from the MDML span
 * attribute where that is set and from a default position otherwise. getStartPosition and
 * getEndPosition return the attribute column when it is defined, and getSpan is their difference.
 */
package com.zalralix.client.pane.state.local.mdml.type;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.util.ArrayList;

public class McMdmlSpanValue {

	private MiOpt<Integer> startColumn;
	private MiOpt<Integer> endColumn;
	private int startPosition;
	private int endPosition;

	/**
	 * One entry names a tabCol and gives that column as the end and the column before it as the
	 * start, so "tabCol3" yields 2 to 3, a span of 1. Two entries are read as tab values, so
	 * "tab2","tab5" give a span of 3, and "_" leaves that side at its default. More than two
	 * entries is an error.
	 */
	private McMdmlSpanValue(final MiList<String> userDefinedSpan, final int defaultStartPosition, final int defaultEndPosition) {
		setStartPosition(defaultStartPosition);
		setEndPosition(defaultEndPosition);
		if(userDefinedSpan.size() == 0) {
			this.startColumn = McOpt.none();
			this.endColumn = McOpt.none();
		} else if(userDefinedSpan.size() == 1) {
			final MiOpt<Integer> colNo = McMdmlTypeConversion.findTabColumnSpanValue(userDefinedSpan.get(0));
			this.startColumn = McOpt.opt(colNo.get() - 1);
			this.endColumn = colNo;
		} else if(userDefinedSpan.size() == 2) {
			this.startColumn = McMdmlTypeConversion.findSpanValue(userDefinedSpan.get(0));
			this.endColumn = McMdmlTypeConversion.findSpanValue(userDefinedSpan.get(1));
		} else {
			throw McError.create("The detached element contains an invalid value for the span attribute");
		}
	}

	public McMdmlSpanValue(final MiList<String> span) {
		// The defaults are 0 and 12, so an empty list spans 12.
		this(span, 0, 12);
	}

	public McMdmlSpanValue() {
		this(McTypeSafe.convertList(new ArrayList<String>()));
	}

	public MiOpt<Integer> getStartColumnAttributeValue() {
		return this.startColumn;
	}

	public MiOpt<Integer> getEndColumnAttributeValue() {
		return this.endColumn;
	}

	public int getSpan() {
		return getEndPosition() - getStartPosition();
	}

	public int getStartPosition() {
		if(getStartColumnAttributeValue().isNone()) {
			return this.startPosition;
		} else {
			return getStartColumnAttributeValue().get();
		}
	}

	public int getEndPosition() {
		if(getEndColumnAttributeValue().isNone()) {
			return this.endPosition;
		} else {
			return getEndColumnAttributeValue().get();
		}
	}

	private void setStartPosition(final int startPosition) {
		this.startPosition = startPosition;
	}

	private void setEndPosition(final int endPosition) {
		this.endPosition = endPosition;
	}

	public static McMdmlSpanValue createUndefinedValue() {
		// Both defaults are -1 and no attribute columns are set, so both positions are -1 and
		// getSpan returns 0.
		return new McMdmlSpanValue(McTypeSafe.convertList(new ArrayList<String>()), -1, -1);
	}

	/**
	 * Changes only the default start, which counts only while no start column attribute is set;
	 * setEndColumn works the same way for the end.
	 */
	public void setStartColumn(final int pos) {
		this.startPosition = pos;
	}

	public void setEndColumn(final int pos) {
		this.endPosition = pos;
	}
}
