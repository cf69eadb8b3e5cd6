/*
 * Holds one view parameter as an immutable value: its name, its data type and an optional
 * default-value expression. Instances come only from the static create method and are seen through
 * the MiViewParameter interface.
 */
package com.zalralix.client.pane.state.local.mdml.structure.preamble.internal;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiViewParameter;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

final class McViewParameter implements MiViewParameter {

	/**
	 * This package-private factory returns the interface type, and the class itself is
	 * package-private, so callers elsewhere only ever hold MiViewParameter.
	 */
	static MiViewParameter create(final MiKey name, final MiDataType.MeType type, final MiOpt<MiExpression<McDataValue>> defaultValue) {
		return new McViewParameter(name, type, defaultValue);
	}

	private final MiKey name;
	private final MiDataType.MeType type;
	/**
	 * Undefined when the parameter has no default. The default is stored as an expression, not a
	 * value, so nothing is evaluated when the parameter is created.
	 */
	private final MiOpt<MiExpression<McDataValue>> defaultValue;

	private McViewParameter(final MiKey name, final MiDataType.MeType type, final MiOpt<MiExpression<McDataValue>> defaultValue) {
		this.name = name;
		this.type = type;
		this.defaultValue = defaultValue;
	}

	@Override
	public MiKey getName() {
		return this.name;
	}

	@Override
	public MiDataType.MeType getType() {
		return this.type;
	}

	@Override
	public MiOpt<MiExpression<McDataValue>> getDefaultValue() {
		return this.defaultValue;
	}

	@Override
	public String toString() {
		return "McViewParameter [name=" + this.name + ", type=" + this.type + ", defaultValue=" + this.defaultValue + "]";
	}
}
