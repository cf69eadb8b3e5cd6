/*
 * Holds a clump of one fixed type as an ordered list of sheaves, with an optional link to the
 * branch that owns it. Sheaves are appended by add and addressed by index, and index 0 is the
 * default sheaf. Branch lists are gathered by walking every sheaf's branches in sheaf order. The
 * parent branch is set by McBranch.addClump after the clump is stored there, and the parent clump
 * is reached through that branch, so both stay none until the clump is attached.
 */
package com.zalralix.client.workspace.common.tree;

import com.zalralix.api.workspace.MeClumpType;
import com.zalralix.util.McObject;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public abstract class McClump<C extends MiClump<C, S, B>, S extends MiSheaf<C, S, B>, B extends MiBranch<C, S, B>>
	extends McObject implements MiClump<C, S, B> {

	/**
	 * Index of the sheaf returned by getDefaultSheaf, which is also the only sheaf
	 * McWorkspaceClump.getBranch searches.
	 */
	private static final int DEFAULT_SHEAF_INDEX = 0;

	//-----------------------------------------------------------------
	// ---------------------- PROTECTED ATTRIBUTES ---------------------------------
	//-----------------------------------------------------------------

	protected final MiList<S> sheaves;

	protected final MeClumpType clumpType;

	//-----------------------------------------------------------------
	// ---------------------- PRIVATE -----------------------------------
	//-----------------------------------------------------------------

	private MiOpt<B> parentBranch = McOpt.none();

	//-----------------------------------------------------------------
	// ---------------------- PROTECTED -----------------------------------
	//-----------------------------------------------------------------

	protected McClump(MeClumpType clumpType) {
		this.clumpType = clumpType;
		this.sheaves = McTypeSafe.convertList(new ArrayList<S>());
	}

	protected abstract C getThisClump();

	//-----------------------------------------------------------------
	// ---------------------- PUBLIC -----------------------------------
	//-----------------------------------------------------------------

	@Override
	public void add(S sheaf) {
		this.sheaves.add(sheaf);
	}

	@Override
	public MiList<B> getBranches() {
		return makeBranchList();
	}

	@Override
	public Iterable<S> sheafIterable() {
		return getSheaves();
	}

	@Override
	public MiList<S> getSheaves() {
		// Returns the list object itself, not a copy, so changes made through it alter this clump.
		return this.sheaves;
	}

	@Override
	public S getSheafAt(int sheafIndex) {
		// Valid indexes run from 0 to size minus one; with three sheaves, index 3 or -1 throws an
		// McError.
		this.checkSheafIndex(sheafIndex);
		return this.sheaves.get(sheafIndex);
	}

	@Override
	public S getDefaultSheaf() {
		return this.sheaves.get(DEFAULT_SHEAF_INDEX);
	}

	@Override
	public MeClumpType getType() {
		return this.clumpType;
	}

	@Override
	public Iterator<S> iterator() {
		return sheafIterable().iterator();
	}

	@Override
	public Iterable<B> branchIterable() {
		return makeBranchList();
	}

	@Override
	public int getNumberOfSheaves() {
		return this.sheaves.size();
	}

	private MiList<B> makeBranchList() {
		// A fresh list is filled on every call, so getBranches and branchIterable each return a
		// separate snapshot built from every sheaf's getAll in sheaf order.
		final MiList<B> branches = McTypeSafe.convertList(Collections.<B> synchronizedList(new ArrayList<B>()));
		for (S sheaf : this.sheaves) {
			MiList<B> all = sheaf.getAll();
			branches.addAll(all);
		}
		return branches;
	}

	protected void checkSheafIndex(int sheafIndex) {
		if (0 <= sheafIndex && sheafIndex < this.getNumberOfSheaves()) {
			return;
		}
		throw McError.create("Sheaf index out of bounds: " + sheafIndex + ", max size = " + this.getNumberOfSheaves());
	}

	//-----------------------------------------------------------------
	// ---------------------- PUBLIC (overriding Object) ---------------------------------
	//-----------------------------------------------------------------

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder(500);
		sb.append("Clump of type: ").append(clumpType.toString()).append('\n');
		sb.append("\tExpected number of sheaves: ").append(this.getNumberOfSheaves()).append('\n');
		sb.append("List of sheaves: [\n");
		int counter = 0;
		for (S sheaf : this.sheaves) {
			sb.append('\t').append("Sheaf ").append(counter++).append(' ').append(sheaf.toString()).append('\n');
		}
		sb.append(']');
		return sb.toString();
	}

	@Override
	public void setParentBranch(B b) {
		// Checked only when assertions are enabled: the branch must already map this clump's type
		// to this clump, which is why McBranch.addClump stores the clump before calling this.
		assert b.getClump(this.getType()).get().equals(this) : "attempt to set false parent branch";
		this.parentBranch = McOpt.opt(b);
	}

	@Override
	public MiOpt<B> getParentBranch() {
		return this.parentBranch;
	}

	@Override
	public MiOpt<C> getParentClump() {
		// Climbs two links, from clump to branch and from that branch to its parent clump, and
		// gives none if the first link is missing.
		MiOpt<B> optParentBranch = getParentBranch();
		if (optParentBranch.isNone()) {
			return McOpt.none();
		}
		return optParentBranch.get().getParentClump();
	}

	@Override
	public boolean equalsTS(C aThat) {
		return this.equals(aThat);
	}
}
