package com.zalralix.api.parsers.mdml.ast.util;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.toolkit.McStr;
import com.zalralix.api.parsers.mdml.ast.MiUrl;
import com.zalralix.api.parsers.mdml.ast.MiUrlQuery;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Computes a url: its value followed by its query parameters, encoded. A url whose value cannot
 * be evaluated is undefined; a parameter that cannot be evaluated is left out.
 */
public final class McUrlVisitor extends McAstVoidVisitor {

	public static MiKey computeUrl(final MiUrl url, final MiEvaluationContext context) {
		final McUrlVisitor visitor = new McUrlVisitor(context);
		url.acceptVoid(visitor);
		return visitor.url == null ? McKey.undefined() : McKey.key(visitor.url.toString());
	}

	private final MiEvaluationContext context;
	private StringBuilder url;
	private boolean hasQuery;

	private McUrlVisitor(final MiEvaluationContext context) {
		this.context = context;
	}

	@Override
	public void visitUrl(final MiUrl urlNode) {
		urlNode.getValue().resolve(this.context);
		final MiOpt<McDataValue> value = urlNode.getValue().cache();
		if (value.isDefined()) {
			this.url = new StringBuilder(McStr.of(value.get()));
			this.hasQuery = this.url.indexOf("?") >= 0;
			traverseChildren(urlNode);
		}
	}

	@Override
	public void visitUrlQuery(final MiUrlQuery query) {
		query.getValue().resolve(this.context);
		final MiOpt<McDataValue> value = query.getValue().cache();
		if (value.isDefined()) {
			this.url.append(this.hasQuery ? '&' : '?');
			this.url.append(URLEncoder.encode(query.getName().asString(), StandardCharsets.UTF_8)).append('=')
				.append(URLEncoder.encode(McStr.of(value.get()), StandardCharsets.UTF_8));
			this.hasQuery = true;
		}
	}
}
