/*
 * Concrete syntax-tree nodes that the MDML parser builds from JAXB elements, plus static helpers
 * that turn raw attribute strings into titles, templates, visual states and report output types.
 * Every node extends McNode, which keeps an ordered child list filled through addChild. Every node
 * also implements accept and acceptVoid by calling the single visitor method for its own type, so
 * visitors need no type checks. Action nodes share McAction, whose constructor reads the common
 * attributes and takes a model name chosen by each subclass. Argument expressions stay unevaluated
 * until getActionArguments partially evaluates them for a given context.
 */
package com.zalralix.api.parsers.mdml;

import com.zalralix.api.action.MeVisualState;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.data.panevalue.MeStandardPaneAction;
import com.zalralix.api.dialog.McLayoutName;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.parsers.mdml.ast.MiActionArgument;
import com.zalralix.api.parsers.mdml.ast.MiActionGroup;
import com.zalralix.api.parsers.mdml.ast.MiActionReference;
import com.zalralix.api.parsers.mdml.ast.MiActions;
import com.zalralix.api.parsers.mdml.ast.MiActionsOrder;
import com.zalralix.api.parsers.mdml.ast.MiAddAction;
import com.zalralix.api.parsers.mdml.ast.MiApplicationAction;
import com.zalralix.api.parsers.mdml.ast.MiArgument;
import com.zalralix.api.parsers.mdml.ast.MiBrowserControlBar;
import com.zalralix.api.parsers.mdml.ast.MiBrowserView;
import com.zalralix.api.parsers.mdml.ast.MiBrowserWidgetView;
import com.zalralix.api.parsers.mdml.ast.MiCreateAction;
import com.zalralix.api.parsers.mdml.ast.MiDeleteAction;
import com.zalralix.api.parsers.mdml.ast.MiExclude;
import com.zalralix.api.parsers.mdml.ast.MiFocus;
import com.zalralix.api.parsers.mdml.ast.MiIndentAction;
import com.zalralix.api.parsers.mdml.ast.MiInsertAction;
import com.zalralix.api.parsers.mdml.ast.MiLinkAction;
import com.zalralix.api.parsers.mdml.ast.MiMatch;
import com.zalralix.api.parsers.mdml.ast.MiMoveAction;
import com.zalralix.api.parsers.mdml.ast.MiPrintAction;
import com.zalralix.api.parsers.mdml.ast.MiPrintThisAction;
import com.zalralix.api.parsers.mdml.ast.MiRefreshAction;
import com.zalralix.api.parsers.mdml.ast.MiReportAction;
import com.zalralix.api.parsers.mdml.ast.MiReportControlBar;
import com.zalralix.api.parsers.mdml.ast.MiReportQuery;
import com.zalralix.api.parsers.mdml.ast.MiReportView;
import com.zalralix.api.parsers.mdml.ast.MiRestriction;
import com.zalralix.api.parsers.mdml.ast.MiRevertAction;
import com.zalralix.api.parsers.mdml.ast.MiStandardActions;
import com.zalralix.api.parsers.mdml.ast.MiTrigger;
import com.zalralix.api.parsers.mdml.ast.MiTriggerAssignment;
import com.zalralix.api.parsers.mdml.ast.MiTriggerError;
import com.zalralix.api.parsers.mdml.ast.MiTriggerRefresh;
import com.zalralix.api.parsers.mdml.ast.MiTriggerValidation;
import com.zalralix.api.parsers.mdml.ast.MiUpdateAction;
import com.zalralix.api.parsers.mdml.ast.MiUrl;
import com.zalralix.api.parsers.mdml.ast.MiUrlQuery;
import com.zalralix.api.parsers.mdml.ast.util.McAstVisitor;
import com.zalralix.api.parsers.mdml.ast.util.McAstVoidVisitor;
import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.api.parsers.mdml.ast.util.MiBaseAction;
import com.zalralix.api.parsers.mdml.ast.util.MiExpressionAttribute;
import com.zalralix.api.parsers.mdml.ast.util.MiUrlAttribute;
import com.zalralix.api.report.MeReportOutputType;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.MiEvaluable;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.text.internal.MiTemplate;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import java.util.Locale;
import java.util.Map;

import jaxb.mdml.structure.XGeneralActionScopeProvider;
import jaxb.mdml.structure.XeRefreshType;

/**
 * The syntax tree nodes that the MDML parser builds.
 */
final class McAstNodes {

	/**
	 * Private, so the class cannot be created from outside; it only holds the nested node types
	 * and the static helpers below.
	 */
	private McAstNodes() {
	}

	/**
	 * A null attribute value, which JAXB returns for an absent attribute, becomes
	 * McTitleExpression.undefined(); any non-null text, even blank text, becomes a real title
	 * expression.
	 */
	static MiTitleExpression title(final String text) {
		return text == null ? McTitleExpression.undefined() : new McTitleExpression(text);
	}

	/**
	 * Null is replaced by the empty string before McText.template is called, so callers always get
	 * a template object and never have to check for null.
	 */
	static MiTemplate template(final String text) {
		return McText.template(text == null ? "" : text);
	}

	/**
	 * Absent text gives none. Otherwise the text is trimmed and upper-cased with Locale.ROOT
	 * before valueOf, so " abc " is looked up as ABC. The root locale keeps the case mapping
	 * independent of the default locale of the running JVM.
	 */
	static MiOpt<MeVisualState> visualState(final String text) {
		if (text == null) {
			return McOpt.none();
		}
		try {
			return McOpt.opt(MeVisualState.valueOf(text.trim().toUpperCase(Locale.ROOT)));
		} catch (final IllegalArgumentException e) {
			throw McError.create("Unknown appearance: " + text, e);
		}
	}

	/**
	 * Shared base of every node: it holds the children in the order the parser adds them, while
	 * each subclass keeps its own attributes in fields set by its constructor.
	 */
	abstract static class McNode implements MiAstNode {
		/**
		 * One list per node, created empty. getChildren hands out this list itself, not a copy, so
		 * later addChild calls are visible to anyone already holding it, and callers can modify
		 * it.
		 */
		private final MiList<MiAstNode> children = McTypeSafe.createArrayList();

		@Override
		public MiList<MiAstNode> getChildren() {
			return this.children;
		}

		/**
		 * Package-private, so only code in this parser package attaches children. Each call
		 * appends, so the call order becomes the order in which getChildren returns the children.
		 */
		void addChild(final MiAstNode child) {
			this.children.add(child);
		}
	}

	// ACTIONS

	static final class McActions extends McNode implements MiActions {
		/**
		 * The all attribute is a required boolean expression, exclude and order are optional child
		 * nodes, and collapseOrder is a plain list of keys.
		 */
		private final MiExpressionAttribute<McBooleanDataValue> all;
		private final MiOpt<MiExclude> exclude;
		private final MiOpt<MiActionsOrder> order;
		private final MiList<MiKey> collapseOrder;

		McActions(final MiExpressionAttribute<McBooleanDataValue> all, final MiOpt<MiExclude> exclude, final MiOpt<MiActionsOrder> order,
				final MiList<MiKey> collapseOrder) {
			this.all = all;
			this.exclude = exclude;
			this.order = order;
			this.collapseOrder = collapseOrder;
		}

		@Override
		public MiExpressionAttribute<McBooleanDataValue> getAll() {
			return this.all;
		}

		@Override
		public MiOpt<MiExclude> getExclude() {
			return this.exclude;
		}

		@Override
		public MiOpt<MiActionsOrder> getOrder() {
			return this.order;
		}

		@Override
		public MiList<MiKey> getCollapseOrder() {
			return this.collapseOrder;
		}

		/**
		 * accept returns whatever visitActions returns for this node, and acceptVoid calls the
		 * void visitor's method of the same name; every node type below follows this same pair,
		 * each with its own visitor method.
		 */
		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitActions(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitActions(this);
		}
	}

	/**
	 * Has no fields of its own: everything an exclude element holds is kept in the inherited child
	 * list.
	 */
	static final class McExclude extends McNode implements MiExclude {
		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitExclude(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitExclude(this);
		}
	}

	/**
	 * Like McExclude, it carries only children, in the order addChild attached them.
	 */
	static final class McActionsOrder extends McNode implements MiActionsOrder {
		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitActionsOrder(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitActionsOrder(this);
		}
	}

	static final class McStandardActions extends McNode implements MiStandardActions {
		private final MiTitleExpression titleExpression;
		private final MiTitleExpression tooltipExpression;

		/**
		 * Title and tooltip arrive as ready title expressions; this constructor does no parsing of
		 * its own.
		 */
		McStandardActions(final MiTitleExpression titleExpression, final MiTitleExpression tooltipExpression) {
			this.titleExpression = titleExpression;
			this.tooltipExpression = tooltipExpression;
		}

		@Override
		public MiTitleExpression getTitleExpression() {
			return this.titleExpression;
		}

		@Override
		public MiTitleExpression getTooltipExpression() {
			return this.tooltipExpression;
		}

		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitStandardActions(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitStandardActions(this);
		}
	}

	static final class McActionReference extends McNode implements MiActionReference {
		/**
		 * Only the referenced action's key is stored; the node holds no link to that action, so
		 * the name is the only way a consumer can find it.
		 */
		private final MiKey referencedActionName;

		McActionReference(final MiKey referencedActionName) {
			this.referencedActionName = referencedActionName;
		}

		@Override
		public MiKey getReferencedActionName() {
			return this.referencedActionName;
		}

		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitActionReference(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitActionReference(this);
		}
	}

	static final class McActionGroup extends McNode implements MiActionGroup {
		private final MiKey name;
		private final MiTitleExpression titleExpression;
		private final MiTitleExpression toolTipExpression;
		private final MiKey icon;
		private final MiOpt<MeVisualState> appearance;
		private final MeGroupedType groupedType;

		/**
		 * Unlike McAction, a group gets all its attributes already parsed by the caller, and it
		 * has no triggers, login rules or arguments.
		 */
		McActionGroup(final MiKey name, final MiTitleExpression titleExpression, final MiTitleExpression toolTipExpression, final MiKey icon,
				final MiOpt<MeVisualState> appearance, final MeGroupedType groupedType) {
			this.name = name;
			this.titleExpression = titleExpression;
			this.toolTipExpression = toolTipExpression;
			this.icon = icon;
			this.appearance = appearance;
			this.groupedType = groupedType;
		}

		@Override
		public MiKey getName() {
			return this.name;
		}

		@Override
		public MiTitleExpression getTitleExpression() {
			return this.titleExpression;
		}

		@Override
		public MiTitleExpression getToolTipExpression() {
			return this.toolTipExpression;
		}

		@Override
		public MiKey getIcon() {
			return this.icon;
		}

		@Override
		public MiOpt<MeVisualState> getAppearance() {
			return this.appearance;
		}

		@Override
		public MeGroupedType getGroupedType() {
			return this.groupedType;
		}

		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitActionGroup(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitActionGroup(this);
		}
	}

	static final class McActionArgument extends McNode implements MiActionArgument {
		private final MiKey parameterName;
		private final MiExpression<McDataValue> value;

		McActionArgument(final MiKey parameterName, final MiExpression<McDataValue> value) {
			this.parameterName = parameterName;
			this.value = value;
		}

		@Override
		public MiKey getParameterName() {
			return this.parameterName;
		}

		@Override
		public MiExpression<McDataValue> getValue() {
			return this.value;
		}

		/**
		 * Visitors handle this node through visitReportArgument, in both the returning and the
		 * void visitor.
		 */
		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitReportArgument(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitReportArgument(this);
		}
	}

	/**
	 * The attributes every action element has.
	 */
	abstract static class McAction extends McNode implements MiBaseAction {
		/**
		 * Set by each subclass: the model name of a standard pane action, one taken from
		 * MeMdmlActions, or, for application actions, the element's own name.
		 */
		private final MiKey modelName;
		private final MiKey name;
		private final MiTitleExpression titleExpression;
		private final MiTitleExpression toolTipExpression;
		private final MiKey icon;
		private final MiOpt<MeVisualState> appearance;
		private final MiOpt<MiExpressionAttribute<McBooleanDataValue>> disabledExpression;
		private final MiOpt<MiExpressionAttribute<McBooleanDataValue>> staticExpression;
		private final MiSet<MiExpression<McDataValue>> loginRules;
		private final MiList<MiKey> preTriggers;
		private final MiList<MiKey> postTriggers;
		private final MiKey wizard;
		private final MiLayoutName layout;
		private final MiOpt<Boolean> ignoreWaitingState;
		/**
		 * Raw argument expressions keyed by argument name, in document order. They are never
		 * evaluated in place; getActionArguments only copies them into new maps.
		 */
		private final MiMap<MiKey, MiExpression<?>> arguments = McTypeSafe.createLinkedHashMap();

		McAction(final XGeneralActionScopeProvider x, final MiKey modelName) {
			this.modelName = modelName;
			// The key of the name attribute and the model name are combined by
			// McKey.getPrioritized, with the explicit name passed first and the model name second.
			this.name = McKey.getPrioritized(McKey.key(x.getName()), modelName);
			// An absent title or tooltip attribute becomes an undefined title expression through
			// the title helper.
			this.titleExpression = title(x.getTitle());
			this.toolTipExpression = title(x.getTooltip());
			this.icon = McKey.key(x.getIcon());
			// An unknown appearance value makes visualState throw, so the construction of the
			// whole action fails.
			this.appearance = visualState(x.getAppearance());
			// Disabled and static are held as MiOpt of a boolean expression attribute, so
			// consumers must handle the case where parseBooleanExpression produced none.
			this.disabledExpression = McMdmlParserUtility.parseBooleanExpression(x.getDisabled());
			this.staticExpression = McMdmlParserUtility.parseBooleanExpression(x.getStatic());
			// An insertion-ordered set: the rules keep their parse order, and a rule equal to an
			// earlier one is stored only once.
			this.loginRules = McTypeSafe.createLinkedHashSet();
			this.loginRules.addAll(McMdmlParserUtility.parseExpressions(x.getLoginRules()));
			// The trigger attributes become ordered lists of keys; getInitPostTriggers on create
			// actions returns the post-trigger list built here.
			this.preTriggers = McMdmlParserUtility.parseSequenceIdList(x.getPreTrigger());
			this.postTriggers = McMdmlParserUtility.parseSequenceIdList(x.getPostTrigger());
			this.wizard = McKey.key(x.getWizard());
			// create is only called with non-null text; a missing layout attribute yields
			// McLayoutName.undefined() instead.
			this.layout = x.getLayout() == null ? McLayoutName.undefined() : McLayoutName.create(x.getLayout());
			this.ignoreWaitingState = McOpt.opt(x.isIgnoreWaitingState());
			// Each argument is parsed once, at construction. If two arguments share a name, put
			// keeps the later value at the position of the first, as a linked map does for a key
			// that already exists.
			for (final jaxb.mdml.structure.XArgument xArgument : x.getArguments()) {
				this.arguments.put(McKey.key(xArgument.getName()), McMdmlParserUtility.parseExpression(xArgument.getValue(), McDataValue.class));
			}
		}

		@Override
		public MiKey getModelName() {
			return this.modelName;
		}

		@Override
		public MiKey getName() {
			return this.name;
		}

		@Override
		public MiTitleExpression getTitleExpression() {
			return this.titleExpression;
		}

		@Override
		public MiTitleExpression getToolTipExpression() {
			return this.toolTipExpression;
		}

		@Override
		public MiKey getIcon() {
			return this.icon;
		}

		@Override
		public MiOpt<MeVisualState> getAppearance() {
			return this.appearance;
		}

		@Override
		public MiOpt<MiExpressionAttribute<McBooleanDataValue>> getDisabledExpression() {
			return this.disabledExpression;
		}

		@Override
		public MiOpt<MiExpressionAttribute<McBooleanDataValue>> getStaticExpression() {
			return this.staticExpression;
		}

		@Override
		public MiSet<MiExpression<McDataValue>> getLoginRules() {
			return this.loginRules;
		}

		@Override
		public MiList<MiKey> getPreTriggers() {
			return this.preTriggers;
		}

		@Override
		public MiList<MiKey> getPostTriggers() {
			return this.postTriggers;
		}

		@Override
		public MiKey getWizard() {
			return this.wizard;
		}

		@Override
		public MiLayoutName getLayout() {
			return this.layout;
		}

		@Override
		public MiOpt<Boolean> ignoreWaitingState() {
			return this.ignoreWaitingState;
		}

		/**
		 * The arguments with what the context knows already evaluated.
		 */
		@Override
		public MiMap<MiKey, MiExpression<?>> getActionArguments(final MiEvaluationContext context) {
			final MiMap<MiKey, MiExpression<?>> result = McTypeSafe.createLinkedHashMap();
			for (final Map.Entry<MiKey, MiExpression<?>> argument : this.arguments.entrySet()) {
				result.put(argument.getKey(), partiallyEvaluate(argument.getValue(), context));
			}
			return result;
		}

		/**
		 * If partial evaluation throws McEvaluatorException, the unevaluated expression is
		 * returned as it is. One argument that cannot be reduced therefore does not stop the
		 * others from being reduced.
		 */
		private static <T extends McDataValue> MiExpression<T> partiallyEvaluate(final MiExpression<T> expression, final MiEvaluationContext context) {
			try {
				return expression.partiallyEvaluate(context);
			} catch (final McEvaluatorException e) {
				return expression;
			}
		}

		/**
		 * Defaults for the report attributes: an undefined engine and none for the document,
		 * report and output format; only McReportAction overrides these four getters.
		 */
		@Override
		public MiKey getEngineType() {
			return McKey.undefined();
		}

		@Override
		public MiOpt<MiExpressionAttribute<McDataValue>> getDocumentNameOpt() {
			return McOpt.none();
		}

		@Override
		public MiOpt<MiExpressionAttribute<McDataValue>> getReportNameOpt() {
			return McOpt.none();
		}

		@Override
		public MiOpt<MeReportOutputType> getReportOutputFormatOpt() {
			return McOpt.none();
		}

		/**
		 * Uses the runtime class name, so an update action prints as McUpdateAction [name=...,
		 * modelName=...].
		 */
		@Override
		public String toString() {
			return getClass().getSimpleName() + " [name=" + this.name + ", modelName=" + this.modelName + "]";
		}
	}

	static final class McApplicationAction extends McAction implements MiApplicationAction {
		McApplicationAction(final XGeneralActionScopeProvider x) {
			// The model name is the key of the element's own name attribute, so both keys given to
			// getPrioritized come from that same attribute.
			super(x, McKey.key(x.getName()));
		}

		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitApplicationAction(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitApplicationAction(this);
		}
	}

	static final class McCreateAction extends McAction implements MiCreateAction {
		McCreateAction(final XGeneralActionScopeProvider x) {
			super(x, MeStandardPaneAction.CREATE.getModelName());
		}

		@Override
		public MiList<MiKey> getInitPostTriggers() {
			return getPostTriggers();
		}

		/**
		 * True as soon as the parser has attached at least one child node to this create action.
		 */
		@Override
		public boolean hasChildren() {
			return !getChildren().isEmpty();
		}

		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitCreateAction(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitCreateAction(this);
		}
	}

	static final class McInsertAction extends McAction implements MiInsertAction {
		/**
		 * Differs from McAddAction only in the model name it passes and the visitor method it
		 * calls.
		 */
		McInsertAction(final XGeneralActionScopeProvider x) {
			super(x, MeStandardPaneAction.INSERT.getModelName());
		}

		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitInsertAction(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitInsertAction(this);
		}
	}

	static final class McAddAction extends McAction implements MiAddAction {
		McAddAction(final XGeneralActionScopeProvider x) {
			super(x, MeStandardPaneAction.ADD.getModelName());
		}

		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitAddAction(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitAddAction(this);
		}
	}

	static final class McUpdateAction extends McAction implements MiUpdateAction {
		McUpdateAction(final XGeneralActionScopeProvider x) {
			super(x, MeStandardPaneAction.UPDATE.getModelName());
		}

		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitUpdateAction(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitUpdateAction(this);
		}
	}

	static final class McDeleteAction extends McAction implements MiDeleteAction {
		McDeleteAction(final XGeneralActionScopeProvider x) {
			super(x, MeStandardPaneAction.DELETE.getModelName());
		}

		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitDeleteAction(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitDeleteAction(this);
		}
	}

	/**
	 * Indent and outdent, told apart by the model name.
	 */
	static final class McIndentAction extends McAction implements MiIndentAction {
		/**
		 * The caller chooses the MeStandardPaneAction; both variants share this class and dispatch
		 * to visitIndentAction.
		 */
		McIndentAction(final XGeneralActionScopeProvider x, final MeStandardPaneAction action) {
			super(x, action.getModelName());
		}

		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitIndentAction(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitIndentAction(this);
		}
	}

	static final class McMoveAction extends McAction implements MiMoveAction {
		/**
		 * Takes its direction from MeMdmlActions rather than from MeStandardPaneAction. Only the
		 * model name is kept, so that is where the direction can be read back.
		 */
		McMoveAction(final XGeneralActionScopeProvider x, final MeMdmlActions direction) {
			super(x, direction.getModelName());
		}

		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitMoveAction(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitMoveAction(this);
		}
	}

	static final class McPrintAction extends McAction implements MiPrintAction {
		McPrintAction(final XGeneralActionScopeProvider x) {
			super(x, MeStandardPaneAction.PRINT.getModelName());
		}

		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitPrintAction(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitPrintAction(this);
		}
	}

	static final class McPrintThisAction extends McAction implements MiPrintThisAction {
		/**
		 * Same shape as McPrintAction, but it passes PRINTTHIS instead of PRINT as the model name
		 * and has its own visitor method.
		 */
		McPrintThisAction(final XGeneralActionScopeProvider x) {
			super(x, MeStandardPaneAction.PRINTTHIS.getModelName());
		}

		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitPrintThisAction(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitPrintThisAction(this);
		}
	}

	static final class McRefreshAction extends McAction implements MiRefreshAction {
		McRefreshAction(final XGeneralActionScopeProvider x) {
			super(x, MeStandardPaneAction.REFRESH.getModelName());
		}

		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitRefreshAction(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitRefreshAction(this);
		}
	}

	static final class McRevertAction extends McAction implements MiRevertAction {
		McRevertAction(final XGeneralActionScopeProvider x) {
			super(x, MeStandardPaneAction.REVERT.getModelName());
		}

		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitRevertAction(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitRevertAction(this);
		}
	}

	/**
	 * A report action; the one that runs the pane's own report has a model name of its own.
	 */
	static final class McReportAction extends McAction implements MiReportAction {
		/**
		 * Report-only attributes; their getters replace McAction's undefined and empty defaults.
		 */
		private final MiKey engineType;
		/**
		 * The document and report names come from the source and view attributes through
		 * parseAttribute, and each is an MiOpt, so either may be absent.
		 */
		private final MiOpt<MiExpressionAttribute<McDataValue>> documentName;
		private final MiOpt<MiExpressionAttribute<McDataValue>> reportName;
		private final MiOpt<MeReportOutputType> outputFormat;

		McReportAction(final jaxb.mdml.structure.XReportAction x) {
			// isReportPaneAction yields a Boolean, and Boolean.TRUE.equals treats null like false
			// without unboxing it. Only an explicit true selects PANE_REPORT_ACTION's model name;
			// anything else selects RUNREPORT's.
			super(x, Boolean.TRUE.equals(x.isReportPaneAction()) ? MeMdmlActions.PANE_REPORT_ACTION.getModelName() : MeMdmlActions.RUNREPORT.getModelName());
			this.engineType = McKey.key(x.getEngine());
			this.documentName = McMdmlParserUtility.parseAttribute(x.getSource(), McDataValue.class);
			this.reportName = McMdmlParserUtility.parseAttribute(x.getView(), McDataValue.class);
			// The format is parsed only when the output attribute is present, which keeps null
			// away from outputFormat. The explicit type argument on none() gives both branches of
			// the conditional the same MiOpt type.
			this.outputFormat = x.getOutput() == null ? McOpt.<MeReportOutputType> none() : McOpt.opt(outputFormat(x.getOutput()));
		}

		@Override
		public MiKey getEngineType() {
			return this.engineType;
		}

		@Override
		public MiOpt<MiExpressionAttribute<McDataValue>> getDocumentNameOpt() {
			return this.documentName;
		}

		@Override
		public MiOpt<MiExpressionAttribute<McDataValue>> getReportNameOpt() {
			return this.reportName;
		}

		@Override
		public MiOpt<MeReportOutputType> getReportOutputFormatOpt() {
			return this.outputFormat;
		}

		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitReportAction(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitReportAction(this);
		}
	}

	/**
	 * Trims and upper-cases the text with Locale.ROOT before valueOf, so " abc " is looked up as
	 * ABC. The text must not be null, since trim would throw NullPointerException; McReportAction
	 * checks for null before calling.
	 */
	static MeReportOutputType outputFormat(final String text) {
		try {
			return MeReportOutputType.valueOf(text.trim().toUpperCase(Locale.ROOT));
		} catch (final IllegalArgumentException e) {
			// An unknown name is reported through McError.create, with the raw text in the message
			// and the IllegalArgumentException as the cause.
			throw McError.create("Unknown report output: " + text, e);
		}
	}

	static final class McLinkAction extends McAction implements MiLinkAction {
		private final MiOpt<MiUrlAttribute> url;
		private final MiOpt<MiUrl> urlElement;

		/**
		 * The URL attribute and the URL element are parsed by the caller and stored as given, each
		 * as an independent optional.
		 */
		McLinkAction(final jaxb.mdml.structure.XLinkAction x, final MiOpt<MiUrlAttribute> url, final MiOpt<MiUrl> urlElement) {
			super(x, MeStandardPaneAction.LINK.getModelName());
			this.url = url;
			this.urlElement = urlElement;
		}

		@Override
		public MiOpt<MiUrlAttribute> getUrl() {
			return this.url;
		}

		@Override
		public MiOpt<MiUrl> getUrlElement() {
			return this.urlElement;
		}

		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitLinkAction(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitLinkAction(this);
		}
	}

	// URLS

	static final class McUrl extends McNode implements MiUrl {
		private final MiExpressionAttribute<McDataValue> value;

		McUrl(final MiExpressionAttribute<McDataValue> value) {
			this.value = value;
		}

		@Override
		public MiExpressionAttribute<McDataValue> getValue() {
			return this.value;
		}

		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitUrl(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitUrl(this);
		}
	}

	static final class McUrlQuery extends McNode implements MiUrlQuery {
		private final MiKey name;
		private final MiExpressionAttribute<McDataValue> value;

		/**
		 * Pairs a query parameter name with the expression attribute that gives its value.
		 */
		McUrlQuery(final MiKey name, final MiExpressionAttribute<McDataValue> value) {
			this.name = name;
			this.value = value;
		}

		@Override
		public MiKey getName() {
			return this.name;
		}

		@Override
		public MiExpressionAttribute<McDataValue> getValue() {
			return this.value;
		}

		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitUrlQuery(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitUrlQuery(this);
		}
	}

	// BROWSER AND REPORT VIEWS

	static final class McBrowserView extends McNode implements MiBrowserView {
		private final MiExpressionAttribute<McBooleanDataValue> javaScript;
		private final MiExpressionAttribute<McBooleanDataValue> autoRefresh;
		private final MiExpressionAttribute<McBooleanDataValue> browserRefresh;
		private final MiOpt<MiExpressionAttribute<McStringDataValue>> widget;

		/**
		 * The three browser switches are required boolean expression attributes, whereas the
		 * widget expression is optional.
		 */
		McBrowserView(final MiExpressionAttribute<McBooleanDataValue> javaScript, final MiExpressionAttribute<McBooleanDataValue> autoRefresh,
				final MiExpressionAttribute<McBooleanDataValue> browserRefresh, final MiOpt<MiExpressionAttribute<McStringDataValue>> widget) {
			this.javaScript = javaScript;
			this.autoRefresh = autoRefresh;
			this.browserRefresh = browserRefresh;
			this.widget = widget;
		}

		@Override
		public MiExpressionAttribute<McBooleanDataValue> getJavaScript() {
			return this.javaScript;
		}

		@Override
		public MiExpressionAttribute<McBooleanDataValue> getAutoRefresh() {
			return this.autoRefresh;
		}

		@Override
		public MiExpressionAttribute<McBooleanDataValue> getBrowserRefresh() {
			return this.browserRefresh;
		}

		@Override
		public MiOpt<MiExpressionAttribute<McStringDataValue>> getWidget() {
			return this.widget;
		}

		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitBrowserView(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitBrowserView(this);
		}
	}

	/**
	 * The four switches of a browser or report control bar.
	 */
	abstract static class McControlBar extends McNode {
		/**
		 * Each switch is stored as a boolean expression attribute rather than a fixed boolean, so
		 * its value comes from evaluating the expression.
		 */
		private final MiExpressionAttribute<McBooleanDataValue> address;
		private final MiExpressionAttribute<McBooleanDataValue> navigation;
		private final MiExpressionAttribute<McBooleanDataValue> progress;
		private final MiExpressionAttribute<McBooleanDataValue> status;

		/**
		 * Unlike the other nodes, this constructor receives raw attribute strings and parses them
		 * itself, passing "false" to parseAttribute as the default text for each switch.
		 */
		McControlBar(final String address, final String navigation, final String progress, final String status) {
			this.address = McMdmlParserUtility.parseAttribute(address, McBooleanDataValue.class, "false");
			this.navigation = McMdmlParserUtility.parseAttribute(navigation, McBooleanDataValue.class, "false");
			this.progress = McMdmlParserUtility.parseAttribute(progress, McBooleanDataValue.class, "false");
			this.status = McMdmlParserUtility.parseAttribute(status, McBooleanDataValue.class, "false");
		}

		public MiExpressionAttribute<McBooleanDataValue> getAddress() {
			return this.address;
		}

		public MiExpressionAttribute<McBooleanDataValue> getNavigation() {
			return this.navigation;
		}

		public MiExpressionAttribute<McBooleanDataValue> getProgress() {
			return this.progress;
		}

		public MiExpressionAttribute<McBooleanDataValue> getStatus() {
			return this.status;
		}
	}

	static final class McBrowserControlBar extends McControlBar implements MiBrowserControlBar {
		/**
		 * Has the same four switches as McReportControlBar; the two classes differ only in the
		 * visitor method they dispatch to.
		 */
		McBrowserControlBar(final String address, final String navigation, final String progress, final String status) {
			super(address, navigation, progress, status);
		}

		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitBrowserControlBar(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitBrowserControlBar(this);
		}
	}

	static final class McBrowserWidgetView extends McNode implements MiBrowserWidgetView {
		private final MiKey source;

		/**
		 * The widget source is a plain key, not an expression, so it is fixed when the document is
		 * parsed.
		 */
		McBrowserWidgetView(final MiKey source) {
			this.source = source;
		}

		@Override
		public MiKey getSource() {
			return this.source;
		}

		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitBowserWidgetView(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitBowserWidgetView(this);
		}
	}

	static final class McArgument extends McNode implements MiArgument {
		private final MiKey name;
		private final MiExpression<McStringDataValue> value;

		/**
		 * Unlike McActionArgument, the value is typed as a string expression and is exposed
		 * without any partial evaluation step.
		 */
		McArgument(final MiKey name, final MiExpression<McStringDataValue> value) {
			this.name = name;
			this.value = value;
		}

		@Override
		public MiKey getName() {
			return this.name;
		}

		@Override
		public MiExpression<McStringDataValue> getValue() {
			return this.value;
		}

		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitArgument(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitArgument(this);
		}
	}

	static final class McReportControlBar extends McControlBar implements MiReportControlBar {
		McReportControlBar(final String address, final String navigation, final String progress, final String status) {
			super(address, navigation, progress, status);
		}

		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitReportControlBar(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitReportControlBar(this);
		}
	}

	static final class McReportView extends McNode implements MiReportView {
		private final MiExpressionAttribute<McDataValue> documentName;
		private final MiExpressionAttribute<McDataValue> reportName;
		private final MeReportOutputType outputFormat;
		private final MiExpressionAttribute<McBooleanDataValue> autoRefresh;

		/**
		 * The output format here is a required value, whereas report actions keep it optional and
		 * fall back to none.
		 */
		McReportView(final MiExpressionAttribute<McDataValue> documentName, final MiExpressionAttribute<McDataValue> reportName,
				final MeReportOutputType outputFormat, final MiExpressionAttribute<McBooleanDataValue> autoRefresh) {
			this.documentName = documentName;
			this.reportName = reportName;
			this.outputFormat = outputFormat;
			this.autoRefresh = autoRefresh;
		}

		@Override
		public MiExpressionAttribute<McDataValue> getDocumentName() {
			return this.documentName;
		}

		@Override
		public MiExpressionAttribute<McDataValue> getReportName() {
			return this.reportName;
		}

		@Override
		public MeReportOutputType getReportOutputFormat() {
			return this.outputFormat;
		}

		@Override
		public MiExpressionAttribute<McBooleanDataValue> getAutoRefresh() {
			return this.autoRefresh;
		}

		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitReportView(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitReportView(this);
		}
	}

	static final class McReportQuery extends McNode implements MiReportQuery {
		/**
		 * Carries only children, like McExclude and McFocus.
		 */
		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitReportQuery(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitReportQuery(this);
		}
	}

	// LINK PATHS

	static final class McRestriction extends McNode implements MiRestriction {
		private final MiExpressionAttribute<McBooleanDataValue> expression;
		private final MiTemplate template;
		private final MiList<MiExpression<McDataValue>> arguments;

		/**
		 * Holds both a boolean restriction expression and a message template with its argument
		 * expressions; the node itself neither evaluates nor fills them.
		 */
		McRestriction(final MiExpressionAttribute<McBooleanDataValue> expression, final MiTemplate template, final MiList<MiExpression<McDataValue>> arguments) {
			this.expression = expression;
			this.template = template;
			this.arguments = arguments;
		}

		@Override
		public MiExpressionAttribute<McBooleanDataValue> getRestrictionExpression() {
			return this.expression;
		}

		@Override
		public MiTemplate getRestrictionTemplate() {
			return this.template;
		}

		@Override
		public MiList<MiExpression<McDataValue>> getRestrictionArguments() {
			return this.arguments;
		}

		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitRestriction(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitRestriction(this);
		}
	}

	static final class McFocus extends McNode implements MiFocus {
		/**
		 * Carries only children; it has no attributes of its own.
		 */
		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitFocus(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitFocus(this);
		}
	}

	static final class McMatch extends McNode implements MiMatch {
		private final MiKey field;
		private final MiExpressionAttribute<McDataValue> value;

		/**
		 * A field key paired with the expression attribute for that field's value.
		 */
		McMatch(final MiKey field, final MiExpressionAttribute<McDataValue> value) {
			this.field = field;
			this.value = value;
		}

		@Override
		public MiKey getField() {
			return this.field;
		}

		@Override
		public MiExpressionAttribute<McDataValue> getValue() {
			return this.value;
		}

		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitMatch(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitMatch(this);
		}
	}

	// TRIGGERS

	static final class McTrigger extends McNode implements MiTrigger {
		private final MiKey name;
		private final MiEvaluable<McBooleanDataValue> condition;

		/**
		 * The condition is an MiEvaluable over boolean values; this node only stores it together
		 * with the trigger name.
		 */
		McTrigger(final MiKey name, final MiEvaluable<McBooleanDataValue> condition) {
			this.name = name;
			this.condition = condition;
		}

		@Override
		public MiKey getTriggerName() {
			return this.name;
		}

		@Override
		public MiEvaluable<McBooleanDataValue> getTriggerCondition() {
			return this.condition;
		}

		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitTrigger(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitTrigger(this);
		}
	}

	static final class McTriggerAssignment extends McNode implements MiTriggerAssignment {
		private final MiKey fieldSource;
		private final MiExpression<McDataValue> fieldValue;

		/**
		 * Stores the target field key and the value expression; nothing in this node evaluates the
		 * expression or assigns the value.
		 */
		McTriggerAssignment(final MiKey fieldSource, final MiExpression<McDataValue> fieldValue) {
			this.fieldSource = fieldSource;
			this.fieldValue = fieldValue;
		}

		@Override
		public MiKey getFieldSource() {
			return this.fieldSource;
		}

		@Override
		public MiExpression<McDataValue> getFieldValue() {
			return this.fieldValue;
		}

		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitTriggerAssign(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitTriggerAssign(this);
		}
	}

	static final class McTriggerValidation extends McNode implements MiTriggerValidation {
		private final MiEvaluable<McBooleanDataValue> condition;

		/**
		 * Holds only the boolean condition, as an MiEvaluable.
		 */
		McTriggerValidation(final MiEvaluable<McBooleanDataValue> condition) {
			this.condition = condition;
		}

		@Override
		public MiEvaluable<McBooleanDataValue> getCondition() {
			return this.condition;
		}

		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitTriggerValidation(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitTriggerValidation(this);
		}
	}

	static final class McTriggerError extends McNode implements MiTriggerError {
		private final MiTemplate template;
		private final MiList<MiExpression<McDataValue>> arguments;
		private final MiKey focusField;

		/**
		 * The template and the argument expressions make up the error text; focusField is a key
		 * kept beside them.
		 */
		McTriggerError(final MiTemplate template, final MiList<MiExpression<McDataValue>> arguments, final MiKey focusField) {
			this.template = template;
			this.arguments = arguments;
			this.focusField = focusField;
		}

		@Override
		public MiTemplate getTemplate() {
			return this.template;
		}

		@Override
		public MiList<MiExpression<McDataValue>> getArguments() {
			return this.arguments;
		}

		@Override
		public MiKey getFocusField() {
			return this.focusField;
		}

		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitTriggerError(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitTriggerError(this);
		}
	}

	static final class McTriggerRefresh extends McNode implements MiTriggerRefresh {
		private final XeRefreshType refreshType;

		/**
		 * Keeps the generated JAXB enum XeRefreshType as it is instead of mapping it to a type of
		 * this API, so consumers of getRefreshType depend on the schema classes.
		 */
		McTriggerRefresh(final XeRefreshType refreshType) {
			this.refreshType = refreshType;
		}

		@Override
		public XeRefreshType getRefreshType() {
			return this.refreshType;
		}

		@Override
		public <T> T accept(final McAstVisitor<T> visitor) {
			return visitor.visitTriggerRefresh(this);
		}

		@Override
		public void acceptVoid(final McAstVoidVisitor visitor) {
			visitor.visitTriggerRefresh(this);
		}
	}
}
