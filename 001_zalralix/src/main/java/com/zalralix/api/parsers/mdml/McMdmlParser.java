/*
 * Turns JAXB-bound MDML elements into syntax-tree nodes through overloaded generateSyntaxTree
 * methods, one for each kind of element. For actions, the group elements are first collected by
 * name, then the exclude list, the order string and the actions themselves become nodes, with
 * insert and add actions moved under the create action. Links have their attributes copied into a
 * McLinkSource and are built by McLinkNodes, which calls back into createUrl for url elements. Url
 * and report query refs are looked up in the macro environment. Malformed input, such as a broken
 * order string, an unknown ref or a trigger error before any validation, raises an McError.
 */
package com.zalralix.api.parsers.mdml;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.data.panevalue.MeStandardPaneAction;
import com.zalralix.api.parsers.mdml.ast.MiActionGroup;
import com.zalralix.api.parsers.mdml.ast.MiActions;
import com.zalralix.api.parsers.mdml.ast.MiActionsOrder;
import com.zalralix.api.parsers.mdml.ast.MiBrowserView;
import com.zalralix.api.parsers.mdml.ast.MiExclude;
import com.zalralix.api.parsers.mdml.ast.MiLink;
import com.zalralix.api.parsers.mdml.ast.MiReportView;
import com.zalralix.api.parsers.mdml.ast.MiTrigger;
import com.zalralix.api.parsers.mdml.ast.MiUrl;
import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.api.parsers.mdml.ast.util.MiUrlAttribute;
import com.zalralix.api.parsers.mdml.macros.MiJaxbMacroEnvironment;
import com.zalralix.api.report.MeReportOutputType;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jaxb.mdml.structure.XAction;
import jaxb.mdml.structure.XActionGroup;
import jaxb.mdml.structure.XActions;
import jaxb.mdml.structure.XAdd;
import jaxb.mdml.structure.XArgument;
import jaxb.mdml.structure.XBrowser;
import jaxb.mdml.structure.XCreate;
import jaxb.mdml.structure.XDelete;
import jaxb.mdml.structure.XFormLink;
import jaxb.mdml.structure.XGeneralActionScopeProvider;
import jaxb.mdml.structure.XGridCellLink;
import jaxb.mdml.structure.XIndent;
import jaxb.mdml.structure.XInsert;
import jaxb.mdml.structure.XLinkAction;
import jaxb.mdml.structure.XMove;
import jaxb.mdml.structure.XNode;
import jaxb.mdml.structure.XOutdent;
import jaxb.mdml.structure.XPrint;
import jaxb.mdml.structure.XPrintThis;
import jaxb.mdml.structure.XRefresh;
import jaxb.mdml.structure.XReportAction;
import jaxb.mdml.structure.XReportControlBar;
import jaxb.mdml.structure.XReportQuery;
import jaxb.mdml.structure.XReportQueryDefine;
import jaxb.mdml.structure.XReportScopeProvider;
import jaxb.mdml.structure.XReportView;
import jaxb.mdml.structure.XRevert;
import jaxb.mdml.structure.XTableLink;
import jaxb.mdml.structure.XTrigger;
import jaxb.mdml.structure.XTriggerAssignment;
import jaxb.mdml.structure.XTriggerError;
import jaxb.mdml.structure.XTriggerRefresh;
import jaxb.mdml.structure.XTriggerValidation;
import jaxb.mdml.structure.XUpdate;
import jaxb.mdml.structure.XUrl;
import jaxb.mdml.structure.XUrlDefine;
import jaxb.mdml.structure.XUrlQuery;
import jaxb.mdml.structure.XeOrientation;
import jaxb.mdml.structure.XeSizeType;
import jaxb.mdml.structure.XiLink;

/**
 * Turns the parts of an MDML document that hold expressions (actions, links, triggers, browser and
 * report views) into syntax trees. A missing element gives none.
 */
public enum McMdmlParser {
	/**
	 * The single instance holds no mutable state; McLinkNodes reaches createUrl through it.
	 */
	INSTANCE;

	private static final String STANDARD_ACTIONS = "standard";
	/**
	 * Whitespace and commas only separate tokens, while each parenthesis is a token of its own;
	 * e.g. "standard, Print, more(Report1 Report2)" gives standard, Print, more, (, Report1,
	 * Report2, ).
	 */
	private static final Pattern ORDER_TOKEN = Pattern.compile("[^\\s,()]+|[()]");

	public MiList<MiExpression<McDataValue>> parseExpressionList(final String expressions) {
		return McMdmlParserUtility.parseExpressions(expressions);
	}

	/**
	 * The set keeps the order of the parsed list and drops entries it counts as equal.
	 */
	public MiSet<MiExpression<McDataValue>> parseExpressionSet(final String expressions) {
		final MiSet<MiExpression<McDataValue>> set = McTypeSafe.createLinkedHashSet();
		set.addAll(McMdmlParserUtility.parseExpressions(expressions));
		return set;
	}

	// ACTIONS

	/**
	 * The insert and add actions become children of the create action of the same element, when
	 * there is one.
	 */
	public MiOpt<MiActions> generateSyntaxTree(final XActions xActions, final MiJaxbMacroEnvironment macros) {
		if (xActions == null) {
			return McOpt.none();
		}
		// Group elements among the actions are indexed by name, so that groups named in the order
		// string can take their title, tooltip, icon and look from them.
		final MiMap<MiKey, XActionGroup> groups = McTypeSafe.createHashMap();
		for (final XGeneralActionScopeProvider xAction : xActions.getOverrideActions()) {
			if (xAction instanceof XActionGroup) {
				groups.put(McKey.key(xAction.getName()), (XActionGroup) xAction);
			}
		}
		final MiOpt<MiExclude> exclude;
		// The exclude members go through addActions as well, so insert and add actions under an
		// excluded create are nested the same way.
		if (xActions.getExclude() == null) {
			exclude = McOpt.none();
		} else {
			final McAstNodes.McExclude excludeNode = new McAstNodes.McExclude();
			addActions(excludeNode, xActions.getExclude().getExcludeMembers(), macros);
			exclude = McOpt.<MiExclude> opt(excludeNode);
		}
		// The all attribute falls back to the text "false"; the order is parsed against the
		// collected groups.
		final McAstNodes.McActions actions = new McAstNodes.McActions(
				McMdmlParserUtility.parseAttribute(xActions.getAll(), McBooleanDataValue.class, "false"), exclude,
				parseOrder(xActions.getOrder(), groups), McMdmlParserUtility.parseSequenceIdList(xActions.getCollapseOrder()));
		// Children are added after the node is built, in the order of the action elements.
		addActions(actions, xActions.getOverrideActions(), macros);
		return McOpt.<MiActions> opt(actions);
	}

	private void addActions(final McAstNodes.McNode parent, final List<XGeneralActionScopeProvider> xActions, final MiJaxbMacroEnvironment macros) {
		// Looked up before the loop because an insert or add may come before the create in the
		// list.
		final boolean hasCreate = hasCreate(xActions);
		McAstNodes.McCreateAction create = null;
		for (final XGeneralActionScopeProvider xAction : xActions) {
			// Only the first create collects the insert and add actions; a later create goes
			// through createAction and becomes a plain sibling.
			if (xAction instanceof XCreate && create == null) {
				create = new McAstNodes.McCreateAction(xAction);
				parent.addChild(create);
			} else if (!(hasCreate && (xAction instanceof XInsert || xAction instanceof XAdd))) {
				final MiOpt<MiAstNode> node = createAction(xAction, macros);
				if (node.isDefined()) {
					parent.addChild(node.get());
				}
			}
		}
		if (create != null) {
			for (final XGeneralActionScopeProvider xAction : xActions) {
				if (xAction instanceof XInsert || xAction instanceof XAdd) {
					// createAction always makes a node for insert and add, so get is defined here;
					// they are attached in list order.
					create.addChild(createAction(xAction, macros).get());
				}
			}
		}
	}

	private static boolean hasCreate(final List<XGeneralActionScopeProvider> xActions) {
		for (final XGeneralActionScopeProvider xAction : xActions) {
			if (xAction instanceof XCreate) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Groups and references say where actions stand, they are no actions: they give none.
	 */
	private MiOpt<MiAstNode> createAction(final XGeneralActionScopeProvider x, final MiJaxbMacroEnvironment macros) {
		final MiAstNode node;
		// The first matching type wins, and each branch wraps the element in the node for its
		// kind.
		if (x instanceof XAction) {
			node = new McAstNodes.McApplicationAction(x);
		} else if (x instanceof XCreate) {
			node = new McAstNodes.McCreateAction(x);
		} else if (x instanceof XInsert) {
			node = new McAstNodes.McInsertAction(x);
		} else if (x instanceof XAdd) {
			node = new McAstNodes.McAddAction(x);
		} else if (x instanceof XUpdate) {
			node = new McAstNodes.McUpdateAction(x);
		} else if (x instanceof XDelete) {
			node = new McAstNodes.McDeleteAction(x);
		} else if (x instanceof XIndent) {
			node = new McAstNodes.McIndentAction(x, MeStandardPaneAction.INDENT);
		} else if (x instanceof XOutdent) {
			node = new McAstNodes.McIndentAction(x, MeStandardPaneAction.OUTDENT);
		} else if (x instanceof XMove) {
			// Any direction other than HORIZONTAL, a missing one included, makes a vertical move.
			node = new McAstNodes.McMoveAction(x, ((XMove) x).getDirection() == XeOrientation.HORIZONTAL ? MeMdmlActions.MOVE_HORIZONTAL
				: MeMdmlActions.MOVE_VERTICAL);
		} else if (x instanceof XPrint) {
			node = new McAstNodes.McPrintAction(x);
		} else if (x instanceof XPrintThis) {
			node = new McAstNodes.McPrintThisAction(x);
		} else if (x instanceof XRefresh) {
			node = new McAstNodes.McRefreshAction(x);
		} else if (x instanceof XRevert) {
			node = new McAstNodes.McRevertAction(x);
		} else if (x instanceof XReportAction) {
			node = new McAstNodes.McReportAction((XReportAction) x);
		} else if (x instanceof XLinkAction) {
			final XLinkAction xLink = (XLinkAction) x;
			// The url attribute keeps its source text next to the parsed expression, so the
			// attribute's toString gives back what was written.
			final MiOpt<MiUrlAttribute> url = xLink.getUrl() == null ? McOpt.<MiUrlAttribute> none()
				: McOpt.<MiUrlAttribute> opt(new McExpressionAttribute.McUrlAttribute(xLink.getUrl(),
						McMdmlParserUtility.parseExpression(xLink.getUrl(), McDataValue.class)));
			final MiOpt<MiUrl> urlElement = xLink.getUrlElement() == null ? McOpt.<MiUrl> none() : McOpt.opt(createUrl(xLink.getUrlElement(), macros));
			node = new McAstNodes.McLinkAction(xLink, url, urlElement);
		} else {
			return McOpt.none();
		}
		return McOpt.opt(node);
	}

	/**
	 * The order attribute lists action names and groups, e.g. "standard, Print, more(Report1 Report2)":
	 * "standard" places the standard actions, a name followed by parentheses a group of that name
	 * with the listed actions, any other name an action.
	 */
	private MiOpt<MiActionsOrder> parseOrder(final String order, final MiMap<MiKey, XActionGroup> groups) {
		// Without an order attribute the actions have no order node.
		if (order == null) {
			return McOpt.none();
		}
		final List<String> tokens = McTypeSafe.createArrayList();
		final Matcher matcher = ORDER_TOKEN.matcher(order);
		while (matcher.find()) {
			tokens.add(matcher.group());
		}
		final McAstNodes.McActionsOrder orderNode = new McAstNodes.McActionsOrder();
		final int end = parseOrderItems(orderNode, tokens, 0, groups);
		// The top-level walk stops early only at a ")" that has no matching "(", e.g. in "a) b",
		// so any token left over means the string is malformed.
		if (end < tokens.size()) {
			throw McError.create("Invalid actions order: " + order);
		}
		return McOpt.<MiActionsOrder> opt(orderNode);
	}

	/**
	 * Reads names up to the ")" that closes this level, or to the end of the tokens, and returns
	 * the position where it stopped, which the caller uses to check the closing parenthesis.
	 */
	private int parseOrderItems(final McAstNodes.McNode parent, final List<String> tokens, final int start, final MiMap<MiKey, XActionGroup> groups) {
		int position = start;
		while (position < tokens.size() && !")".equals(tokens.get(position))) {
			final String name = tokens.get(position++);
			if ("(".equals(name)) {
				// A "(" where a name should stand, as in "a, (b)", has no group to open.
				throw McError.create("Group without name in actions order");
			}
			// A name followed directly by "(" opens a group; the group node is filled by the
			// recursive call before it is added to the parent.
			if (position < tokens.size() && "(".equals(tokens.get(position))) {
				final McAstNodes.McActionGroup group = createGroup(McKey.key(name), groups.getElseTS(McKey.key(name), null));
				position = parseOrderItems(group, tokens, position + 1, groups);
				// The recursion runs to the end only when no ")" closed the group, e.g. "more(a
				// b".
				if (position >= tokens.size()) {
					throw McError.create("Unclosed group in actions order: " + name);
				}
				// Steps past the group's ")" before the next name is read.
				position++;
				parent.addChild(group);
			} else if (STANDARD_ACTIONS.equals(name.toLowerCase(Locale.ROOT))) {
				final XActionGroup xStandard = groups.getElseTS(McKey.key(name), null);
				parent.addChild(new McAstNodes.McStandardActions(McAstNodes.title(xStandard == null ? null : xStandard.getTitle()),
						McAstNodes.title(xStandard == null ? null : xStandard.getTooltip())));
			} else {
				// Any other name becomes a reference to an action of that name; no check is made
				// here that it exists.
				parent.addChild(new McAstNodes.McActionReference(McKey.key(name)));
			}
		}
		return position;
	}

	/**
	 * A group takes its look from the group element of the same name, if there is one.
	 */
	private static McAstNodes.McActionGroup createGroup(final MiKey name, final XActionGroup x) {
		// Without a group element the group is titled with its own name and has an empty tooltip,
		// an undefined icon, no visual state and the default grouping.
		if (x == null) {
			return new McAstNodes.McActionGroup(name, McAstNodes.title(name.asString()), McAstNodes.title(null), McKey.undefined(),
					McOpt.none(), McMdmlDefaultSettings.STANDARD_GROUPING_BEHAVIOUR);
		}
		final MiActionGroup.MeGroupedType groupedType;
		if (x.getGroupedType() == null) {
			groupedType = McMdmlDefaultSettings.STANDARD_GROUPING_BEHAVIOUR;
		} else {
			try {
				// The grouped type is matched after trimming and upper-casing, so " both " gives
				// BOTH; an unknown value becomes an McError that carries the original exception.
				groupedType = MiActionGroup.MeGroupedType.valueOf(x.getGroupedType().trim().toUpperCase(Locale.ROOT));
			} catch (final IllegalArgumentException e) {
				throw McError.create("Unknown grouped type: " + x.getGroupedType(), e);
			}
		}
		// A group element without a title also falls back to the group's name.
		return new McAstNodes.McActionGroup(name, McAstNodes.title(x.getTitle() == null ? name.asString() : x.getTitle()),
				McAstNodes.title(x.getTooltip()), McKey.key(x.getIcon()), McAstNodes.visualState(x.getAppearance()), groupedType);
	}

	// URLS

	/**
	 * A url that refers to a url definition takes the definition's value unless it has its own,
	 * and the definition's query parameters before its own.
	 */
	MiUrl createUrl(final XUrl xUrl, final MiJaxbMacroEnvironment macros) {
		String value = xUrl.getValue();
		final List<XUrlQuery> queries = McTypeSafe.createArrayList();
		if (xUrl.getRef() != null) {
			// An unknown ref fails at once, even when the url has a value of its own.
			final MiOpt<XUrlDefine> definition = macros.findUrl(McKey.key(xUrl.getRef()));
			if (definition.isNone()) {
				throw McError.create("Unknown url: " + xUrl.getRef());
			}
			// The url's own value wins; the definition's value is used only when the url has none.
			if (value == null) {
				value = definition.get().getValue();
			}
			// Definition queries come first, then the url's own ones, so for a definition with a
			// and a url with b the query children are a, b; duplicate names are both kept.
			queries.addAll(definition.get().getQueries());
		}
		queries.addAll(xUrl.getQueries());
		// A missing value is given as "''" to parseAttribute, and so is each missing query value.
		final McAstNodes.McUrl url = new McAstNodes.McUrl(McMdmlParserUtility.parseAttribute(value, McDataValue.class, "''"));
		for (final XUrlQuery query : queries) {
			url.addChild(new McAstNodes.McUrlQuery(McKey.key(query.getName()), McMdmlParserUtility.parseAttribute(query.getValue(), McDataValue.class, "''")));
		}
		return url;
	}

	// BROWSER AND REPORT VIEWS

	public MiOpt<MiBrowserView> generateSyntaxTree(final XBrowser xBrowser) {
		if (xBrowser == null) {
			return McOpt.none();
		}
		// JavaScript falls back to "false" and both refresh attributes to "true"; the widget
		// attribute has no fallback.
		final McAstNodes.McBrowserView view = new McAstNodes.McBrowserView(
				McMdmlParserUtility.parseAttribute(xBrowser.getJavaScript(), McBooleanDataValue.class, "false"),
				McMdmlParserUtility.parseAttribute(xBrowser.getAutoRefresh(), McBooleanDataValue.class, "true"),
				McMdmlParserUtility.parseAttribute(xBrowser.getBrowserRefresh(), McBooleanDataValue.class, "true"),
				McMdmlParserUtility.parseAttribute(xBrowser.getWidget(), McStringDataValue.class));
		// Children are added in this order: the source url, then the control bar, then the widget.
		if (xBrowser.getSource() != null) {
			view.addChild(new McAstNodes.McUrl(McMdmlParserUtility.parseAttribute(xBrowser.getSource(), McDataValue.class, null)));
		}
		if (xBrowser.getControlBar() != null) {
			view.addChild(new McAstNodes.McBrowserControlBar(xBrowser.getControlBar().getAddress(), xBrowser.getControlBar().getNavigation(),
					xBrowser.getControlBar().getProgress(), xBrowser.getControlBar().getStatus()));
		}
		if (xBrowser.getWidgetElement() != null) {
			final McAstNodes.McBrowserWidgetView widget = new McAstNodes.McBrowserWidgetView(McKey.key(xBrowser.getWidgetElement().getSource()));
			for (final XArgument argument : xBrowser.getWidgetElement().getArguments()) {
				// Widget arguments are parsed as string expressions, unlike the other values here,
				// which are general data values.
				widget.addChild(new McAstNodes.McArgument(McKey.key(argument.getName()), McMdmlParserUtility.parseExpression(argument.getValue(), McStringDataValue.class)));
			}
			view.addChild(widget);
		}
		return McOpt.<MiBrowserView> opt(view);
	}

	/**
	 * A query hands its value, or the value of the query definition it refers to, to the report.
	 */
	public MiOpt<MiReportView> generateSyntaxTree(final XReportView xReportView, final MiJaxbMacroEnvironment macros) {
		if (xReportView == null) {
			return McOpt.none();
		}
		// A report view must have a source; its absence is an McError naming the view.
		if (xReportView.getSource() == null) {
			throw McError.create("Report view without source: " + xReportView.getName());
		}
		final McAstNodes.McReportView view = new McAstNodes.McReportView(
				McMdmlParserUtility.parseAttribute(xReportView.getSource(), McDataValue.class, null),
				McMdmlParserUtility.parseAttribute(xReportView.getView(), McDataValue.class, "''"),
				xReportView.getOutput() == null ? MeReportOutputType.getDefault() : McAstNodes.outputFormat(xReportView.getOutput()),
				McMdmlParserUtility.parseAttribute(xReportView.getAutoRefresh(), McBooleanDataValue.class, "false"));
		// Only control bars and queries become children; members of any other type are skipped.
		for (final XReportScopeProvider member : xReportView.getReportMembers()) {
			if (member instanceof XReportControlBar) {
				final XReportControlBar bar = (XReportControlBar) member;
				view.addChild(new McAstNodes.McReportControlBar(bar.getAddress(), bar.getNavigation(), bar.getProgress(), bar.getStatus()));
			} else if (member instanceof XReportQuery) {
				final XReportQuery query = (XReportQuery) member;
				String value = query.getValue();
				// A ref is looked up only when the query has no value of its own, so a value set
				// next to an unknown ref raises no error.
				if (value == null && query.getRef() != null) {
					final MiOpt<XReportQueryDefine> definition = macros.findReportQuery(McKey.key(query.getRef()));
					if (definition.isNone()) {
						throw McError.create("Unknown report query: " + query.getRef());
					}
					value = definition.get().getValue();
				}
				final McAstNodes.McReportQuery queryNode = new McAstNodes.McReportQuery();
				// A query with neither value nor ref passes "''". Each query gets its own query
				// node with a single argument named after the query.
				queryNode.addChild(new McAstNodes.McActionArgument(McKey.key(query.getName()),
						McMdmlParserUtility.parseExpression(value == null ? "''" : value, McDataValue.class)));
				view.addChild(queryNode);
			}
		}
		return McOpt.<MiReportView> opt(view);
	}

	// TRIGGERS

	/**
	 * An error belongs to the validation before it. A trigger without condition always runs.
	 */
	public MiOpt<MiTrigger> generateSyntaxTree(final XTrigger xTrigger) {
		if (xTrigger == null) {
			return McOpt.none();
		}
		// The condition defaults to the text "true".
		final McAstNodes.McTrigger trigger = new McAstNodes.McTrigger(McKey.key(xTrigger.getName()),
				McMdmlParserUtility.parseExpression(xTrigger.getCondition() == null ? "true" : xTrigger.getCondition(), McBooleanDataValue.class));
		// Holds the most recent validation, so each error goes to the last validation above it,
		// even when assignments or refreshes stand in between.
		McAstNodes.McTriggerValidation validation = null;
		for (final XNode member : xTrigger.getTriggerMembers()) {
			if (member instanceof XTriggerAssignment) {
				final XTriggerAssignment assignment = (XTriggerAssignment) member;
				trigger.addChild(new McAstNodes.McTriggerAssignment(McKey.key(assignment.getSource()),
						McMdmlParserUtility.parseExpression(assignment.getValue(), McDataValue.class)));
			} else if (member instanceof XTriggerValidation) {
				validation = new McAstNodes.McTriggerValidation(
						McMdmlParserUtility.parseExpression(((XTriggerValidation) member).getCondition(), McBooleanDataValue.class));
				trigger.addChild(validation);
			} else if (member instanceof XTriggerError) {
				// An error before any validation has nothing to belong to.
				if (validation == null) {
					throw McError.create("Trigger error without validation in trigger " + xTrigger.getName());
				}
				final XTriggerError error = (XTriggerError) member;
				validation.addChild(new McAstNodes.McTriggerError(McAstNodes.template(error.getTemplate()),
						McMdmlParserUtility.parseExpressions(error.getArguments()), McKey.key(error.getFocus())));
			} else if (member instanceof XTriggerRefresh) {
				trigger.addChild(new McAstNodes.McTriggerRefresh(((XTriggerRefresh) member).getType()));
			}
		}
		return McOpt.<MiTrigger> opt(trigger);
	}

	// LINKS

	public MiOpt<MiLink> generateSyntaxTree(final XFormLink x, final MiJaxbMacroEnvironment macros) {
		// Form and table links pass their own size; grid cell links pass null.
		return x == null ? McOpt.none() : link(x, x.getSize(), macros);
	}

	public MiOpt<MiLink> generateSyntaxTree(final XTableLink x, final MiJaxbMacroEnvironment macros) {
		return x == null ? McOpt.none() : link(x, x.getSize(), macros);
	}

	public MiOpt<MiLink> generateSyntaxTree(final XGridCellLink x, final MiJaxbMacroEnvironment macros) {
		return x == null ? McOpt.none() : link(x, null, macros);
	}

	/** A link element's attributes; a grid cell's link has no size. */
	private static MiOpt<MiLink> link(final XiLink x, final XeSizeType size, final MiJaxbMacroEnvironment macros) {
		// Each attribute is copied unchanged; McLinkNodes.create parses them and chooses the link
		// kind, so a non-null element always gives a link.
		final McLinkNodes.McLinkSource source = new McLinkNodes.McLinkSource();
		source.title = x.getTitle();
		source.action = x.getAction();
		source.url = x.getUrl();
		source.urlElement = x.getUrlElement();
		source.workspace = x.getWorkspace();
		source.workspaceTitle = x.getWorkspaceTitle();
		source.path = x.getPath();
		source.icon = x.getIcon();
		source.iconPosition = x.getIconPosition();
		source.size = size;
		source.style = x.getStyle();
		source.styleElement = x.getStyleElement();
		source.disabled = x.getDisabled();
		source.staticExpression = x.getStatic();
		source.loginRules = x.getLoginRules();
		source.preTrigger = x.getPreTrigger();
		source.wizard = x.getWizard();
		source.titleTemplate = x.getTitleTemplate();
		source.titleArguments = x.getTitleArguments();
		return McOpt.opt(McLinkNodes.create(source, macros));
	}
}
