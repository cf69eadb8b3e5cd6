package com.zalralix.api.sql;

/** SQL expressions a dialog sends to the server. */
public final class MSQLExpr {
	private MSQLExpr() {
	}

	/** A condition of a WHERE clause. */
	public abstract static class Condition {
		/** The condition that holds for every row. */
		public static final Condition TRUE = new Condition() {
			@Override
			public String toSQL() {
				return "1=1";
			}
		};

		public abstract String toSQL();

		@Override
		public String toString() {
			return toSQL();
		}
	}

	/** A condition written as SQL text, e.g. the clause attribute of a dialog spec. */
	public static Condition createRawCondition(final String sql) {
		return new Condition() {
			@Override
			public String toSQL() {
				return "(" + sql + ")";
			}
		};
	}
}
