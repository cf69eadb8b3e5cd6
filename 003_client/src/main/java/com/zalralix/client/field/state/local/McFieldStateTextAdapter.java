/*
 * Text adapter that keeps the given field state for getFieldState and hands the value fetcher to
 * the superclass; the field state is final and set only here.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.client.field.state.MiFieldState4Gui;

public class McFieldStateTextAdapter<T> extends McAbstractFieldStateTextAdapter<T> {

	private final MiFieldState4Gui<T> fieldState;

	public McFieldStateTextAdapter(final MiFieldState4Gui<T> fieldState, final MiFieldState4Gui.MiModelValueFetcher<T> valueFetcher) {
		super(valueFetcher);
		this.fieldState = fieldState;
	}

	@Override
	MiFieldState4Gui<T> getFieldState() {
		return fieldState;
	}

}
