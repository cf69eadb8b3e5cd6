/*
 * Turns resolved ruler attributes and block layouts into the layout engine's inputs: a component
 * ruler built from contiguous blocks, and a tab stop exposure policy. Each block's sizes become a
 * min, preferred and max width constant. The exposure policy is built from four singleton policies
 * that test only the tab type, joined with the and/or helpers of McTabStopExposurePolicies.
 */
package com.zalralix.client.pane.state.local.mdml.structure.ruler;

import com.zalralix.client.pane.state.local.mdml.local.McBlockSizes;
import com.zalralix.client.pane.state.local.mdml.structure.elements.MiElementAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McBlocks;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlockLayout;
import com.zalralix.client.pane.state.local.mdml.structure.elements.configuration.MiTabStopDefinition;
import com.zalralix.layout.McLayoutProblemConstant;
import com.zalralix.layout.McRuler;
import com.zalralix.layout.McTabStopExposurePolicies;
import com.zalralix.layout.MeTabType;
import com.zalralix.layout.MiLayoutProblemConstant;
import com.zalralix.layout.MiRulerFactory;
import com.zalralix.layout.MiTabStopExposurePolicy;
import com.zalralix.util.collections.McPredicate;
import com.zalralix.util.collections.McRichIterable;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.typesafe.MiList;

public final class McRulerUtil {

	private McRulerUtil() {} // Hide constructor.

	/**
	 * Packs block sizes into a layout constant in min, preferred, max order.
	 */
	public static final MiLayoutProblemConstant constant(final McBlockSizes sizes) {
		return McLayoutProblemConstant.create(sizes.getMinWidth(), sizes.getPrefWidth(), sizes.getMaxWidth());
	}

	public static final McRuler constructRulerForElement(
		final MiRulerFactory rulerFactory,
		final Iterable<? extends MiBlockLayout> blockLayouts,
		final MiElementAttributes elementAttributes,
		final MiRulerAttributes rulerAttributes) {
		final MiRulerFactory.MiComponentRulerBuilder builder = rulerFactory.createComponentRuler();
		// Blocks matching McBlocks.zeroSpan are dropped before sorting, so they take no part in
		// the contiguity check below.
		final MiList<? extends MiBlockLayout> blocksInOrder = McRichIterable.wrap(blockLayouts)
			.filter(McPredicate.not(McBlocks.zeroSpan()))
			.sort(McBlocks.byBlockProperties());

		// Blocks must tile the ruler from position 0 with no gaps or overlaps. For example, blocks
		// 0 to 2 then 2 to 5 pass, while a first block starting at 1, or a second block starting
		// at 3, fails the assertion.
		int expectNextBlockStartsAt = 0;
		for (final MiBlockLayout blockLayout : blocksInOrder) {
			McAssert.assertTrue(
				expectNextBlockStartsAt == blockLayout.getStartTabStop().getPosition(),
				"Ruler not well-formed. A block must start at the tab stop where the previous block ends.");
			final MiLayoutProblemConstant blockWidth = constant(blockLayout.getWidth());
			final MiTabStopDefinition endTabStop = blockLayout.getEndTabStop();
			// Only the end tab stop goes to the builder, because each start is implied by the
			// previous block's end; that is why contiguity is asserted.
			builder.block(blockWidth, endTabStop.getPosition(), endTabStop.getTabType(), endTabStop.isExposed());
			expectNextBlockStartsAt = endTabStop.getPosition();
		}

		return builder.build();
	}

	public static final MiTabStopExposurePolicy constructTabStopExposurePolicyForRuler(final MiRulerAttributes rulerAttributes) {
		// Without enclose alignment, every tab stop may be exposed unless a rule below narrows it.
		MiTabStopExposurePolicy result = McTabStopExposurePolicies.alwaysAllowExposure();

		// An undefined enclose alignment counts as false.
		if (rulerAttributes.getEncloseAlignment().getElse(false)) {
			// Enclose mode first denies all exposure. It re-allows label or interval tab stops
			// only when that flag is explicitly false, since undefined defaults to true here. For
			// example, enclose true, label false and interval undefined give deny-or-allow-label,
			// which exposes LABEL stops only.
			result = McTabStopExposurePolicies.alwaysDenyExposure();
			if (!rulerAttributes.getEncloseLabelAlignment().getElse(true)) {
				result = McTabStopExposurePolicies.or(result, McAllowLabelExposure.INSTANCE);
			}
			if (!rulerAttributes.getEncloseIntervalAlignment().getElse(true)) {
				result = McTabStopExposurePolicies.or(result, McAllowIntervalExposure.INSTANCE);
			}
		} else {
			// Here undefined counts as false, so only an explicit true removes label or separator
			// stops from the allow-all policy.
			if (rulerAttributes.getEncloseLabelAlignment().getElse(false)) {
				result = McTabStopExposurePolicies.and(result, McDenyLabelExposure.INSTANCE);
			}
			if (rulerAttributes.getEncloseIntervalAlignment().getElse(false)) {
				result = McTabStopExposurePolicies.and(result, McDenyIntervalExposure.INSTANCE);
			}
		}

		return result;
	}

	public static MiTabStopExposurePolicy denyLabelExposure() {
		return McDenyLabelExposure.INSTANCE;
	}

	public static MiTabStopExposurePolicy denyIntervalExposure() {
		return McDenyIntervalExposure.INSTANCE;
	}

	public static MiTabStopExposurePolicy allowLabelExposure() {
		return McAllowLabelExposure.INSTANCE;
	}

	public static MiTabStopExposurePolicy allowIntervalExposure() {
		return McAllowIntervalExposure.INSTANCE;
	}

	private enum McAllowIntervalExposure implements MiTabStopExposurePolicy {
		INSTANCE;

		@Override
		public boolean isExposureAllowed(final int position, final MeTabType type) {
			if ((type == MeTabType.SEPARATOR_START) ||
				(type == MeTabType.SEPARATOR_END)) {
				return true;
			}
			return false;
		}

		@Override
		public String toString() {
			return "McAllowIntervalExposure";
		}
	}

	private enum McAllowLabelExposure implements MiTabStopExposurePolicy {
		INSTANCE;

		@Override
		public boolean isExposureAllowed(final int position, final MeTabType type) {
			if (type == MeTabType.LABEL) {
				return true;
			}
			return false;
		}

		@Override
		public String toString() {
			return "McAllowLabelExposure";
		}
	}

	/**
	 * Complement of the matching allow policy: every type except the ones named may be exposed.
	 */
	private enum McDenyIntervalExposure implements MiTabStopExposurePolicy {
		INSTANCE;

		@Override
		public boolean isExposureAllowed(final int position, final MeTabType type) {
			if ((type != MeTabType.SEPARATOR_START) &&
				(type != MeTabType.SEPARATOR_END)) {
				return true;
			}
			return false;
		}

		@Override
		public String toString() {
			return "McDenyIntervalExposure";
		}
	}

	private enum McDenyLabelExposure implements MiTabStopExposurePolicy {
		INSTANCE;

		@Override
		public boolean isExposureAllowed(final int position, final MeTabType type) {
			if (type != MeTabType.LABEL) {
				return true;
			}
			return false;
		}

		@Override
		public String toString() {
			return "McDenyLabelExposure";
		}
	}

}
