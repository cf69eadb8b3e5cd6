/*
 * Turns a data map into a list of labelled numbers for the chart widgets. create walks the map's
 * values in order, keeps the latest text as the pending label, and pairs it with the next number.
 * The resulting list is unmodifiable. Equality and hash depend on the source map alone, since the
 * entries are derived from it.
 */
package com.zalralix.widgets.models.chart;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import com.zalralix.api.data.datavalue.McDataMapDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McIntegerDataValue;
import com.zalralix.api.data.datavalue.McRealDataValue;
import com.zalralix.api.data.datavalue.McAmountDataValue;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

/**
 * The series a chart draws, read from a data map: each number becomes an entry, labelled by the
 * text value that precedes it (or by its position).
 */
public final class McChartData {

	/**
	 * Has no source values and no entries, so isEmpty is true.
	 */
	public static final McChartData EMPTY = new McChartData(McDataMapDataValue.getNull(), Collections.<McEntry> emptyList());

	public static final class McEntry {
		private final String label;
		private final double value;

		McEntry(final String label, final double value) {
			this.label = label;
			this.value = value;
		}

		public String getLabel() {
			return this.label;
		}

		public double getValue() {
			return this.value;
		}
	}

	private final McDataMapDataValue source;
	private final List<McEntry> entries;

	private McChartData(final McDataMapDataValue source, final List<McEntry> entries) {
		this.source = source;
		this.entries = entries;
	}

	public static McChartData create(final McDataMapDataValue source) {
		final MiList<McEntry> entries = McTypeSafe.createArrayList();
		String label = null;
		// Example: the values Q1, 10, 20, Q3, 5 give Q1: 10, 2: 20 and Q3: 5; a number with no
		// label takes its 1-based position in the list.
		for (final McDataValue value : (Iterable<McDataValue>) source.values()::iterator) {
			// Null values are skipped, so they neither give a label nor split a text from its
			// number.
			if (value.isNull()) {
				continue;
			}
			final Double number = toNumber(value);
			if (number == null) {
				// Of several texts in a row the last one wins; a text with no number after it is
				// dropped.
				label = value.getAsString();
			} else {
				entries.add(new McEntry(label != null ? label : String.valueOf(entries.size() + 1), number.doubleValue()));
				// A label is used only once.
				label = null;
			}
		}
		return new McChartData(source, Collections.unmodifiableList(entries));
	}

	private static Double toNumber(final McDataValue value) {
		if (value instanceof McRealDataValue) {
			return Double.valueOf(((McRealDataValue) value).decimalValue().doubleValue());
		} else if (value instanceof McIntegerDataValue) {
			return Double.valueOf(((McIntegerDataValue) value).intValue());
		} else if (value instanceof McAmountDataValue) {
			// Amounts are held in hundredths: 12345 becomes 123.45.
			return Double.valueOf(((McAmountDataValue) value).longValue() / 100.0);
		}
		// Any other kind of value is treated as text and used as a label.
		return null;
	}

	public McDataMapDataValue getSource() {
		return this.source;
	}

	public List<McEntry> getEntries() {
		return this.entries;
	}

	public boolean isEmpty() {
		return this.entries.isEmpty();
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McChartData && Objects.equals(((McChartData) obj).source, this.source);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(this.source);
	}

	@Override
	public String toString() {
		final StringBuilder text = new StringBuilder();
		for (final McEntry entry : this.entries) {
			// A separator goes before every entry but the first; values print as doubles, so 10
			// shows as 10.0.
			text.append(text.length() == 0 ? "" : ", ").append(entry.label).append(": ").append(entry.value);
		}
		return text.toString();
	}
}
