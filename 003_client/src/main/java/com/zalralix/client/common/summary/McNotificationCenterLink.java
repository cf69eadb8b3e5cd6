/*
 * Holds the title, information text and workspace link of one notification-center entry, and the
 * getters return them unchanged. toString prints all three under the label McNotificationLink.
 */
package com.zalralix.client.common.summary;

import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.util.MiText;

public class McNotificationCenterLink implements MiNotificationCenterLink {

	private final MiText title;
	private final MiText informationText;
	private final MiWorkspaceLink workspaceLink;

	/**
	 * No argument is checked, so a null value is stored as given and prints as "null" in toString.
	 */
	public McNotificationCenterLink(final MiText title, final MiText informationText, final MiWorkspaceLink workspaceLink) {
		this.title = title;
		this.informationText = informationText;
		this.workspaceLink = workspaceLink;
	}

	@Override
	public MiText getTitle() {
		return this.title;
	}

	@Override
	public MiText getInformationText() {
		return this.informationText;
	}

	@Override
	public MiWorkspaceLink getWorkspaceLink() {
		return this.workspaceLink;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("McNotificationLink [title=");
		builder.append(this.title);
		builder.append(", informationText=");
		builder.append(this.informationText);
		builder.append(", workspaceLink=");
		builder.append(this.workspaceLink);
		builder.append("]");
		return builder.toString();
	}


}
