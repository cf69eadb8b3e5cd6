/*
 * A grant says whether a request can run locally, offers an optional follow-up, and combines with
 * another grant.
 */
package com.zalralix.client.common.requestrunner;

import com.zalralix.util.MiOpt;

public interface MiLocalRequestGrant {

	boolean canPerformLocally();

	MiOpt<Runnable> getPost();

	MiLocalRequestGrant combine(MiLocalRequestGrant clientRequestGrant);

}
