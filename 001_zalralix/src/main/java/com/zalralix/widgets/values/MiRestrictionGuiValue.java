package com.zalralix.widgets.values;

import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.util.MiOpt;

/**
 * A search restriction on a field: an operator and its operands. The operands of OR are
 * restrictions themselves, those of the other operators plain values.
 */
public interface MiRestrictionGuiValue<T> extends MiGuiValue<T> {

	/** The operator; EQUALS for an empty restriction. */
	MeRestrictionOperator getOperator();

	MiOpt<MiGuiValue<T>> getFirstGuiValue();

	MiOpt<MiGuiValue<T>> getSecondGuiValue();

	/** An empty restriction of the same value kind. */
	MiRestrictionGuiValue<T> getEmptyRestriction();

	@Override
	MiRestrictionGuiValue<T> parse(String text);
}
