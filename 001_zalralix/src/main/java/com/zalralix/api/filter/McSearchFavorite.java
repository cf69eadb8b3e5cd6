/*
 * Immutable saved search that stores its restriction only as text and parses it anew whenever the
 * expression is asked for. The expression constructor and the copy constructor both delegate to
 * the string constructor, so an expression or another favorite is reduced to its string form
 * first. Sorting counts as defined only with both a column and a real sort order.
 */
package com.zalralix.api.filter;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.expression.McBooleanExpressionUtil;
import com.zalralix.api.table.MeTableSortOrder;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;

public final class McSearchFavorite implements MiSearchFavorite {

	private final MiText title;
	private final MiKey filterOptionName;
	private final MiText filterOptionTitle;
	private final String restriction;
	private final MiKey sortColumn;
	private final MeTableSortOrder sortOrder;

	/**
	 * The restriction is given as written; an empty one restricts nothing.
	 */
	public McSearchFavorite(final MiText title, final MiKey filterOptionName, final MiText filterOptionTitle, final String restriction,
			final MiKey sortColumn, final MeTableSortOrder sortOrder) {
		this.title = title;
		this.filterOptionName = filterOptionName;
		this.filterOptionTitle = filterOptionTitle;
		// A null restriction becomes the empty string, so later string use and parsing never see
		// null.
		this.restriction = restriction == null ? "" : restriction;
		this.sortColumn = sortColumn;
		this.sortOrder = sortOrder;
	}

	public McSearchFavorite(final MiText title, final MiKey filterOptionName, final MiText filterOptionTitle,
			final MiExpression<McBooleanDataValue> restriction, final MiKey sortColumn, final MeTableSortOrder sortOrder) {
		// The expression's toString is what gets kept, so getRestriction returns this expression
		// only if that text parses back as a boolean expression.
		this(title, filterOptionName, filterOptionTitle, restriction.toString(), sortColumn, sortOrder);
	}

	public McSearchFavorite(final MiSearchFavorite other) {
		this(other.getTitle(), other.getFilterOptionName(), other.getFilterOptionTitle(), other.getRestrictionString(), other.getSortColumn(),
				other.getSortOrder());
	}

	@Override
	public MiText getTitle() {
		return title;
	}

	@Override
	public MiKey getTitleAsKey() {
		// Built from the title's string form on each call.
		return McKey.key(title.asString());
	}

	@Override
	public MiKey getFilterOptionName() {
		return filterOptionName;
	}

	@Override
	public MiText getFilterOptionTitle() {
		return filterOptionTitle;
	}

	/**
	 * The restriction parsed; an empty restriction is true.
	 */
	@Override
	public MiExpression<McBooleanDataValue> getRestriction() {
		// Parsed again on every call, with nothing cached; any text that yields no expression, not
		// only the empty one, falls back to true.
		return McBooleanExpressionUtil.parseBooleanExpression(restriction).getElse(McExpressionUtil.TRUE);
	}

	@Override
	public String getRestrictionString() {
		return restriction;
	}

	@Override
	public MiKey getSortColumn() {
		return sortColumn;
	}

	@Override
	public MeTableSortOrder getSortOrder() {
		return sortOrder;
	}

	@Override
	public boolean isSortingDefined() {
		// Example: a defined column with order NONE gives false, as does an undefined column with
		// any order.
		return sortColumn.isDefined() && sortOrder != MeTableSortOrder.NONE;
	}

	@Override
	public String toString() {
		return title.asString() + " [" + filterOptionName.asString() + ": " + restriction + "]";
	}
}
