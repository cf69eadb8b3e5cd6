/*
 * Immutable splitter position, made of a size percentage, a pixel minimum and maximum, and an
 * optional fixed side, created through McBuilder. The builder keeps a static map from size keys,
 * derived from the XeSizeType values, to preset positions. setAbstractSize copies a preset into
 * the builder and remembers its key, and build() then stores the new position under that key, so
 * later lookups of that size get the last built position. The map is shared by all builders.
 */
package com.zalralix.client.workspace.common.splitter;

import com.zalralix.client.workspace.common.MiWorkspace.MiClump.MiSplitterPosition;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

import java.util.EnumSet;

import jaxb.mwsl.structure.XeSizeType;

public final class McClumpSplitterPosition implements MiSplitterPosition {

	public static MiSplitterPosition createMaximized() {
		// Starts from the medium defaults and holds the second (bottom/right) side at 0 pixels, so
		// the first side gets the whole area.
		return new McBuilder()
				.setFixedSize(0, MeFixedControl.SECOND)
				.build();
	}

	public static final class McBuilder implements MiSplitterPosition.MiBuilder {
		private MiKey currentSizeKey = McKey.undefined();

		private static final int MIN_LIMIT = 20;
		private static final int MAX_LIMIT = Integer.MAX_VALUE;
		/**
		 * Presets are built before splitterPositionMap is assigned; this works only because a
		 * fresh builder's currentSizeKey is undefined, so build() does not touch the map. Minimums
		 * work out to 50, 70 and 100 pixels.
		 */
		static final MiSplitterPosition tinySplitterPos = new McBuilder(15f, MIN_LIMIT + 30, 100).build();
		static final MiSplitterPosition smallSplitterPos = new McBuilder(30f, MIN_LIMIT + 50, 170).build();
		static final MiSplitterPosition mediumSplitterPos = new McBuilder(45f, MIN_LIMIT + 80, 400).build();
		static final MiSplitterPosition largeSplitterPos = new McBuilder(55f, MIN_LIMIT + 80, 600).build();
		static final MiSplitterPosition hugeSplitterPos = new McBuilder(75f, MIN_LIMIT + 80, 900).build();
		static final MiSplitterPosition vastSplitterPos = new McBuilder(90f, MIN_LIMIT + 80, MAX_LIMIT).build();
		static final MiSplitterPosition defaultSplitterPos = mediumSplitterPos;
		static MiMap<MiKey, MiSplitterPosition> splitterPositionMap = McTypeSafe.createHashMap();
		static {
			// Build splitter and size mapping
			for (XeSizeType sizeEnum : EnumSet.allOf(XeSizeType.class)) {
				// STANDARD and any value without a case get the medium preset (45%, 100 to 400
				// pixels).
				MiSplitterPosition splitterPos = defaultSplitterPos;
				switch (sizeEnum) {
				case STANDARD:
					splitterPos = defaultSplitterPos;
					break;
				case TINY:
					splitterPos = tinySplitterPos;
					break;
				case SMALL:
					splitterPos = smallSplitterPos;
					break;
				case MEDIUM:
					splitterPos = mediumSplitterPos;
					break;
				case LARGE:
					splitterPos = largeSplitterPos;
					break;
				case HUGE:
					splitterPos = hugeSplitterPos;
					break;
				case VAST:
					splitterPos = vastSplitterPos;
					break;
				default:
					break;
				}
				MiKey key = McKey.key(sizeEnum.value());
				splitterPositionMap.put(key, splitterPos);
			}
		}

		private float sizePct = 0f;
		private int minSize = MIN_LIMIT;
		private int maxSize = MAX_LIMIT;
		/**
		 * Null until setFixedSize sets it together with fixedControl.
		 */
		private MiOpt<Integer> fixedSizePtr;
		private MeFixedControl fixedControl = MeFixedControl.NO_FIX;

		public McBuilder() {
			this(defaultSplitterPos); // deliver ready built object, can be modified with setters
		}

		public McBuilder(MiSplitterPosition splitter) {
			this(splitter.getSizePercent(), splitter.getSizeMin(), splitter.getSizeMax()); // deliver ready built object, can be modified with setters
			// The fixed size is read only when a side is fixed, since on a position of this class
			// getFixedSize asserts that the fixed size is defined.
			if (splitter.getFixedControl() != MeFixedControl.NO_FIX) {
				setFixedSize(splitter.getFixedSize(), splitter.getFixedControl());
			}
		}

		private McBuilder(float aSizePct, int aMinSize, int aMaxSize) {
			this.sizePct = aSizePct;
			this.minSize = aMinSize;
			this.maxSize = aMaxSize;
		}

		@Override
		public MiSplitterPosition build() {
			MiSplitterPosition sp = new McClumpSplitterPosition(this);
			// store result
			if (currentSizeKey.isDefined()) {
				splitterPositionMap.put(currentSizeKey, sp);
			}
			return sp;
		}

		@Override
		public MiBuilder setAbstractSize(MiKey sizeKey) {
			// An undefined key falls back to the STANDARD key.
			MiKey result = McKey.key(XeSizeType.STANDARD.value());
			// handle parameters
			if (sizeKey.isDefined()) {
				result = sizeKey;
			}
			currentSizeKey = result;
			MiSplitterPosition sp = null;
			// For an unknown key the builder's own current values are copied back unchanged; the
			// temporary builder has no size key, so nothing is stored yet. Example: the
			// XeSizeType.SMALL key loads 30%, 70 and 170 pixels, and any fixed size already set is
			// kept.
			if (!splitterPositionMap.containsKeyTS(result)) {
				sp = new McBuilder(sizePct, minSize, maxSize).build();
			} else {
				sp = splitterPositionMap.getTS(result);
			}
			setSizePercent(sp.getSizePercent());
			setSizeMin(sp.getSizeMin());
			setSizeMax(sp.getSizeMax());
			return this;
		}

		@Override
		public MiBuilder setSizeMax(int aMaxSize) {
			this.maxSize = aMaxSize;
			return this;
		}

		@Override
		public MiBuilder setSizeMin(int aMinSize) {
			this.minSize = aMinSize;
			return this;
		}

		@Override
		public MiBuilder setSizePercent(float aSizePercent) {
			this.sizePct = aSizePercent;
			return this;
		}

		@Override
		public MiBuilder setFixedSize(int aFixedSize, MeFixedControl aFixedControl) {
			this.fixedSizePtr = McOpt.opt(aFixedSize);
			this.fixedControl = aFixedControl;
			return this;
		}
	}

	private final float sizePct;
	private final int minSize, maxSize;
	private final MiOpt<Integer> fixedSizePtr;
	private final MeFixedControl fixedControl;

	/**
	 * Produces the default preset values: 45%, 100 to 400 pixels, no fixed side.
	 */
	private McClumpSplitterPosition() {
		this(new McBuilder());
	}

	private McClumpSplitterPosition(McBuilder builder) {
		this(builder.sizePct, builder.minSize, builder.maxSize, builder.fixedSizePtr, builder.fixedControl);
	}

	private McClumpSplitterPosition(float aSizePct, int aMinSize, int aMaxSize, MiOpt<Integer> fixedSizePtr, MeFixedControl fixedControl) {
		sizePct = aSizePct;
		minSize = aMinSize;
		maxSize = aMaxSize;
		this.fixedSizePtr = fixedSizePtr;
		this.fixedControl = fixedControl;
	}

	@Override
	public int getSizeMax() {
		return maxSize;
	}

	@Override
	public int getSizeMin() {
		return minSize;
	}

	@Override
	public float getSizePercent() {
		return sizePct;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Example outputs: "Size: 45.0% in [100-400]pix" or "Fixed SECOND 0 pixels".
		if (fixedControl == MeFixedControl.NO_FIX) {
			sb.append("Size: ").append(sizePct).append("% in [").append(minSize).append('-').append(maxSize).append("]pix");
		} else {
			sb.append("Fixed ").append(fixedControl).append(' ').append(fixedSizePtr.get()).append(" pixels");
		}
		return sb.toString();
	}

	@Override
	public int getFixedSize() {
		McAssert.assertDefined(fixedSizePtr, "Attempt to get fixed size from a non-frozen sash form");
		return fixedSizePtr.get();
	}

	@Override
	public MeFixedControl getFixedControl() {
		return fixedControl;
	}

}
