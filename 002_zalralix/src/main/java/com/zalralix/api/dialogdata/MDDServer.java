package com.zalralix.api.dialogdata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.zalralix.api.dialogdata.datavalue.MDataValue;
import com.zalralix.api.dialogdata.datavalue.MDataValueList;

/** Dialog data as both client and server hold it: records and enable lists. */
public final class MDDServer {
	private MDDServer() {
	}

	/** The values of one record, in the field order of its pane. */
	public static final class MRecord {
		private final MDataValueList values;

		public MRecord(final MDataValueList values) {
			this.values = values;
		}

		public int getValueCount() {
			return this.values.size();
		}

		public MDataValue getValue(final int index) {
			return this.values.get(index);
		}

		public MDataValueList getValues() {
			return this.values;
		}

		/** @return the record as the server reads it: the values' app call strings, tab separated. */
		public String makeCallString() {
			return this.values.makeCallString();
		}

		@Override
		public String toString() {
			return makeCallString();
		}
	}

	/**
	 * Which operations the server allows, one flag each, and one color flag per field (true: the
	 * field is shown highlighted).
	 */
	public abstract static class MEnableList {
		private final List<Boolean> flags;
		private final List<Boolean> colors;

		MEnableList(final Boolean[] flags, final List<?> colors) {
			final List<Boolean> f = new ArrayList<>();
			Collections.addAll(f, flags);
			this.flags = Collections.unmodifiableList(f);
			final List<Boolean> c = new ArrayList<>();
			for (final Object o : colors) {
				c.add((Boolean) o);
			}
			this.colors = Collections.unmodifiableList(c);
		}

		public boolean isEnabled(final int index) {
			return this.flags.get(index).booleanValue();
		}

		public boolean getColor(final int fieldIndex) {
			return fieldIndex < this.colors.size() && this.colors.get(fieldIndex).booleanValue();
		}
	}

	/** The enable list of a one-pane dialog: four flags. */
	public static final class M1EnableList extends MEnableList {
		public M1EnableList(final Boolean f0, final Boolean f1, final Boolean f2, final Boolean f3, final List<?> colors) {
			super(new Boolean[] { f0, f1, f2, f3 }, colors);
		}
	}

	/** The enable list of a two-pane dialog: eight flags. */
	public static final class M2EnableList extends MEnableList {
		public M2EnableList(final Boolean f1, final Boolean f2, final Boolean f3, final Boolean f4, final Boolean f5, final Boolean f6, final Boolean f7,
				final Boolean f8, final List<?> colors) {
			super(new Boolean[] { f1, f2, f3, f4, f5, f6, f7, f8 }, colors);
		}
	}
}
