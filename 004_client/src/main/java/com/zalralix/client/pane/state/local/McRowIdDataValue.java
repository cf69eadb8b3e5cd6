/*
 * Wraps a row id as a data value of integer type, ordered, hashed and printed through the row id.
 * Instances come from a model index through create, or from the shared undefined and null
 * singletons.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.MiDataValueVisitor;
import com.zalralix.api.data.datavalue.MiDataValueVoidVisitor;
import com.zalralix.api.data.datavalue.MiDataValueVoidVisitorNoExn;
import com.zalralix.api.data.type.McIntegerDataType;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.util.McRowId;
import com.zalralix.util.MiRowId;
import com.zalralix.util.errorhandling.McError;

final class McRowIdDataValue extends McDataValue {

	private static final long serialVersionUID = 1L;
	private final MiRowId rowId;
	/**
	 * UNDEFINED must be declared before NULL, since NULL's constructor reads UNDEFINED's row id
	 * and would hit a null field otherwise.
	 */
	private static final McRowIdDataValue UNDEFINED = new McRowIdDataValue(0, false);
	private static final McRowIdDataValue NULL = new McRowIdDataValue(McRowIdDataValue.UNDEFINED, true);

	private McRowIdDataValue(final int visibleId, final boolean isNull) {
		super(isNull);
		this.rowId = McRowId.create(visibleId);
	}

	private McRowIdDataValue(final McRowIdDataValue val, final boolean isNull) {
		this(val.getRowId().getOrderingValue(), isNull);
	}

	public static McRowIdDataValue create(final MiModelIndex value) {
		// Ordering value 0 is taken by the undefined value; create adds one to each model index,
		// so index 0 becomes 1 and index 4 becomes 5.
		return new McRowIdDataValue(value.asInt() + 1, false);
	}

	public static McRowIdDataValue getNull() {
		return NULL;
	}

	public static McRowIdDataValue undefined() {
		return UNDEFINED;
	}

	@Override
	protected McDataValue getUndefined() {
		return undefined();
	}

	@Override
	protected int doCompare(final McDataValue otherDataValue) {
		// The cast assumes the other value is also a row id value.
		McRowIdDataValue other = (McRowIdDataValue)otherDataValue;
		return rowId.compareTo(other.rowId);
	}

	@Override
	protected int dataValueHashCode() {
		final int prime = 31;
		int result = 1;
		// With prime 31 and a start of 1 the result is 31 + rowId.hashCode(); a row id hash of 7
		// gives 38.
		result = prime * result + rowId.hashCode();
		return result;
	}

	@Override
	protected String dataValueToString() {
		return rowId.asString();
	}

	@Override
	public McIntegerDataType getType() {
		return McIntegerDataType.get();
	}

	@Override
	protected boolean dataValueEquals(final Object obj) {
		if(this == obj) {
			return true;
		}
		if(obj == null) {
			return false;
		}
		if(getClass() != obj.getClass()) {
			return false;
		}
		final McRowIdDataValue other = (McRowIdDataValue)obj;
		if(rowId != other.rowId) {
			return false;
		}
		return true;
	}

	public MiRowId getRowId() {
		return rowId;
	}

	@Override
	public <R> R accept(final MiDataValueVisitor<R> visitor) {
		throw McError.createNotSupported();
	}

	@Override
	public <E extends Throwable> void acceptVoid(final MiDataValueVoidVisitor<E> visitor) throws E {
		throw McError.createNotSupported();
	}

	@Override
	public void acceptVoid(final MiDataValueVoidVisitorNoExn visitor) {
		throw McError.createNotSupported();
	}
}
