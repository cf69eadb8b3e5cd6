/*
 * Describes one total reference: the key of the referenced field, an optional boolean restriction
 * expression, and an optional style element and style name. It is either read from an XFieldTotal
 * element, whose restriction text is parsed into an expression, or created from a key alone with
 * every optional part empty.
 */
package com.zalralix.client.common.table;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.expression.McBooleanExpressionUtil;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import jaxb.mdml.structure.XFieldTotal;
import jaxb.mdml.structure.XStyle;

public class McTotalRef implements MiTotalRef {

	private final MiKey ref;
	private final MiOpt<MiExpression<McBooleanDataValue>> restrictionPtr;
	private final MiOpt<XStyle> styleElement;
	private final MiOpt<String> style;

	public McTotalRef(final XFieldTotal xFieldTotal) {
		this.ref = McKey.key(xFieldTotal.getRef());
		// Parsed once at construction, so every getRestriction call returns the same result.
		this.restrictionPtr = McBooleanExpressionUtil.parseBooleanExpression(xFieldTotal.getRestriction());
		this.styleElement = McOpt.opt(xFieldTotal.getStyleElement());
		this.style = McOpt.opt(xFieldTotal.getStyle());
	}

	public McTotalRef(final MiKey ref) {
		this.ref = ref;
		this.restrictionPtr = McOpt.none();
		this.styleElement = McOpt.none();
		this.style = McOpt.none();
	}

	@Override
	public MiKey getRef() {
		return this.ref;
	}

	@Override
	public MiOpt<MiExpression<McBooleanDataValue>> getRestriction() {
		return this.restrictionPtr;
	}

	@Override
	public MiOpt<XStyle> getStyleElement() {
		return this.styleElement;
	}

	@Override
	public MiOpt<String> getStyle() {
		return this.style;
	}

	@Override
	public String toString() {
		// Labelled McFieldTotal and shows only the key and restriction, not the style values.
		return new StringBuilder("McFieldTotal [ref=").append(this.ref).append(", restrictionPtr=").append(this.restrictionPtr).append("]").toString();
	}

}
