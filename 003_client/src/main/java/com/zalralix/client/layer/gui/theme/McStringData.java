/*
 * Holds one string-valued theme data entry; id, label and category are fixed when it is built, and
 * only the value can be replaced.
 */
package com.zalralix.client.layer.gui.theme;

public class McStringData implements MiData<String> {

	private final String id;
	private final String label;
	/**
	 * The only mutable field; McThemeReader fills it with the raw attribute text.
	 */
	private String value;
	private final String category;

	public McStringData(final String id, final String label, final String value, final String category) {
		this.id = id;
		this.label = label;
		this.value = value;
		this.category = category;
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public String getLabel() {
		return this.label;
	}

	@Override
	public String getValue() {
		return this.value;
	}

	@Override
	public String getCategoryId() {
		return this.category;
	}

	@Override
	public void setValue(final String value) {
		this.value = value;
	}
}
