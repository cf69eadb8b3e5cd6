/*
 * List of runner ids backed by an ArrayList, which holds the id passed to its constructor at index
 * 0.
 */
package com.zalralix.client.common.requestrunner;

import static com.zalralix.util.typesafe.McTypeSafe.createArrayList;

import com.zalralix.client.common.requestrunner.MiRequestRunner.MiId;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiIdList;
import com.zalralix.util.typesafe.McTypeSafeList;

final class McRequestRunnerIdList extends McTypeSafeList<MiId> implements MiIdList {
	private static final long serialVersionUID = 1L;

	McRequestRunnerIdList(final MiId orginalId) {
		super(createArrayList());
		add(orginalId);
	}
}
