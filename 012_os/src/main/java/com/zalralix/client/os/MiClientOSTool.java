/*
 * Gives current handle usage and a handle limit per platform.
 */
package com.zalralix.client.os;

public interface MiClientOSTool {

	int getHandlesInUse();
	int getHandleLimit();
}
