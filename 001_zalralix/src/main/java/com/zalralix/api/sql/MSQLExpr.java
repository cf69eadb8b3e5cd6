package com.zalralix.api.sql;

import java.io.Serializable;

/**
 * SQL expressions of the dialog specifications.
 */
public final class MSQLExpr {

	private MSQLExpr() {
	}

	/**
	 * A where-condition; TRUE selects every row.
	 */
	public static final class Condition implements Serializable {

		private static final long serialVersionUID = 1L;

		public static final Condition TRUE = new Condition("1=1");

		private final String sql;

		private Condition(final String sql) {
			this.sql = sql;
		}

		public String getSql() {
			return sql;
		}

		public boolean isTrue() {
			return this == TRUE;
		}

		@Override
		public boolean equals(final Object obj) {
			return obj instanceof Condition && ((Condition)obj).sql.equals(sql);
		}

		@Override
		public int hashCode() {
			return sql.hashCode();
		}

		@Override
		public String toString() {
			return sql;
		}
	}

	/**
	 * A condition written out in a specification, taken as it stands; an empty text is TRUE.
	 */
	public static Condition createRawCondition(final String sql) {
		return sql == null || sql.trim().isEmpty() ? Condition.TRUE : new Condition(sql.trim());
	}
}
