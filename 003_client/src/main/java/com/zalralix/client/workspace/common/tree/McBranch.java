/*
 * Holds a branch's clumps keyed by clump type, at most one per type, and links the branch upward
 * to the clump and sheaf that contain it. addClump checks the type, stores the clump and then
 * points the clump back at this branch. getClump, iteration, toString and allSubSheaves all read
 * that same map. The parent branch is not stored: it is derived from the parent clump, so it
 * exists only after setParentClump has been called. Subclasses supply getThisBranch as the typed
 * self-reference and may narrow isClumpTypeAllowed.
 */
package com.zalralix.client.workspace.common.tree;

import com.zalralix.api.workspace.MeClumpType;
import com.zalralix.util.McObject;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;

public abstract class McBranch<C extends MiClump<C, S, B>, S extends MiSheaf<C, S, B>, B extends MiBranch<C, S, B>>
	extends McObject implements MiBranch<C, S, B> {

	private MiOpt<C> optParentClump = McOpt.none();
	private MiOpt<S> optParentSheaf = McOpt.none();
	/**
	 * EnumMap keeps keys in MeClumpType declaration order, so iterator, allSubClumps and toString
	 * list clumps in that order, not in the order they were added.
	 */
	private final MiMap<MeClumpType, C> clumps = McTypeSafe.convertMap(new EnumMap<MeClumpType, C>(MeClumpType.class));

	protected abstract B getThisBranch();

	//-----------------------------------------------------------------
	// ---------------------- PUBLIC -----------------------------------
	//-----------------------------------------------------------------

	//-----------------------------------------------------------------
	// ---------------------- MiBranch ---------------------------------
	//-----------------------------------------------------------------

	@Override
	public void addClump(C clump) {
		// A null clump is skipped without any error.
		if (clump == null) {
			return;
		}
		final MeClumpType clumpType = clump.getType();
		if (!isClumpTypeAllowed(clumpType)) {
			throw McError.create("Clump of type " + clumpType.toString() + " not allowed for clump set " + this.getClass());
		}
		// A second clump of the same type is refused rather than replacing the first.
		if (this.clumps.containsKeyTS(clumpType)) {
			throw McError.create("Clump set already contains a clump of type " + clumpType.toString() + '\n' +
					"Clump Set: " + this.toString() + '\n');
		}
		// The clump must be in the map before setParentBranch runs, because
		// McClump.setParentBranch asserts that this branch already returns that clump for its
		// type.
		this.clumps.put(clump.getType(), clump);
		clump.setParentBranch(getThisBranch());
	}

	protected void addTypedClump(MeClumpType clumpType, C clump) {
		if (clump.getType() != clumpType) {
			StringBuilder message = new StringBuilder(500);
			message.append("Cannot add a clump having clumpType ").append("=").append(clump.getType().toString())
					.append(" as a clump of type ").append(clumpType.toString()).append("\nClump = ").append(clump.toString());
			throw McError.create(message.toString());
		}
		this.addClump(clump);
	}

	/**
	 * This base rule rejects only Empty; overrides should combine it with their own exclusions, as
	 * McWorkspaceBranch does.
	 */
	protected boolean isClumpTypeAllowed(MeClumpType clumpType) {
		return (clumpType != MeClumpType.Empty);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Iterator<C> iterator() {
		return clumps.values().iterator();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder(500);
		sb.append("Clump Set [\n");
		for (MeClumpType clumpType : EnumSet.allOf(MeClumpType.class)) {
			if (clumps.containsKeyTS(clumpType)) {
				C clump = clumps.getTS(clumpType);
				sb.append('\t').append(clumpType.toString()).append(" -> ").append(clump).append('\n');
			}
		}
		sb.append("]");
		return sb.toString();
	}

	@Override
	public MiOpt<C> getClump(MeClumpType clumpType) {
		// A disallowed type throws here, while an allowed type with no stored clump gives none.
		if (!isClumpTypeAllowed(clumpType)) {
			throw McError.create("Attempt to get an incompatible clump type (" + clumpType + ") from a clump-set");
		}
		if (this.clumps.containsKeyTS(clumpType)) {
			return McOpt.opt(this.clumps.getTS(clumpType));
		}
		return McOpt.none();
	}

	@Override
	public boolean equalsTS(MiBranch aThat) {
		return this.equals(aThat);
	}

	@Override
	public void setParentClump(C aParentClump) {
		this.optParentClump = McOpt.opt(aParentClump);
	}

	@Override
	public MiOpt<C> getParentClump() {
		return optParentClump;
	}

	@Override
	public void setParentSheaf(S aParentSheaf) {
		this.optParentSheaf = McOpt.opt(aParentSheaf);
	}

	@Override
	public MiOpt<B> getParentBranch() {
		// Derived on each call: none until a parent clump is set, then whatever that clump reports
		// as its own parent branch.
		if (optParentClump.isDefined()) {
			return optParentClump.get().getParentBranch();
		}
		return McOpt.none();
	}

	@Override
	public MiOpt<S> getParentSheaf() {
		return optParentSheaf;
	}

	@Override
	public Iterable<C> allSubClumps() {
		return clumps.values();
	}

	@Override
	public Iterable<S> allSubSheaves() {
		// Builds a new list on every call, with clumps in map order and each clump's sheaves in
		// their list order.
		final MiList<S> list = McTypeSafe.createArrayList();
		for (C clump : allSubClumps()) {
			list.addAll(clump.getSheaves());
		}
		return list;
	}

}
