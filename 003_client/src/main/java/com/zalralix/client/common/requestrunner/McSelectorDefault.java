/*
 * Selector that always answers YES.
 */
package com.zalralix.client.common.requestrunner;

import com.zalralix.client.common.requestrunner.MiRequestRunner.MeAnswer;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiSelector;

public final class McSelectorDefault implements MiSelector {

	@Override
	public MeAnswer getAnswer() {
		return MeAnswer.YES;
	}

	@Override
	public String toString() {
		return "Default-selector";
	}

}
