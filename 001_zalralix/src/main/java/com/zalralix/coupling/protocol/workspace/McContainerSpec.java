/*
 * getXContainer parses the MDSL resource once and caches the result; only the resource itself is
 * serialized.
 */
package com.zalralix.coupling.protocol.workspace;

import com.zalralix.api.container.MiContainerSpec;
import com.zalralix.util.McFileResource;

import jaxb.mdsl.structure.XContainer;

/**
 * An MDSL file, read on first use.
 */
public final class McContainerSpec implements MiContainerSpec {

	private static final long serialVersionUID = 1L;

	private final McFileResource resource;
	/**
	 * Being transient, it is null again after deserialization, so the next call reads the file
	 * anew.
	 */
	private transient XContainer container;

	public McContainerSpec(final McFileResource resource) {
		this.resource = resource;
	}

	@Override
	public synchronized XContainer getXContainer() {
		if(this.container == null) {
			this.container = McXmlResources.read(this.resource, XContainer.class, "jaxb.mdsl.structure");
		}
		return this.container;
	}

	@Override
	public McFileResource getResource() {
		return this.resource;
	}
}
