package com.zalralix.widgets.formatters;

/** The user's format settings that the formatters follow. */
public interface MiValueFormatterParameters {

	/** Whole numbers typed into a duration field from this value on are minutes, smaller ones hours. */
	int getMinutesThreshold();
}
