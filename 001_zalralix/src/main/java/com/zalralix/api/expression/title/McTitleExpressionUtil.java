package com.zalralix.api.expression.title;

public final class McTitleExpressionUtil {

	private McTitleExpressionUtil() {
	}

	/**
	 * The first defined title, or the undefined title.
	 */
	public static MiTitleExpression getPrioritized(final MiTitleExpression... titles) {
		for(final MiTitleExpression title : titles) {
			if(title.isDefined()) {
				return title;
			}
		}
		return McTitleExpression.undefined();
	}
}
