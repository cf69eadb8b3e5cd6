/*
 * Turns one parsed link path into a workspace link with a single walk of its tree by a fresh
 * visitor. visitLink starts the workspace link builder. Each waypoint or target then opens a pane
 * link builder, which its restriction and focus children fill in before it is built and appended
 * to the pane path. Nested visits share data only through the visitor's mutable fields, so the
 * order workspace, then pane, then restriction or focus must hold.
 */
package com.zalralix.client.pane.state.local.mdml.structure.links;

import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.links.McPaneLink;
import com.zalralix.api.links.McWorkspaceLink;
import com.zalralix.api.links.MiPaneLink;
import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.api.parsers.mdml.ast.MiFocus;
import com.zalralix.api.parsers.mdml.ast.MiLinkPath;
import com.zalralix.api.parsers.mdml.ast.MiLinkPathItem;
import com.zalralix.api.parsers.mdml.ast.MiMatch;
import com.zalralix.api.parsers.mdml.ast.MiRestriction;
import com.zalralix.api.parsers.mdml.ast.util.McAstVisitor;
import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.api.parsers.mdml.ast.util.MiExpressionAttribute;
import com.zalralix.client.pane.state.local.mdml.function.McDescriptionFunction;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.text.internal.MiTemplate;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

/**
 *
 * This class builds a workspace link from a link path AST, partially evaluating pane restrictions and resolving
 * focus values using the given evaluation context.
 *
 */
public final class McLinkPathVisitor extends McAstVisitor<MiOpt<MiWorkspaceLink>> {

	/**
	 * Makes a new visitor for each call because its fields carry state between visits. get assumes
	 * the root dispatches to visitLink, since every other visit returns none.
	 */
	public static MiWorkspaceLink computeLink(MiLinkPath linkPathNode, MiEvaluationContext env) {
		final McLinkPathVisitor linkPathVisitor = new McLinkPathVisitor(env);
		return linkPathNode.accept(linkPathVisitor).get();
	}

	private final MiEvaluationContext env;
	/**
	 * Set by visitLink and used by visitTarget, so targets can only be handled inside a link
	 * visit.
	 */
	private McWorkspaceLink.Builder workspaceLink;
	private McPaneLink.Builder currentPaneLink;
	private MiKey workspace;
	private final MiList<MiPaneLink> paneLinkPath = McTypeSafe.<MiPaneLink>createArrayList();
	private final MiDataValueMap focusKeyMap = new McDataValueMap();

	private McLinkPathVisitor(MiEvaluationContext env) {
		this.env = env;
	}

	@Override
	public MiOpt<MiWorkspaceLink> visitLink(MiLinkPath link) {
		// Stored before traversal because visitRestriction needs the workspace key to build its
		// description function.
		workspace = link.getWorkspace();
		workspaceLink = new McWorkspaceLink.Builder(workspace);

		if (link.getWorkspaceTitle().isDefined()) {
			workspaceLink.setTitle(link.getWorkspaceTitle());
		}
		traverseChildren(link);
		// Panes enter the path in the order their visits finish; for example, waypoints A and B
		// followed by target C give the path A, B, C.
		workspaceLink.setPanePath(paneLinkPath);
		return McOpt.opt(workspaceLink.build());
	}

	@Override
	public MiOpt<MiWorkspaceLink> visitWaypoint(MiLinkPathItem.MiWaypoint waypoint) {
		final McPaneLink.Builder paneLink = new McPaneLink.Builder(waypoint.getPaneName());
		// set paneLink as current
		currentPaneLink = paneLink;

		traverseChildren(waypoint);
		paneLinkPath.add(currentPaneLink.build());

		return McOpt.none();
	}

	@Override
	public MiOpt<MiWorkspaceLink> visitTarget(MiLinkPathItem.MiTarget target) {
		final MiKey paneName = target.getPaneName();
		// Besides joining the pane path, the target's name is recorded on the workspace link as
		// its destination pane.
		workspaceLink.setTargetPaneName(paneName);

		McPaneLink.Builder paneLink = new McPaneLink.Builder(paneName);
		final MiKey paneField = target.getTargetPaneField();
		paneLink.setTargetPaneField(paneField);

		// set paneLink as current
		currentPaneLink = paneLink;

		traverseChildren(target);
		paneLinkPath.add(currentPaneLink.build());

		return McOpt.none();
	}

	@Override
	public MiOpt<MiWorkspaceLink> visitRestriction(MiRestriction restriction) {
		final MiTemplate template = restriction.getRestrictionTemplate();
		final MiList<MiExpression<McDataValue>> arguments = restriction.getRestrictionArguments();
		final McDescriptionFunction function = McDescriptionFunction.create(workspace, template, arguments);
		// The raw template is the fallback title. If evaluating the description throws
		// McEvaluatorException, the title stays as the unevaluated template and the link is still
		// built.
		MiText title = template;
		try {
			final McStringDataValue resolvedTitle = function.getExpression().eval(env);
			title = McText.text(resolvedTitle.stringValue());
		} catch (McEvaluatorException ex) {
			// keep the unresolved template as title
		}

		currentPaneLink.setPaneRestrictionTitle(title);

		final MiExpressionAttribute<McBooleanDataValue> restrictionExpression = restriction.getRestrictionExpression();
		// The restriction is stored as the result of partial evaluation against env, not as a
		// final boolean value.
		final MiExpression<McBooleanDataValue> partiallyEvaluated = restrictionExpression.partiallyEvaluate(env);

		currentPaneLink.setPaneRestriction(partiallyEvaluated);
		return McOpt.none();
	}

	@Override
	public MiOpt<MiWorkspaceLink> visitFocus(MiFocus focus) {
		// Clearing first keeps matches from an earlier focus out of this pane's map.
		focusKeyMap.clear();
		traverseChildren(focus);
		currentPaneLink.setFocusKeyMap(focusKeyMap);
		return McOpt.none();
	}

	@Override
	public MiOpt<MiWorkspaceLink> visitMatch(MiMatch match) {
		final MiKey fieldName = match.getField();
		// resolve must run before cache is read. A match whose value stays undefined is left out
		// of the focus map rather than stored as empty.
		match.getValue().resolve(env);
		final MiOpt<McDataValue> value = match.getValue().cache();
		if (value.isDefined()) {
			focusKeyMap.put(fieldName, value.get());
		}

		return McOpt.none();
	}

	@Override
	public MiOpt<MiWorkspaceLink> defaultBehavior(MiAstNode node) {
		return McOpt.none();
	}

}
