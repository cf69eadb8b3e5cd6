/*
 * Holds, for each tree branch, whether it is selected, unselected or hidden, together with an
 * origin and the branch that was selected before. It can be built, edited and compared with
 * another such appearance. Instances are filled through the nested creator or copied by
 * newInstance. build then settles the selection: it records an existing selected branch as the
 * previous one or, when none is selected, selects the first unselected branch. Edits through
 * setAppearance and addAppearance keep at most one branch selected, and compareExposingLevel folds
 * per-branch changes against a second appearance into one level, which equalsTS also uses.
 */
package com.zalralix.client.workspace.common.tree.features;

import com.zalralix.client.workspace.common.MiWorkspace.MiBranch;
import com.zalralix.client.workspace.common.MiWorkspace.MiBranch.MeAppearance;
import com.zalralix.client.workspace.common.MiWorkspace.MiSheaf.MiAppearance;
import com.zalralix.client.workspace.common.MiWorkspace.MiSheaf.MiAppearance.MeOrigin;
import com.zalralix.client.workspace.common.MiWorkspace.MiSheaf.MiAppearance.MiBuilder;
import com.zalralix.client.workspace.common.MiWorkspace.MiSheaf.MiAppearanceBase;
import com.zalralix.client.workspace.common.MiWorkspace.MiSheaf.MiAppearanceBase.MeExposeLevel;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiMap;

import java.util.Iterator;
import java.util.Map;

///////////////////////////////////////////////////////////////////////
final public class McSheafAppearance implements MiAppearance, MiBuilder {

	/**
	 * Each branch maps to exactly one appearance. The entry holding SELECTED is the selected
	 * branch, and getSelectedBranch requires at most one such entry.
	 */
	private final MiMap<MiBranch, MeAppearance> appearanceMap = McTypeSafe.createHashMap();

	/**
	 * Starts as DATA. setOrigin through the builder or the creator marks it as defined, while a
	 * copy made by newInstance keeps it marked as not defined.
	 */
	private MeOrigin origin = DEFAULT_ORIGIN;
	private boolean originDefined = false;
	/**
	 * Set by build to the branch selected at that moment, or copied by newInstance. Selection
	 * edits do not change it, so it lags behind until the next build.
	 */
	private MiOpt<MiBranch> previousSelected = McOpt.none();

	private static final MeOrigin DEFAULT_ORIGIN = MeOrigin.DATA;

	private McSheafAppearance() {}

	//////////// CREATORS

	static private McCreator createCreator() {

		return new McCreator();
	}

	/**
	 * Copies every branch appearance, the origin and the previous selection into a new builder
	 * without running build, so the copy keeps its selection as it was, even when no branch is
	 * selected.
	 */
	public static MiBuilder newInstance(final MiAppearance appearance) {
		final McCreator appearanceCreator = createCreator();
		for(MiBranch branch : appearance.allBranches()) {
			appearanceCreator.add(branch, appearance.getAppearance(branch));
		}
		appearanceCreator.setOrigin(appearance.getOrigin(), false);
		appearanceCreator.setPreviousSelected(appearance.getPreviousSelectedBranch());
		return appearanceCreator.buildCeator();
	}

	/**
	 * Fills one fresh instance directly, and the builder it hands out is that same object. add
	 * puts entries without the single-selection check, so adding two SELECTED branches makes
	 * create throw from getSelectedBranch.
	 */
	public static final class McCreator {

		private final McSheafAppearance sheafAppearance = new McSheafAppearance();

		private McCreator() {
			this.sheafAppearance.originDefined = false;
			this.sheafAppearance.origin = DEFAULT_ORIGIN;
			this.sheafAppearance.appearanceMap.clear();
			this.sheafAppearance.previousSelected = McOpt.none();
		}

		public McCreator add(final MiBranch branch, final MeAppearance appearance) {
			this.sheafAppearance.appearanceMap.put(branch, appearance);
			return this;
		}

		/**
		 * Runs build, so a creator holding unselected but no selected branches returns an
		 * appearance whose first unselected branch is now selected.
		 */
		public MiAppearance create() {
			return this.sheafAppearance.build();
		}

		public void setOrigin(final MeOrigin origin) {
			setOrigin(origin, true);
		}

		private void setOrigin(final MeOrigin origin, final boolean newOriginDefined) {
			this.sheafAppearance.setOrigin(origin, newOriginDefined);
		}

		private void setPreviousSelected(final MiOpt<MiBranch> branch) {
			this.sheafAppearance.previousSelected = branch;
		}

		private MiBuilder buildCeator() {
			return this.sheafAppearance;
		}
	}

	/**
	 * An appearance with no branches; build changes nothing here because there is nothing to
	 * select.
	 */
	public static MiAppearance create() {
		final McCreator appearanceCreator = createCreator();
		return appearanceCreator.buildCeator().build();
	}

	/**
	 * Concatenates the branches holding either appearance. With two different appearances no
	 * branch occurs twice, since each branch maps to one value.
	 */
	private MiCollection<MiBranch> allBranches(final MeAppearance appearance1, final MeAppearance appearance2) {
		final MiCollection<MiBranch> branchs = McTypeSafe.createCollection();
		final MiCollection<MiBranch> allBranches1 = allBranches(appearance1);
		branchs.addAll(allBranches1);
		final MiCollection<MiBranch> allBranches2 = allBranches(appearance2);
		branchs.addAll(allBranches2);
		return branchs;
	}

	@Override
	public MiCollection<MiBranch> allBranches(final MeAppearance appearance) {
		final MiCollection<MiBranch> branchs = McTypeSafe.createCollection();
		for(Map.Entry<MiBranch, MeAppearance> entry : this.appearanceMap.entrySetTS()) {
			final MeAppearance entryAppearance = entry.getValue();
			if(entryAppearance == appearance) {
				branchs.add(entry.getKey());
			}
		}
		return branchs;
	}

	@Override
	public Iterable<MiBranch> allBranches() {
		return this.appearanceMap.keySet();
	}

	@Override
	public MeAppearance getAppearance(final MiBranch branch) {
		return this.appearanceMap.getTS(branch);
	}

	@Override
	public MiOpt<MeAppearance> getAppearanceOpt(final MiBranch branch) {
		return this.appearanceMap.getOptTS(branch);
	}

	@Override
	public int getNumBranches() {
		return this.appearanceMap.size();
	}

	@Override
	public int getNumVisibleBranches() {
		// Visible means SELECTED or UNSELECTED, so HIDDEN branches are left out. For example, two
		// unselected, one selected and one hidden branch give 3.
		return allBranches(MeAppearance.SELECTED, MeAppearance.UNSELECTED).size();
	}

	@Override
	public MiOpt<MiBranch> getSelectedBranch() {
		final MiCollection<MiBranch> branches = allBranches(MeAppearance.SELECTED);
		final int numSelectedBranches = branches.size();
		if(numSelectedBranches < 1) {
			return McOpt.none();
		} else if(numSelectedBranches == 1) {
			final Iterator<MiBranch> iterator = branches.iterator();
			final MiBranch branch = iterator.next();
			return McOpt.opt(branch);
		} else {
			// Reached when more than one entry is SELECTED. updateAppearance prevents this, but
			// the creator's add does not.
			throw McError.create("More than one branch selected");
		}
	}

	/**
	 * @return the previously selected branch
	 */
	@Override
	public MiOpt<MiBranch> getPreviousSelectedBranch() {
		return this.previousSelected;
	}

	@Override
	public MeOrigin getOrigin() {
		return this.origin;
	}

	@Override
	public MiAppearance build() {

		// Throws here if more than one branch is SELECTED.
		final MiOpt<MiBranch> selectedBranch = getSelectedBranch();
		final MiCollection<MiBranch> allUnselectedBranches = allBranches(MeAppearance.UNSELECTED);
		final int numUnselectedBranches = allUnselectedBranches.size();

		if(!selectedBranch.isDefined()) {
			//if no branches are selected, select the first unselected branch (by default)
			if(numUnselectedBranches > 0) {
				// Which branch counts as first depends on the map's iteration order, not on
				// insertion order.
				final MiBranch unselectedBranch = allUnselectedBranches.iterator().next();
				setAppearance(unselectedBranch, MeAppearance.SELECTED);
			}
		} else {
			// previousSelected is updated only on this path, so after an automatic selection above
			// it keeps its former value.
			this.previousSelected = selectedBranch;
		}

		return this;
	}

	/**
	 * Demoting the current selection before storing keeps at most one SELECTED entry. If the
	 * branch being set is already the selected one, it is demoted and then put back as SELECTED.
	 */
	private MiBuilder updateAppearance(final MiBranch branch, final MeAppearance appearance) {
		if(appearance == MeAppearance.SELECTED) {
			final MiOpt<MiBranch> selectedBranch = getSelectedBranch();
			if(selectedBranch.isDefined()) {
				this.appearanceMap.put(selectedBranch.get(), MeAppearance.UNSELECTED);
			}
		}
		this.appearanceMap.put(branch, appearance);
		return this;
	}

	@Override
	public MiBuilder setAppearance(final MiBranch branch, final MeAppearance appearance) {
		// setAppearance only changes existing branches and addAppearance only adds new ones; each
		// throws in the other case.
		if(!this.appearanceMap.containsKeyTS(branch)) {
			throw McError.create("Branch cannot be defined on appearance-map as it does not exist as key");
		}
		return updateAppearance(branch, appearance);
	}

	@Override
	public MiBuilder addAppearance(final MiBranch branch, final MeAppearance appearance) {
		if(this.appearanceMap.containsKeyTS(branch)) {
			throw McError.create("Branch cannot be added to appearance-map as it does already exist");
		}
		return updateAppearance(branch, appearance);
	}

	@Override
	public MiBuilder setOrigin(final MeOrigin newOrigin) {
		setOrigin(newOrigin, true);
		return this;
	}

	private MiBuilder setOrigin(final MeOrigin newOrigin, final boolean newOriginDefined) {
		this.originDefined = newOriginDefined;
		this.origin = newOrigin;
		return this;
	}

	@Override
	public boolean isSelectedBranch(final MiBranch branch) {
		final MiOpt<MiBranch> optSelectedBranch = getSelectedBranch();
		// False when nothing is selected, and throws like getSelectedBranch when more than one
		// branch is.
		return optSelectedBranch.isDefined() && (optSelectedBranch.get()).equals(branch);
	}

	@Override
	public boolean isSelectedBranch(final MiOpt<? extends MiBranch> optBranch) {
		if(optBranch.isNone()) {
			return false;
		}
		return isSelectedBranch(optBranch.get());
	}

	@Override
	public String toString() {
		// Also throws if more than one branch is selected, because it calls getSelectedBranch.
		final StringBuilder builder = new StringBuilder("Appereances: [\n");
		for(final MiBranch branch : this.appearanceMap.keySet()) {
			builder.append(branch.getName().asString());
			builder.append(": ");
			builder.append(getAppearance(branch).toString());
			builder.append('\n');
		}
		builder.append("], origin:").append(this.origin);
		builder.append("\n selected branch: ").append(getSelectedBranch().toString());
		builder.append("\n previous selected branch: ").append(getPreviousSelectedBranch().toString());
		return builder.toString();
	}

	@Override
	public boolean equalsTS(final MiAppearanceBase appearance) {
		// EQUAL requires the same branch count and the same appearance for every branch compared;
		// origin and previous selection play no part.
		final MeExposeLevel exposingLevel = compareExposingLevel(appearance);
		if(exposingLevel == MeExposeLevel.EQUAL) {
			return true;
		}
		return false;
	}

	/**
	 * Returns whichever of the two levels ranks higher in a fixed order: UNSUITABLE over MORE over
	 * LESS over FOCUS over EQUAL. For example, FOCUS then LESS gives LESS, and LESS then MORE
	 * gives MORE.
	 */
	private MeExposeLevel getPrioritizedLevel(final MeExposeLevel currentLevel, final MeExposeLevel newLevel) {

		switch (currentLevel) {
			case UNSUITABLE:

				switch (newLevel) {
					case UNSUITABLE:
						return currentLevel;
					case MORE:
						return currentLevel;
					case FOCUS:
						return currentLevel;
					case LESS:
						return currentLevel;
					case EQUAL:
						return currentLevel;
					default:
						break; //fall through to exception below
				}
				break;

			case MORE:

				switch (newLevel) {
					case UNSUITABLE:
						return newLevel;
					case MORE:
						return currentLevel;
					case FOCUS:
						return currentLevel;
					case LESS:
						return currentLevel;
					case EQUAL:
						return currentLevel;
					default:
						break; //fall through to exception below
				}
				break;

			case FOCUS:

				switch (newLevel) {
					case UNSUITABLE:
						return newLevel;
					case MORE:
						return newLevel;
					case FOCUS:
						return currentLevel;
					case LESS:
						return newLevel;
					case EQUAL:
						return currentLevel;
					default:
						break; //fall through to exception below
				}
				break;

			case LESS:

				switch (newLevel) {
					case UNSUITABLE:
						return newLevel;
					case MORE:
						return newLevel;
					case FOCUS:
						return currentLevel;
					case LESS:
						return currentLevel;
					case EQUAL:
						return currentLevel;
					default:
						break; //fall through to exception below
				}
				break;

			case EQUAL:

				switch (newLevel) {
					case UNSUITABLE:
						return newLevel;
					case MORE:
						return newLevel;
					case FOCUS:
						return newLevel;
					case LESS:
						return newLevel;
					case EQUAL:
						return currentLevel;
					default:
						break; //fall through to exception below
				}
				break;

			default:
				break; //fall through to exception below
		}
		throw McError.create("Unknown level: " + currentLevel);
	}

	/**
	 * Maps one branch's change to a level. Swapping between selected and unselected is FOCUS,
	 * becoming hidden is LESS, leaving hidden is MORE, and no change is EQUAL.
	 */
	private MeExposeLevel getExposeLevel(final MeAppearance thisAppearance, final MeAppearance newAppearance) {

		switch (thisAppearance) {

			case SELECTED:

				switch (newAppearance) {
					case SELECTED:
						return MeExposeLevel.EQUAL;
					case UNSELECTED:
						return MeExposeLevel.FOCUS;
					case HIDDEN:
						return MeExposeLevel.LESS;
					default:
						break; //fall through to exception below
				}
				break;

			case UNSELECTED:

				switch (newAppearance) {
					case SELECTED:
						return MeExposeLevel.FOCUS;
					case UNSELECTED:
						return MeExposeLevel.EQUAL;
					case HIDDEN:
						return MeExposeLevel.LESS;
					default:
						break; //fall through to exception below
				}
				break;

			case HIDDEN:

				switch (newAppearance) {
					case SELECTED:
						return MeExposeLevel.MORE;
					case UNSELECTED:
						return MeExposeLevel.MORE;
					case HIDDEN:
						return MeExposeLevel.EQUAL;
					default:
						break; //fall through to exception below
				}
				break;

			default:
				break; //fall through to exception below
		}
		throw McError.create("Unknown appearance: " + thisAppearance);
	}

	@Override
	public MeExposeLevel compareExposingLevel(final MiAppearanceBase newAppearance) {

		// Different branch counts give UNSUITABLE without looking at any branch.
		final boolean equalSize = (getNumBranches() == newAppearance.getNumBranches());
		if(!equalSize) {
			return MeExposeLevel.UNSUITABLE;
		}

		// Starting at EQUAL, the lowest rank, lets any differing branch raise the result; branches
		// missing from either side are skipped. Example: A goes SELECTED to UNSELECTED (FOCUS) and
		// B goes HIDDEN to SELECTED (MORE), so the result is MORE.
		MeExposeLevel exposeLevel = MeExposeLevel.EQUAL;
		for(final MiBranch branch : newAppearance.allBranches()) {
			final MiOpt<MeAppearance> optCurrentAppearence = getAppearanceOpt(branch);
			final MiOpt<MeAppearance> optNewAppearence = newAppearance.getAppearanceOpt(branch);
			if(optCurrentAppearence.isDefined() && optNewAppearence.isDefined()) {
				final MeAppearance currentAppearanceValue = optCurrentAppearence.get();
				final MeAppearance newAppearanceValue = optNewAppearence.get();
				final MeExposeLevel level = getExposeLevel(currentAppearanceValue, newAppearanceValue);
				exposeLevel = getPrioritizedLevel(exposeLevel, level);
			}
		}

		return exposeLevel;
	}

}
