/*
 * Builds an in-memory tree for one wizard from its parsed XML (XWizard) and answers which page
 * follows a given page. The constructor reads the wizard's titles, description, mandatory
 * condition and post triggers, then recursively turns the member list into pages and
 * if/else-if/else conditionals under this node. resolveNextPage walks that tree in document order
 * with a visitor and stops at the first page after the current one. Conditions are evaluated
 * against the caller's MiEvaluationContext. Wizards and pages compare equal by name only.
 */
package com.zalralix.client.pane.state.local.mdml.structure.wizards;

import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.expression.title.McTitleExpressionUtil;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.parsers.mdml.McMdmlParserUtility;
import com.zalralix.client.pane.state.local.mdml.function.McDescriptionFunction;
import com.zalralix.client.pane.state.local.mdml.function.MiMdmlFunction;
import com.zalralix.client.pane.state.local.mdml.structure.McAbstractSyntaxNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiSyntaxNode;
import com.zalralix.client.pane.state.local.mdml.structure.containers.McConditional;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiConditional;
import com.zalralix.client.pane.state.local.mdml.structure.util.McAbstractAstTraversalVoidVisitor;
import com.zalralix.client.pane.state.local.mdml.structure.util.McAttributeUtils;
import com.zalralix.client.pane.state.local.mdml.structure.util.McDescriptionHandler;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiMdmlVisitor;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiMdmlVoidVisitor;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.util.Iterator;
import java.util.List;

import jaxb.mdml.structure.XDescription;
import jaxb.mdml.structure.XWizard;
import jaxb.mdml.structure.XWizardElse;
import jaxb.mdml.structure.XWizardElseIf;
import jaxb.mdml.structure.XWizardIf;
import jaxb.mdml.structure.XWizardMember;
import jaxb.mdml.structure.XWizardPage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Root branch node of the wizard tree; its syntax children are page layouts and wizard
 * conditionals, and its inner page class reads this instance's layout context, description and
 * finish title.
 */
public final class McWizardLayout extends McAbstractSyntaxNode.McBranch<MiWizardLayout.MiWizardDescendant> implements MiWizardLayout {

	private static final Logger logger = LoggerFactory.getLogger(McWizardLayout.class);

	private final MiTitleExpression titleExpression;
	/**
	 * Wizard-wide finish title, combined with each page's own finish title in
	 * McWizardPageLayout.getFinishTitleExpression.
	 */
	private final MiTitleExpression wizardFinishTitleExpression;
	/**
	 * Also handed to every page that declares no description of its own, so pages share this
	 * function object.
	 */
	private final MiMdmlFunction<McStringDataValue> description;

	/**
	 * Stored before the members are built because each page's constructor reads it to resolve
	 * trigger names and description references.
	 */
	private final MiLayoutContext layoutContext;

	/**
	 * Optional mandatory condition from the XML; with no condition the branch is built with the
	 * default flag set to true.
	 */
	private final MiConditional.MiSyntaxBranch<MiSyntaxNode> mandatory;
	private final MiList<MiKey> triggers;

	public McWizardLayout(XWizard xWizard, MiLayoutContext layoutContext) {
		super(McKey.key(xWizard.getName()));
		titleExpression = new McTitleExpression(xWizard.getTitle());
		wizardFinishTitleExpression = new McTitleExpression(xWizard.getFinishTitle());
		triggers = McMdmlParserUtility.parseSequenceIdList(xWizard.getPostTrigger());
		this.layoutContext = layoutContext;

		// Description precedence: the description attribute first, then a description element
		// resolved through the layout context, else an empty text.
		if (xWizard.getDescription() != null) {
			MiText textDescr = McAttributeUtils.resolveTitle(xWizard.getDescription());
			description = McDescriptionFunction.createNoArgsDescription(McKey.undefined(), textDescr);
		}
		else if (xWizard.getDescriptionElement() != null) {
			XDescription xDescription = McDescriptionHandler.handleDescriptionRef(xWizard.getDescriptionElement(), layoutContext);
			description = McDescriptionFunction.parseXDescription(McKey.undefined(), xDescription);
		}
		else {
			description = McDescriptionFunction.createNoArgsDescription(McKey.undefined(), McText.empty());
		}
		mandatory = new McConditional.McSyntaxBranch<>(McOpt.opt(xWizard.getMandatory()), true);
		// Must run last: pages built here read layoutContext and fall back to description, so both
		// have to be assigned already. The root path "#" seeds the generated names of unnamed
		// pages.
		createAndAddWizardMembers(this, this, xWizard.getWizardMembers(), "#");
	}

	@Override
	public MiTitleExpression getWindowTitleExpression() {
		return titleExpression;
	}

	@Override
	public MiOpt<MiWizardPageLayout> resolveNextPage(MiOpt<MiWizardPageLayout> currentWizardPage, MiEvaluationContext env) {
		// A fresh visitor per call, since it keeps the search progress in mutable fields.
		McResolveNextPageVisitor visitor = new McResolveNextPageVisitor(currentWizardPage, env);
		acceptVoid(visitor);
		return visitor.nextWizardPage;
	}

	@Override
	public boolean isMandatory(MiEvaluationContext env) {
		// Passes true as the default to the condition evaluation.
		return mandatory.evaluate(env, true);
	}

	@Override
	public MiList<MiKey> getPostTriggers() {
		return triggers;
	}

	@Override
	public <RETURN> RETURN accept(MiMdmlVisitor<RETURN> visitor) {
		return visitor.visitWizardLayout(this);
	}

	@Override
	public void acceptVoid(MiMdmlVoidVisitor visitor) {
		visitor.visitWizardLayout(this);
	}

	@Override
	public int hashCode() {
		// Uses only the name, matching equals, so two wizards with the same name hash alike.
		final int prime = 31;
		int result = 1;
		result = (prime * result) + ((getName() == null) ? 0 : getName().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		McWizardLayout other = (McWizardLayout)obj;
		if (getName() == null) {
			if (other.getName() != null) {
				return false;
			}
		} else {
			if (!getName().equalsTS(other.getName())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Recurses through nested conditionals, appending the member index to the path. Example: an
	 * unnamed page that is the first member inside an if at top-level index 2 is named "#/2/0".
	 */
	private static void createAndAddWizardMembers(McWizardLayout wizard, MiSyntaxNode.MiBranch<MiWizardDescendant> parent, List<XWizardMember> members, String path) {
		String postfixedPath = path + "/";
		for (int i = 0; i < members.size(); i++) {
			XWizardMember member = members.get(i);
			// Only the four XML member types are handled; anything else fails fast at the final
			// branch.
			if (member instanceof XWizardPage) {
				XWizardPage xWizardPage = (XWizardPage)member;
				MiWizardPageLayout page = wizard.new McWizardPageLayout(xWizardPage, postfixedPath + i);
				parent.addSyntaxChild(page);
			}
			else if (member instanceof XWizardIf) {
				XWizardIf xIf = (XWizardIf)member;
				MiWizardConditional wizardConditional = createIf(wizard, xIf, postfixedPath + i);
				parent.addSyntaxChild(wizardConditional);
			}
			else if (member instanceof XWizardElseIf) {
				XWizardElseIf xElseIf = (XWizardElseIf)member;
				MiWizardConditional.MiBranch elseIfBranch = createElseIf(wizard, xElseIf, postfixedPath + i);
				// Else-if and else are not added as standalone children; they are passed to
				// addConditionalBranchSyntaxChild on the same parent that received the preceding
				// if.
				parent.addConditionalBranchSyntaxChild(elseIfBranch);
			}
			else if (member instanceof XWizardElse) {
				XWizardElse xElse = (XWizardElse)member;
				MiWizardConditional.MiBranch elseBranch = createElse(wizard, xElse, postfixedPath + i);
				parent.addConditionalBranchSyntaxChild(elseBranch);
			}
			else {
				throw McError.create("Unknown wizard member: " + member);
			}
		}
	}

	private static MiWizardConditional createIf(McWizardLayout wizard, XWizardIf xIf, String path) {
		// The if branch is filled with its nested members first and then wrapped in a new
		// conditional, which becomes the parent's child.
		MiOpt<String> conditionStr = McOpt.opt(xIf.getCondition());
		MiWizardConditional.MiBranch ifBranch = new McWizardConditional.McBranch(conditionStr, xIf.isDefault());
		createAndAddWizardMembers(wizard, ifBranch, xIf.getWizardMembers(), path);
		return new McWizardConditional(ifBranch);
	}

	private static MiWizardConditional.MiBranch createElseIf(McWizardLayout wizard, XWizardElseIf xElseIf, String path) {
		MiOpt<String> conditionStr = McOpt.opt(xElseIf.getCondition());
		MiWizardConditional.MiBranch elseIfBranch = new McWizardConditional.McBranch(conditionStr, xElseIf.isDefault());
		createAndAddWizardMembers(wizard, elseIfBranch, xElseIf.getWizardMembers(), path);
		return elseIfBranch;
	}

	private static MiWizardConditional.MiBranch createElse(McWizardLayout wizard, XWizardElse xElse, String path) {
		// An else carries no condition and is created with the default flag set to true.
		MiOpt<String> conditionStr = McOpt.none();
		MiWizardConditional.MiBranch elseBranch = new McWizardConditional.McBranch(conditionStr, true);
		createAndAddWizardMembers(wizard, elseBranch, xElse.getWizardMembers(), path);
		return elseBranch;
	}

	/** Walks the wizard tree to find the page that follows the current one. */
	private static final class McResolveNextPageVisitor extends McAbstractAstTraversalVoidVisitor {
		private final MiOpt<MiWizardPageLayout> currentWizardPage;
		/**
		 * Stays none until a page after the current one is found; every visit method checks it to
		 * stop early.
		 */
		private MiOpt<MiWizardPageLayout> nextWizardPage;
		/**
		 * Set once the current page itself has been visited, so the next visited page becomes the
		 * answer.
		 */
		private boolean hasPassedCurrentWizardPage;
		private final MiEvaluationContext env;

		private McResolveNextPageVisitor(MiOpt<MiWizardPageLayout> currentWizardPage, MiEvaluationContext env) {
			this.currentWizardPage = currentWizardPage;
			this.env = env;
			hasPassedCurrentWizardPage = false;
			nextWizardPage = McOpt.none();
		}

		@Override
		public void visitWizardPageLayout(MiWizardPageLayout wizardPageLayout) {
			if (logger.isDebugEnabled()) {
				logger.debug("visiting wizard page: {}", wizardPageLayout.getName());
			}
			// Example: pages A, B, C with current B. A matches neither test, B sets the passed
			// flag, and C becomes the next page. With no current page, A is chosen at once.
			if (nextWizardPage.isNone() && (currentWizardPage.isNone() || hasPassedCurrentWizardPage)) {
				nextWizardPage = McOpt.opt(wizardPageLayout);
			} else if (currentWizardPage.isDefined() && currentWizardPage.get().equals(wizardPageLayout)) {
				hasPassedCurrentWizardPage = true;
			}
		}

		@Override
		public void visitWizardConditional(MiWizardConditional wizardConditional) {
			if (logger.isDebugEnabled()) {
				logger.debug("visiting wizard conditional");
			}
			if (nextWizardPage.isNone()) {
				// Before the current page has been passed, the branch returned by getBranch() is
				// walked without evaluating conditions; after it, resolveBranch(env) evaluates the
				// conditions to pick a branch. When neither yields a branch, the conditional is
				// skipped.
				if (!hasPassedCurrentWizardPage && wizardConditional.getBranch().isDefined()) {
					MiWizardConditional.MiBranch branch = wizardConditional.getBranch().get();
					branch.acceptVoid(this);
				} else {
					MiOpt<MiWizardConditional.MiBranch> branchPtr = wizardConditional.resolveBranch(env);
					if (branchPtr.isDefined()) {
						MiWizardConditional.MiBranch branch = branchPtr.get();
						branch.acceptVoid(this);
					}
				}
			}
		}

		@Override
		public void visitWizardConditionalBranch(MiWizardConditional.MiBranch wizardConditionalBranch) {
			if (logger.isDebugEnabled()) {
				logger.debug("visiting wizard conditional branch");
			}
			Iterator<MiWizardDescendant> iterator = wizardConditionalBranch.getSyntaxChildren().iterator();
			// Stops iterating the branch's children as soon as a next page has been found.
			while (nextWizardPage.isNone() && iterator.hasNext()) {
				iterator.next().acceptVoid(this);
			}
		}
	}

	/**
	 * Non-static inner class so each page can reach the owning wizard's layout context,
	 * description and finish title.
	 */
	private final class McWizardPageLayout extends McAbstractSyntaxNode implements MiWizardPageLayout {

		private final McWizardLayout wizard;
		private final MiTitleExpression titleExpression;
		private final MiTitleExpression pageFinishTitleExpression;
		private final MiKey form;
		private final MiMdmlFunction<McStringDataValue> description;
		private final MiConditional.MiSyntaxBranch<MiSyntaxNode> mandatory;
		private MiList<MiKey> preTriggers = McTypeSafe.createArrayList();
		private MiList<MiKey> postTriggers = McTypeSafe.createArrayList();

		private McWizardPageLayout(XWizardPage xWizardPage, String path) {
			// An unnamed page gets its tree path, such as "#/1", as its key.
			super(McKey.key(xWizardPage.getName()==null?path:xWizardPage.getName()));
			wizard = McWizardLayout.this;
			titleExpression = new McTitleExpression(xWizardPage.getTitle());
			pageFinishTitleExpression = new McTitleExpression(xWizardPage.getFinishTitle());
			form = McKey.key(xWizardPage.getForm());
			// Trigger lists start empty and are replaced only when the attribute is present;
			// parsed names are then passed to the pane state's resolveTriggerNames.
			if(xWizardPage.getPostTrigger()!=null){
				postTriggers = McMdmlParserUtility.parseSequenceIdList(xWizardPage.getPostTrigger());
				layoutContext.getPaneState().resolveTriggerNames(postTriggers);
			}
			if(xWizardPage.getPreTrigger()!=null){
				preTriggers = McMdmlParserUtility.parseSequenceIdList(xWizardPage.getPreTrigger());
				layoutContext.getPaneState().resolveTriggerNames(preTriggers);
			}

			if (xWizardPage.getDescription() != null) {
				MiText textDescr = McAttributeUtils.resolveTitle(xWizardPage.getDescription());
				description = McDescriptionFunction.createNoArgsDescription(McKey.undefined(), textDescr);
			}
			else if (xWizardPage.getDescriptionElement() != null) {
				XDescription xDescription = McDescriptionHandler.handleDescriptionRef(xWizardPage.getDescriptionElement(), layoutContext);
				description = McDescriptionFunction.parseXDescription(McKey.undefined(), xDescription);
			}
			else {
				// With no page description, the wizard's description function is reused.
				description = wizard.description;
			}
			mandatory = new McConditional.McSyntaxBranch<>(McOpt.opt(xWizardPage.getMandatory()), true);
		}

		@Override
		public MiKey getFormName() {
			return form;
		}

		@Override
		public MiTitleExpression getPageTitleExpression() {
			return titleExpression;
		}

		@Override
		public MiTitleExpression getFinishTitleExpression() {
			// Page finish title is passed first and the wizard's second to getPrioritized, which
			// picks between them.
			return McTitleExpressionUtil.getPrioritized(pageFinishTitleExpression, wizardFinishTitleExpression);
		}

		@Override
		public MiList<MiKey> getPreTriggerNames() {
			return preTriggers;
		}

		@Override
		public MiList<MiKey> getPostTriggerNames() {
			return postTriggers;
		}

		@Override
		public boolean isMandatory(MiEvaluationContext env, boolean defaultMandatory) {
			// The caller supplies the fallback used when the page's condition does not decide.
			return mandatory.evaluate(env, defaultMandatory);
		}

		@Override
		public MiMdmlFunction<McStringDataValue> getDescriptionFunction() {
			return description;
		}

		@Override
		public <RETURN> RETURN accept(MiMdmlVisitor<RETURN> visitor) {
			return visitor.visitWizardPageLayout(this);
		}

		@Override
		public void acceptVoid(MiMdmlVoidVisitor visitor) {
			visitor.visitWizardPageLayout(this);
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			// Name-only hash, matching equals; a null name hashes to 0.
			return prime * ((getName() == null) ? 0 : getName().hashCode());
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			McWizardPageLayout other = (McWizardPageLayout)obj;
			if (getName() == null) {
				if (other.getName() != null) {
					return false;
				}
			} else {
				if (!getName().equalsTS(other.getName())) {
					return false;
				}
			}
			return true;
		}

		@Override
		public String toString() {
			// Includes the owning wizard's string form after the page title.
			final StringBuilder sb = new StringBuilder("McWizardPageLayout");
			sb.append('[');
			sb.append("title=").append(titleExpression).append(',');
			sb.append("wizard=").append(wizard.toString());
			sb.append(']');
			return sb.toString();
		}
	}

	/**
	 * Wizard flavour of the generic conditional whose only job is to dispatch visitors to the
	 * wizard-specific visit methods.
	 */
	private static final class McWizardConditional extends McConditional<MiWizardLayout.MiWizardConditional.MiBranch> implements MiWizardConditional {
		private McWizardConditional(MiWizardLayout.MiWizardConditional.MiBranch ifBranch) {
			super(ifBranch);
		}

		@Override
		public <RETURN> RETURN accept(MiMdmlVisitor<RETURN> visitor) {
			return visitor.visitWizardConditional(this);
		}

		@Override
		public void acceptVoid(MiMdmlVoidVisitor visitor) {
			visitor.visitWizardConditional(this);
		}

		/**
		 * A branch holds wizard descendants, so conditionals may nest pages and further
		 * conditionals.
		 */
		private static class McBranch extends McConditional.McSyntaxBranch<MiWizardLayout.MiWizardDescendant> implements MiWizardLayout.MiWizardConditional.MiBranch {
			public McBranch(MiOpt<String> conditionStrPtr, boolean isDefault) {
				super(conditionStrPtr, isDefault);
			}

			@Override
			public <RETURN> RETURN accept(MiMdmlVisitor<RETURN> visitor) {
				return visitor.visitWizardConditionalBranch(this);
			}

			@Override
			public void acceptVoid(MiMdmlVoidVisitor visitor) {
				visitor.visitWizardConditionalBranch(this);
			}
		}
	}

}
