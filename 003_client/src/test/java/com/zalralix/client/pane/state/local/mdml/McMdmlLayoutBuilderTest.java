/*
 * Tests how layout views are built from MDML text. parse wraps the text in a file resource and a
 * dialog layout named "orders", gives it to a proxy pane state that answers getLayout, and runs
 * the layout builder for a pane kind and an optional view name. LINES defines a lower pane with
 * the two tables "lines" and "history", and single tests patch it by string replacement. The tests
 * cover choosing a table by name or taking the first, an unknown name failing, an orderBy override
 * without a column, a total for a field that appears in a later call, a card view of a layout
 * without an upper pane, the error text for invalid MDML, and a filter that refers to named
 * actions.
 */
package com.zalralix.client.pane.state.local.mdml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.dialog.McDialogLayout;
import com.zalralix.api.dialog.McLayoutName;
import com.zalralix.api.view.McLayoutView;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.client.common.table.McTotalRef;
import com.zalralix.client.common.table.MiTotalRef;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.client.pane.state.local.MiPaneFieldState;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.McMdmlLayoutBuilder.MeMdmlPaneKind;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiTableMember;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MeMdmlViewType;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiView;
import com.zalralix.client.pane.state.local.mdml.structure.util.McLayoutContext;
import com.zalralix.expression.contexts.McEvaluationContext;
import com.zalralix.util.McFileResource;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.collections.McRichIterable;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Layouts from MDML text; card forms need the platform's MDML configuration, so the card side here has no form. */
class McMdmlLayoutBuilderTest {

	/**
	 * The layout has only a lower pane holding two tables, each with one column, which is why the
	 * card kind yields an empty view.
	 */
	private static final String LINES = "<mdml xmlns=\"urn:zalralix:mdml\"><layout name=\"orders\" source=\"orders\"><lowerPane title=\"Lines\">"
			+ "<table name=\"lines\" title=\"Order lines\"><columns><field source=\"item\"/></columns></table>"
			+ "<table name=\"history\" title=\"History\"><columns><field source=\"changed\"/></columns></table></lowerPane></layout></mdml>";

	private static MiMdmlLayoutAst<MiView> parse(final String mdml, final MeMdmlPaneKind kind, final MiLayoutView view) {
		// Resource named "orders.mdml" with the text as UTF-8 bytes and content type "text/xml".
		final McFileResource resource = new McFileResource(McKey.undefined(), McKey.key("orders.mdml"), mdml.getBytes(StandardCharsets.UTF_8), "text/xml",
				McFileResource.MeActionType.SAVE, new McFileResource.McDescriptor(false), "test");
		// The layout is wrapped in an option and held as Object, so the proxy lambda below can
		// return it as the getLayout result. Any other method there returns none when it returns
		// MiOpt, and null otherwise.
		final Object layout = McOpt.opt(McDialogLayout.create(McLayoutName.create("orders"), resource));
		// Parsing reads only the pane's layout.
		final MiPaneStateZalralix paneState = (MiPaneStateZalralix) Proxy.newProxyInstance(MiPaneStateZalralix.class.getClassLoader(),
				new Class<?>[] { MiPaneStateZalralix.class },
				(proxy, method, args) -> method.getName().equals("getLayout") ? layout : method.getReturnType() == MiOpt.class ? McOpt.none() : null);
		// The context combines the requested view, the pane kind, the pane state and the outermost
		// evaluation context; parse then builds the view for it.
		return McMdmlLayoutBuilder.<MiView> build(McLayoutContext.create(view, kind, paneState, McEvaluationContext.outermostContext())).parse();
	}

	@Test
	void tableViewIsPickedByNameOrTheFirst() {
		// With no view name, the first table, "lines", is chosen.
		final MiView.MiTable first = (MiView.MiTable) parse(LINES, MeMdmlPaneKind.TABLE, McLayoutView.undefined()).getView();
		assertEquals(MeMdmlViewType.TABLE, first.getType());
		assertEquals("Order lines", first.getTitleExpression().evaluate().asString());
		// A column without a title attribute has no title of its own.
		final MiTableMember.MiTableColumn column = first.getDescendant(MiTableMember.MiTableColumn.class, McKey.undefined()).get();
		assertFalse(column.getTitleExpression().isDefined());

		// Naming "history" picks the second table.
		final MiView named = parse(LINES, MeMdmlPaneKind.TABLE, McLayoutView.createNoArgs(McKey.key("history"))).getView();
		assertEquals("History", named.getTitleExpression().evaluate().asString());
		// A name that matches no table ends in McError.
		assertThrows(McError.class, () -> parse(LINES, MeMdmlPaneKind.TABLE, McLayoutView.createNoArgs(McKey.key("missing"))));
	}

	@Test
	void orderByOverrideWithoutAnyColumnKeepsTheDefaultOrder() {
		// Adds an orderBy whose override, with condition "true", holds an orderBy with a direction
		// but no column; the view must still build as a table.
		final String mdml = LINES.replace("<columns><field source=\"item\"/>",
				"<columns><orderBy><override condition=\"true\"><orderBy order=\"descending\"/></override></orderBy><field source=\"item\"/>");
		assertEquals(MeMdmlViewType.TABLE, parse(mdml, MeMdmlPaneKind.TABLE, McLayoutView.undefined()).getView().getType());
	}

	@Test
	void totalOfAColumnShownLaterIsResolved() {
		// Adds a totals element with a sum total named "sum" right after the item column.
		final String mdml = LINES.replace("<field source=\"item\"/>", "<field source=\"item\"/><totals><total name=\"sum\" type=\"sum\"/></totals>");
		final MiTableMember.MiTableTotal total = parse(mdml, MeMdmlPaneKind.TABLE, McLayoutView.undefined()).getView()
				.getDescendant(MiTableMember.MiTableTotal.class, McKey.key("sum")).get();
		// Both fields come from the helper below, so both refer to the total "sum".
		final MiPaneFieldState item = field("item"), amount = field("amount");
		// The first call passes only the item field. The second adds amount, and its result must
		// contain amount, so a field that first appears in a later call still gets resolved.
		total.resolveFieldsTotalCellProperties(McRichIterable.wrap(Arrays.asList(item)), McEvaluationContext.outermostContext());
		assertTrue(total.resolveFieldsTotalCellProperties(McRichIterable.wrap(Arrays.asList(item, amount)), McEvaluationContext.outermostContext())
				.containsKeyTS(McKey.key("amount")));
	}

	private static MiPaneFieldState field(final String name) {
		// Each field proxy keeps one identifier for getId and one list holding a reference to the
		// total "sum" for getTotalRefs. Every other method returns an inner field-state proxy,
		// whose every method answers with the key of the field name.
		final MiIdentifier id = new McIdentifier();
		final Object fieldState = Proxy.newProxyInstance(MiFieldState4Pane.class.getClassLoader(), new Class<?>[] { MiFieldState4Pane.class },
				(proxy, method, args) -> McKey.key(name));
		final Object totalRefs = McTypeSafe.<MiTotalRef> createArrayList(new McTotalRef(McKey.key("sum")));
		return (MiPaneFieldState) Proxy.newProxyInstance(MiPaneFieldState.class.getClassLoader(), new Class<?>[] { MiPaneFieldState.class },
				(proxy, method, args) -> method.getName().equals("getId") ? id : method.getName().equals("getTotalRefs") ? totalRefs : fieldState);
	}

	@Test
	void cardOfALayoutWithoutUpperPaneIsEmptyAndInvalidMdmlNamesTheLayout() {
		// The card kind of a layout without an upper pane gives an empty view rather than an
		// error.
		assertEquals(MeMdmlViewType.EMPTY, parse(LINES, MeMdmlPaneKind.CARD, McLayoutView.undefined()).getView().getType());

		// A table straight under mdml, outside a layout, is invalid; the error message must name
		// the layout "orders" given to parse.
		final McError error = assertThrows(McError.class, () -> parse("<mdml xmlns=\"urn:zalralix:mdml\"><table/></mdml>", MeMdmlPaneKind.TABLE,
				McLayoutView.undefined()));
		assertTrue(error.getMessage().startsWith("An error occurred when parsing layout orders"), error.getMessage());
	}

	@Test
	void filterTakesANamedActionsElement() {
		// The filter and its table both build an action bar from the same <actions ref>.
		final String mdml = "<mdml xmlns=\"urn:zalralix:mdml\"><layout name=\"orders\" source=\"orders\"><filterPane><define><actions name=\"std\"><create/></actions></define>"
				+ "<filter name=\"find\"><actions ref=\"std\"/><columns><field source=\"item\"/></columns></filter></filterPane></layout></mdml>";
		// The filter's actions are a ref to "std" defined in the pane's define block; building has
		// to resolve it and produce a filter view.
		assertEquals(MeMdmlViewType.FILTER, parse(mdml, MeMdmlPaneKind.FILTER, McLayoutView.undefined()).getView().getType());
	}
}
