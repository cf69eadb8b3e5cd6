package com.zalralix.widgets.ui.link;

/** A link found in a text: where it stands and what activating it does. */
public abstract class McLink {

	private final String text;
	private final int start;

	protected McLink(final String text, final int start) {
		this.text = text;
		this.start = start;
	}

	public String getText() {
		return this.text;
	}

	public int getStart() {
		return this.start;
	}

	public int getLength() {
		return this.text.length();
	}

	public abstract void activate();
}
