/*
 * Follows a pane reference path from a starting workspace pane to the pane it names, one path
 * component at a time. A component that McParentResolver reads as a parent moves up to the pane
 * that owns the current branch's parent clump. Any other component picks a child branch whose
 * BIND, WITH or MOUNT connection has the component's connection name. It prefers a perfect match
 * on the pane name, or on a component with no source name, over a match on the pane's source name.
 * A component that cannot be resolved throws an McError that names the path and the current pane.
 */
package com.zalralix.client.workspace.model.local.model;

import com.zalralix.api.workspace.MeConnectionType;
import com.zalralix.client.pane.model.MiPaneModel4Workspace.MiPaneReferencePath;
import com.zalralix.client.pane.model.MiPaneModel4Workspace.MiPaneReferencePathComponent;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiBranch;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiClump;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiWorkspacePane;
import com.zalralix.client.workspace.model.local.model.connection.MiConnection;
import com.zalralix.expression.contexts.McParentResolver;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.collections.McRichIterable;
import com.zalralix.util.collections.MiFunction;
import com.zalralix.util.collections.MiRichIterable;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiSet;

import java.util.EnumSet;

final class McWorkspacePaneReferenceResolver {

	/**
	 * Only children joined by these connection types can be reached by a path component; other
	 * connections always give NO_MATCH.
	 */
	private static final MiSet<MeConnectionType> REFERENCE_CONNECTIONS =
			McTypeSafe.convertSet(EnumSet.of(MeConnectionType.BIND, MeConnectionType.WITH, MeConnectionType.MOUNT));

	private enum MeMatch {
		NO_MATCH, MATCH, PERFECT_MATCH
	}

	/**
	 * Stateless singleton that flatMap uses to turn each clump of a branch into its branch models.
	 */
	private enum McGetBranchModels implements MiFunction<MiClump, Iterable<? extends MiBranch>> {
		INSTANCE;
		@Override
		public Iterable<? extends MiBranch> apply(final MiClump clump) {
			return clump.getBranchModels(false, true, false);
		}

	}

	private final MiPaneReferencePath path;

	public McWorkspacePaneReferenceResolver(final MiPaneReferencePath path) {
		this.path = path;
	}

	/**
	 * Each component is resolved from the pane the previous one reached, so with the components
	 * parent and then x, the result is the child of the parent pane reached through connection x.
	 * An empty path returns the given pane unchanged.
	 */
	public MiWorkspacePane resolveReference(final MiWorkspacePane workspacePane) {
		MiWorkspacePane currentWorkspacePane = workspacePane;
		for (final MiPaneReferencePathComponent pathComponent : path.toList()) {
			currentWorkspacePane = resolvePathComponent(pathComponent, currentWorkspacePane);
		}
		return currentWorkspacePane;
	}

	private MiWorkspacePane resolvePathComponent(final MiPaneReferencePathComponent pathComponent, final MiWorkspacePane currentWorkspacePane) {
		// The current pane is expected to have a parent branch, since get() is called on it
		// without a check.
		final MiBranch branch = currentWorkspacePane.getParentBranch().get();
		final McParentResolver parentResolver = McParentResolver.create(pathComponent.getConnectionName());
		if (parentResolver.isParent()) {
			// A root branch has no parent clump, so going up from it is an error rather than
			// returning the same pane.
			if (branch.isRoot()) {
				throw McError.create("Parent pane does not exist in path '" + path + "'.");
			} else {
				final MiClump parentClump = branch.getParentClump().get();
				return parentClump.getParentBranch(true, false).getWorkspacePane();
			}
		}
		final MiOpt<MiWorkspacePane> matchingPanePtr = findBestMatch(pathComponent, branch);
		if (matchingPanePtr.isDefined()) {
			return matchingPanePtr.get();
		}
		throw McError.create("Could not resolve the path component '" + pathComponent + "' in path '" + path + "' for pane: "
				+ branch.getName().asString() + " (" + branch.getWorkspacePane().getTitle().asString() + ")");
	}

	// A perfect match wins at once; otherwise the first plain match is used.
	private MiOpt<MiWorkspacePane> findBestMatch(final MiPaneReferencePathComponent pathComponent, final MiBranch branch) {
		MiOpt<MiWorkspacePane> result = McOpt.none();
		for (final MiBranch childBranch : childBranches(branch)) {
			switch (match(pathComponent, childBranch)) {
			case PERFECT_MATCH:
				return McOpt.opt(childBranch.getWorkspacePane());
			case MATCH:
				if (!result.isDefined()) {
					result = McOpt.opt(childBranch.getWorkspacePane());
				}
				break;
			default:
				break;
			}
		}
		return result;
	}

	/**
	 * The branch itself is wrapped as an iterable of clumps, and the child branches of all its
	 * clumps are joined into one sequence in iteration order.
	 */
	private MiRichIterable<MiBranch> childBranches(final MiBranch branch) {
		return McRichIterable.wrap(branch).flatMap(McGetBranchModels.INSTANCE);
	}

	/**
	 * A matching connection name is needed first. After that, a missing source name or a match on
	 * the pane's own name is perfect, a match on the pane's source name is plain, and anything
	 * else is no match.
	 */
	private MeMatch match(final MiPaneReferencePathComponent pathComponent, final MiBranch childBranch) {
		final MiConnection connection = childBranch.getConnection();
		if (REFERENCE_CONNECTIONS.containsTS(connection.getType())) {
			final MiKey connectionName = connection.getName();
			if (pathComponent.getConnectionName().equalsTS(connectionName)) {
				final MiOpt<MiKey> sourceNamePtr = pathComponent.getSourceName();
				if (!sourceNamePtr.isDefined()) {
					return MeMatch.PERFECT_MATCH;
				}
				final MiKey pathComponentSourceName = sourceNamePtr.get();
				if (pathComponentSourceName.equalsTS(childBranch.getWorkspacePane().getName())) {
					return MeMatch.PERFECT_MATCH;
				} else if (pathComponentSourceName.equalsTS(childBranch.getWorkspacePane().getSourceName())) {
					return MeMatch.MATCH;
				}
			}
		}
		return MeMatch.NO_MATCH;
	}
}
