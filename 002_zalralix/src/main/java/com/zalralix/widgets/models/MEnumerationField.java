package com.zalralix.widgets.models;

/** A field that shows one literal of an enumeration. */
public interface MEnumerationField {
	/** Told when the literals of the enumeration, and so the GUI ints and strings, change. */
	interface GuiIntAndStringChangeListener {
		void guiIntAndStringChanged();
	}
}
