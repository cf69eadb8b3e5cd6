/*
 * Turns a workspace link from the definition into a workspace link value: the workspace name, an
 * optional title, and a pane path. The path is built by walking path segments recursively, each
 * segment linking to the next. Each segment becomes a pane link with an optional restriction and
 * an optional focus key map. A segment whose next is another segment is appended before the walk
 * continues. A segment whose next is a field key ends the path and marks the target pane and
 * field.
 */
package com.zalralix.client.pane.state.local.mdml.structure.actions;

import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.links.McPaneLink;
import com.zalralix.api.links.McWorkspaceLink;
import com.zalralix.api.links.MiPaneLink;
import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.api.parsers.mdml.ast.MiLink;
import com.zalralix.api.parsers.mdml.ast.MiMatch;
import com.zalralix.api.parsers.mdml.ast.MiRestriction;
import com.zalralix.api.parsers.mdml.ast.util.McAstVoidVisitor;
import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.api.parsers.mdml.ast.util.MiExpressionAttribute;
import com.zalralix.client.common.action.MiWsLinkExpression;
import com.zalralix.client.pane.state.local.mdml.function.McDescriptionFunction;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McText;
import com.zalralix.util.MiEither;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.text.internal.MiTemplate;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

public final class McWsLinkExpression implements MiWsLinkExpression {

	private final MiLink.MiWorkspaceLink workspaceLink;

	public static MiWsLinkExpression create(final MiLink.MiWorkspaceLink workspaceLink) {
		return new McWsLinkExpression(workspaceLink);
	}

	private McWsLinkExpression(final MiLink.MiWorkspaceLink workspaceLink) {
		this.workspaceLink = workspaceLink;

	}

	@Override
	public MiWorkspaceLink resolveLink(final MiEvaluationContext env) {
		final MiKey workspace = this.workspaceLink.getWorkspace();
		final McWorkspaceLink.Builder builder = new McWorkspaceLink.Builder(workspace);
		if (this.workspaceLink.getWorkspaceTitle().isDefined()) {
			builder.setTitle(this.workspaceLink.getWorkspaceTitle());
		}
		// Filled by traversePath in path order and set on the builder even when empty, i.e. when
		// the link has no path.
		final MiList<MiPaneLink> paneList = McTypeSafe.createArrayList();
		if (this.workspaceLink.getLinkPath().isDefined()) {
			this.traversePath(paneList, builder, this.workspaceLink.getLinkPath().get(), env, workspace);
		}
		builder.setPanePath(paneList);
		return builder.build();
	}

	private void traversePath(
		final MiList<MiPaneLink> paneList, final McWorkspaceLink.Builder builder, final MiLink.MiWorkspaceLink.MiLinkPath linkPath,
		final MiEvaluationContext env, final MiKey workspace) {
		final McPaneLink.Builder paneLinkBuilder = new McPaneLink.Builder(linkPath.getPaneName());
		if (linkPath.getRestriction().isDefined()) {
			final MiRestriction restriction = linkPath.getRestriction().get();
			final MiTemplate template = restriction.getRestrictionTemplate();
			final MiList<MiExpression<McDataValue>> arguments = restriction.getRestrictionArguments();
			final McDescriptionFunction function = McDescriptionFunction.create(workspace, template, arguments);
			// The raw template is the fallback title; if evaluating the description function
			// throws McEvaluatorException, that template is kept unchanged.
			MiText title = template;
			try {
				final McStringDataValue resolvedTitle = function.getExpression().eval(env);
				title = McText.text(resolvedTitle.stringValue());
			}
			catch (final McEvaluatorException e) {}
			paneLinkBuilder.setPaneRestrictionTitle(title);
			final MiExpressionAttribute<McBooleanDataValue> restrictionExpression = restriction.getRestrictionExpression();
			// Only the parts that can be evaluated in this context are evaluated; the rest stays
			// an expression inside the pane link.
			final MiExpression<McBooleanDataValue> partiallyEvaluated = restrictionExpression.partiallyEvaluate(env);
			paneLinkBuilder.setPaneRestriction(partiallyEvaluated);
		}
		if (linkPath.getFocus().isDefined()) {
			final MiDataValueMap focusKeyMap = new McDataValueMap();
			final McAstVoidVisitor childVisitor = new McAstVoidVisitor() {
				// Each match child resolves its value in the context; a value that resolves to
				// nothing leaves its field out of the focus key map.
				public void visitMatch(final MiMatch match) {
					final MiKey fieldName = match.getField();
					match.getValue().resolve(env);
					final MiOpt<McDataValue> value = match.getValue().cache();
					if (value.isDefined()) {
						focusKeyMap.put(fieldName, value.get());
					}
				}

				// Children of the focus that are not match elements contribute nothing.
				public void defaultBehaviour(final MiAstNode node) {}
			};

			for (final MiAstNode child : linkPath.getFocus().get().getChildren()) {
				child.acceptVoid(childVisitor);
			}
			paneLinkBuilder.setFocusKeyMap(focusKeyMap);
		}
		linkPath.getNext().accept(new MiEither.MiVoidVisitor<MiLink.MiWorkspaceLink.MiLinkPath, MiKey>() {
			@Override
			public void visitLeft(final MiLink.MiWorkspaceLink.MiLinkPath linkPath) {
				// The current segment is added before the recursion, so the list runs from the
				// first pane to the target. For example, panes A then B ending in field f give [A,
				// B], with B as target pane and f as its target field.
				paneList.add(paneLinkBuilder.build());
				traversePath(paneList, builder, linkPath, env, workspace);
			}

			@Override
			public void visitRight(final MiKey right) {
				// Only the last segment sets the target pane name and target field, so a path
				// always ends at the pane whose next is a field key.
				builder.setTargetPaneName(linkPath.getPaneName());
				paneLinkBuilder.setTargetPaneField(right);
				paneList.add(paneLinkBuilder.build());
			}
		});
	}
}
