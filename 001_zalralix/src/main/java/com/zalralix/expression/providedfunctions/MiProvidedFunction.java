package com.zalralix.expression.providedfunctions;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.expression.MiEvaluable;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.MiList;

/**
 * A function written in Java that expressions can call by name.
 */
public interface MiProvidedFunction<T extends McDataValue> {

	MiKey getFunctionName();

	MiList<MiKey> getParameters();

	MiEvaluable<T> getFunctionEvaluable();
}
