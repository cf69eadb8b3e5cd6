package com.zalralix.client.local;

/**
 * Puts a text of the current language into a component: once the object, the setter and the
 * text are known, the setter is called with the text.
 */
public class JDictionary {
	private Object object;
	private JMethod method;
	private JMTextMethod textMethod;

	public void setObject(final Object object) {
		this.object = object;
		apply();
	}

	public void setMethod(final JMethod method) {
		this.method = method;
		apply();
	}

	public void setTextMethod(final JMTextMethod textMethod) {
		this.textMethod = textMethod;
		apply();
	}

	/** Sets the text again, e.g. after the language changed. */
	public void apply() {
		if (this.object != null && this.method != null && this.textMethod != null) {
			this.method.invoke(this.object, this.textMethod.getText(MTextFactory.getLocalizingMTextForErrorHandling()));
		}
	}
}
