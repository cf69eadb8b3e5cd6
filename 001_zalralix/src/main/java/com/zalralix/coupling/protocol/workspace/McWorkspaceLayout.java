/*
 * Wraps the file resource of a workspace's layout; get returns the resource given at construction.
 */
package com.zalralix.coupling.protocol.workspace;

import com.zalralix.api.workspace.MiWorkspaceLayout;
import com.zalralix.util.McFileResource;

public final class McWorkspaceLayout implements MiWorkspaceLayout {

	private static final long serialVersionUID = 1L;

	private final McFileResource resource;

	public McWorkspaceLayout(final McFileResource resource) {
		this.resource = resource;
	}

	@Override
	public McFileResource get() {
		return this.resource;
	}
}
