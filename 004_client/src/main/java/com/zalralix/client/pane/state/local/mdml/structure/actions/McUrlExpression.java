/*
 * Holds the URL source of a link action and turns it into a key when it is evaluated. A URL
 * attribute takes precedence; only when it is absent is the URL element computed through
 * McUrlVisitor. An undefined key is returned when neither is present, or when the attribute
 * resolves to no cached value.
 */
package com.zalralix.client.pane.state.local.mdml.structure.actions;

import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.parsers.mdml.ast.MiUrl;
import com.zalralix.api.parsers.mdml.ast.util.McUrlVisitor;
import com.zalralix.api.parsers.mdml.ast.util.MiUrlAttribute;
import com.zalralix.client.common.action.MiUrlExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

public final class McUrlExpression implements MiUrlExpression {

	private final MiOpt<MiUrlAttribute> urlAttribute;
	private final MiOpt<MiUrl> urlElement;

	public static MiUrlExpression create(final MiOpt<MiUrlAttribute> urlAttribute, final MiOpt<MiUrl> urlElement) {
		return new McUrlExpression(urlAttribute, urlElement);
	}

	private McUrlExpression(final MiOpt<MiUrlAttribute> urlAttribute, final MiOpt<MiUrl> urlElement) {
		this.urlAttribute = urlAttribute;
		this.urlElement = urlElement;
	}

	@Override
	public MiKey resolveURL(final MiEvaluationContext env) {
		if (this.urlAttribute.isDefined()) {
			return this.resolveUrlAttribute(env);
		}
		else if (this.urlElement.isDefined()) {
			return McUrlVisitor.computeUrl(this.urlElement.get(), env);
		}
		return McKey.undefined();
	}

	private MiKey resolveUrlAttribute(final MiEvaluationContext env) {
		// resolve fills the attribute's cache, which is read next; a defined cached value is cast
		// to a string value.
		this.urlAttribute.get().resolve(env);
		if (this.urlAttribute.get().cache().isDefined()) {
			final McStringDataValue dataValue = (McStringDataValue) this.urlAttribute.get().cache().get();
			return McKey.key(dataValue.stringValue());
		}
		return McKey.undefined();
	}
}
