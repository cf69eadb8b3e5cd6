package com.zalralix.layout;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.zalralix.util.errorhandling.McError;

class McRulerTest {

	private static MiLayoutProblemConstant width(final double min, final double pref, final double max) {
		return McLayoutProblemConstant.create(min, pref, max);
	}

	@Test
	void blocksSpreadTheirWidthOverTheirColumns() {
		final McRuler ruler = McRuler.getRootFactory().createComponentRuler().block(width(40, 80, 120), 4, MeTabType.LABEL, true)
				.block(width(80, 160, 800), 12, MeTabType.START_END, true).build();
		final double[][] widths = ruler.generateLayoutProblem().getSolutionsForRuler(ruler);
		assertArrayEquals(new double[] { 10, 20, 30 }, widths[0]);
		assertArrayEquals(new double[] { 10, 20, 100 }, widths[11]);
		assertThrows(McError.class, () -> McRuler.getRootFactory().createComponentRuler().block(width(1, 1, 1), 4, MeTabType.LABEL, true)
				.block(width(1, 1, 1), 4, MeTabType.LABEL, true));
	}

	@Test
	void columnLayoutAlignsExposedTabStopsOfItsChildren() {
		final McRuler column = McRuler.getRootFactory().createColumnLayoutRuler(McTabStopExposurePolicies.alwaysAllowExposure());
		final McRuler first = column.getChildFactory().createComponentRuler().block(width(60, 60, 60), 6, MeTabType.LABEL, true)
				.block(width(6, 6, 6), 12, MeTabType.START_END, true).build();
		final McRuler second = column.getChildFactory().createComponentRuler().block(width(12, 12, 12), 6, MeTabType.LABEL, false)
				.block(width(600, 600, 600), 12, MeTabType.START_END, true).build();

		assertEquals(Arrays.asList(0, 6, 12), McLayoutUtil.exposedAndConnectedTabStopPositions(first));
		assertEquals(Arrays.asList(0, 12), McLayoutUtil.connectedTabStopPositionsInParentRuler(second));
		final double[][] widths = column.generateLayoutProblem().getSolutionsForRuler(column);
		assertEquals(612, Arrays.stream(widths).mapToDouble(w -> w[0]).sum(), 0.001);
		assertEquals(9, widths[0][0] - widths[6][0], 0.001);
		assertEquals(0, McLayoutUtil.parentRelativeStartPosition(second));
		assertEquals(12, McLayoutUtil.parentRelativeSpan(second));
	}

	@Test
	void rowLayoutSharesColumnsExceptForOverlays() {
		final McRuler row = McRuler.getRootFactory().createRowLayoutRuler(McTabStopExposurePolicies.alwaysDenyExposure());
		final MiRulerFactory children = row.getChildFactory();
		final McRuler left = children.createColumnLayoutRuler(McTabStopExposurePolicies.alwaysAllowExposure());
		final McRuler middle = children.createColumnLayoutRuler(McTabStopExposurePolicies.alwaysAllowExposure());
		final McRuler right = children.createColumnLayoutRuler(McTabStopExposurePolicies.alwaysAllowExposure());
		final McRuler title = children.createComponentRuler().block(width(0, 26, 90), 12, MeTabType.START_END, true).build();

		assertEquals(4, McLayoutUtil.parentRelativeStartPosition(middle));
		assertEquals(4, McLayoutUtil.parentRelativeSpan(right));
		assertEquals(Arrays.asList(8, 12), McLayoutUtil.connectedTabStopPositionsInParentRuler(right));
		assertEquals(0, McLayoutUtil.parentRelativeStartPosition(title));
		assertEquals(Arrays.asList(0, 4), McLayoutUtil.connectedTabStopPositionsInParentRuler(left));
		final double[][] widths = row.generateLayoutProblem().getSolutionsForRuler(row);
		assertEquals(90, Arrays.stream(widths).mapToDouble(w -> w[2]).sum(), 0.001);
	}
}
