/*
 * Tests McMdmlParser's building of syntax trees from JAXB MDML elements. In an actions block,
 * insert nests under create, and the order groups and excludes are read. In a trigger, an error
 * attaches to the validation before it, and a lone error fails. A URL merges a named definition
 * with its own queries and encodes them, and a browser widget keeps its arguments' names and
 * evaluates their values as expressions.
 */
package com.zalralix.api.parsers.mdml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.dialog.McMdmlXmlParser;
import com.zalralix.api.parsers.mdml.ast.MiActionGroup;
import com.zalralix.api.parsers.mdml.ast.MiActionReference;
import com.zalralix.api.parsers.mdml.ast.MiActions;
import com.zalralix.api.parsers.mdml.ast.MiArgument;
import com.zalralix.api.parsers.mdml.ast.MiBrowserView;
import com.zalralix.api.parsers.mdml.ast.MiBrowserWidgetView;
import com.zalralix.api.parsers.mdml.ast.MiCreateAction;
import com.zalralix.api.parsers.mdml.ast.MiInsertAction;
import com.zalralix.api.parsers.mdml.ast.MiPrintAction;
import com.zalralix.api.parsers.mdml.ast.MiStandardActions;
import com.zalralix.api.parsers.mdml.ast.MiTrigger;
import com.zalralix.api.parsers.mdml.ast.MiTriggerError;
import com.zalralix.api.parsers.mdml.ast.MiTriggerValidation;
import com.zalralix.api.parsers.mdml.ast.util.McUrlVisitor;
import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.api.parsers.mdml.ast.util.MiBaseAction;
import com.zalralix.api.parsers.mdml.macros.McJaxbMacroEnvironment;
import com.zalralix.expression.contexts.McEvaluationContext;
import com.zalralix.util.McKey;
import com.zalralix.util.errorhandling.McError;

import java.nio.charset.StandardCharsets;

import jaxb.mdml.structure.XActionGroup;
import jaxb.mdml.structure.XActions;
import jaxb.mdml.structure.XBrowser;
import jaxb.mdml.structure.XCreate;
import jaxb.mdml.structure.XDefine;
import jaxb.mdml.structure.XExclude;
import jaxb.mdml.structure.XInsert;
import jaxb.mdml.structure.XMDML;
import jaxb.mdml.structure.XMove;
import jaxb.mdml.structure.XPrint;
import jaxb.mdml.structure.XTrigger;
import jaxb.mdml.structure.XTriggerError;
import jaxb.mdml.structure.XTriggerValidation;
import jaxb.mdml.structure.XUrl;
import jaxb.mdml.structure.XUrlDefine;
import jaxb.mdml.structure.XUrlQuery;
import jaxb.mdml.structure.XeOrientation;

import org.junit.jupiter.api.Test;

class McMdmlParserTest {

	@Test
	void actionsTreeNestsInsertUnderCreateAndReadsOrderAndExclude() {
		// Order text lists the standard actions first, then a group named more that refers to
		// Print.
		final XActions xActions = new XActions().withOrder("standard, more(Print)")
			.withOverrideActions(new XInsert(), new XCreate(), new XActionGroup().withName("more").withTitle("More"), new XPrint())
			.withExclude(new XExclude().withExcludeMembers(new XMove().withDirection(XeOrientation.VERTICAL)));
		// Uses an empty macro environment, so no definitions are in scope.
		final MiActions actions = McMdmlParser.INSTANCE.generateSyntaxTree(xActions, McJaxbMacroEnvironment.createEmpty()).get();

		// Exactly two top-level children, create with insert beneath it and print, so the group
		// appears only in the order and not among the children.
		assertEquals(2, actions.getChildren().size());
		final MiCreateAction create = (MiCreateAction) actions.getChildren().get(0);
		assertTrue(create.hasChildren());
		assertTrue(create.getChildren().get(0) instanceof MiInsertAction);
		assertTrue(actions.getChildren().get(1) instanceof MiPrintAction);

		// The order tree holds the standard-actions node followed by the more group, whose title
		// expression evaluates to More.
		final MiAstNode order = actions.getOrder().get();
		assertTrue(order.getChildren().get(0) instanceof MiStandardActions);
		final MiActionGroup group = (MiActionGroup) order.getChildren().get(1);
		assertEquals("More", group.getTitleExpression().evaluate().asString());
		assertEquals(McKey.key("Print"), ((MiActionReference) group.getChildren().get(0)).getReferencedActionName());

		// The excluded vertical move must match the MOVE_VERTICAL action.
		final MiBaseAction excluded = (MiBaseAction) actions.getExclude().get().getChildren().get(0);
		assertTrue(MeMdmlActions.MOVE_VERTICAL.equalsTS(excluded));
	}

	@Test
	void triggerErrorBelongsToTheValidationBeforeIt() {
		// A validation followed by an error: the error becomes the validation's child and keeps
		// its focus field.
		final XTrigger xTrigger = new XTrigger().withName("check")
			.withTriggerMembers(new XTriggerValidation().withCondition("1 = 1"), new XTriggerError().withTemplate("Wrong").withFocus("Amount"));
		final MiTrigger trigger = McMdmlParser.INSTANCE.generateSyntaxTree(xTrigger).get();
		final MiTriggerValidation validation = (MiTriggerValidation) trigger.getChildren().get(0);
		assertEquals(McKey.key("Amount"), ((MiTriggerError) validation.getChildren().get(0)).getFocusField());

		// An error with no validation before it has nothing to belong to and must raise McError.
		assertThrows(McError.class, () -> McMdmlParser.INSTANCE.generateSyntaxTree(new XTrigger().withTriggerMembers(new XTriggerError())));
	}

	@Test
	void urlTakesTheDefinitionItRefersToAndEncodesItsQuery() {
		// Definition named search with a base URL and a query q whose value holds a blank and an
		// ampersand.
		final XDefine define = new XDefine().withDefinitions(new XUrlDefine().withName("search").withValue("'http://host/find'")
			.withQueries(new XUrlQuery().withName("q").withValue("'a b&c'")));
		// The URL refers to search and adds its own query, page.
		final XUrl xUrl = new XUrl().withRef("search").withQueries(new XUrlQuery().withName("page").withValue("2"));
		final String url = McUrlVisitor.computeUrl(McMdmlParser.INSTANCE.createUrl(xUrl, McJaxbMacroEnvironment.create(define)),
				McEvaluationContext.outermostContext()).asString();
		// The definition's query comes before the URL's own. The blank is encoded as a plus and
		// the ampersand as %26, so a b&c becomes a+b%26c.
		assertEquals("http://host/find?q=a+b%26c&page=2", url);
	}

	/** A browser's widget element hands its arguments on by name (the chat widget reads its space by name only). */
	@Test
	void browserWidgetElementNamesItsArguments() throws Exception {
		// Parsed from XML so that the browser's widget child element takes the same path as a
		// layout file.
		final XMDML mdml = McMdmlXmlParser.INSTANCE.parse(("<mdml xmlns=\"urn:zalralix:mdml\"><layout name=\"customers\"><upperPane><browser name=\"chat\">"
				+ "<widget source=\"kona\"><argument name=\"space\" value=\"1 + 2\"/></widget></browser></upperPane></layout></mdml>")
				.getBytes(StandardCharsets.UTF_8), "customers.mdml");
		// The first view of the upper pane is the browser, which becomes a browser view tree.
		final MiBrowserView view = McMdmlParser.INSTANCE.generateSyntaxTree((XBrowser) mdml.getLayout().getUpperPane().getSinglePaneLayoutG().get(0)).get();
		final MiBrowserWidgetView widget = (MiBrowserWidgetView) view.getChildren().get(0);
		assertEquals(McKey.key("kona"), widget.getSource());
		final MiArgument argument = (MiArgument) widget.getChildren().get(0);
		assertEquals(McKey.key("space"), argument.getName());
		// The argument value is an expression, and 1 + 2 evaluates to 3 in the outermost context.
		assertEquals("3", argument.getValue().eval(McEvaluationContext.outermostContext()).getAsString());
	}
}
