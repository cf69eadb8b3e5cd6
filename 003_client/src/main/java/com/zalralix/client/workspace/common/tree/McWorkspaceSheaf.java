/*
 * Bundles branches under one parent clump and indexes them by branch id, so a branch can be
 * fetched by id and the sheaf can print itself as an indented tree. Adding goes through the
 * superclass first and then into the id table. Printing walks the id table and hands each branch
 * the next indent level.
 */
package com.zalralix.client.workspace.common.tree;

import com.zalralix.util.MiIdentifier;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

import java.util.Map;

public abstract class McWorkspaceSheaf<
	C extends MiWorkspaceClump<P, C, S, B>,
	S extends MiWorkspaceSheaf<P, C, S, B>,
	B extends MiWorkspaceBranch<P, C, S, B>,
	P extends MiWorkspacePane>
	extends McSheaf<C, S, B>
	implements MiWorkspaceSheaf<P, C, S, B> {
	/**
	 * Id-to-branch index filled only by add; get, toStringTree and toStringVerbose all read from
	 * it.
	 */
	private final MiMap<MiIdentifier, B> branchLookupTable = McTypeSafe.createHashMap();

	protected McWorkspaceSheaf(final C parentClump) {
		super(parentClump);
	}

	@Override
	public void add(final B branch) {
		super.add(branch);
		final MiIdentifier branchId = branch.getId();
		// Ids must be unique within this sheaf: a repeated id leaves the first branch in the table
		// and fails with a message showing the key and both branches.
		if(!this.branchLookupTable.containsKeyTS(branchId)) {
			this.branchLookupTable.put(branchId, branch);
		} else {
			final StringBuilder message = new StringBuilder("Cannot add a branch with a used key\n");
			message.append("\tKey: ").append(branchId.asString()).append('\n');
			message.append("\tProvided branch: ").append(branch.toString()).append('\n');
			message.append("\tExisting branch: ").append(this.branchLookupTable.getTS(branchId).toString()).append('\n');
			throw McError.create(message.toString());
		}
	}

	@Override
	public B get(final MiIdentifier id) {
		return this.branchLookupTable.getTS(id);
	}

	@Override
	public B getRootBranch() {
		// The sheaf keeps no root of its own and asks the parent clump given to its constructor.
		final C parentClump = getParentClump();
		return parentClump.getRootBranch();
	}

	@SuppressWarnings("unused")
	private String toStringTreeRoot() {
		return getRootBranch().toStringWorkspaceTree(0);
	}

	@SuppressWarnings("unused")
	private String toStringTree() {
		return toStringTree(0);
	}

	@Override
	public String toStringTree(final int indentLevel) {
		final StringBuilder sb = new StringBuilder();
		// Two spaces per level, so level 2 puts four spaces before "Sheaf [" and each branch below
		// is printed at level 3.
		for(int i = 0; i < 2 * indentLevel; i++) {
			sb.append(" ");
		}
		sb.append("Sheaf [");
		// The label uses the parent clump's name, since the sheaf declares no name of its own.
		sb.append(getParentClump().getName().asString());
		sb.append("]\n");
		// Branches print in the lookup table's iteration order.
		for(final B branch : this.branchLookupTable.values()) {
			sb.append(branch.toStringWorkspaceTree(indentLevel + 1));
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return toStringTree();
	}

	@SuppressWarnings({"unused", "UnusedDeclaration"})
	private String toStringVerbose() {
		final StringBuilder sb = new StringBuilder(500);
		sb.append("Component Sheaf:\n");
		sb.append(super.toString());
		sb.append("\nLookup table: [\n");
		for(final Map.Entry<MiIdentifier, B> entry : this.branchLookupTable.entrySetTS()) {
			sb.append('\t').append(entry.getKey().toString()).append(" -> ").append(entry.getValue().toString()).append('\n');
		}
		sb.append(']');
		return sb.toString();
	}

}
