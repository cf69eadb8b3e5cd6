package com.zalralix.api.filter;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.table.MiSortable;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;

/**
 * A saved search of a filter pane: a title, the filter option it was made in, the restriction and
 * an optional sorting.
 */
public interface MiSearchFavorite extends MiSortable {

	MiText getTitle();

	MiKey getTitleAsKey();

	MiKey getFilterOptionName();

	MiText getFilterOptionTitle();

	MiExpression<McBooleanDataValue> getRestriction();

	/**
	 * The restriction as written; empty for none.
	 */
	String getRestrictionString();
}
