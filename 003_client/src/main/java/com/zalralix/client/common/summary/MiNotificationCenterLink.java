/*
 * One notification-center entry: its title, its information text and the workspace link it points
 * to.
 */
package com.zalralix.client.common.summary;

import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.util.MiText;

public interface MiNotificationCenterLink {

	MiText getTitle();

	MiText getInformationText();

	MiWorkspaceLink getWorkspaceLink();

}
