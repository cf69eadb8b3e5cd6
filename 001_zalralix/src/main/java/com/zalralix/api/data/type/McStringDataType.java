/*
 * Describes string types that carry a maximum length, with two shared instances: one unlimited and
 * one at the server limit of MAX_VALUE. The factory methods reject negative lengths and reuse the
 * server-limited instance for a length of exactly MAX_VALUE. Any other length gets a new object.
 * Equality and the text form depend only on the stored length, so separately created types of the
 * same length compare equal. Null, zero and parsed values come from McStringDataValue, and the
 * zero and parsed values are bound to this type.
 */
package com.zalralix.api.data.type;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.util.MiOpt;

/**
 * A string type, limited to a maximum length or unlimited.
 */
public final class McStringDataType extends McAbstractDataType {

	private static final long serialVersionUID = 1L;

	/**
	 * The longest string the server stores in a field.
	 */
	public static final int MAX_VALUE = 4000;

	/**
	 * Sentinel for the unlimited type: get(int) throws on any negative length, so only UNLIMITED
	 * can hold this value.
	 */
	private static final int UNLIMITED_LENGTH = -1;
	private static final McStringDataType UNLIMITED = new McStringDataType(UNLIMITED_LENGTH);
	private static final McStringDataType SERVER_LIMITED = new McStringDataType(MAX_VALUE);

	private final int maxLength;

	private McStringDataType(final int maxLength) {
		super(MeType.STRING);
		this.maxLength = maxLength;
	}

	public static McStringDataType get(final int maxLength) {
		if(maxLength < 0) {
			throw new IllegalArgumentException("Negative string length: " + maxLength);
		}
		// Only MAX_VALUE maps to a cached instance; get(10) called twice gives two distinct
		// objects that are equal by maxLength.
		return maxLength == MAX_VALUE ? SERVER_LIMITED : new McStringDataType(maxLength);
	}

	/**
	 * A missing length gives the unlimited type.
	 */
	public static McStringDataType get(final MiOpt<Integer> maxLength) {
		return maxLength.isDefined() ? get(maxLength.get().intValue()) : UNLIMITED;
	}

	public static McStringDataType getUnlimited() {
		return UNLIMITED;
	}

	public static McStringDataType getServerLimited() {
		return SERVER_LIMITED;
	}

	public boolean isUnlimited() {
		return maxLength == UNLIMITED_LENGTH;
	}

	/**
	 * The maximum length; the unlimited type answers Integer.MAX_VALUE.
	 */
	public int getMaxLength() {
		// Callers comparing lengths can treat the unlimited type as accepting any int length
		// without checking for the -1 sentinel.
		return isUnlimited() ? Integer.MAX_VALUE : maxLength;
	}

	@Override
	public McDataValue getNullValue() {
		return McStringDataValue.getNull();
	}

	@Override
	public McDataValue getZeroValue() {
		// The zero value is an empty string bound to this type's length limit.
		return McStringDataValue.create("", this);
	}

	@Override
	protected McDataValue parseDefined(final String text) {
		return McStringDataValue.create(text, this);
	}

	@Override
	public <R, E extends Throwable> R accept(final MiDataTypeVisitor<R, E> visitor) throws E {
		return visitor.visitString(this);
	}

	@Override
	public boolean equals(final Object obj) {
		// Only maxLength is compared, so UNLIMITED (-1) never equals a type made by get(int),
		// whose length is at least 0.
		return obj instanceof McStringDataType && ((McStringDataType)obj).maxLength == maxLength;
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + maxLength;
	}

	@Override
	public String toString() {
		// For example, the server-limited type prints as "STRING(4000)" and the unlimited one as
		// "STRING".
		return isUnlimited() ? "STRING" : "STRING(" + maxLength + ")";
	}
}
