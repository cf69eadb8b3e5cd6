package com.zalralix.client.local;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The grammatical genders of a language, by which indexed messages choose their variant. */
public final class MGenders {
	private final List<String> genders;

	MGenders(final String commaSeparated) {
		this.genders = commaSeparated == null || commaSeparated.trim().isEmpty() ? Collections.emptyList()
				: Collections.unmodifiableList(Arrays.asList(commaSeparated.trim().split("\\s*,\\s*")));
	}

	public String getGender(final int index) {
		return this.genders.get(index);
	}
}
