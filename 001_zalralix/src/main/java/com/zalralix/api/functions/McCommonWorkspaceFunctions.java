/*
 * Holds the names of the hasNoRecords and hasNoSeed functions. Each key is qualified with the
 * default namespace once, when the class loads. The class cannot be instantiated.
 */
package com.zalralix.api.functions;

import com.zalralix.util.McKey;
import com.zalralix.util.McNamespace;
import com.zalralix.util.MiKey;

/**
 * Names of the functions every workspace expression may call.
 */
public final class McCommonWorkspaceFunctions {

	public static final MiKey HAS_NO_RECORDS_FUNCTION_NAME = McNamespace.qualifyWithDefaultNamespace(McKey.key("hasNoRecords"));
	public static final MiKey HAS_NO_SEED_FUNCTION_NAME = McNamespace.qualifyWithDefaultNamespace(McKey.key("hasNoSeed"));

	private McCommonWorkspaceFunctions() {
	}
}
