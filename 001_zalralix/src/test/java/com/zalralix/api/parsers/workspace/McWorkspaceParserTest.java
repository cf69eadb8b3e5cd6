/*
 * Checks McWorkspaceParser.getPanePluginId, which gives the id of the pane factory for each
 * component type.
 */
package com.zalralix.api.parsers.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jaxb.mwsl.structure.XeComponentType;

import org.junit.jupiter.api.Test;

class McWorkspaceParserTest {

	/** A pane is made by the pane factory (plugin.xml, extension com.zalralix.client.extension.pane) of its component type. */
	@Test
	void panesGetThePaneFactoryOfTheirType() {
		// Card panes get the card factory.
		assertEquals("com.zalralix.client.pane.card", McWorkspaceParser.getPanePluginId(XeComponentType.CARD).asString());
		// HIDDEN shares the card factory rather than having one of its own.
		assertEquals("com.zalralix.client.pane.card", McWorkspaceParser.getPanePluginId(XeComponentType.HIDDEN).asString());
		assertEquals("com.zalralix.client.pane.table", McWorkspaceParser.getPanePluginId(XeComponentType.TABLE).asString());
		assertEquals("com.zalralix.client.pane.notification", McWorkspaceParser.getPanePluginId(XeComponentType.NOTIFICATION).asString());
		assertEquals("com.zalralix.client.pane.filter", McWorkspaceParser.getPanePluginId(XeComponentType.FILTER).asString());
		// SEARCH maps to the foreign-key search factory, whose id differs from the type's name.
		assertEquals("com.zalralix.client.pane.foreignkeysearch", McWorkspaceParser.getPanePluginId(XeComponentType.SEARCH).asString());
		// SECTION gets the empty pane factory.
		assertEquals("com.zalralix.client.pane.empty", McWorkspaceParser.getPanePluginId(XeComponentType.SECTION).asString());
	}
}
