/*
 * Checks that global MDML definitions set on the shared resource after McMdmlGlobalDefinitions.get
 * has already been called once are used by the next get, by looking up actions named "shared".
 */
package com.zalralix.client.pane.state.local.mdml.parser;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.client.common.layout.McGlobalDefinitionsResource;
import com.zalralix.util.McFileResource;
import com.zalralix.util.McKey;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class McMdmlGlobalDefinitionsTest {

	@Test
	void definitionsSetAfterAFirstReadAreParsed() {
		// A first read before any definitions exist; its result is ignored, and it only has to
		// come before the definitions are set.
		McMdmlGlobalDefinitions.get();
		final String mdml = "<mdml xmlns=\"urn:zalralix:mdml\"><global><define><actions name=\"shared\"><create/></actions></define></global></mdml>";
		// The new definitions are set on the same INSTANCE that get reads from.
		McGlobalDefinitionsResource.INSTANCE.setGlobalDefinitions(new McFileResource(McKey.undefined(), McKey.key("global.mdml"),
				mdml.getBytes(StandardCharsets.UTF_8), "text/xml", McFileResource.MeActionType.SAVE, new McFileResource.McDescriptor(false), "test"));
		assertTrue(McMdmlGlobalDefinitions.get().getJaxbMacros().findActions(McKey.key("shared")).isDefined());
	}
}
