/*
 * Immutable query of an optional boolean condition, sort orders and a row range. Queries are built
 * only through the builder, which starts as a copy of a given query or of the empty one. Its build
 * copies the sort orders again, so neither side sees the other's later changes. An absent
 * condition is kept as null inside and handed out through a wrapper that reports it as undefined
 * while still yielding TRUE.
 */
package com.zalralix.api.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.typesafe.McTypeSafeList;
import com.zalralix.util.typesafe.MiList;

public final class McQuery implements MiQuery {

	private static final long serialVersionUID = 1L;

	/**
	 * Null expression, no sort orders and all rows; builder() starts from it.
	 */
	private static final McQuery EMPTY = new McQuery(null, Collections.<McSortOrder> emptyList(), McRowRange.ALL);

	private final MiExpression<McBooleanDataValue> expression;
	private final List<McSortOrder> sortOrders;
	private final McRowRange rowRange;

	private McQuery(final MiExpression<McBooleanDataValue> expression, final List<McSortOrder> sortOrders, final McRowRange rowRange) {
		this.expression = expression;
		this.sortOrders = sortOrders;
		this.rowRange = rowRange;
	}

	/**
	 * All rows, unsorted.
	 */
	public static MiQuery empty() {
		return EMPTY;
	}

	/**
	 * All rows that meet the condition.
	 */
	public static MiQuery create(final MiExpression<McBooleanDataValue> expression) {
		return builder().setExpression(expression).build();
	}

	public static MiQuery.MiBuilder builder() {
		return new McBuilder(EMPTY);
	}

	/**
	 * A builder that starts from the given query.
	 */
	public static MiQuery.MiBuilder builder(final MiQuery query) {
		return new McBuilder(query);
	}

	@Override
	public MiQuery.MiCondition getExpression() {
		// Wraps the field anew on each call; wrappers compare by expression, so two calls give
		// equal conditions.
		return new McCondition(expression);
	}

	@Override
	public MiList<McSortOrder> getSortOrders() {
		return new McTypeSafeList<McSortOrder>(sortOrders);
	}

	@Override
	public McRowRange getRowRange() {
		return rowRange;
	}

	@Override
	public boolean equals(final Object obj) {
		if(!(obj instanceof McQuery)) {
			return false;
		}
		final McQuery other = (McQuery)obj;
		// Null expressions compare equal through Objects.equals; only another McQuery can be
		// equal.
		return java.util.Objects.equals(expression, other.expression) && sortOrders.equals(other.sortOrders) && rowRange.equals(other.rowRange);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(expression, sortOrders, rowRange);
	}

	@Override
	public String toString() {
		// With no condition this prints "where null".
		return "where " + expression + " order by " + sortOrders + " " + rowRange;
	}

	private static final class McCondition implements MiQuery.MiCondition {

		private static final long serialVersionUID = 1L;

		private final MiExpression<McBooleanDataValue> expression;

		McCondition(final MiExpression<McBooleanDataValue> expression) {
			this.expression = expression;
		}

		@Override
		public boolean isDefined() {
			return expression != null;
		}

		@Override
		public MiExpression<McBooleanDataValue> getExpression() {
			// An absent condition reads as TRUE, so callers can apply it either way; isDefined
			// tells the two cases apart.
			return expression == null ? McExpressionUtil.TRUE : expression;
		}

		@Override
		public boolean equals(final Object obj) {
			return obj instanceof McCondition && java.util.Objects.equals(((McCondition)obj).expression, expression);
		}

		@Override
		public int hashCode() {
			return java.util.Objects.hashCode(expression);
		}

		@Override
		public String toString() {
			return String.valueOf(expression);
		}
	}

	private static final class McBuilder implements MiQuery.MiBuilder {

		private MiExpression<McBooleanDataValue> expression;
		private final List<McSortOrder> sortOrders;
		private McRowRange rowRange;

		McBuilder(final MiQuery query) {
			// An undefined condition stays null instead of becoming TRUE, so a query rebuilt from
			// it still reports no condition.
			this.expression = query.getExpression().isDefined() ? query.getExpression().getExpression() : null;
			// A mutable copy, since addSortOrders removes from it and appends to it.
			this.sortOrders = new ArrayList<McSortOrder>(query.getSortOrders());
			this.rowRange = query.getRowRange();
		}

		@Override
		public MiQuery.MiBuilder setExpression(final MiExpression<McBooleanDataValue> newExpression) {
			this.expression = newExpression;
			return this;
		}

		/**
		 * Sort orders on a column already sorted replace the earlier one.
		 */
		@Override
		public MiQuery.MiBuilder addSortOrders(final McSortOrder... newSortOrders) {
			for(final McSortOrder sortOrder : Arrays.asList(newSortOrders)) {
				// Example: orders [a asc, b asc] plus a desc give [b asc, a desc], so the replaced
				// column moves to the end; a column repeated within one call keeps its last order.
				sortOrders.removeIf(existing -> existing.getColumnName().equalsTS(sortOrder.getColumnName()));
				sortOrders.add(sortOrder);
			}
			return this;
		}

		@Override
		public MiQuery.MiBuilder setRowRange(final McRowRange newRowRange) {
			this.rowRange = newRowRange;
			return this;
		}

		@Override
		public MiQuery build() {
			// Copied and made read-only, so the builder can keep changing and build again without
			// touching queries it built earlier.
			return new McQuery(expression, Collections.unmodifiableList(new ArrayList<McSortOrder>(sortOrders)), rowRange);
		}
	}
}
