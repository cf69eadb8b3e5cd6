package com.zalralix.client.local;

import java.lang.reflect.Method;

import com.zalralix.util.MInternalError;

/** A text of MText by the name of its accessor, e.g. "FileMenu". */
public class JMTextMethod {
	private final String name;

	public JMTextMethod(final String name) {
		this.name = name;
	}

	public String getText(final MText text) {
		try {
			final Method m = MText.class.getMethod(this.name);
			return (String) m.invoke(text);
		} catch (final ReflectiveOperationException e) {
			throw new MInternalError("No text " + this.name, e);
		}
	}
}
