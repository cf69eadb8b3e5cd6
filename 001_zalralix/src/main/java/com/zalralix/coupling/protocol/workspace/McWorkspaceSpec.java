/*
 * Maps workspace names to their MWSL file resources, with one name marked as primary. get looks up
 * a source and throws an McError for an unknown name. getX reads and parses that source again on
 * every call, with no caching.
 */
package com.zalralix.coupling.protocol.workspace;

import com.zalralix.api.workspace.MiWorkspaceSpec;
import com.zalralix.util.McFileResource;
import com.zalralix.util.MiKey;
import com.zalralix.util.errorhandling.McError;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jaxb.mwsl.structure.XWorkspaceBase;

/**
 * The MWSL files of a workspace: the primary one first, then those it includes.
 */
public final class McWorkspaceSpec implements MiWorkspaceSpec {

	private static final long serialVersionUID = 1L;

	private final MiKey primaryName;
	/**
	 * Keeps the iteration order of the map it was given, and getAll returns entries in that same
	 * order.
	 */
	private final LinkedHashMap<MiKey, McFileResource> sources = new LinkedHashMap<>();

	public McWorkspaceSpec(final MiKey primaryName, final Map<MiKey, McFileResource> sources) {
		this.primaryName = primaryName;
		// The primary name is not checked against the keys of the map.
		this.sources.putAll(sources);
	}

	@Override
	public MiKey getPrimaryWorkspaceName() {
		return this.primaryName;
	}

	@Override
	public McFileResource get(final MiKey workspaceName) {
		final McFileResource resource = this.sources.get(workspaceName);
		if(resource == null) {
			throw McError.create("No workspace source " + workspaceName);
		}
		return resource;
	}

	@Override
	public List<Map.Entry<MiKey, McFileResource>> getAll() {
		final List<Map.Entry<MiKey, McFileResource>> all = new ArrayList<>();
		for(final Map.Entry<MiKey, McFileResource> entry : this.sources.entrySet()) {
			// Each entry is copied into an immutable pair, so callers cannot change the stored map
			// through the result.
			all.add(new AbstractMap.SimpleImmutableEntry<>(entry));
		}
		return all;
	}

	@Override
	public XWorkspaceBase getX(final MiKey workspaceName) {
		return McXmlResources.read(get(workspaceName), XWorkspaceBase.class, "jaxb.mwsl.structure");
	}
}
