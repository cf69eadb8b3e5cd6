/*
 * Enumerates the refresh variants for a data fetch, from full to none.
 */
package com.zalralix.requestrunner.request;

public enum MeDataFetchOptimizationVariant {
	FULL_REFRESH,
	LOCAL_REFRESH,
	ADDED_RECORD_REFRESH,
	NO_REFRESH
}
