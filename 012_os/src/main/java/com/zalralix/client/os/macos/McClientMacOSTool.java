/*
 * macOS version: it always reports zero handles in use and Integer.MAX_VALUE as the limit.
 */
package com.zalralix.client.os.macos;

import com.zalralix.client.os.MiClientOSTool;

public class McClientMacOSTool implements MiClientOSTool {

	@Override
	public int getHandlesInUse() {
		return 0;
	}

	@Override
	public int getHandleLimit() {
		return Integer.MAX_VALUE;
	}

}
