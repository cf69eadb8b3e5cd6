/*
 * Builds the client-side models of the MDML views a pane can show (form, table, filter, browser,
 * report and an empty placeholder) from their JAXB elements, and drives their layout against the
 * pane state. Each constructor derives container attributes and a style node, picks the view's
 * actions (taking the pane's when the view declares none), and records login rules and view
 * parameters through the shared layout context before adding its own children. At run time
 * resolveLayout builds the first layout. reEvaluateLayout binds view arguments, and for form,
 * browser and report also old row values, into the evaluation context and re-resolves actions.
 * Form, table and filter then rebuild their layout only when an evaluation visitor reports a major
 * change, while browser and report hand the work to their browser and report resolvers. A nested
 * parser turns parameter declarations into typed parameters whose defaults must come last.
 */
package com.zalralix.client.pane.state.local.mdml.structure.preamble;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.toolkit.McStr;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.api.expression.McBooleanExpressionUtil;
import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.expression.title.McTitleExpressionUtil;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.parsers.mdml.McMdmlParser;
import com.zalralix.api.parsers.mdml.MeMdmlActions;
import com.zalralix.api.parsers.mdml.ast.MiBrowserView;
import com.zalralix.api.parsers.mdml.macros.McJaxbMacroEnvironment;
import com.zalralix.client.common.action.McLayoutActionsFactory;
import com.zalralix.client.common.action.MiLayoutActions;
import com.zalralix.client.common.browser.McBrowserOperation;
import com.zalralix.client.common.report.MiLayoutReport;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.client.pane.state.local.McLoginRulesResolver;
import com.zalralix.client.pane.state.local.MiPaneFieldState;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.local.McReportType;
import com.zalralix.client.pane.state.local.mdml.structure.McAbstractVisibleNode;
import com.zalralix.client.pane.state.local.mdml.structure.McVisibleAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.MiPresentationNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiSyntaxNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiVisibleNode;
import com.zalralix.client.pane.state.local.mdml.structure.actions.McActionBar;
import com.zalralix.client.pane.state.local.mdml.structure.actions.MiActionBar;
import com.zalralix.client.pane.state.local.mdml.structure.browser.McBrowserResolver;
import com.zalralix.client.pane.state.local.mdml.structure.containers.McColumns;
import com.zalralix.client.pane.state.local.mdml.structure.containers.McContainerAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.containers.McTotals;
import com.zalralix.client.pane.state.local.mdml.structure.containers.McFormMember;
import com.zalralix.client.pane.state.local.mdml.structure.containers.McPresentationNodeChildList;
import com.zalralix.client.pane.state.local.mdml.structure.containers.McVisibleFormDescendantBranch;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MeLayoutChange;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MeLayoutDirection;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiBrowserMember;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiColumns;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiContainerAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormMember;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiReportMember;
import com.zalralix.client.pane.state.local.mdml.structure.elements.McGuiElementFactory;
import com.zalralix.client.pane.state.local.mdml.structure.elements.MiGuiElementFactory;
import com.zalralix.client.pane.state.local.mdml.structure.elements.configuration.McMdmlConfigurator;
import com.zalralix.client.pane.state.local.mdml.structure.fittings.McCompactFilter;
import com.zalralix.client.pane.state.local.mdml.structure.fittings.McControlBar;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.internal.McViewParameters;
import com.zalralix.client.pane.state.local.mdml.structure.report.McMdmlReport;
import com.zalralix.client.pane.state.local.mdml.structure.report.MiMdmlReport;
import com.zalralix.client.pane.state.local.mdml.structure.ruler.MiRulerAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.util.McEvaluateLayoutVisitor;
import com.zalralix.client.pane.state.local.mdml.structure.util.McMdmlEvaluationStrategies;
import com.zalralix.client.pane.state.local.mdml.structure.util.McMeshTraverser;
import com.zalralix.client.pane.state.local.mdml.structure.util.McResolveLayoutVisitor;
import com.zalralix.client.pane.state.local.mdml.structure.util.McViewArgumentsEvaluator;
import com.zalralix.client.pane.state.local.mdml.structure.util.McVisibleFilterColumnsVisitor;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiMdmlVisitor;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiMdmlVoidVisitor;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleScope;
import com.zalralix.client.pane.state.local.mdml.style.MiMdmlStyleNode;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.McExpressionParser;
import com.zalralix.expression.McParserException;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.McVariableResolver;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.expression.contexts.MiVariableResolver;
import com.zalralix.layout.McRuler;
import com.zalralix.layout.MiLayoutProblem;
import com.zalralix.ui.style.McStyle;
import com.zalralix.ui.style.MeTableRowHeightMode;
import com.zalralix.ui.style.MiStyle;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.layout.McInsets;
import com.zalralix.util.layout.McMargins;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.util.ArrayList;

import jaxb.mdml.structure.XTotals;
import jaxb.mdml.structure.XActions;
import jaxb.mdml.structure.XBrowser;
import jaxb.mdml.structure.XCommonTable;
import jaxb.mdml.structure.XExclude;
import jaxb.mdml.structure.XFilter;
import jaxb.mdml.structure.XForm;
import jaxb.mdml.structure.XReportAction;
import jaxb.mdml.structure.XReportControlBar;
import jaxb.mdml.structure.XReportScopeProvider;
import jaxb.mdml.structure.XReportView;
import jaxb.mdml.structure.XRevert;
import jaxb.mdml.structure.XView;
import jaxb.mdml.structure.XViewParameter;
import jaxb.mdml.structure.XViewParameters;
import jaxb.mdml.structure.XeFieldType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared base for the table, filter, browser and report views: a vertical branch whose constructor
 * reads the XView's name, title, open and frame flags, style, actions, login rules and parameters.
 * Each subclass adds its children and then copies the layout context's login rules into loginRules
 * at the end of its own constructor.
 */
public abstract class McView<SCHILD extends MiSyntaxNode, PCHILD extends MiPresentationNode, VCHILD extends MiVisibleNode> extends McAbstractVisibleNode.McBranch<SCHILD, PCHILD, VCHILD> implements MiView<SCHILD, PCHILD, VCHILD> {
	private static final Logger logger = LoggerFactory.getLogger(McView.class);

	private final MiPane pane;
	/**
	 * Matches the declared view parameters against the arguments of the layout view. It is
	 * protected so that each subclass can bind the resolved arguments into its evaluation context
	 * before it re-evaluates.
	 */
	protected final McViewArgumentsEvaluator viewArgumentsEvaluator;
	/**
	 * Built once in the constructor from either the view's actions or the pane's actions.
	 * resolveLayoutActions resolves it and then reads its cache.
	 */
	private final MiActionBar actionBar;

	/**
	 * Static so it can run inside the super(...) call, before any field exists. The view's title
	 * expression and the pane's are handed to getPrioritized in that order, and the layout context
	 * is stored in the attributes.
	 */
	private static MiContainerAttributes containerAttributes(final XView xView, final MiTitleExpression paneTitleExpression, final MiLayoutContext<?> layoutContext) {
		return new McContainerAttributes.McBuilder()
			.name(xView.getName())
			.titleExpression(McTitleExpressionUtil.getPrioritized(
					new McTitleExpression(xView.getTitle()),
					paneTitleExpression))
			.open(xView.getOpen())
			.frame(xView.isFrame())
			.layoutContext(layoutContext)
			.build();
	}

	/**
	 * This constructor leaves the set empty. Each subclass copies layoutContext.getLoginRules()
	 * into it as its last construction step, and resolveLoginRules evaluates every entry.
	 */
	protected final MiSet<MiExpression<McDataValue>> loginRules = McTypeSafe.<MiExpression<McDataValue>>createHashSet();
	private final MiViewParameters viewParameters;
	/**
	 * The view name joined with the layout source by createIdentity. toString prints it and
	 * getIdentity returns it.
	 */
	private final MiKey identity;

	/**
	 * The identity is built from getName(), which reads the name that super stored from xView, so
	 * it must come after the super call.
	 */
	public McView(final MiPane pane, final XView xView, final MiTitleExpression paneTitleExpression, final MiLayoutContext<?> layoutContext, final XActions xPaneActions, final McMdmlStyleNode parentStyleNode, final MiKey layoutSource) {
		super(
				containerAttributes(xView, paneTitleExpression, layoutContext),
				MeLayoutDirection.VERTICAL,
				McMdmlStyleNode.create(xView.getStyle(), xView.getStyleElement(), parentStyleNode));
		this.pane = pane;
		this.identity = createIdentity(getName(), layoutSource);

		final XActions xActions;
		// The pane's actions apply only when the view declares none. A view with its own actions
		// ignores the pane's entirely, and when both are null, null is what reaches
		// McActionBar.create.
		if(xPaneActions != null && xView.getActions() == null) {
			xActions = xPaneActions;
		} else {
			xActions = xView.getActions();
		}
		this.actionBar = McActionBar.create(xActions, layoutContext);

		// The parsed rules go into the shared layout context, not into loginRules. The subclass
		// copies them later, together with whatever else the context holds by then.
		layoutContext.addLoginRules(McMdmlParser.INSTANCE.parseExpressionSet(xView.getLoginRules()));

		// A missing or empty parameter list gives the empty parameters. A parameter without a
		// default that follows one with a default makes this call fail.
		this.viewParameters = McViewParametersParser.parseParameters(xView.getParameters());
		// The arguments come from the layout view held by the context. They are matched against
		// the parameters only when resolveArguments is called.
		this.viewArgumentsEvaluator = new McViewArgumentsEvaluator(this.viewParameters, layoutContext.getLayoutView().getArguments());
	}

	@Override
	public MiPane getPane() {
		return this.pane;
	}

	@Override
	public MiViewParameters getParameters() {
		return this.viewParameters;
	}

	@Override
	public MiVariableResolver getViewArguments(final MiEvaluationContext evaluationContext, final MiPaneStateZalralix paneState) {
		return this.viewArgumentsEvaluator.resolveArguments(getEnvironmentWithOldValues(evaluationContext, paneState));
	}

	/**
	 * The bar is resolved before its cache is read. When the cache is empty, the pane state
	 * receives empty layout actions, so the pane state is given a value on every call.
	 */
	protected void resolveLayoutActions(final MiEvaluationContext env, final MiPaneStateZalralix paneState) {
		this.actionBar.resolve(env, paneState);

		final MiLayoutActions layoutActions;
		if(this.actionBar.cache().isDefined()) {
			layoutActions = this.actionBar.cache().get();
		} else {
			layoutActions = McLayoutActionsFactory.createEmptyLayoutActions();
		}
		paneState.setLayoutActions(layoutActions);
	}

	@Override
	public void resolveLoginRules(final MiEvaluationContext env, final MiPaneStateZalralix paneState) {
		final MiSet<MiKey> additionalLoginRules = McTypeSafe.<MiKey>createHashSet();

		for(final MiExpression<McDataValue> loginRule : this.loginRules) {
			try {
				final McDataValue evaluatedRule = loginRule.eval(env);
				additionalLoginRules.add(McKey.key(McStr.of(evaluatedRule)));
			} catch(final McEvaluatorException e) {
				if(logger.isErrorEnabled()) {
					logger.error("The login rule could not be evaluated: {} ", e.getMessage());
				}
			}
		}
		paneState.setAdditionalLoginRules(additionalLoginRules);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("McView: [").append(this.getIdentity().asCanonical()).append("]");
		return sb.toString();
	}

	/**
	 * With a current row, say row 4, the variables built from that row's old values are bound on
	 * top of env. Without a current row, env is returned unchanged. The method is static so the
	 * nested McForm, which does not extend McView, can call it.
	 */
	private static MiEvaluationContext getEnvironmentWithOldValues(final MiEvaluationContext env, final MiPaneStateZalralix paneState) {
		final MiOpt<Integer> currentRow = paneState.getCurrentRow();
		return currentRow.isDefined() ? env.bindVariables(paneState.buildEnvironmentFromOldValues(currentRow.get())) : env;
	}

	@Override
	public MiKey getIdentity() {
		return this.identity;
	}

	@Override
	public MiSet<MiKey> reEvaluateVisibleFields(final MiEvaluationContext env) {
		throw McError.createNotSupported();
	}

	/**
	 * Form view. It repeats McView's setup (identity, actions, login rules and parameters) but
	 * extends the form-descendant branch, so its members are laid out through a ruler and a layout
	 * problem. Its layout direction is left undefined, and its insets and margins come from the
	 * MDML configurator.
	 */
	public static final class McForm extends McVisibleFormDescendantBranch<MiFormMember, MiFormMember.MiPresentable, MiFormMember.MiGroup> implements MiForm {
		private static final Logger logger = LoggerFactory.getLogger(McForm.class);

		private final MiPane pane;
		private final MiActionBar actionBar;
		private final MiViewParameters viewParameters;
		private final McViewArgumentsEvaluator viewArgumentsEvaluator;
		/**
		 * The layout context's login rule set as read after the members were built.
		 * resolveLoginRules hands it to McLoginRulesResolver.
		 */
		private final MiSet<MiExpression<McDataValue>> loginRules;
		private final MiKey identity;

		public McForm(final MiPane pane, final XForm xForm, final MiTitleExpression paneTitleExpression, final MiLayoutContext<?> layoutContext, final XActions xPaneActions, final McMdmlStyleNode parentStyleNode, final MiKey layoutSource) {
			// xForm is passed as an XView to containerAttributes. The title is prioritized the
			// same way a second time for the visible attributes.
			super(
					xForm.getRulerElement(),
					McKey.key(xForm.getName()),
					McOpt.none(),
					containerAttributes(xForm, paneTitleExpression, layoutContext),
					new McVisibleAttributes.McContainer(
							McTitleExpressionUtil.getPrioritized(
									new McTitleExpression(xForm.getTitle()),
									paneTitleExpression),
							McMdmlConfigurator.getInstance().getFormInsetsProperty(),
							McMdmlConfigurator.getInstance().getFormMarginsProperty()),
					MeLayoutDirection.UNDEFINED,
					new McPresentationNodeChildList<MiFormMember.MiPresentable>(new ArrayList<MiFormMember.MiPresentable>(), MeLayoutDirection.UNDEFINED),
					McMdmlStyleNode.create(xForm.getStyle(), xForm.getStyleElement(), parentStyleNode));
			this.pane = pane;
			// Uses McView's identity rule, so forms share the name:source key shape with the other
			// views.
			this.identity = McView.createIdentity(getName(), layoutSource);

			final XActions xActions;
			if(xPaneActions != null && xForm.getActions() == null) {
				xActions = xPaneActions;
			} else {
				xActions = xForm.getActions();
			}
			this.actionBar = McActionBar.create(xActions, layoutContext);

			layoutContext.addLoginRules(McMdmlParser.INSTANCE.parseExpressionSet(xForm.getLoginRules()));

			this.viewParameters = McViewParametersParser.parseParameters(xForm.getParameters());
			this.viewArgumentsEvaluator = new McViewArgumentsEvaluator(this.viewParameters, layoutContext.getLayoutView().getArguments());

			// Members are created only after identity, actions and parameters are set. They
			// receive this form's style node and its ruler attributes wrapped in an option.
			final MiOpt<MiRulerAttributes> myRulerAttributesPtr = McOpt.<MiRulerAttributes>opt(getRulerAttributes());
			McFormMember.createAndAddFormMembers(this, layoutContext, getMyStyleNode(), xForm.getFormMembers(), myRulerAttributesPtr);
			// Read last, so any rules the steps above placed in the context are included, among
			// them this form's own rules.
			this.loginRules = layoutContext.getLoginRules();
		}

		@Override
		public MiPane getPane() {
			return this.pane;
		}


		@Override
		public MiViewParameters getParameters() {
			return this.viewParameters;
		}


		@Override
		public MiVariableResolver getViewArguments(final MiEvaluationContext evaluationContext, final MiPaneStateZalralix paneState) {
			return this.viewArgumentsEvaluator.resolveArguments(getEnvironmentWithOldValues(evaluationContext, paneState));
		}


		protected void resolveLayoutActions(final MiEvaluationContext env, final MiPaneStateZalralix paneState) {
			this.actionBar.resolve(env, paneState);

			final MiLayoutActions layoutActions;
			if(this.actionBar.cache().isDefined()) {
				layoutActions = this.actionBar.cache().get();
			} else {
				layoutActions = McLayoutActionsFactory.createEmptyLayoutActions();
			}
			paneState.setLayoutActions(layoutActions);
		}

		@Override
		public MiZalralixPaneState4Gui.MiBasicElementLayout resolveLayout(final MiEvaluationContext env, final MiPaneStateZalralix paneState, final MiGuiElementFactory guiElementFactory) {
			if(logger.isDebugEnabled()) {
				logger.debug("resolving layout for form: {}", getName());
			}

			return doResolveLayout(env, paneState, guiElementFactory);
		}

		/**
		 * Runs in this order. Actions are resolved, the resolve visitor walks the form, and the
		 * pane fields it reports are chained for navigation. Layout properties and the ruler then
		 * produce the layout problem, which buildLayout receives together with no insets.
		 */
		private MiZalralixPaneState4Gui.MiBasicElementLayout doResolveLayout(final MiEvaluationContext env, final MiPaneStateZalralix paneState, final MiGuiElementFactory guiElementFactory) {
			resolveLayoutActions(env, paneState);
			final McResolveLayoutVisitor layoutResolver = new McResolveLayoutVisitor(env, paneState);
			acceptVoid(layoutResolver);
			linkPaneFields(layoutResolver.getPaneFields());
			final MiLayoutProblem layoutProblem = generateLayoutProblem();
			return buildLayout(McInsets.noInsets(), guiElementFactory, layoutProblem);
		}

		// Links the pane fields into a circular chain of previous/next fields
		private static void linkPaneFields(final MiList<MiPaneFieldState> paneFields) {
			final int size = paneFields.size();
			if(size > 0) {
				MiPaneFieldState firstPaneField = paneFields.<MiPaneFieldState>get(0);
				// Starting from the last field lets the loop close the ring. With fields A, B, C
				// it sets A.prev=C, C.next=A, B.prev=A, A.next=B, C.prev=B, B.next=C. A single
				// field points to itself in both directions, and an empty list is left alone.
				MiPaneFieldState previousField = paneFields.get(size - 1);
				previousField.setNextField(firstPaneField);
				for(final MiPaneFieldState paneField : paneFields) {
					paneField.setPreviousField(previousField);
					previousField.setNextField(paneField);
					previousField = paneField;
				}
			}
		}

		private MiLayoutProblem generateLayoutProblem() {
			// The mesh traverser uses the children's layout direction and is sized by the count of
			// scope-transparent presentation children. Properties are calculated before
			// createRuler, and the ruler must exist before getRuler() is asked for the problem.
			final McMeshTraverser meshTraverser = new McMeshTraverser(getPresentationChildren().getLayoutDirection(), getScopeTransparentPresentationChildren().size());
			calculateLayoutProperties(new McMargins(), meshTraverser, McInsets.noInsets());
			createRuler(McRuler.getRootFactory());
			return getRuler().generateLayoutProblem();
		}

		@Override
		public void reEvaluateLayout(final MiEvaluationContext env, final MiPaneStateZalralix paneState, final MiZalralixPaneModel4State paneModel) {
			if(logger.isDebugEnabled()) {
				logger.debug("evaluating layout for form: {}", getName());
			}
			final MiEvaluationContext environmentWithOldValues = getEnvironmentWithOldValues(env, paneState);
			final MiVariableResolver resolvedArguments = this.viewArgumentsEvaluator.resolveArguments(environmentWithOldValues);
			final MiEvaluationContext environmentWithViewArguments = environmentWithOldValues.bindVariables(resolvedArguments);

			resolveLayoutActions(environmentWithViewArguments, paneState);
			final MeLayoutChange change = accept(McEvaluateLayoutVisitor.create(environmentWithViewArguments, paneState));
			if(logger.isDebugEnabled()) {
				logger.debug("evaluation of layout for form {} resulted in {}", getName(), change);
			}

			// Only a MAJOR change triggers a rebuild; any other result leaves the existing layout
			// description in place. resetFields returns the field that should regain focus, and
			// the new GUI factory takes the title evaluated in the plain env.
			if(change == MeLayoutChange.MAJOR) {
				final MiKey focusFieldName = paneState.resetFields();
				McGuiElementFactory guiElementFactory = new McGuiElementFactory(getTitleExpression().evaluate(env));
				// The rebuild uses the extended environment, so the new layout sees both the old
				// values and the view arguments.
				MiZalralixPaneState4Gui.MiBasicElementLayout layoutTree =doResolveLayout(environmentWithViewArguments, paneState, guiElementFactory);
				paneState.setLayoutDescription(layoutTree);
				paneState.updateFocusCandidate(focusFieldName);
				paneState.layoutChanged();
			}
		}

		@Override
		public void reEvaluateMandatoryness(final MiEvaluationContext env, final MiPaneStateZalralix paneState, final MiZalralixPaneModel4State paneModel) {
			final MiVariableResolver resolvedArguments = this.viewArgumentsEvaluator.resolveArguments(env);
			final MiEvaluationContext environmentWithViewArguments = env.bindVariables(resolvedArguments);
			accept(McEvaluateLayoutVisitor.create(environmentWithViewArguments, paneState, McMdmlEvaluationStrategies.reevaluateMandatoryness()));
		}

		@Override
		public MiSet<MiKey> reEvaluateVisibleFields(final MiEvaluationContext env) {
			throw McError.createNotSupported();
		}

		@Override
		public void reEvaluateTotalStyles(final MiEvaluationContext env, final MiPaneStateZalralix paneState) {
			throw McError.createNotSupported();
		}

		@Override
		public void resolveLoginRules(final MiEvaluationContext env, final MiPaneStateZalralix paneState) {
			final MiSet<MiKey> additionalLoginRules = McLoginRulesResolver.resolveLoginRules(this.loginRules, env);
			paneState.setAdditionalLoginRules(additionalLoginRules);
		}

		@Override
		public <RETURN> RETURN accept(final MiMdmlVisitor<RETURN> visitor) {
			return visitor.visitForm(this);
		}

		@Override
		public void acceptVoid(final MiMdmlVoidVisitor visitor) {
			visitor.visitForm(this);
		}

		@Override
		public MeMdmlViewType getType() {
			return MeMdmlViewType.FORM;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("McView.McForm: ");
			return sb.toString();
		}

		@Override
		public MiKey getIdentity() {
			return this.identity;
		}
	}

	/**
	 * Placeholder view whose constructor adds no children. It is a vertical branch with a
	 * top-level style built from an empty macro environment and a title taken from the optional
	 * pane. It reports empty parameters and arguments, an undefined identity and an empty style,
	 * and its layout re-evaluation and login-rule methods do nothing.
	 */
	public static class McEmpty extends McAbstractVisibleNode.McBranch<MiSyntaxNode, MiPresentationNode, MiVisibleNode> implements MiEmpty {

		/**
		 * getPane reads this with get(), so callers should ask for the pane only when one was
		 * given.
		 */
		private final MiOpt<? extends MiPane> pane;

		public McEmpty(final MiOpt<? extends MiPane> panePtr) {
			super(
					new McContainerAttributes.McBuilder().titleExpression(titleExpressionOf(panePtr)).build(),
					MeLayoutDirection.VERTICAL,
					McMdmlStyleNode.createTopLevelStyle(new McMdmlStyleScope(McJaxbMacroEnvironment.createEmpty())));
			this.pane = panePtr;
		}

		/**
		 * The loop runs at most once over the option. It returns the pane's title when a pane is
		 * present, and otherwise the undefined title.
		 */
		private static MiTitleExpression titleExpressionOf(final MiOpt<? extends MiPane> panePtr) {
			for(final MiPane pane : panePtr) {
				return pane.getTitleExpression();
			}
			return McTitleExpression.undefined();
		}

		@Override
		public MiPane getPane() {
			return this.pane.get();
		}

		@Override
		public MiViewParameters getParameters() {
			return McViewParameters.empty();
		}

		@Override
		public MiVariableResolver getViewArguments(final MiEvaluationContext evaluationContext, final MiPaneStateZalralix paneState) {
			return McVariableResolver.empty();
		}

		@Override
		public MiZalralixPaneState4Gui.MiBasicElementLayout resolveLayout(final MiEvaluationContext env, final MiPaneStateZalralix paneState, final MiGuiElementFactory guiElementFactory) {
			// Registers itself as the pane state's MDML view before returning the factory's empty
			// element.
			paneState.setMdmlView(this);
			return guiElementFactory.createEmptyElement();
		}

		@Override
		public void reEvaluateLayout(final MiEvaluationContext env, final MiPaneStateZalralix paneState, final MiZalralixPaneModel4State paneModel) {}

		@Override
		public void reEvaluateMandatoryness(final MiEvaluationContext env, final MiPaneStateZalralix paneState, final MiZalralixPaneModel4State paneModel) {}

		@Override
		public MiSet<MiKey> reEvaluateVisibleFields(final MiEvaluationContext env) {
			throw McError.createNotSupported();
		}

		@Override
		public void reEvaluateTotalStyles(final MiEvaluationContext env, final MiPaneStateZalralix paneState) {
			throw McError.createNotSupported();
		}

		@Override
		public void resolveLoginRules(final MiEvaluationContext env, final MiPaneStateZalralix paneState) {}

		@Override
		public MiStyle getStyle() {
			return McStyle.emptyStyle();
		}

		@Override
		public <RETURN> RETURN accept(final MiMdmlVisitor<RETURN> visitor) {
			return visitor.visitEmpty(this);
		}

		@Override
		public void acceptVoid(final MiMdmlVoidVisitor visitor) {
			visitor.visitEmpty(this);
		}

		@Override
		public MeMdmlViewType getType() {
			return MeMdmlViewType.EMPTY;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("McView.McEmpty: ").append(super.toString());
			return sb.toString();
		}

		@Override
		public MiKey getIdentity() {
			return McKey.undefined();
		}
	}

	/**
	 * Table view. A columns element, when present, becomes a columns child followed by one totals
	 * child for each XTotals member. The GUI factory builds the layout from the pane state, with
	 * no ruler.
	 */
	public static final class McTable extends McView<MiSyntaxNode, MiPresentationNode, MiVisibleNode> implements MiTable {
		private static final Logger logger = LoggerFactory.getLogger(McTable.class);

		public McTable(final MiPane pane, final XCommonTable xCommonTable, final MiTitleExpression paneTitleExpression, final MiLayoutContext<?> layoutContext, final XActions xPaneActions, final McMdmlStyleNode parentStyleNode, final MiKey layoutSource) {
			super(pane, xCommonTable, paneTitleExpression, layoutContext, xPaneActions, parentStyleNode, layoutSource);
			// A table with no columns element keeps no presentation children.
			if(xCommonTable.getColumns() != null) {
				final MiColumns columns = new McColumns(xCommonTable.getColumns(), getMyStyleNode(), layoutContext);
				addPresentationChild(columns);
				// the totals among the columns are the table's rows below them
				for(final Object member : xCommonTable.getColumns().getColumnsMembers()) {
					if(member instanceof XTotals) {
						// Each totals node is given the columns node created above, so these
						// totals are tied to those columns.
						addPresentationChild(new McTotals((XTotals)member, McOpt.opt(columns), getMyStyleNode(), layoutContext));
					}
				}
			}
			// Copied after the children are built, so the context's rules at this point, including
			// this view's own, end up in loginRules.
			this.loginRules.addAll(layoutContext.getLoginRules());
		}

		@Override
		public MiZalralixPaneState4Gui.MiBasicElementLayout resolveLayout(final MiEvaluationContext env, final MiPaneStateZalralix paneState, final MiGuiElementFactory guiElementFactory) {
			if(logger.isDebugEnabled()) {
				logger.debug("resolving layout for table: {}", getName());
			}
			return doResolveLayout(env, paneState, guiElementFactory);
		}

		@Override
		public void reEvaluateLayout(final MiEvaluationContext env, final MiPaneStateZalralix paneState, final MiZalralixPaneModel4State paneModel) {
			if(logger.isDebugEnabled()) {
				logger.debug("evaluating layout for table: {}", getName());
			}
			final MiVariableResolver resolvedArguments = this.viewArgumentsEvaluator.resolveArguments(env);
			final MiEvaluationContext environmentWithViewArguments = env.bindVariables(resolvedArguments);
			resolveLayoutActions(environmentWithViewArguments, paneState);
			final MeLayoutChange change = accept(McEvaluateLayoutVisitor.create(environmentWithViewArguments, paneState));
			if(change == MeLayoutChange.MAJOR) {
				final MiKey focusFieldName = paneState.resetFields();
				McGuiElementFactory guiElementFactory = new McGuiElementFactory(getTitleExpression().evaluate(env));
				final MiZalralixPaneState4Gui.MiBasicElementLayout layoutTree = doResolveLayout(environmentWithViewArguments, paneState, guiElementFactory);
				paneState.setLayoutDescription(layoutTree);
				paneState.updateFocusCandidate(focusFieldName);
				paneState.layoutChanged();
			}
		}

		/**
		 * Actions are resolved first. The resolve visitor then walks this view with the pane state
		 * before createTable builds the element from that state.
		 */
		private MiZalralixPaneState4Gui.MiBasicElementLayout doResolveLayout(final MiEvaluationContext env, final MiPaneStateZalralix paneState, final MiGuiElementFactory guiElementFactory) {
			resolveLayoutActions(env, paneState);
			McResolveLayoutVisitor layoutVisitor = new McResolveLayoutVisitor(env, paneState);
			acceptVoid(layoutVisitor);
			return guiElementFactory.createTable(paneState);
		}

		@Override
		public void reEvaluateMandatoryness(final MiEvaluationContext env, final MiPaneStateZalralix paneState, final MiZalralixPaneModel4State paneModel) {
			final MiVariableResolver resolvedArguments = this.viewArgumentsEvaluator.resolveArguments(env);
			final MiEvaluationContext environmentWithViewArguments = env.bindVariables(resolvedArguments);
			accept(McEvaluateLayoutVisitor.create(environmentWithViewArguments, paneState, McMdmlEvaluationStrategies.reevaluateMandatoryness()));
		}

		@Override
		public void reEvaluateTotalStyles(final MiEvaluationContext env, final MiPaneStateZalralix paneState) {
			// Uses the plain env, without view arguments, together with the total-styles strategy.
			// The visitor's result is discarded.
			accept(McEvaluateLayoutVisitor.create(env, paneState, McMdmlEvaluationStrategies.reevaluateTotalStyles()));
		}

		@Override
		public MiStyle resolveStyle(MiEvaluationContext env){
			lastResolvedStyle = getMyStyleNode().resolveStyle(MiMdmlStyleNode.MeContext.TABLE, env);
			return this.lastResolvedStyle;
		}

		@Override
		public MeTableRowHeightMode resolveTableRowHeightMode() {
			if(getStyle().isStandardTableRowHeightMode()){
				return MeTableRowHeightMode.STANDARD_TABLE_ROW_HEIGHT_MODE;
			} else if (getStyle().getTableRowHeightMode().isDefined()) {
				return getStyle().getTableRowHeightMode().get();
			} else {
				if(logger.isDebugEnabled()) {
					logger.debug("Unable to resolve table row height mode for table: {}", this);
				}
				return MeTableRowHeightMode.STANDARD_TABLE_ROW_HEIGHT_MODE;
			}
		}

		@Override
		public int resolveTableRowHeight() {
			if(getStyle().isStandardTableRowHeight()) {
				return 3;
			} else if(getStyle().getTableRowHeight().isDefined()) {
				return getStyle().getTableRowHeight().get();
			} else {
				if(logger.isDebugEnabled()) {
					logger.debug("Unable to resolve table row height for table: {}", this);
				}
				return 3;
			}
		}

		@Override
		public <RETURN> RETURN accept(final MiMdmlVisitor<RETURN> visitor) {
			return visitor.visitTable(this);
		}

		@Override
		public void acceptVoid(final MiMdmlVoidVisitor visitor) {
			visitor.visitTable(this);
		}

		@Override
		public MeMdmlViewType getType() {
			return MeMdmlViewType.TABLE;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("McView.McTable: ").append(super.toString());
			return sb.toString();
		}
	}

	/**
	 * Filter view. Inside a pushed group state it holds a nested McTable built from the same
	 * XFilter, plus an optional control bar and an optional compact filter. It is the only view in
	 * this file that computes visible columns.
	 */
	public static final class McFilter extends McView<MiSyntaxNode, MiPresentationNode, MiVisibleNode> implements MiFilter {
		private static final Logger logger = LoggerFactory.getLogger(McFilter.class);

		private final boolean isCompactable;

		public McFilter(final MiPane pane, final XFilter xFilter, final MiTitleExpression paneTitleExpression, final MiLayoutContext<?> layoutContext, final XActions xPaneActions, final McMdmlStyleNode parentStyleNode, final MiKey layoutSource) {
			super(pane, xFilter, paneTitleExpression, layoutContext, xPaneActions, parentStyleNode, layoutSource);
			// Sets the group state for the nested children. Only the metadata expression, parsed
			// from the filter's metadata attribute, is given; open, frame, sortable and filterable
			// stay undefined.
			final MiOpt<String> open = McOpt.none();
			final MiOpt<Boolean> frame = McOpt.none();
			final MiOpt<MiExpression<McBooleanDataValue>> metadataExpression = McBooleanExpressionUtil.parseBooleanExpression(xFilter.getMetadata());
			final MiOpt<MiExpression<McBooleanDataValue>> sortableExpression = McOpt.none();
			final MiOpt<MiExpression<McBooleanDataValue>> filterableExpression = McOpt.none();
			layoutContext.pushGroupState(open, frame, metadataExpression, sortableExpression, filterableExpression);
			// The nested table reads the same XFilter as a table. The filter's view data (actions,
			// login rules, parameters) is therefore processed once by this view's super and again
			// by the table's. The table takes this filter's style node as its parent.
			final McTable filterTable = new McTable(pane, xFilter, paneTitleExpression, layoutContext, xPaneActions, getMyStyleNode(), layoutSource);
			addPresentationChild(filterTable);
			if(xFilter.getControlBar() != null) {
				addPresentationChild(new McControlBar(xFilter.getControlBar(), layoutContext, getMyStyleNode()));
			}
			// True exactly when a compact element exists. resolveLayout passes this flag to the
			// pane state.
			this.isCompactable = xFilter.getCompact() != null;
			if(this.isCompactable) {
				addPresentationChild(new McCompactFilter(xFilter.getCompact(), layoutContext, getMyStyleNode()));
			}
			// popGroupState closes the push made above. It comes last so that every child built
			// here is built inside that group state.
			this.loginRules.addAll(layoutContext.getLoginRules());
			layoutContext.popGroupState();
		}

		@Override
		public MiZalralixPaneState4Gui.MiBasicElementLayout resolveLayout(final MiEvaluationContext env, final MiPaneStateZalralix paneState, final MiGuiElementFactory guiElementFactory) {
			if(logger.isDebugEnabled()) {
				logger.debug("resolving layout for filter: {}", getName());
			}

			// Set again on every resolve, before the layout is resolved.
			paneState.setIsCompactable(this.isCompactable);
			return doResolveLayout(env, paneState, guiElementFactory);
		}

		@Override
		public void reEvaluateLayout(final MiEvaluationContext env, final MiPaneStateZalralix paneState, final MiZalralixPaneModel4State paneModel) {
			if(logger.isDebugEnabled()) {
				logger.debug("evaluating layout for filter: {}", getName());
			}

			final MiVariableResolver resolvedArguments = this.viewArgumentsEvaluator.resolveArguments(env);
			final MiEvaluationContext environmentWithViewArguments = env.bindVariables(resolvedArguments);
			resolveLayoutActions(environmentWithViewArguments, paneState);
			final MeLayoutChange change = accept(McEvaluateLayoutVisitor.create(environmentWithViewArguments, paneState));
			if(change == MeLayoutChange.MAJOR) {
				final MiKey focusFieldName = paneState.resetFields();
				McGuiElementFactory guiElementFactory = new McGuiElementFactory(getTitleExpression().evaluate(env));
				// The current layout type is saved, forced to NORMAL for the rebuild, and restored
				// before the new layout description is stored. The rebuilt table is thus resolved
				// as a normal layout whatever mode the pane is in.
				final MiWorkspace.MeLayoutType layoutType = paneState.getLayoutType();
				paneState.setLayoutType(MiWorkspace.MeLayoutType.NORMAL);
				final MiZalralixPaneState4Gui.MiBasicElementLayout layoutTree = doResolveLayout(environmentWithViewArguments, paneState, guiElementFactory);
				paneState.setLayoutType(layoutType);
				paneState.setLayoutDescription(layoutTree);
				paneState.updateFocusCandidate(focusFieldName);
				paneState.layoutChanged();
			}
		}

		private MiZalralixPaneState4Gui.MiBasicElementLayout doResolveLayout(final MiEvaluationContext env, final MiPaneStateZalralix paneState, final MiGuiElementFactory guiElementFactory) {
			resolveLayoutActions(env, paneState);
			McResolveLayoutVisitor layoutVisitor = new McResolveLayoutVisitor(env, paneState);
			acceptVoid(layoutVisitor);
			return guiElementFactory.createTable(paneState);
		}

		@Override
		public void reEvaluateMandatoryness(final MiEvaluationContext env, final MiPaneStateZalralix paneState, final MiZalralixPaneModel4State paneModel) {
			final MiVariableResolver resolvedArguments = this.viewArgumentsEvaluator.resolveArguments(env);
			final MiEvaluationContext environmentWithViewArguments = env.bindVariables(resolvedArguments);
			accept(McEvaluateLayoutVisitor.create(environmentWithViewArguments, paneState, McMdmlEvaluationStrategies.reevaluateMandatoryness()));
		}

		@Override
		public MiSet<MiKey> reEvaluateVisibleFields(final MiEvaluationContext env) {
			// Binds the view arguments, and McVisibleFilterColumnsVisitor then walks this filter
			// to compute the set of visible column keys.
			final MiVariableResolver resolvedArguments = this.viewArgumentsEvaluator.resolveArguments(env);
			final MiEvaluationContext environmentWithViewArguments = env.bindVariables(resolvedArguments);
			return McVisibleFilterColumnsVisitor.computeVisibleColumns(environmentWithViewArguments, this);
		}

		@Override
		public void reEvaluateTotalStyles(final MiEvaluationContext env, final MiPaneStateZalralix paneState) {
			accept(McEvaluateLayoutVisitor.create(env, paneState, McMdmlEvaluationStrategies.reevaluateTotalStyles()));
		}

		@Override
		public <RETURN> RETURN accept(final MiMdmlVisitor<RETURN> visitor) {
			return visitor.visitFilter(this);
		}

		@Override
		public void acceptVoid(final MiMdmlVoidVisitor visitor) {
			visitor.visitFilter(this);
		}

		@Override
		public MeMdmlViewType getType() {
			return MeMdmlViewType.FILTER;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("McView.McFilter: ").append(super.toString());
			return sb.toString();
		}
	}

	/**
	 * Browser view. It keeps an MDML syntax tree generated from the XBrowser and lets
	 * McBrowserResolver apply that tree to the pane state. Re-evaluation re-resolves the actions
	 * and the browser but builds no new layout.
	 */
	public static final class McBrowser extends McView<MiBrowserMember, MiPresentationNode, MiVisibleNode> implements MiBrowser {
		private static final Logger logger = LoggerFactory.getLogger(McBrowser.class);

		/**
		 * An option generated once at construction. It is passed to McBrowserResolver unchanged on
		 * each resolve.
		 */
		private final MiOpt<MiBrowserView> browserViewNode;

		public McBrowser(final MiPane pane, final XBrowser xBrowser, final MiTitleExpression paneTitleExpression, final MiLayoutContext<?> layoutContext, final XActions xPaneActions, final McMdmlStyleNode parentStyleNode, final MiKey layoutSource) {
			super(pane, xBrowser, paneTitleExpression, layoutContext, xPaneActions, parentStyleNode, layoutSource);
			this.browserViewNode = McMdmlParser.INSTANCE.generateSyntaxTree(xBrowser);
			this.loginRules.addAll(layoutContext.getLoginRules());
		}

		@Override
		public MiZalralixPaneState4Gui.MiBasicElementLayout resolveLayout(final MiEvaluationContext env, final MiPaneStateZalralix paneState, final MiGuiElementFactory guiElementFactory) {
			if(logger.isDebugEnabled()) {
				logger.debug("resolving layout for browser: {}", getName());
			}
			// Runs actions, then the browser tree, then the resolve visitor, before the factory
			// builds the browser element from the pane state.
			resolveLayoutActions(env, paneState);
			McBrowserResolver.resolve(this.browserViewNode, env, paneState);
			McResolveLayoutVisitor layoutVisitor = new McResolveLayoutVisitor(env, paneState);
			acceptVoid(layoutVisitor);
			return guiElementFactory.createBrowser(paneState);
		}

		@Override
		public void reEvaluateLayout(final MiEvaluationContext env, final MiPaneStateZalralix paneState, final MiZalralixPaneModel4State paneModel) {
			if(logger.isDebugEnabled()) {
				logger.debug("evaluating layout for browser: {}", getName());
			}
			// Like the form, binds the old row values and the view arguments before it re-resolves
			// the actions and the browser tree.
			final MiEvaluationContext environmentWithOldValues = getEnvironmentWithOldValues(env, paneState);
			final MiVariableResolver resolvedArguments = this.viewArgumentsEvaluator.resolveArguments(environmentWithOldValues);
			final MiEvaluationContext environmentWithViewArguments = environmentWithOldValues.bindVariables(resolvedArguments);
			resolveLayoutActions(environmentWithViewArguments, paneState);
			McBrowserResolver.resolve(this.browserViewNode, environmentWithViewArguments, paneState);
		}

		@Override
		public void reEvaluateMandatoryness(final MiEvaluationContext env, final MiPaneStateZalralix paneState, final MiZalralixPaneModel4State paneModel) {
			// Browser cannot be reevaluated in this sense
		}

		@Override
		public void reEvaluateTotalStyles(final MiEvaluationContext env, final MiPaneStateZalralix paneState) {
			// Browser cannot be reevaluated in this sense
		}

		@Override
		public <RETURN> RETURN accept(final MiMdmlVisitor<RETURN> visitor) {
			return visitor.visitBrowser(this);
		}

		@Override
		public void acceptVoid(final MiMdmlVoidVisitor visitor) {
			visitor.visitBrowser(this);
		}

		@Override
		public MeMdmlViewType getType() {
			return MeMdmlViewType.BROWSER;
		}
	}

	/**
	 * Report view. Before the base constructor runs, the XReportView gains a control bar if it
	 * lacks one, and the chosen actions gain the pane report action and a revert exclusion. A
	 * report model built from the view supplies a layout report, which configures the pane's
	 * browser and decides which browser operation to request when the report changes.
	 */
	public static final class McReport extends McView<MiReportMember, MiPresentationNode, MiVisibleNode> implements MiReport {
		private static final Logger logger = LoggerFactory.getLogger(McReport.class);

		/**
		 * Chooses actions in this order: the report view's own actions, then the pane's actions,
		 * then a new empty XActions. The result always gains the pane report action, built from
		 * the report's source, view and output. It also gains an exclusion of the revert member.
		 * The with... calls are used for their effect on the chosen object, which is returned as
		 * is.
		 */
		private static XActions addReportAction(final XActions xPaneActions, final XReportView xReportView) {
			// When the view has its own actions, those are returned. The base constructor then
			// prefers xView.getActions(), which is the same object, so the added report action is
			// used either way. When the view has none, the returned object is never null, so the
			// base constructor takes it as the pane actions.
			XActions xActions = xReportView.getActions();
			if(xActions == null) {
				xActions = xPaneActions;
				if(xActions == null) {
					xActions = new XActions();
				}
			}

			// The report action carries the view's source, view and output. It is named after the
			// PANE_REPORT_ACTION model name and flagged as a report pane action.
			XReportAction xPaneAction = new XReportAction()
				.withSource(xReportView.getSource())
				.withView(xReportView.getView())
				.withOutput(xReportView.getOutput())
				.withName(MeMdmlActions.PANE_REPORT_ACTION.getModelName().asCanonical())
				.withReportPaneAction(Boolean.TRUE);
			xActions.withOverrideActions(
				xPaneAction
			);

			xActions.withExclude(
				new XExclude().withExcludeMembers(
					new XRevert()
				)
			);

			return xActions;
		}

		// Adds a control bar to the report view unless it already has one
		private static XReportView addControlBar(final XReportView xReportView) {
			boolean addControlBar = true;
			// Scans every member, and any XReportControlBar present suppresses the addition. The
			// view is changed in place and the same object is returned, so the call can sit inside
			// the super(...) call.
			for(XReportScopeProvider  viewElement : xReportView.getReportMembers()) {
				if(viewElement instanceof XReportControlBar) {
					addControlBar = false;
				}
			}
			if(addControlBar) {
				xReportView.withReportMembers(new XReportControlBar());
			}
			return xReportView;
		}

		/**
		 * Built from the report view and the context's macro environment. loadLayoutReport and
		 * reEvaluateLayout read its layout report.
		 */
		private final MiMdmlReport mdmlReport;

		public McReport(final MiPane pane, final XReportView xReportView, final MiTitleExpression paneTitleExpression, final MiLayoutContext<?> layoutContext, final XActions xPaneActions, final McMdmlStyleNode parentStyleNode, final MiKey layoutSource) {
			// Java evaluates the arguments left to right, so addControlBar changes xReportView
			// before addReportAction reads its actions. Both run before the base constructor reads
			// the view.
			super(pane, addControlBar(xReportView), paneTitleExpression, layoutContext, addReportAction(xPaneActions, xReportView), parentStyleNode, layoutSource);

			// The engine rule from McReportType is added to the context before the rules are
			// copied, so it is among this report's login rules.
			layoutContext.addLoginRules(McReportType.MeEngine.BUSINESSOBJECTS.asExpression());
			this.mdmlReport = McMdmlReport.create(xReportView, layoutContext.getMacroEnvironment());
			this.loginRules.addAll(layoutContext.getLoginRules());
		}

		/**
		 * Does nothing when the report has no layout report. Otherwise the pane state receives it
		 * and must offer a browser builder, which is configured from the report's configuration; a
		 * pane state without a browser builder fails the assertion.
		 */
		protected void loadLayoutReport(final MiEvaluationContext env, final MiPaneStateZalralix paneState) {
			if(this.mdmlReport.getLayoutReport().isDefined()) {
				MiLayoutReport layoutReport = this.mdmlReport.getLayoutReport().get();
				paneState.setLayoutReport(layoutReport);

				final MiOpt<MiPaneStateZalralix.MiBrowserBuilder> browserBuilder = paneState.getBrowserBuilder();
				McAssert.assertDefined(browserBuilder, "Incorrect pane type. Should provide a browser builder");
				browserBuilder.get().configure(layoutReport.getConfiguration());
			}
		}

		@Override
		public MiZalralixPaneState4Gui.MiBasicElementLayout resolveLayout(final MiEvaluationContext env, final MiPaneStateZalralix paneState, final MiGuiElementFactory guiElementFactory) {
			if(logger.isDebugEnabled()) {
				logger.debug("resolving layout for report: {}", getName());
			}
			resolveLayoutActions(env, paneState);
			// resolve(env) runs before loadLayoutReport reads getLayoutReport(), and the resolve
			// visitor runs after both.
			this.mdmlReport.resolve(env);
			this.loadLayoutReport(env, paneState);
			McResolveLayoutVisitor layoutVisitor = new McResolveLayoutVisitor(env, paneState);
			acceptVoid(layoutVisitor);
			return guiElementFactory.createBrowser(paneState);
		}

		@Override
		public void reEvaluateLayout(final MiEvaluationContext env, final MiPaneStateZalralix paneState, final MiZalralixPaneModel4State paneModel) {
			if(logger.isDebugEnabled()) {
				logger.debug("evaluating layout for report: {}", getName());
			}
			final MiEvaluationContext environmentWithOldValues = getEnvironmentWithOldValues(env, paneState);
			final MiVariableResolver resolvedArguments = this.viewArgumentsEvaluator.resolveArguments(environmentWithOldValues);
			final MiEvaluationContext environmentWithViewArguments = environmentWithOldValues.bindVariables(resolvedArguments);
			// The change check uses the extended environment. The auto-invoke flag comes from the
			// layout report read right after the check and defaults to false when there is no
			// layout report.
			final boolean hasReportChanged = this.mdmlReport.isLayoutReportChanged(environmentWithViewArguments);
			final MiOpt<MiLayoutReport> cache = this.mdmlReport.getLayoutReport();
			final boolean shouldInvokeAutomatically = cache.isDefined() ? cache.get().isInvokeAutomatically() : false;

			resolveLayoutActions(environmentWithViewArguments, paneState);

			// When the report is unchanged, only the actions are redone. When it has changed and
			// the pane state adapts to a browser: with a current record, an auto-invoking report
			// runs and any other shows a warning text; with no record, an empty page is shown.
			// Without a browser adapter, no operation is requested.
			if(hasReportChanged) {
				this.loadLayoutReport(environmentWithViewArguments, paneState);

				final MiOpt<MiZalralixPaneState4Gui.MiBrowser> browser = McTypeSafeAdapter.getAdapter(MiZalralixPaneState4Gui.MiBrowser.class, paneState);
				if(browser.isDefined()) {
					if(paneModel.getCurrentRecordValue().isDefined()) {
						if(shouldInvokeAutomatically) {
							browser.get().requestBrowserOperation(McBrowserOperation.runPaneReport());
						} else {
							browser.get().requestBrowserOperation(McBrowserOperation.showWarningText());
						}
					} else {
						browser.get().requestBrowserOperation(McBrowserOperation.showEmptyPage());
					}
				}
			}
		}

		/**
		 * Reports need no mandatoryness or total-style pass, so both methods are empty.
		 */
		@Override
		public void reEvaluateMandatoryness(final MiEvaluationContext env, final MiPaneStateZalralix paneState, final MiZalralixPaneModel4State paneModel) {}

		@Override
		public void reEvaluateTotalStyles(final MiEvaluationContext env, final MiPaneStateZalralix paneState) {}

		@Override
		public <RETURN> RETURN accept(final MiMdmlVisitor<RETURN> visitor) {
			return visitor.visitReport(this);
		}

		@Override
		public void acceptVoid(final MiMdmlVoidVisitor visitor) {
			visitor.visitReport(this);
		}

		@Override
		public MeMdmlViewType getType() {
			return MeMdmlViewType.REPORT;
		}
	}

	/**
	 * Turns XViewParameters into MiViewParameters. It has static methods only and a private
	 * constructor.
	 */
	static final class McViewParametersParser {
		private McViewParametersParser() {
		}

		public static MiViewParameters parseParameters(final XViewParameters xParameters){
			// Null and an empty list both give the empty parameters, so the rightmost-default
			// check is skipped for them.
			if(xParameters==null || xParameters.getParameters().size()==0){
				return McViewParameters.empty();
			}else{
				McViewParameters.McBuilder builder=McViewParameters.builder();
				// Parameters are added in document order, and the rightmost-default check depends
				// on that order.
				for(XViewParameter param:xParameters.getParameters()){
					final MiKey name=McKey.key(param.getName());
					MiDataType.MeType type=parseFieldType(param.getType());
					MiOpt<MiExpression<McDataValue>> defaultValue=getDefaultValue(param.getDefault());
					builder.viewParameter(name,type,defaultValue);
				}
				MiViewParameters viewParameters=builder.build();
				assertDefaultAreRightmost(viewParameters);
				return viewParameters;
			}
		}

		/**
		 * Maps each supported XML field type to a data type, with ENUM becoming POPUP. Any other
		 * constant raises an McError naming it, and a null type fails in the switch itself with a
		 * NullPointerException.
		 */
		private static MiDataType.MeType parseFieldType(final XeFieldType fieldType){
			switch (fieldType) {
			case BOOLEAN:
				return MiDataType.MeType.BOOLEAN;
			case INTEGER:
				return MiDataType.MeType.INTEGER;
			case REAL:
				return MiDataType.MeType.REAL;
			case AMOUNT:
				return MiDataType.MeType.AMOUNT;
			case STRING:
				return MiDataType.MeType.STRING;
			case DATE:
				return MiDataType.MeType.DATE;
			case TIME:
				return MiDataType.MeType.TIME;
			case ENUM:
				return MiDataType.MeType.POPUP;
			default:
				throw McError.create("Unsupported field type: " + fieldType);
			}

		}

		/**
		 * Null or empty text means there is no default. Otherwise the text is parsed into an
		 * expression yielding McDataValue, to be evaluated later, and a parse error becomes an
		 * McError quoting the text.
		 */
		private static MiOpt<MiExpression<McDataValue>> getDefaultValue(final String defaultAttribute){
			if(defaultAttribute==null||defaultAttribute.isEmpty()){
				return McOpt.none();
			}else{
				final McExpressionParser<McDataValue> parser = McExpressionParser.parser(defaultAttribute, McDataValue.class);
				try {
					final MiExpression<McDataValue> expression = parser.parse();
					return McOpt.opt(expression);
				} catch(final McParserException e) {
					throw McError.create("Error parsing <Parameter> default attribute value:" + defaultAttribute, e);
				}
			}
		}

		/**
		 * Once a parameter with a default has been seen, every later one must have a default. For
		 * example, (a, b=1, c=2) passes and (a, b=1, c) fails at c. Parameters before the first
		 * default are not checked.
		 */
		private static void assertDefaultAreRightmost(MiViewParameters viewParameters){
			boolean wasDefault=false;
			for(MiViewParameter viewParameter:viewParameters.getAllParameters()){
				if(wasDefault){
					McAssert.assertTrue(viewParameter.getDefaultValue().isDefined(),"All view parameters with default values must be rightmost, but there is a parameter with a default value before {} parameter, which is without a default value",viewParameter.getName().asString());
				}else if(viewParameter.getDefaultValue().isDefined()){
					wasDefault=true;
				}
			}
		}
	}

	/**
	 * Concatenates the view name, a colon and the layout source in that order, so a view named
	 * orders from source main gives orders:main.
	 */
	private static MiKey createIdentity(final MiKey viewName, final MiKey layoutSource) {
		return viewName.concat(":").concat(layoutSource);
	}
}
