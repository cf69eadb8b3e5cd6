/*
 * Joins the GUI and pane views of a field state with the field model's callback, and adds closing
 * a foreign-key search and reading the suggestions type.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.client.field.model.MiFieldModel4State;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.client.field.state.MiFieldState4Pane;

public interface MiFieldState<T> extends MiFieldState4Gui<T>, MiFieldState4Pane, MiFieldModel4State.MiCallback {

	void closeForeignKeySearch();

	MeSuggestionsType getSuggestions();

}
