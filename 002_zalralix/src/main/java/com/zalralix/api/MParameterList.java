package com.zalralix.api;

import java.util.ArrayList;
import java.util.List;

/** Named, typed values passed to a report or dialog. */
public final class MParameterList {
	/** One parameter; an empty type means the server decides. */
	public static final class MParameter {
		private final String name;
		private final String type;
		private final String value;

		public MParameter(final String name, final String type, final String value) {
			this.name = name;
			this.type = type;
			this.value = value;
		}

		public String getName() {
			return this.name;
		}

		public String getType() {
			return this.type;
		}

		public String getValue() {
			return this.value;
		}
	}

	private final List<MParameter> parameters = new ArrayList<>();

	public void add(final MParameter p) {
		this.parameters.add(p);
	}

	public int size() {
		return this.parameters.size();
	}

	public MParameter get(final int index) {
		return this.parameters.get(index);
	}
}
