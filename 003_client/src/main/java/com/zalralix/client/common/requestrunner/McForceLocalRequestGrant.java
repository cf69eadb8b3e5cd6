/*
 * Local grant that always permits local execution, wins any combine by returning itself and offers
 * no post action.
 */
package com.zalralix.client.common.requestrunner;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

public final class McForceLocalRequestGrant implements MiLocalRequestGrant {

	@Override
	public boolean canPerformLocally() {
		return true;
	}

	@Override
	public MiLocalRequestGrant combine(MiLocalRequestGrant otherGrant) {
		return this;
	}

	@Override
	public MiOpt<Runnable> getPost() {
		return McOpt.none();
	}

}
