/*
 * Collects a tray menu tree, an information count and a list of notification-center links into one
 * summary, built through the nested builder. The builder starts with the empty tray group, a count
 * of zero and an empty list. As a result, EMPTY, which is built from a fresh builder, carries
 * exactly those defaults.
 */
package com.zalralix.client.common.summary;

import com.zalralix.util.MiBuilder;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

public final class McContentSummary implements MiContentSummary {

	static public class Builder implements MiBuilder<MiContentSummary> {
		private MiTrayMenuNode theNode = McTrayMenuGroup.EMPTY;
		private int count = 0;
		private final MiList<MiNotificationCenterLink> notifications = McTypeSafe.createArrayList();

		public Builder setNode(final MiTrayMenuNode node) {
			this.theNode = node;
			return this;
		}

		public Builder setInformationCount(final int informationCount) {
			this.count = informationCount;
			return this;
		}

		/**
		 * Each call adds to the links collected so far instead of replacing them.
		 */
		public Builder addNotifications(final MiList<MiNotificationCenterLink> notificationLinks) {
			this.notifications.addAll(notificationLinks);
			return this;
		}

		@Override
		public MiContentSummary build() {
			return new McContentSummary(this);
		}

	}

	/**
	 * Built once at class load from the builder's defaults.
	 */
	static public final MiContentSummary EMPTY = new Builder().build();
	private final MiTrayMenuNode node;
	private final int informationCount;
	private final MiList<MiNotificationCenterLink> notifications;

	private McContentSummary(final Builder builder) {
		this.node = builder.theNode;
		this.informationCount = builder.count;
		// The summary keeps the builder's own list rather than a copy. Links added to the same
		// builder after build therefore also show up in the summary already built.
		this.notifications = builder.notifications;
	}

	@Override
	public MiTrayMenuNode getTrayMenuNode() {
		return this.node;
	}

	@Override
	public int getInformationCount() {
		return this.informationCount;
	}

	@Override
	public MiList<MiNotificationCenterLink> getNotifications() {
		return this.notifications;
	}

}
