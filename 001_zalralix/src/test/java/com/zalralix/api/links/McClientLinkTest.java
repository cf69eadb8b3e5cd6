/*
 * Exercises client links written as URIs and read back. A workspace link with a pane path, focus
 * keys and a title survives the round trip, and a pasted link with raw blanks is repaired by
 * McLinkUtils.encodeBadUrl. A database link with no host or port takes a menu spec, and an
 * incomplete workspace link is completed from a list of pane names.
 */
package com.zalralix.api.links;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.util.McKey;
import com.zalralix.util.McText;

import java.net.URI;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class McClientLinkTest {

	@Test
	void workspaceLinkSurvivesTheUriRoundTrip() throws Exception {
		final McDataValueMap keys = new McDataValueMap();
		// Key and value hold a blank, and the value an ampersand; both must be escaped in the URI
		// for the round trip to hold.
		keys.put(McKey.key("Order No"), McStringDataValue.createUnlimited("A&B 7"));
		final MiPaneLink orders = new McPaneLink.Builder(McKey.key("Orders")).setFocusKeyMap(keys).build();
		final MiPaneLink lines = new McPaneLink.Builder(McKey.key("Lines")).setTargetPaneField(McKey.key("Qty")).build();
		// Workspace link with Orders then Lines on its pane path and Lines as target pane, marked
		// as a tab link.
		final MiWorkspaceLink ws = new McWorkspaceLink.Builder(McKey.key("Sales")).setTitle(McText.text("Sales & more")).setTargetPaneName(McKey.key("Lines"))
				.setPanePath(Arrays.asList(orders, lines)).setTabLink().build();
		final McClientLink.Builder builder = new McClientLink.Builder(new McWindowLink.Builder(ws).build());
		final URI uri = builder.setHost("erp").setPort(8080).build().toUri();

		// Parses the URI back through the builder's URI constructor.
		final McClientLink parsed = new McClientLink.Builder(uri).build();
		assertEquals("erp", parsed.getServerAddress());
		assertEquals(8080, parsed.getServerPort());
		final MiWorkspaceLink back = (MiWorkspaceLink)parsed.getWindowLink().getLink().get();
		// The rebuilt link must equal the original; the parts are then checked one by one.
		assertEquals(ws, back);
		assertEquals("Sales & more", back.getTitle().asString());
		assertTrue(back.isTabLink() && back.isComplete() && back.isDefined());
		// Each next() call advances along the pane path: first Orders with its focus key, then
		// Lines with its target field. Once hasNext is false, a further next() gives a pane with
		// no name.
		final java.util.Map.Entry<com.zalralix.util.MiKey, com.zalralix.api.data.datavalue.McDataValue> key = back.next().getFocusKeyMap().entrySetTS().iterator().next();
		assertEquals("Order No", key.getKey().asString());
		assertEquals("A&B 7", key.getValue().getAsString());
		assertEquals("Qty", back.next().getTargetPaneField().asString());
		assertFalse(back.hasNext());
		assertFalse(back.next().getPaneName().isDefined());
	}

	@Test
	void pastedLinkWithBlanksKeepsItsEscapes() throws Exception {
		final MiWorkspaceLink ws = new McWorkspaceLink.Builder(McKey.key("Sales")).setTitle(McText.text("Sales & more")).build();
		final URI uri = new McClientLink.Builder(new McWindowLink.Builder(ws).build()).setHost("erp").setPort(8080).build().toUri();
		// Imitates a pasted link by turning each escaped blank back into a space. encodeBadUrl
		// must escape it again so that the title, ampersand included, still reads back intact.
		final URI pasted = McLinkUtils.encodeBadUrl(uri.toString().replace("%20", " "));
		final MiWorkspaceLink back = (MiWorkspaceLink)new McClientLink.Builder(pasted).build().getWindowLink().getLink().get();
		assertEquals("Sales & more", back.getTitle().asString());
	}

	@Test
	void databaseLinkTakesTrailerMenuAndMissingHost() {
		// Built from the database short name plus a trailing path, with the menu spec and the
		// trailer passed separately; the URI has no host or port.
		final McClientLink.Builder builder = new McClientLink.Builder(URI.create(McLinkUtils.toUri(McKey.key("db1")) + "/."), "main", "/.");
		assertFalse(builder.hasHost());
		assertFalse(builder.hasPort());
		final McClientLink link = builder.build();
		assertEquals("db1", link.getDatabaseShortname().asString());
		assertEquals("main", link.getMenuSpec());
		// A database link carries no window link target.
		assertTrue(link.getWindowLink().getLink().isNone());
	}

	@Test
	void incompleteLinkIsCompletedFromThePanePath() {
		final MiWorkspaceLink ws = new McWorkspaceLink.Builder(McKey.key("Sales")).setTargetPaneName(McKey.key("Lines")).build();
		assertFalse(ws.isComplete());
		// Completing with the path Orders, Lines makes Orders the first pane. An empty list leaves
		// the link undefined.
		final MiWorkspaceLink completed = ws.completeLink(Arrays.asList(McKey.key("Orders"), McKey.key("Lines")));
		assertTrue(completed.isComplete() && completed.isDefined());
		assertEquals("Orders", completed.peekNext().getPaneName().asString());
		assertFalse(ws.completeLink(Arrays.asList()).isDefined());
	}
}
