/*
 * A reference to a value by its key. It prints the key text as it stands and compares through the
 * key's equalsTS. Its hash comes from the key, and precedence 8 means it is never parenthesised.
 */
package com.zalralix.expression.ast;

import com.zalralix.expression.ast.operations.MiExpressionAstVoidVisitor;
import com.zalralix.util.MiKey;

/**
 * A reference to a value by name, e.g. a field, or a dotted path such as parent.name.
 */
public final class McVariable extends McExpressionAstNode {

	private static final long serialVersionUID = 1L;

	private final MiKey variableName;

	public McVariable(final MiKey variableName) {
		this.variableName = variableName;
	}

	public MiKey getVariableName() {
		return this.variableName;
	}

	@Override
	public void accept(final MiExpressionAstVoidVisitor visitor) {
		visitor.visitVariable(this);
	}

	@Override
	public int getPrecedence() {
		return 8;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McVariable && ((McVariable) obj).variableName.equalsTS(this.variableName);
	}

	@Override
	public int hashCode() {
		return this.variableName.hashCode();
	}

	@Override
	public String toString() {
		// The name is printed without quoting, so a dotted path appears exactly as stored.
		return this.variableName.asString();
	}
}
