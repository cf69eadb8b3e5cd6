/*
 * Tests that a workspace link built from JAXB form-link objects resolves against a row's values.
 * The link points to workspace "customers" with one waypoint, pane "customerFilter", matching
 * field customerNo against value customerNo. It becomes a syntax tree with an empty macro
 * environment, is wrapped in McWsLinkExpression, and is resolved in an evaluation context whose
 * variables come from a row map with customerNo = 2. The resolved link must name the workspace and
 * pane and carry the focus key map customerNo = 2.
 */
package com.zalralix.client.pane.state.local.mdml.structure.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McIntegerDataValue;
import com.zalralix.api.links.MiPaneLink;
import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.api.parsers.mdml.McMdmlParser;
import com.zalralix.api.parsers.mdml.ast.MiLink;
import com.zalralix.api.parsers.mdml.macros.McJaxbMacroEnvironment;
import com.zalralix.expression.contexts.McEvaluationContext;
import com.zalralix.expression.contexts.McVariableResolver;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

import jaxb.mdml.structure.XFormLink;
import jaxb.mdml.structure.XLinkPath;
import jaxb.mdml.structure.XLinkWaypoint;
import jaxb.mdml.structure.XMatch;

import org.junit.jupiter.api.Test;

class McWsLinkExpressionTest {

	@Test
	void workspaceLinkFieldNamesTheRecordOfItsRow() {
		// the sample's link: the customer of the row, in the Customers workspace
		final XFormLink xLink = new XFormLink().withWorkspace("customers").withPath(new XLinkPath().withLinkPathItems(
			new XLinkWaypoint().withPane("customerFilter").withMatches(new XMatch().withField("customerNo").withValue("customerNo"))));
		// Parsing yields an option; get() expects that a syntax tree was built.
		final MiLink link = McMdmlParser.INSTANCE.generateSyntaxTree(xLink, McJaxbMacroEnvironment.createEmpty()).get();
		final MiMap<MiKey, McDataValue> row = McTypeSafe.createHashMap();
		// The match's value "customerNo" is resolved from this row variable, so the focus key
		// becomes the integer 2.
		row.putTS(McKey.key("customerNo"), McIntegerDataValue.create(2));

		// The parsed link is cast to a workspace link, since a workspace was given.
		final MiWorkspaceLink resolved = McWsLinkExpression.create((MiLink.MiWorkspaceLink) link)
			.resolveLink(McEvaluationContext.outermostContext().bindVariables(McVariableResolver.create(row)));

		assertEquals(McKey.key("customers"), resolved.getWorkspaceName());
		// The path has one waypoint, so the first pane link is the only one.
		final MiPaneLink pane = resolved.getPanePath().iterator().next();
		assertEquals(McKey.key("customerFilter"), pane.getPaneName());
		final McDataValueMap expected = new McDataValueMap();
		expected.put(McKey.key("customerNo"), McIntegerDataValue.create(2));
		// isSameSetAs compares entries regardless of order.
		assertTrue(expected.isSameSetAs(pane.getFocusKeyMap()));
	}
}
