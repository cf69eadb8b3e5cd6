/*
 * Declares the client workspace contracts as nested types. Branches are named, and clumps divide
 * their space by splitter positions and can be asked to change zoom state. Sheaves carry an
 * appearance that says, for each branch, whether it is selected, unselected or hidden, and which
 * branch is selected now and which was selected before. Splitter positions and appearances are
 * made through builder interfaces, and a sheaf exposes its current appearance through an inspector
 * view that only has getters. Only the layout type enum contains code.
 */
package com.zalralix.client.workspace.common;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiKeyProvider;
import com.zalralix.util.MiOpt;

import org.eclipse.core.runtime.IAdaptable;

public interface MiWorkspace {

	public static enum MeLayoutType implements MiKeyProvider {
		COMPACTED, NORMAL;

		@Override
		public MiKey getKey() {
			// The key is built from the constant name, so COMPACTED yields McKey.key("COMPACTED"),
			// and renaming a constant changes its key.
			return McKey.key(name());
		}
	}

	public static enum MeTabStyle {
		STANDARD, BUTTON
	}

	public static enum MeZoomState {
		MAXIMIZED, MINIMIZED, NORMAL
	}

	public static enum MeLayoutDirection {
		EAST, SOUTH
	}

	public static interface MiBranch extends IAdaptable {
		public static enum MeAppearance {
			SELECTED, UNSELECTED, HIDDEN
		}

		MiKey getName();
	}

	public static interface MiClump {
		public static interface MiSplitterPosition {

			public static interface MiBuilder {
				MiBuilder setSizeMin(int sizeMin);

				MiBuilder setSizeMax(int sizeMax);

				MiBuilder setSizePercent(float sizePercent);

				MiBuilder setAbstractSize(MiKey sizeKey);

				/**
				 * The fixed size is set together with the side it applies to; see MeFixedControl
				 * for the two fixed modes.
				 */
				MiBuilder setFixedSize(int fixedSize, MeFixedControl fixedControl);

				MiSplitterPosition build();
			}

			/**
			 * No resize changes splitter position, with two modes:
			 * FIRST (top/left) side is fixed and SECOND (bottom/right) side is fixed
			 */
			static enum MeFixedControl {
				NO_FIX, FIRST, SECOND
			}

			int getSizeMin();

			int getSizeMax();

			float getSizePercent();

			int getFixedSize();

			MeFixedControl getFixedControl();
		}

		public static interface MiSplitterRequest extends MiSplitterPosition {
			/**
			 * Total pixel size of the split area; McSplitterRequest.toString applies the inherited
			 * percentage to it.
			 */
			int getAvailableSize();
		}

		void requestZoomState(MeZoomState zoomState);
	}

	public static interface MiSheaf {

		public static interface MiAppearanceBase {

			public static enum MeExposeLevel {
				UNSUITABLE, MORE, FOCUS, LESS, EQUAL
			}

			MiAppearance.MeOrigin getOrigin();

			int getNumBranches();

			int getNumVisibleBranches();

			MiBranch.MeAppearance getAppearance(MiBranch branch);

			MiOpt<MiBranch.MeAppearance> getAppearanceOpt(MiBranch branch);

			MiOpt<MiBranch> getSelectedBranch();

			MiOpt<MiBranch> getPreviousSelectedBranch();

			/**
			 * Marked deprecated; comparisons go through equalsTS below, which only accepts another
			 * MiAppearanceBase.
			 */
			@Override
			@Deprecated
			public boolean equals(Object o);

			@Override
			public int hashCode();

			public boolean equalsTS(MiAppearanceBase o);

			public MeExposeLevel compareExposingLevel(MiAppearanceBase o);

			public boolean isSelectedBranch(MiBranch branch);

			public boolean isSelectedBranch(MiOpt<? extends MiBranch> branch);

			public Iterable<MiBranch> allBranches(MiBranch.MeAppearance appearance);

			public Iterable<MiBranch> allBranches();
		}

		public static interface MiAppearance extends MiAppearanceBase {
			public static enum MeOrigin {
				DATA, GUI
			}

			public static interface MiInspector extends MiAppearanceBase {
			}

			/**
			 * A builder is itself an inspector, so the appearance being assembled can be queried
			 * before build() is called.
			 */
			public static interface MiBuilder extends MiInspector {
				MiBuilder addAppearance(MiBranch branch, MiBranch.MeAppearance app);

				MiBuilder setAppearance(MiBranch branch, MiBranch.MeAppearance app);

				MiBuilder setOrigin(MeOrigin origin);

				MiAppearance build();
			}
		}

		void requestSelectBranch(MiBranch branch);

		MiAppearance.MiInspector getAppearanceInspector();

		MiAppearance.MiBuilder createAppearanceBuilder();
	}
}
