package com.zalralix.api.data.type;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.util.MiKey;

/**
 * A popup (enumeration) type, named by the server's enumeration type name.
 */
public final class McPopupDataType extends McAbstractDataType {

	private static final long serialVersionUID = 1L;

	private final MiKey typeName;

	private McPopupDataType(final MiKey typeName) {
		super(MeType.POPUP);
		this.typeName = typeName;
	}

	public static McPopupDataType get(final MiKey typeName) {
		return new McPopupDataType(typeName);
	}

	public MiKey getTypeName() {
		return typeName;
	}

	@Override
	public McDataValue getNullValue() {
		return McPopupDataValue.getNull(typeName);
	}

	/**
	 * An enumeration has no zero literal: the null value of the type stands for it.
	 */
	@Override
	public McDataValue getZeroValue() {
		return getNullValue();
	}

	/**
	 * Reads a literal of this type, written as {@code Literal} or {@code Type.Literal}, or a raw
	 * ordinal.
	 */
	@Override
	protected McDataValue parseDefined(final String text) {
		final McPopupDataValue raw = McPopupDataValue.createRawPopup(text);
		if(raw.getPopupType().isDefined() && !raw.getPopupType().equalsTS(typeName)) {
			throw new IllegalArgumentException("Literal " + text + " is not of type " + typeName.asString());
		}
		return McPopupDataValue.create(typeName, raw.getLiteralName(), raw.getValue());
	}

	@Override
	public <R, E extends Throwable> R accept(final MiDataTypeVisitor<R, E> visitor) throws E {
		return visitor.visitPopup(this);
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McPopupDataType && ((McPopupDataType)obj).typeName.equalsTS(typeName);
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + typeName.hashCode();
	}

	@Override
	public String toString() {
		return "POPUP(" + typeName.asString() + ")";
	}
}
