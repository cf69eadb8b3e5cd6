package com.zalralix.widgets.models;

/** A value shown in a field. */
public interface MFieldValue {
	boolean isEmpty();
}
