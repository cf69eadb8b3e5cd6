/*
 * A call node holding the function name qualified with the default namespace and an unmodifiable
 * list of argument nodes. Equality and hash cover the name and the arguments in order. Printing
 * strips the default namespace again and lists the arguments, each in its own printed form,
 * separated by commas.
 */
package com.zalralix.expression.ast;

import java.util.Collections;
import java.util.List;

import com.zalralix.expression.ast.operations.MiExpressionAstVoidVisitor;
import com.zalralix.util.McNamespace;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;

/**
 * A call of a named function; names without a namespace are held qualified with the default one.
 */
public final class McFunctionCall extends McExpressionAstNode {

	private static final long serialVersionUID = 1L;

	private final MiKey functionName;
	private final List<McExpressionAstNode> arguments;

	public McFunctionCall(final MiKey functionName, final List<? extends McExpressionAstNode> arguments) {
		// Qualifying at construction lets a call written with or without the default namespace
		// give equal nodes with equal hashes.
		this.functionName = McNamespace.qualifyWithDefaultNamespace(functionName);
		this.arguments = Collections.unmodifiableList(McTypeSafe.<McExpressionAstNode> createArrayList(arguments));
	}

	public MiKey getFunctionName() {
		return this.functionName;
	}

	public List<McExpressionAstNode> getArguments() {
		return this.arguments;
	}

	@Override
	public void accept(final MiExpressionAstVoidVisitor visitor) {
		visitor.visitFunctionCall(this);
	}

	@Override
	public int getPrecedence() {
		// 8 is the operand level, so operand() never wraps a call in parentheses.
		return 8;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McFunctionCall && ((McFunctionCall) obj).functionName.equalsTS(this.functionName)
				&& ((McFunctionCall) obj).arguments.equals(this.arguments);
	}

	@Override
	public int hashCode() {
		return this.functionName.hashCode() * 31 + this.arguments.hashCode();
	}

	@Override
	public String toString() {
		// With no arguments the loop adds nothing, giving "name()". The separator is empty before
		// the first argument and ", " before each later one.
		final StringBuilder sb = new StringBuilder(McNamespace.stripDefaultNamespace(this.functionName).asString()).append('(');
		String separator = "";
		for (final McExpressionAstNode argument : this.arguments) {
			sb.append(separator).append(argument);
			separator = ", ";
		}
		return sb.append(')').toString();
	}
}
