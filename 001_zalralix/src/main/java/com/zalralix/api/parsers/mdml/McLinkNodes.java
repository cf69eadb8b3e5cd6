/*
 * Builds the syntax-tree nodes for MDML links from a link element's attributes, which the parser
 * first copies into a McLinkSource. create picks one of four link kinds by which target attribute
 * is set. McLink parses the attributes that every kind shares once, in its constructor, and keeps
 * them in final fields. Workspace links also turn the element's path items into a chain of
 * McLinkPathSegment nodes, built from the last item back to the first.
 */
package com.zalralix.api.parsers.mdml;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.parsers.mdml.ast.MiFocus;
import com.zalralix.api.parsers.mdml.ast.MiLink;
import com.zalralix.api.parsers.mdml.ast.MiOverride;
import com.zalralix.api.parsers.mdml.ast.MiRestriction;
import com.zalralix.api.parsers.mdml.ast.MiUrl;
import com.zalralix.api.parsers.mdml.ast.util.McAstVisitor;
import com.zalralix.api.parsers.mdml.ast.util.McAstVoidVisitor;
import com.zalralix.api.parsers.mdml.ast.util.MiBaseAction;
import com.zalralix.api.parsers.mdml.ast.util.MiExpressionAttribute;
import com.zalralix.api.parsers.mdml.ast.util.MiUrlAttribute;
import com.zalralix.api.parsers.mdml.macros.MiJaxbMacroEnvironment;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McEither;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiEither;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import jaxb.mdml.structure.XLinkPath;
import jaxb.mdml.structure.XLinkTarget;
import jaxb.mdml.structure.XLinkWaypoint;
import jaxb.mdml.structure.XMatch;
import jaxb.mdml.structure.XNode;
import jaxb.mdml.structure.XStyle;
import jaxb.mdml.structure.XUrl;
import jaxb.mdml.structure.XeIconPositionType;
import jaxb.mdml.structure.XeSizeType;

/**
 * The link nodes: form, table and grid links share their attributes.
 */
final class McLinkNodes {

	private McLinkNodes() {
	}

	/**
	 * The attributes of a link element, whatever element it is.
	 */
	static final class McLinkSource {
		/**
		 * Raw attribute text, copied one to one from the element by the parser's link method; null
		 * means the attribute is absent, and create tests the target attributes against null.
		 */
		String title;
		String action;
		String url;
		/**
		 * The nested url element; either it or the url attribute is enough to make a url link.
		 */
		XUrl urlElement;
		String workspace;
		String workspaceTitle;
		/**
		 * Read only when a workspace link is built; other kinds ignore it.
		 */
		XLinkPath path;
		String icon;
		XeIconPositionType iconPosition;
		/**
		 * The parser's link method sets this to null for grid cell links.
		 */
		XeSizeType size;
		String style;
		XStyle styleElement;
		String disabled;
		String staticExpression;
		String loginRules;
		String preTrigger;
		String wizard;
		String titleTemplate;
		String titleArguments;
	}

	/**
	 * An action attribute makes an action link, then a url, then a workspace; a link without any
	 * of them leads nowhere.
	 */
	static MiLink create(final McLinkSource source, final MiJaxbMacroEnvironment macros) {
		// The tests run in a fixed order, so an element with both action="Save" and
		// workspace="Orders" becomes an action link, and its workspace and path attributes are
		// kept by no node.
		if (source.action != null) {
			return new McActionLink(source);
		}
		if (source.url != null || source.urlElement != null) {
			return new McUrlLink(source, macros);
		}
		if (source.workspace != null) {
			return new McWorkspaceLink(source);
		}
		return new McNoOpLink(source);
	}

	/**
	 * Holds the attributes shared by all four link kinds; each subclass adds only its target and
	 * its MiLinkVisitor dispatch.
	 */
	abstract static class McLink extends McAstNodes.McNode implements MiLink {
		private final MiTitleExpression title;
		private final MiOpt<String> titleTemplate;
		private final MiList<MiExpression<McDataValue>> titleTemplateArguments;
		private final MiKey icon;
		private final MiOpt<XeIconPositionType> iconPosition;
		private final XeSizeType size;
		private final String style;
		private final XStyle styleElement;
		private final MiOpt<MiExpressionAttribute<McBooleanDataValue>> disabled;
		private final MiOpt<MiExpressionAttribute<McBooleanDataValue>> staticExpression;
		/**
		 * A linked hash set keeps the rules in the order they were written and drops rules the set
		 * counts as equal.
		 */
		private final MiSet<MiExpression<McDataValue>> loginRules = McTypeSafe.createLinkedHashSet();
		private final MiList<MiKey> preTrigger;
		private final MiKey wizard;

		McLink(final McLinkSource source) {
			this.title = McAstNodes.title(source.title);
			this.titleTemplate = McOpt.opt(source.titleTemplate);
			this.titleTemplateArguments = McMdmlParserUtility.parseExpressions(source.titleArguments);
			this.icon = McKey.key(source.icon);
			this.iconPosition = McOpt.opt(source.iconPosition);
			this.size = source.size;
			this.style = source.style;
			this.styleElement = source.styleElement;
			this.disabled = McMdmlParserUtility.parseBooleanExpression(source.disabled);
			this.staticExpression = McMdmlParserUtility.parseBooleanExpression(source.staticExpression);
			// Filled here rather than assigned, since the parsed expressions come back as a list.
			this.loginRules.addAll(McMdmlParserUtility.parseExpressions(source.loginRules));
			this.preTrigger = McMdmlParserUtility.parseSequenceIdList(source.preTrigger);
			this.wizard = McKey.key(source.wizard);
		}

		@Override
		public MiTitleExpression getTitle() {
			return this.title;
		}

		@Override
		public MiOpt<String> getTitleTemplate() {
			return this.titleTemplate;
		}

		@Override
		public MiList<MiExpression<McDataValue>> getTitleTemplateArguments() {
			return this.titleTemplateArguments;
		}

		@Override
		public MiKey getIcon() {
			return this.icon;
		}

		@Override
		public MiOpt<XeIconPositionType> getIconPosition() {
			return this.iconPosition;
		}

		@Override
		public XeSizeType getSize() {
			return this.size;
		}

		@Override
		public String getStyle() {
			return this.style;
		}

		@Override
		public XStyle getStyleElement() {
			return this.styleElement;
		}

		@Override
		public MiOpt<MiExpressionAttribute<McBooleanDataValue>> getDisabled() {
			return this.disabled;
		}

		@Override
		public MiOpt<MiExpressionAttribute<McBooleanDataValue>> getStatic() {
			return this.staticExpression;
		}

		@Override
		public MiSet<MiExpression<McDataValue>> getLoginRules() {
			return this.loginRules;
		}

		@Override
		public MiList<MiKey> getPreTrigger() {
			return this.preTrigger;
		}

		@Override
		public MiKey getWizard() {
			return this.wizard;
		}

		/**
		 * MDML links have no conditional alternatives.
		 */
		@Override
		public MiOpt<MiOverride<MiLink>> getOverride() {
			return McOpt.none();
		}

		/**
		 * Every link kind answers the general AST visitor with the same visitLink call; the
		 * MiLinkVisitor overload in each subclass is what tells the kinds apart.
		 */
		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitLink(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitLink(this);
		}
	}

	static final class McActionLink extends McLink implements MiLink.MiActionLink {
		private final MiKey actionName;

		McActionLink(final McLinkSource source) {
			super(source);
			this.actionName = McKey.key(source.action);
		}

		@Override
		public MiKey getActionName() {
			return this.actionName;
		}

		/**
		 * A link names its action by the action attribute only; it holds no action element.
		 */
		@Override
		public MiOpt<MiBaseAction> getActionElement() {
			return McOpt.none();
		}

		@Override
		public <T> T accept(final MiLinkVisitor<T> visitor) {
			return visitor.visitActionLink(this);
		}
	}

	static final class McUrlLink extends McLink implements MiLink.MiUrlLink {
		private final MiUrlAttribute urlAttribute;
		private final MiOpt<MiUrl> url;

		McUrlLink(final McLinkSource source, final MiJaxbMacroEnvironment macros) {
			super(source);
			// Unlike the url element, an absent url attribute gives null here rather than an empty
			// option; when both are present, both are kept.
			this.urlAttribute = source.url == null ? null
				: new McExpressionAttribute.McUrlAttribute(source.url, McMdmlParserUtility.parseExpression(source.url, McDataValue.class));
			// The url element goes through the parser's createUrl, so a ref to an unknown url
			// definition fails here with an McError while the link is being built.
			this.url = source.urlElement == null ? McOpt.<MiUrl> none() : McOpt.opt(McMdmlParser.INSTANCE.createUrl(source.urlElement, macros));
		}

		@Override
		public MiUrlAttribute getUrlAttribute() {
			return this.urlAttribute;
		}

		@Override
		public MiOpt<MiUrl> getUrl() {
			return this.url;
		}

		@Override
		public <T> T accept(final MiLinkVisitor<T> visitor) {
			return visitor.visitUrlLink(this);
		}
	}

	/**
	 * Built when the element names no action, url or workspace; it carries only the shared
	 * attributes.
	 */
	static final class McNoOpLink extends McLink implements MiLink.MiNoOpLink {
		McNoOpLink(final McLinkSource source) {
			super(source);
		}

		@Override
		public <T> T accept(final MiLinkVisitor<T> visitor) {
			return visitor.visitNoOpLink(this);
		}
	}

	static final class McWorkspaceLink extends McLink implements MiLink.MiWorkspaceLink {
		private final MiKey workspace;
		private final MiText workspaceTitle;
		private final MiOpt<MiLinkPath> linkPath;

		McWorkspaceLink(final McLinkSource source) {
			super(source);
			this.workspace = McKey.key(source.workspace);
			// An absent workspace title gives undefined text rather than null.
			this.workspaceTitle = source.workspaceTitle == null ? McText.undefined() : McText.text(source.workspaceTitle);
			// The chain starts at the first path item; a link without a path element has no link
			// path.
			this.linkPath = source.path == null ? McOpt.<MiLinkPath> none() : createPath(source.path.getLinkPathItems(), 0);
		}

		/**
		 * The path from the given item on. The last item is the target; a path that ends in a
		 * waypoint targets that pane without a field.
		 */
		private static MiOpt<MiLinkPath> createPath(final java.util.List<XNode> items, final int index) {
			// Past the last item there is nothing left to link, which also makes an empty item
			// list give none.
			if (index >= items.size()) {
				return McOpt.none();
			}
			final XNode item = items.get(index);
			// A target ends the chain: any items after it are never read, and the target segment
			// has neither restriction nor focus.
			if (item instanceof XLinkTarget) {
				final XLinkTarget target = (XLinkTarget) item;
				return McOpt.<MiLinkPath> opt(new McLinkPathSegment(McKey.key(target.getPane()), McOpt.<MiRestriction> none(), McOpt.<MiFocus> none(),
						McEither.<MiLinkPath, MiKey> right(McKey.key(target.getField()))));
			}
			final XLinkWaypoint waypoint = (XLinkWaypoint) item;
			// The rest of the chain is built before this segment, because segments are immutable
			// and need their next step in the constructor. Example: items [waypoint A, waypoint B,
			// target C with field f] give A, whose next is B, whose next is C, whose next is the
			// key f.
			final MiOpt<MiLinkPath> next = createPath(items, index + 1);
			// A waypoint with no item after it ends the path with an undefined field key; e.g.
			// items [waypoint A] give one segment A whose next is the undefined key.
			final MiEither<MiLinkPath, MiKey> nextStep = next.isDefined() ? McEither.<MiLinkPath, MiKey> left(next.get())
				: McEither.<MiLinkPath, MiKey> right(McKey.undefined());
			return McOpt.<MiLinkPath> opt(new McLinkPathSegment(McKey.key(waypoint.getPane()), restriction(waypoint), focus(waypoint), nextStep));
		}

		private static MiOpt<MiRestriction> restriction(final XLinkWaypoint waypoint) {
			if (waypoint.getRestriction() == null) {
				return McOpt.none();
			}
			// The same restriction text is parsed twice: once as a boolean expression and once as
			// the template of the restriction node.
			final MiExpressionAttribute<McBooleanDataValue> expression = McMdmlParserUtility.parseAttribute(waypoint.getRestriction(),
					McBooleanDataValue.class, null);
			return McOpt.<MiRestriction> opt(new McAstNodes.McRestriction(expression, McAstNodes.template(waypoint.getRestriction()),
					McMdmlParserUtility.parseExpressions(waypoint.getRestrictionArguments())));
		}

		private static MiOpt<MiFocus> focus(final XLinkWaypoint waypoint) {
			// A waypoint without match elements gets no focus node.
			if (waypoint.getMatches().isEmpty()) {
				return McOpt.none();
			}
			final McAstNodes.McFocus focus = new McAstNodes.McFocus();
			// One match node per match element, in document order, each pairing a field key with
			// its parsed value expression.
			for (final XMatch match : waypoint.getMatches()) {
				focus.addChild(new McAstNodes.McMatch(McKey.key(match.getField()),
						McMdmlParserUtility.parseAttribute(match.getValue(), McDataValue.class, null)));
			}
			return McOpt.<MiFocus> opt(focus);
		}

		@Override
		public MiKey getWorkspace() {
			return this.workspace;
		}

		@Override
		public MiText getWorkspaceTitle() {
			return this.workspaceTitle;
		}

		@Override
		public MiOpt<MiLinkPath> getLinkPath() {
			return this.linkPath;
		}

		@Override
		public <T> T accept(final MiLinkVisitor<T> visitor) {
			return visitor.visitWorkspaceLink(this);
		}
	}

	/**
	 * One pane in a workspace link's path. The next step is either the following segment or the
	 * field key that ends the path, which is undefined when the path ends in a waypoint.
	 */
	static final class McLinkPathSegment implements MiLink.MiWorkspaceLink.MiLinkPath {
		private final MiKey paneName;
		private final MiOpt<MiRestriction> restriction;
		private final MiOpt<MiFocus> focus;
		private final MiEither<MiLink.MiWorkspaceLink.MiLinkPath, MiKey> next;

		McLinkPathSegment(final MiKey paneName, final MiOpt<MiRestriction> restriction, final MiOpt<MiFocus> focus,
				final MiEither<MiLink.MiWorkspaceLink.MiLinkPath, MiKey> next) {
			this.paneName = paneName;
			this.restriction = restriction;
			this.focus = focus;
			this.next = next;
		}

		@Override
		public MiKey getPaneName() {
			return this.paneName;
		}

		@Override
		public MiOpt<MiRestriction> getRestriction() {
			return this.restriction;
		}

		@Override
		public MiOpt<MiFocus> getFocus() {
			return this.focus;
		}

		@Override
		public MiEither<MiLink.MiWorkspaceLink.MiLinkPath, MiKey> getNext() {
			return this.next;
		}
	}
}
