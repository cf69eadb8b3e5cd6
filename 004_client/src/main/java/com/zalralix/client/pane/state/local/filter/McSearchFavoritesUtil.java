/*
 * Helpers that match search favorites by title and turn favorites into filter options for a pane.
 * The two predicates and the conversion function are inner classes, and the static factories
 * create them through the private singleton instance. getCurrentFilterOptionName uses the title
 * predicate to pick the first favorite that has the current filter's title. The conversion parses
 * each favorite's restriction into a boolean expression and falls back to TRUE when parsing fails.
 */
package com.zalralix.client.pane.state.local.filter;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.expression.McExpressionParser;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.McParserException;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiSearchFavorite;
import com.zalralix.util.MiText;
import com.zalralix.util.collections.McPredicate;
import com.zalralix.util.collections.MiFunction;
import com.zalralix.util.collections.MiPredicate;
import com.zalralix.util.collections.MiRichIterable;
import com.zalralix.widgets.models.table.MeTableSortOrder;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McSearchFavoritesUtil {

	private static final Logger logger = LoggerFactory.getLogger(McSearchFavoritesUtil.class);

	// Predicates
	private class McSearchFavoriteTitlePredicate extends McPredicate<MiSearchFavorite> {

		/**
		 * A favorite satisfies the predicate when its title is equal to this title under equalsTS.
		 */
		private final MiText title;

		McSearchFavoriteTitlePredicate(MiText title) {
			this.title = title;
		}

		@Override
		public boolean satisfiedBy(MiSearchFavorite searchFavorite)
		{
			return searchFavorite.getTitle().equalsTS(this.title);
		}

	}

	private class McSearchFavoriteTitleWithSortingPredicate extends McPredicate<MiSearchFavorite> {

		private final MiText title;

		McSearchFavoriteTitleWithSortingPredicate(MiText title) {
			this.title = title;
		}

		@Override
		public boolean satisfiedBy(MiSearchFavorite searchFavorite)
		{
			// The predicate holds only when the title matches, the sort column and sort order are
			// both defined, and the sort order is not NONE. The sort order text goes through
			// MeTableSortOrder.valueOf, so it must be the exact name of a constant.
			if (searchFavorite.getTitle().equalsTS(this.title) && searchFavorite.getSortColumn().isDefined() && searchFavorite.getSortOrder().isDefined() && MeTableSortOrder.valueOf(searchFavorite.getSortOrder().asString()) != MeTableSortOrder.NONE) {
				return true;
			}
			return false;
		}

	}

	// Functions
	private class McSearchFavoriteToFilterOptionFunction implements MiFunction<MiSearchFavorite, MiFilterOption> {

		private final MiPaneStateZalralix paneState;

		McSearchFavoriteToFilterOptionFunction(MiPaneStateZalralix paneState) {
			this.paneState = paneState;
		}

		@Override
		public MiFilterOption apply(MiSearchFavorite searchFavorite)
		{
			MiText title = searchFavorite.getTitle();
			MiKey restriction = searchFavorite.getRestriction();
			MiExpression<McBooleanDataValue> restrictionExpression = getRestrictionExpression(restriction, searchFavorite);
			// The option's key is built from the favorite's title text, and the option is tied to
			// this function's pane state.
			McFilterOption.McBuilder builder = McFilterOption.builder(McKey.key(title.asString()), title, this.paneState);
			builder.restriction(restrictionExpression);
			return builder.build();
		}

	}

	/**
	 * The predicate and function classes are non-static inner classes, and Java can only create
	 * those through an enclosing instance, as in INSTANCE.new.
	 */
	private static final McSearchFavoritesUtil INSTANCE = new McSearchFavoritesUtil();

	private McSearchFavoritesUtil() {}

	/**
	 * Get the name of the current search favorite if possible. If not possible, fallback to the current filter option's name.
	 */
	public static MiKey getCurrentFilterOptionName(MiRichIterable<MiSearchFavorite> searchFavorites, MiFilterOption currentFilter)
	{
		// Only the first favorite with a matching title is used. If no favorite has that title, or
		// the collection is empty, the filter's own name is returned.
		MiRichIterable<MiSearchFavorite> searchFavoritesWithTitle = searchFavorites.filter(titlePredicate(currentFilter.getTitle()));
		Iterator<MiSearchFavorite> searchFavoritesWithTitleIterator = searchFavoritesWithTitle.iterator();
		if (searchFavoritesWithTitleIterator.hasNext()) {
			MiSearchFavorite searchFavoriteWithTitle = searchFavoritesWithTitleIterator.next();
			return searchFavoriteWithTitle.getFilterOptionName();
		}
		return currentFilter.getName();
	}

	public static MiPredicate<MiSearchFavorite> titlePredicate(MiText title)
	{
		return INSTANCE.new McSearchFavoriteTitlePredicate(title);
	}

	public static MiPredicate<MiSearchFavorite> titleWithSortingPredicate(MiText title)
	{
		return INSTANCE.new McSearchFavoriteTitleWithSortingPredicate(title);
	}

	public static MiFunction<MiSearchFavorite, MiFilterOption> toFilterOptions(MiPaneStateZalralix paneState)
	{
		return INSTANCE.new McSearchFavoriteToFilterOptionFunction(paneState);
	}

	private static MiExpression<McBooleanDataValue> getRestrictionExpression(MiKey restriction, MiSearchFavorite searchFavorite)
	{
		// When the restriction fails to parse, the conversion still goes on. The error is logged
		// with the restriction, the exception text and the favorite's title, and the always-true
		// expression is used instead.
		McExpressionParser<McBooleanDataValue> parser = McExpressionParser.parser(restriction.asString());
		try {
			return parser.parse();
		} catch (McParserException e) {
			if (logger.isErrorEnabled()) {
				logger.error("Exception when parsing the restriction {} ({}) for search favorite {}, defaulting to TRUE", restriction, e.toString(), searchFavorite.getTitle().asString());
			}
			return McExpressionUtil.TRUE;
		}
	}
}
