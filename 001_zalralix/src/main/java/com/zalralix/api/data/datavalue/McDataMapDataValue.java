/*
 * An immutable map value whose keys are int positions or MiKey names, held in a TreeMap ordered by
 * McKeyOrder. McBuilder collects entries, and build() copies them into a fresh map, so puts made
 * on the builder afterwards do not reach maps already built. Lookup, streaming, comparison,
 * hashing, equality and the text form all read that ordered map. One shared empty NULL instance is
 * the null map, and readResolve returns deserialized null maps to it.
 */
package com.zalralix.api.data.datavalue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import com.zalralix.api.data.type.McDataMapDataType;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * Values keyed by position, e.g. the labels and series of a chart, or by name, e.g. field titles by
 * field name. Positions come before names. Maps compare by size, then by their values in key order.
 */
public final class McDataMapDataValue extends McDataValue {

	private static final long serialVersionUID = 1L;

	/**
	 * The null map is empty but carries the same comparator as every other map, so lookups on it
	 * behave like lookups on an empty map.
	 */
	private static final McDataMapDataValue NULL = new McDataMapDataValue(new TreeMap<Object, McDataValue>(new McKeyOrder()), true);

	private final TreeMap<Object, McDataValue> values;

	private McDataMapDataValue(final TreeMap<Object, McDataValue> values, final boolean isNull) {
		super(isNull);
		this.values = values;
	}

	public static final class McBuilder {
		/**
		 * A custom comparator is needed because Integer and MiKey keys in one naturally ordered
		 * TreeMap would make put throw ClassCastException.
		 */
		private final TreeMap<Object, McDataValue> values = new TreeMap<Object, McDataValue>(new McKeyOrder());

		private McBuilder() {
		}

		public McBuilder put(final int key, final McDataValue value) {
			values.put(Integer.valueOf(key), value);
			return this;
		}

		public McBuilder put(final MiKey key, final McDataValue value) {
			values.put(key, value);
			return this;
		}

		public McDataMapDataValue build() {
			// The TreeMap(SortedMap) copy keeps McKeyOrder and detaches the result from the
			// builder's map.
			return new McDataMapDataValue(new TreeMap<Object, McDataValue>(values), false);
		}
	}

	private static final class McKeyOrder implements Comparator<Object>, Serializable {
		private static final long serialVersionUID = 1L;

		@Override
		public int compare(final Object a, final Object b) {
			// Keys of one kind use their own natural order.
			if (a instanceof Integer && b instanceof Integer) {
				return ((Integer) a).compareTo((Integer) b);
			} else if (a instanceof MiKey && b instanceof MiKey) {
				return ((MiKey) a).compareTo((MiKey) b);
			}
			// For mixed kinds the Integer always sorts first: compare(3, name) is -1 and
			// compare(name, 3) is 1. The builder only ever puts Integer or MiKey keys.
			return a instanceof Integer ? -1 : 1;
		}
	}

	public static McBuilder builder() {
		return new McBuilder();
	}

	/**
	 * The values keyed 0, 1, 2... in the order given.
	 */
	public static McDataMapDataValue fromValues(final Iterable<? extends McDataValue> values) {
		final McBuilder builder = builder();
		// Keys follow iteration order, so three values get the keys 0, 1 and 2.
		int index = 0;
		for(final McDataValue value : values) {
			builder.put(index++, value);
		}
		return builder.build();
	}

	public static McDataMapDataValue getNull() {
		return NULL;
	}

	public MiOpt<McDataValue> getOpt(final int key) {
		final McDataValue value = values.get(Integer.valueOf(key));
		// A missing position gives none; name keys cannot be reached through this method.
		return value == null ? McOpt.<McDataValue>none() : McOpt.opt(value);
	}

	/**
	 * The values in key order.
	 */
	public Stream<McDataValue> values() {
		return Collections.unmodifiableCollection(values.values()).stream();
	}

	public Map<Object, McDataValue> asMap() {
		// This is a read-only view of the live map, not a copy, and it iterates in key order.
		return Collections.unmodifiableMap(values);
	}

	@Override
	public McDataMapDataType getType() {
		return McDataMapDataType.get();
	}

	@Override
	protected McDataValue getUndefined() {
		return NULL;
	}

	@Override
	protected int doCompare(final McDataValue otherDataValue) {
		// The base compareTo calls this only when both sides are non-null; a value of another kind
		// fails this cast with ClassCastException.
		final McDataMapDataValue other = (McDataMapDataValue)otherDataValue;
		if(values.size() != other.values.size()) {
			// Size decides first, so any 2-entry map sorts before any 3-entry map, whatever the
			// entries hold.
			return Integer.compare(values.size(), other.values.size());
		}
		// Values are paired by their place in key order and the keys themselves are not compared,
		// so {0:a, 1:b} and {0:a, 5:b} give 0 here.
		final Iterator<McDataValue> otherValues = other.values.values().iterator();
		for(final McDataValue value : values.values()) {
			final int result = value.compareTo(otherValues.next());
			if(result != 0) {
				return result;
			}
		}
		return 0;
	}

	@Override
	protected int dataValueHashCode() {
		return values.hashCode();
	}

	@Override
	protected String dataValueToString() {
		// The text lists the entries in key order as key=value pairs, e.g. "[0=x, 1=y]".
		return new ArrayList<Map.Entry<Object, McDataValue>>(values.entrySet()).toString();
	}

	@Override
	protected boolean dataValueEquals(final Object obj) {
		// TreeMap equality checks both keys and values of every entry.
		return obj instanceof McDataMapDataValue && ((McDataMapDataValue)obj).values.equals(values);
	}

	private Object readResolve() {
		// Returning the shared NULL keeps the identity check in isUndefined true after
		// deserialization.
		return isNull() ? NULL : this;
	}

	@Override
	public <R> R accept(final MiDataValueVisitor<R> visitor) {
		return visitor.visitDataMap(this);
	}

	@Override
	public <E extends Throwable> void acceptVoid(final MiDataValueVoidVisitor<E> visitor) throws E {
		visitor.visitDataMap(this);
	}

	@Override
	public void acceptVoid(final MiDataValueVoidVisitorNoExn visitor) {
		visitor.visitDataMap(this);
	}
}
