/*
 * Collects a widget source and an ordered list of named arguments, then freezes them into a
 * configuration whose arguments can be read by position or by name. Names and values sit in two
 * parallel lists with the same index, so argument i is names[i] with values[i]. build copies both
 * lists, so arguments added to the builder afterwards do not change a configuration already built.
 */
package com.zalralix.api.configuration.coupling;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class McBrowserWidgetConfigurationBuilder implements MiBrowserWidgetConfigurationBuilder {

	/**
	 * Stays undefined until source() is called; a configuration built without a source reports
	 * isDefined() false.
	 */
	private MiKey source = McKey.undefined();
	private final List<MiKey> names = new ArrayList<>();
	private final List<McDataValue> values = new ArrayList<>();

	@Override
	public MiBrowserWidgetConfigurationBuilder source(final MiKey widgetSource) {
		this.source = widgetSource;
		return this;
	}

	@Override
	public MiBrowserWidgetConfigurationBuilder argument(final MiKey name, final McDataValue value) {
		// Duplicate names are kept, and a lookup by name returns the first match.
		this.names.add(name);
		this.values.add(value);
		return this;
	}

	@Override
	public MiBrowserWidgetConfiguration build() {
		return new McConfiguration(this.source, new McArguments(new ArrayList<>(this.names), new ArrayList<>(this.values)));
	}

	private static final class McArguments implements MiBrowserWidgetArguments {
		private static final long serialVersionUID = 1L;
		private final List<MiKey> names;
		private final List<McDataValue> values;

		McArguments(final List<MiKey> names, final List<McDataValue> values) {
			this.names = names;
			this.values = values;
		}

		/**
		 * A missing argument reads as an empty, unlimited string value rather than null or an
		 * exception.
		 */
		private static McDataValue empty() {
			return McStringDataValue.createUnlimited("");
		}

		@Override
		public McDataValue get(final int index) {
			// Example: with two arguments, get(1) is the second value, and get(2) or get(-1) gives
			// the empty value.
			return index >= 0 && index < this.values.size() ? this.values.get(index) : empty();
		}

		@Override
		public McDataValue get(final MiKey name) {
			for(int i = 0; i < this.names.size(); i++) {
				// An argument added under an undefined name is never matched here and can be
				// reached only by index.
				if(this.names.get(i).isDefined() && this.names.get(i).equalsTS(name)) {
					return this.values.get(i);
				}
			}
			return empty();
		}

		@Override
		public boolean equals(final Object obj) {
			// Compares the lists by their string forms, so equality rests on how MiKey and
			// McDataValue print; hashCode uses the same strings to stay consistent.
			return obj instanceof McArguments && this.names.toString().equals(((McArguments)obj).names.toString())
					&& this.values.toString().equals(((McArguments)obj).values.toString());
		}

		@Override
		public int hashCode() {
			return Objects.hash(this.names.toString(), this.values.toString());
		}
	}

	private static final class McConfiguration implements MiBrowserWidgetConfiguration {
		private static final long serialVersionUID = 1L;
		private final MiKey source;
		private final MiBrowserWidgetArguments arguments;

		McConfiguration(final MiKey source, final MiBrowserWidgetArguments arguments) {
			this.source = source;
			this.arguments = arguments;
		}

		@Override
		public boolean isDefined() {
			return this.source.isDefined();
		}

		@Override
		public MiKey getSource() {
			return this.source;
		}

		@Override
		public MiBrowserWidgetArguments getArguments() {
			return this.arguments;
		}

		@Override
		public boolean equals(final Object obj) {
			if(!(obj instanceof McConfiguration)) {
				return false;
			}
			final McConfiguration other = (McConfiguration)obj;
			return this.source.equalsTS(other.source) && this.arguments.equals(other.arguments);
		}

		@Override
		public int hashCode() {
			// An undefined source hashes as the empty string, so it does not depend on asCanonical
			// of an undefined key.
			return Objects.hash(this.source.isDefined() ? this.source.asCanonical() : "", this.arguments);
		}

		@Override
		public String toString() {
			return "widget " + this.source;
		}
	}
}
