/*
 * A field's name and data type, serializable so field lists can hold it.
 */
package com.zalralix.api.field;

import java.io.Serializable;

import com.zalralix.api.data.type.MiDataType;
import com.zalralix.util.MiKey;

public interface MiFieldDescriptor extends Serializable {

	MiKey getName();

	MiDataType getType();
}
