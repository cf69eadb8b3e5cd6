/*
 * Wraps the list of style invocations parsed from an MDML style or ref attribute string and lets
 * callers iterate over them in parsed order. Parsing happens in the constructor through
 * McStyleAttributeParser, so every instance already holds its parsed list.
 */
package com.zalralix.client.pane.state.local.mdml.style;

import com.zalralix.api.parsers.mdml.style.McStyleAttributeParser;
import com.zalralix.api.parsers.mdml.style.MiMdmlStyleInvocation;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.typesafe.MiList;

import java.util.Iterator;

final class McMdmlStyleInvocations implements Iterable<MiMdmlStyleInvocation> {

	private final MiList<MiMdmlStyleInvocation> invocations;

	/**
	 * Returns none for a null or empty attribute, so callers can skip styling without parsing; any
	 * other text is parsed.
	 */
	static MiOpt<McMdmlStyleInvocations> parseStyleAttribute(final String styleAttribute) {
		if(styleAttribute == null || styleAttribute.isEmpty()) {
			return McOpt.none();
		}
		return McOpt.opt(new McMdmlStyleInvocations(styleAttribute));
	}

	/**
	 * Unlike parseStyleAttribute, this has no empty check: a null reference fails the
	 * constructor's assertion, and an empty string goes to the parser as is.
	 */
	static McMdmlStyleInvocations parseRefAttribute(final String invocation) {
		return new McMdmlStyleInvocations(invocation);
	}

	private McMdmlStyleInvocations(final String styleAttribute) {
		McAssert.assertNotNull(styleAttribute, "does not accept null");
		invocations = McStyleAttributeParser.parse(styleAttribute);
	}

	@Override
	public Iterator<MiMdmlStyleInvocation> iterator() {
		return invocations.listIterator();
	}

	public boolean isEmpty() {
		return invocations.isEmpty();
	}

	// ===== DEBUG ====

	@Override
	public String toString() {
		// Produces text such as "StyleInvs: [a, b]", with no separator after the last entry.
		final StringBuilder sb = new StringBuilder();
		sb.append("StyleInvs: ").append("[");
		for(final Iterator<MiMdmlStyleInvocation> iterator = iterator(); iterator.hasNext();) {
			sb.append(iterator.next().toString());
			if(iterator.hasNext()) {
				sb.append(", ");
			}
		}
		sb.append("]");
		return sb.toString();
	}
}
