package com.zalralix.api.field;

/**
 * When a field offers suggestions while typing.
 */
public enum MeSuggestionsType {
	NONE, ON_DEMAND, AUTOMATIC
}
