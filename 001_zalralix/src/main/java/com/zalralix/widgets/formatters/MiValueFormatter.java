package com.zalralix.widgets.formatters;

/** Turns a gui value into the text a widget shows. */
public interface MiValueFormatter<V, T> {

	String valueToString(V value);
}
