/*
 * Adds to the metadata preference provider two flags that report whether restoring workspaces and
 * restoring panels are disabled.
 */
package com.zalralix.client.common.preferences;

import com.zalralix.metadata.MiMetadataPreferenceProvider;

public interface MiMetadataClientPreferenceProvider extends MiMetadataPreferenceProvider {

	boolean isWorkspaceRestoringDisabled();

	boolean isPanelRestoringDisabled();
}
