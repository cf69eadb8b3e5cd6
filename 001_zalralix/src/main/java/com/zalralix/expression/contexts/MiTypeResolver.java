package com.zalralix.expression.contexts;

import com.zalralix.api.data.type.MiDataType;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * Gives the data types of variables, none for names it does not know.
 */
public interface MiTypeResolver {

	MiOpt<MiDataType> resolveDataType(MiKey variableName);
}
