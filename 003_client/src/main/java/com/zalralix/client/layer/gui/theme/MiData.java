/*
 * Generic contract for a theme data entry with an id, category, label and a replaceable value.
 */
package com.zalralix.client.layer.gui.theme;

public interface MiData<T> {

	String getId();

	String getCategoryId();

	String getLabel();

	T getValue();

	void setValue(T value);

}
