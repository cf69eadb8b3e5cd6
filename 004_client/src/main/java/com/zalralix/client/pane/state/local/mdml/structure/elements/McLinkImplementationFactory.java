/*
 * Turns a parsed link node into a runtime link object that a pane uses to build its action, block
 * icon and title. createLink picks one of four implementations by the link's kind and gives each
 * the pane's base link as well. The shared constructor merges the two links: the specific link's
 * wizard and title template take precedence, and both links' login rules are joined. At runtime
 * the pane state is passed in to resolve action specs, icons and titles, and
 * updateActionProperties lets the merged wizard and login rules override those of the action
 * properties.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements;

import com.zalralix.api.action.MeActionIcons;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.data.panevalue.MeStandardPaneAction;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.parsers.mdml.ast.MiCreateAction;
import com.zalralix.api.parsers.mdml.ast.MiInsertAction;
import com.zalralix.api.parsers.mdml.ast.MiLink;
import com.zalralix.api.parsers.mdml.ast.MiLinkAction;
import com.zalralix.api.parsers.mdml.ast.util.MiBaseAction;
import com.zalralix.api.parsers.mdml.ast.util.McAstVisitor;
import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.api.report.MeReportOutputType;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.action.MiActionProperties;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.action.MiPresentableAction;
import com.zalralix.client.common.action.MiUrlExpression;
import com.zalralix.client.common.action.MiWsLinkExpression;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.pane.state.local.MiPaneActions;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.function.McDescriptionFunction;
import com.zalralix.client.pane.state.local.mdml.structure.actions.McActionProperties;
import com.zalralix.client.pane.state.local.mdml.structure.actions.McNonStandardActionSpec;
import com.zalralix.client.pane.state.local.mdml.structure.actions.McUrlExpression;
import com.zalralix.client.pane.state.local.mdml.structure.actions.McWsLinkExpression;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlockAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.links.MiLinkImplementation;
import com.zalralix.client.pane.state.local.mdml.structure.util.McAttributeUtils;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.text.internal.MiTemplate;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

public final class McLinkImplementationFactory {

	/**
	 * Holds what every link kind shares: the merged wizard, the login rules, the optional template
	 * title and the block attributes. Subclasses supply the runtime action and the title used when
	 * no template exists.
	 */
	static abstract class McAbstractLinkImplementation implements MiLinkImplementation {
		/**
		 * Not final: the action link's updateBlockAttributes swaps in a copy carrying its chosen
		 * icon, and later getBlockAttributes calls return that copy.
		 */
		private MiBlockAttributes blockAttributes; // Needs update
		private final MiKey name;
		final MiKey linkWizard;
		final MiSet<MiExpression<McDataValue>> loginRules;
		private final MiOpt<McDescriptionFunction> templateTitle;

		private McAbstractLinkImplementation(final MiKey name, final MiLink baseLink, final MiLink altLink, final MiBlockAttributes blockAttributes) {
			this.name = name;
			// The specific link's wizard is passed to getPrioritized ahead of the base link's
			// wizard.
			this.linkWizard = McKey.getPrioritized(altLink.getWizard(), baseLink.getWizard());
			// Starts from the base link's rules and adds the specific link's, so rules from both
			// links end up in one hash set.
			this.loginRules = McTypeSafe.<MiExpression<McDataValue>> hashSet(baseLink.getLoginRules()).appendAll(altLink.getLoginRules());
			this.blockAttributes = blockAttributes;
			// Check if template is defined in the altLink. If not, check if it is defined in the base (default) link
			final MiOpt<McDescriptionFunction> specificTemplateTitleFunction = computeTitleFunctionFromTemplate(altLink);
			// Both template functions are built up front, even though the base one is used only
			// when the specific link has none.
			final MiOpt<McDescriptionFunction> baseTemplateTitleFunction = computeTitleFunctionFromTemplate(baseLink);
			if(specificTemplateTitleFunction.isDefined()) {
				this.templateTitle = specificTemplateTitleFunction;
			} else if(baseTemplateTitleFunction.isDefined()) {
				this.templateTitle = baseTemplateTitleFunction;
			} else {
				this.templateTitle = McOpt.none();
			}
		}

		/**
		 * Builds a description function from the link's title template, resolved through
		 * McAttributeUtils, and its argument expressions, keyed by this link's name. A link with
		 * no title template gives none.
		 */
		private MiOpt<McDescriptionFunction> computeTitleFunctionFromTemplate(final MiLink link) {
			if(link.getTitleTemplate().isDefined()) {
				final MiTemplate template = McAttributeUtils.resolveTemplate(link.getTitleTemplate().get());
				final MiList<MiExpression<McDataValue>> arguments = link.getTitleTemplateArguments();
				final McDescriptionFunction titleFunction = McDescriptionFunction.create(this.name, template, arguments);
				return McOpt.opt(titleFunction);
			}
			return McOpt.none();
		}

		@Override
		public McDescriptionFunction computeTitleFunction(final MiLinkImplementation base, final MiPaneStateZalralix paneState) {
			// The default title function is built only when no template title exists. For action
			// links that means getActionSpec runs, and can throw McError, only in that case.
			if(this.templateTitle.isDefined()) {
				return this.templateTitle.get();
			}
			return computeDefaultTitleFunction(base, paneState);
		}

		/**
		 * Called only when no template title exists; the base link is passed in so an
		 * implementation can fall back to it.
		 */
		protected abstract McDescriptionFunction computeDefaultTitleFunction(MiLinkImplementation base, MiPaneStateZalralix paneState);

		@Override
		public MiBlockAttributes updateBlockAttributes(final MiPaneStateZalralix paneState) {
			return getBlockAttributes();
		}

		@Override
		public MiBlockAttributes getBlockAttributes() {
			return this.blockAttributes;
		}

		/**
		 * Returns props unchanged when the link adds nothing, that is, when props already has a
		 * wizard or the link has none, and there are no login rules. Otherwise it wraps props so
		 * that getWizard and getLoginRules answer with the link's values. Example: props with no
		 * wizard, a defined link wizard and no login rules gives a wrapper whose getWizard returns
		 * the link wizard.
		 */
		protected MiActionProperties updateActionProperties(final MiActionProperties props) {
			if((props.getWizard().isDefined() || this.linkWizard.isUndefined()) && this.loginRules.isEmpty()) {
				return props;
			} else {
				// Every method other than getWizard and getLoginRules delegates to props on each
				// call.
				return new MiActionProperties() {
					@Override
					public MiOpt<Boolean> ignoreWaitingState() {
						return props.ignoreWaitingState();
					}

					@Override
					public MiOpt<Boolean> isDisabled(final MiEvaluationContext row) {
						return props.isDisabled(row);
					}

					@Override
					public MiOpt<Boolean> isStatic(final MiEvaluationContext row) {
						return props.isStatic(row);
					}

					@Override
					public MiLayoutName getWizardLayoutName() {
						return props.getWizardLayoutName();
					}

					@Override
					public MiKey getWizard() {
						return McAbstractLinkImplementation.this.linkWizard;
					}

					@Override
					public MiTitleExpression getTitleExpression() {
						return props.getTitleExpression();
					}

					@Override
					public MiOpt<MeReportOutputType> getReportOutputType() {
						return props.getReportOutputType();
					}

					@Override
					public MiKey getReportName(final MiEvaluationContext row) {
						return props.getReportName(row);
					}

					@Override
					public MiList<MiKey> getPreTriggers() {
						return props.getPreTriggers();
					}

					@Override
					public MiList<MiKey> getPostTriggers() {
						return props.getPostTriggers();
					}

					@Override
					public MiSet<MiExpression<McDataValue>> getLoginRules() {
						return McAbstractLinkImplementation.this.loginRules;
					}

					@Override
					public MiKey getEngineType() {
						return props.getEngineType();
					}

					@Override
					public MiKey getDocumentName(final MiEvaluationContext row) {
						return props.getDocumentName(row);
					}

					@Override
					public MiMap<MiKey, MiExpression<?>> getActionArguments(final MiEvaluationContext env) {
						return props.getActionArguments(env);
					}
				};
			}
		}
	}

	// Specific implementations
	static final class McActionLinkImplementation extends McAbstractLinkImplementation {
		/**
		 * Name of the action the link refers to; getActionModelName may replace it with the
		 * standard insert or add action.
		 */
		private final MiKey actionName;
		private final MiActionProperties actionProperties;
		private final MiOpt<MiUrlExpression> linkLinkUrlExpr;
		private final MiKey linkIcon;
		/**
		 * True when the link's action element contains an insert action; it makes a create action
		 * resolve to insert even outside a card pane.
		 */
		private final boolean isInsert;

		private McActionLinkImplementation(final MiKey name, final MiLink baseLink, final MiLink.MiActionLink actionLink, final MiBlockAttributes blockAttributes) {
			super(name, baseLink, actionLink, blockAttributes);
			// Find action name, icon, insert
			this.actionName = actionLink.getActionName();
			this.linkIcon = actionLink.getIcon();
			// With an action element, the properties and the insert flag come from that element.
			// Without one, the properties come from the block attributes and the link is never
			// treated as an insert.
			final MiOpt<MiBaseAction> actionElement = actionLink.getActionElement();
			if(actionElement.isDefined()) {
				this.actionProperties = updateActionProperties(new McActionProperties(actionElement.get()));
				this.isInsert = isInsert(actionLink);
			} else {
				this.actionProperties = updateActionProperties(new McActionProperties(blockAttributes));
				this.isInsert = false;
			}
			// Only a link action carries a URL; when present, getRuntimeAction and the default
			// title use it instead of looking up an action spec.
			if(actionElement.isDefined() && actionElement.get() instanceof MiLinkAction) {
				final MiLinkAction linkLink = (MiLinkAction) actionElement.get();
				this.linkLinkUrlExpr = McOpt.opt(McUrlExpression.create(linkLink.getUrl(), linkLink.getUrlElement()));
			} else {
				this.linkLinkUrlExpr = McOpt.none();
			}
		}

		/**
		 * Walks the link's syntax tree. An insert action yields true, link and create nodes OR the
		 * results of their children, and every other node yields false. So an insert directly
		 * under the link, or nested under create actions, is found, while one under any other node
		 * is not.
		 */
		private boolean isInsert(final MiLink.MiActionLink actionLink) {
			return actionLink.accept(new McAstVisitor<Boolean>() {
				// Returns false for an empty list, so a create action without children counts as
				// no insert.
				private boolean orReduce(final MiList<Boolean> bs) {
					for(final boolean b : bs) {
						if(b) {
							return true;
						}
					}
					return false;
				}

				@Override
				public Boolean visitInsertAction(final MiInsertAction insertAction) {
					return true;
				}

				@Override
				public Boolean visitCreateAction(final MiCreateAction createAction) {
					return orReduce(traverseChildren(createAction));
				}

				@Override
				public Boolean defaultBehavior(final MiAstNode node) {
					return false;
				}

				@Override
				public Boolean visitLink(final MiLink link) {
					return orReduce(traverseChildren(link));
				}
			});
		}

		/**
		 * A create action is mapped to a standard action unless the pane is in INIT mode. Example:
		 * create in a non-card pane outside INIT, with no insert in the link, gives ADD; the same
		 * in a card pane, or with an insert in the link, gives INSERT. Any other action name is
		 * returned unchanged.
		 */
		private MiKey getActionModelName(final MiPaneStateZalralix paneState) {
			if(!MeStandardPaneAction.CREATE.hasModelName(this.actionName) || (paneState.getPaneMode() == MePaneState.INIT)) {
				return this.actionName;
			} else {
				if(paneState.isCard() || this.isInsert) {
					return MeStandardPaneAction.INSERT.asKey();
				} else {
					return MeStandardPaneAction.ADD.asKey();
				}
			}
		}

		/**
		 * The link action gets a spec built on the spot for the pane model. Other actions are
		 * looked up first under the name from getActionModelName, then by the plain action name,
		 * passing whether the block has a disabled expression.
		 */
		private MiActionSpec getActionSpec(final MiPaneStateZalralix paneState) {
			MiOpt<MiActionSpec> actionSpec;
			if(MeStandardPaneAction.LINK.hasModelName(this.actionName)) {
				actionSpec = McOpt.opt(new McNonStandardActionSpec.McBuilder(this.actionName).executingPaneModel(paneState.getPaneModel()).build());
			} else {
				actionSpec = paneState.getActions().getActionSpecs().getOptTS(getActionModelName(paneState));
				// Look for a spec for the action name if the model is not found
				if(actionSpec.isNone()) {
					actionSpec = paneState.getActions().getActionSpec(this.actionName, this.getBlockAttributes().getDisabledExpression().isDefined());
				}
			}
			// Finding no spec in either lookup is an error that names the pane kind, its title and
			// the action, so every caller needing the spec can throw McError.
			if(actionSpec.isNone()) {
				final String paneType = paneState.isCard() ? "form" : (paneState.isFilter() ? "filter" : "table");
				throw McError.create("Unreferable action in " + paneType + " with title \"" + paneState.getTitle().asString() + "\": " + this.actionName);
			}
			return actionSpec.get();
		}

		/**
		 * Always returns an action. A link with a URL skips the spec lookup; otherwise the action
		 * is built for the block's field from the model name and the spec, so this path can throw
		 * when no spec is found.
		 */
		@Override
		public MiOpt<MiAction> getRuntimeAction(final MiPaneStateZalralix paneState) {
			final MiAction action;
			final MiPaneActions paneActions = paneState.getActions();
			if(this.linkLinkUrlExpr.isDefined()) {
				action = paneActions.createRuntimeAction(this.actionName, this.linkLinkUrlExpr.get(), this.actionProperties);
			} else {
				final MiKey actionModelName = getActionModelName(paneState);
				action = paneActions.createRuntimeAction(getBlockAttributes().getFieldName(), actionModelName, getActionSpec(paneState), this.actionProperties);
			}
			return McOpt.opt(action);
		}

		/**
		 * Chooses the icon in priority order: the link's own icon, then the spec's icon, then the
		 * default icon for the model name, which also depends on whether the pane is a card.
		 * Because it needs the spec, it can throw like getActionSpec.
		 */
		@Override
		public MiBlockAttributes updateBlockAttributes(final MiPaneStateZalralix paneState) {
			final MiKey specIcon = getActionSpec(paneState).getIconName();
			final MiKey defaultIcon = MeActionIcons.getIcon(getActionModelName(paneState), !paneState.isPaneType(MePaneType.CARD));
			final MiKey icon = McKey.getPrioritized(this.linkIcon, specIcon, defaultIcon);
			// Stores the result, so getBlockAttributes returns the attributes with this icon from
			// now on.
			super.blockAttributes = getBlockAttributes().applyIcon(icon);
			return getBlockAttributes();
		}

		/**
		 * Titles a URL link action from its URL expression, and any other action from the resolved
		 * spec's title.
		 */
		@Override
		protected McDescriptionFunction computeDefaultTitleFunction(final MiLinkImplementation base, final MiPaneStateZalralix paneState) {
			if(this.linkLinkUrlExpr.isDefined()) {
				return McDescriptionFunction.create(super.name, this.linkLinkUrlExpr.get());
			} else {
				return McDescriptionFunction.createNoArgsDescription(super.name, getActionSpec(paneState).getTitle());
			}
		}
	}

	/**
	 * A link that yields an action only when a wizard is set; without a template, its title comes
	 * from the base link.
	 */
	private static final class McNoOpLinkImplementation extends McAbstractLinkImplementation {

		private McNoOpLinkImplementation(final MiKey name, final MiLink baseLink, final MiLink altLink, final MiBlockAttributes blockAttributes) {
			super(name, baseLink, altLink, blockAttributes);
		}

		@Override
		public MiOpt<MiAction> getRuntimeAction(final MiPaneStateZalralix paneState) {
			// The URL expression is built from two empty options, so the action carries little
			// more than the properties with the merged wizard.
			if(this.linkWizard.isDefined()) { // Activate Wizard
				final MiPresentableAction action = paneState.getActions().createRuntimeAction(getBlockAttributes().getFieldName(), McUrlExpression.create(McOpt.none(), McOpt.none()),
						updateActionProperties(new McActionProperties(getBlockAttributes())));
				return McOpt.opt(action);
			} else {
				return McOpt.none();
			}
		}

		/**
		 * When this object is the base link itself, it gets the untitled-action text. Otherwise it
		 * asks the base link, passing the base as its own base, so a base no-op link without a
		 * template ends at the untitled text instead of calling back and forth.
		 */
		@Override
		protected McDescriptionFunction computeDefaultTitleFunction(final MiLinkImplementation baseLink, final MiPaneStateZalralix paneState) {
			if(this == baseLink) {
				final MiText untitledAction = McClientText.untitledAction(McKey.undefined());
				return McDescriptionFunction.createNoArgsDescription(super.name, untitledAction);
			} else {
				return baseLink.computeTitleFunction(baseLink, paneState);
			}
		}
	}

	/**
	 * Builds both its runtime action and its default title from one URL expression made of the
	 * link's URL attribute and URL value.
	 */
	private static final class McUrlLinkImplementation extends McAbstractLinkImplementation {
		private final MiUrlExpression urlExpr;

		private McUrlLinkImplementation(final MiKey name, final MiLink baseLink, final MiLink.MiUrlLink urlLink, final MiBlockAttributes blockAttributes) {
			super(name, baseLink, urlLink, blockAttributes);
			this.urlExpr = McUrlExpression.create(McOpt.opt(urlLink.getUrlAttribute()), urlLink.getUrl());
		}

		@Override
		public MiOpt<MiAction> getRuntimeAction(final MiPaneStateZalralix paneState) {
			final MiPresentableAction action = paneState.getActions().createRuntimeAction(getBlockAttributes().getFieldName(), this.urlExpr,
					updateActionProperties(new McActionProperties(getBlockAttributes())));
			return McOpt.opt(action);
		}

		@Override
		protected McDescriptionFunction computeDefaultTitleFunction(final MiLinkImplementation base, final MiPaneStateZalralix paneState) {
			return McDescriptionFunction.create(super.name, this.urlExpr);
		}
	}

	/**
	 * Link to a workspace: the action comes from an expression built from the whole link node.
	 */
	private static final class McWorkspaceLinkImplementation extends McAbstractLinkImplementation {
		private final MiWsLinkExpression wsLinkExpr;
		private final String workspaceString;

		private McWorkspaceLinkImplementation(final MiKey name, final MiLink baseLink, final MiLink.MiWorkspaceLink workspaceLink, final MiBlockAttributes blockAttributes) {
			super(name, baseLink, workspaceLink, blockAttributes);
			this.wsLinkExpr = McWsLinkExpression.create(workspaceLink);
			// The workspace name is kept as a string and resolved into title text only when a
			// default title is needed.
			this.workspaceString = workspaceLink.getWorkspace().asString();
		}

		@Override
		public MiOpt<MiAction> getRuntimeAction(final MiPaneStateZalralix paneState) {
			final MiPresentableAction action = paneState.getActions().createRuntimeAction(getBlockAttributes().getFieldName(), this.wsLinkExpr,
					updateActionProperties(new McActionProperties(getBlockAttributes())));
			return McOpt.opt(action);
		}

		@Override
		protected McDescriptionFunction computeDefaultTitleFunction(final MiLinkImplementation base, final MiPaneStateZalralix paneState) {
			final MiText wsName = McAttributeUtils.resolveTitle(this.workspaceString);
			return McDescriptionFunction.createNoArgsDescription(super.name, wsName);
		}
	}

	/**
	 * The visitor picks the implementation by the kind of link. Each one also receives the base
	 * link so the two links' settings are merged, and each keeps the given block attributes unless
	 * updateBlockAttributes replaces them.
	 */
	public static MiLinkImplementation createLink(final MiKey name, final MiLink baseLink, final MiLink link, final MiBlockAttributes blockAttributes) {
		final MiLinkImplementation linkImpl = link.accept(new MiLink.MiLinkVisitor<MiLinkImplementation>() {
			@Override
			public MiLinkImplementation visitActionLink(final MiLink.MiActionLink actionLink) {
				return new McActionLinkImplementation(name, baseLink, actionLink, blockAttributes);
			}

			@Override
			public MiLinkImplementation visitUrlLink(final MiLink.MiUrlLink urlLink) {
				return new McUrlLinkImplementation(name, baseLink, urlLink, blockAttributes);
			}

			@Override
			public MiLinkImplementation visitWorkspaceLink(final MiLink.MiWorkspaceLink workspaceLink) {
				return new McWorkspaceLinkImplementation(name, baseLink, workspaceLink, blockAttributes);
			}

			@Override
			public MiLinkImplementation visitNoOpLink(final MiLink.MiNoOpLink noopLink) {
				return new McNoOpLinkImplementation(name, baseLink, noopLink, blockAttributes);
			}
		});
		return linkImpl;

	}

}
