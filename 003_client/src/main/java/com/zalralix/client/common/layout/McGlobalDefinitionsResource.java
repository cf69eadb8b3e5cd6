/*
 * Process-wide single holder, kept as an enum constant, for the file resource that holds the
 * global layout definitions. It starts empty. setGlobalDefinitions fills it and
 * getGlobalDefinitions returns it, so the setter is expected to run first.
 */
package com.zalralix.client.common.layout;

import com.zalralix.util.McFileResource;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum McGlobalDefinitionsResource {
	INSTANCE;

	private final static Logger logger = LoggerFactory.getLogger(McGlobalDefinitionsResource.class);
	private MiOpt<McFileResource> globalLayoutDefinitionsSpecPtr = McOpt.none();

	public void setGlobalDefinitions(McFileResource globalLayoutDefinitionsSpec){
		McAssert.assertNotNull(globalLayoutDefinitionsSpec, "Global definitions cannot be initialized to null");
		globalLayoutDefinitionsSpecPtr = McOpt.opt(globalLayoutDefinitionsSpec);
		if (logger.isDebugEnabled()) {
			logger.debug("Global layout definitions loaded: {}", globalLayoutDefinitionsSpec.asNamespacedFilename());
		}
	}

	public MiOpt<McFileResource> getGlobalDefinitions() {
		// Reading before the setter has run still returns the empty option, but it logs an error
		// on every such call.
		if (globalLayoutDefinitionsSpecPtr.isNone() && logger.isErrorEnabled()) {
			logger.error("Global layout definitions were not initialized properly.");
		}
		return globalLayoutDefinitionsSpecPtr;
	}
}
