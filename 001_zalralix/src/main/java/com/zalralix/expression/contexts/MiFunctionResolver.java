package com.zalralix.expression.contexts;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.expression.MiEvaluable;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * Gives functions by their name qualified with a namespace.
 */
public interface MiFunctionResolver {

	MiOpt<MiEvaluable<? extends McDataValue>> resolveFunction(MiKey functionName);
}
