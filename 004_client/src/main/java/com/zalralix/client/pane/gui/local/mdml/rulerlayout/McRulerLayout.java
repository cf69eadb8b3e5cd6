/*
 * Sizes and places the child controls of an SWT composite on a grid whose columns each carry a
 * minimum, preferred and maximum width, with fixed row positions. The constructor writes the
 * insets into the padding columns, sums the preferred width and builds two tables of distribution
 * steps. On each layout pass actualColumnWidths is filled in one of two ways: from a parent
 * composite that also uses this layout, mapped through exposed tab stops, or by spreading this
 * composite's own client width. layoutContainer then turns those widths into bounds for every
 * child carrying McRulerData. A nested layout reads its parent's actualColumnWidths, so the
 * parent's pass has to run first for them to be current.
 */
package com.zalralix.client.pane.gui.local.mdml.rulerlayout;

import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.ui.attributes.MeAnchoringStrategy;
import com.zalralix.util.layout.MiInsets;
import com.zalralix.util.layout.MiSizes;
import com.zalralix.util.typesafe.MiList;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McRulerLayout extends Layout {

	private static final Logger logger = LoggerFactory.getLogger(McRulerLayout.class);
	private static final int MIN_WIDTH_INDEX = 0;
	private static final int PREF_WIDTH_INDEX = 1;
	private static final int MAX_WIDTH_INDEX = 2;

	/**
	 * Per column, indexed by MIN_WIDTH_INDEX, PREF_WIDTH_INDEX and MAX_WIDTH_INDEX; the
	 * constructor overwrites the min and pref of the padding columns with the insets.
	 */
	private final double[/*column*/][/*min, pref, max*/] columnWidths;

	/**
	 * Top y of each row, indexed by McRulerData.getRow() and used unscaled.
	 */
	private final double[/*row*/] verticalRowPositions;
	/**
	 * Steps that spread widths between min and pref, used when the client area is narrower than
	 * preferredWidth; the next field holds the matching steps between pref and max.
	 */
	private final ArrayList<DistributionStep> fromMinDistributionArray;
	private final ArrayList<DistributionStep> fromPreferredDistributionArray;
	private final int noOfColumns;
	private double preferredWidth;
	private final double height;
	/**
	 * Column widths from the latest layout pass; all zero until the first pass, and read by nested
	 * McRulerLayouts through getActualColumnWidths.
	 */
	private double[] actualColumnWidths;

	/**
	 * Column indices in this layout that bound segments; entry k pairs with entry k of
	 * exposedTabStopConnections, which holds the matching column index in the parent layout.
	 */
	private final MiList<Integer> exposedTabStops;
	private final MiList<Integer> exposedTabStopConnections;
	private final boolean firstColumnIsPadding;
	private final boolean lastColumnIsPadding;
	/**
	 * Index of the right padding column, or Integer.MIN_VALUE when there is none, so it never
	 * equals a real column index.
	 */
	private final int lastPaddingColumnIndex;

	/**
	 * noOfColumns and columnWidths must be assigned before calculateIndexOfLastPaddingColumn,
	 * because that method scans them.
	 */
	public McRulerLayout(MiZalralixPaneState4Gui.MiCardElementLayout layoutElement) {
		this.verticalRowPositions = layoutElement.getVerticalRowPositions();
		this.columnWidths = layoutElement.getColumnWidths();
		this.exposedTabStops = layoutElement.getExposedTabStops();
		this.exposedTabStopConnections = layoutElement.getExposedTabStopConnections();
		this.noOfColumns = columnWidths.length;
		this.actualColumnWidths = new double[noOfColumns];

		this.firstColumnIsPadding = layoutElement.isFirstColumnPadding();
		if (this.firstColumnIsPadding) {
			final double left = layoutElement.getInsets().getLeft();
			this.columnWidths[0][MIN_WIDTH_INDEX] = left;
			this.columnWidths[0][PREF_WIDTH_INDEX] = left;
		}
		this.lastColumnIsPadding = layoutElement.isLastColumnPadding();
		this.lastPaddingColumnIndex = this.calculateIndexOfLastPaddingColumn(layoutElement);

		// preferredWidth and both distribution arrays are built from the widths after the inset
		// values have been written into the padding columns above.
		this.calcualtePanelWidth(this.columnWidths);
		this.height = layoutElement.getHeight().getPreferred();

		this.fromMinDistributionArray = this.createDistributionArray(true);
		this.fromPreferredDistributionArray = this.createDistributionArray(false);
	}

	/**
	 * Takes the right-most column whose max width is above zero as the right padding column, so
	 * trailing zero-width columns are skipped, and gives it the right inset as min and pref.
	 * Example: max widths [5, 40, 8, 0] give index 2.
	 */
	private int calculateIndexOfLastPaddingColumn(MiZalralixPaneState4Gui.MiCardElementLayout layoutElement) {
		if (this.lastColumnIsPadding) {
			for (int i = this.noOfColumns - 1; i >= 0; i--) {
				if (this.columnWidths[i][MAX_WIDTH_INDEX] > 0.0) {
					final double right = layoutElement.getInsets().getRight();
					this.columnWidths[i][MIN_WIDTH_INDEX] = right;
					this.columnWidths[i][PREF_WIDTH_INDEX] = right;
					return i;
				}
			}
			// Reached when every column has a max of zero, so no column gets the right inset.
			return Integer.MIN_VALUE;
		}
		return Integer.MIN_VALUE;
	}

	//***** implementation of Layout *******/
	@Override
	protected Point computeSize(Composite parentContainer, int widthHint, int heightHint, boolean changed) {
		// Hints are ignored: the size is always the sum of preferred column widths and the
		// preferred height, truncated to int.
		return new Point((int)preferredWidth, (int)height);
	}

	/**
	 * Widths are computed before placement because layoutContainer reads the actualColumnWidths
	 * just produced.
	 */
	@Override
	protected void layout(Composite thisContainer, boolean changed) {
		final Object myGeneralLayoutData = thisContainer.getLayoutData();
		if (!this.layoutUsingParentValues(thisContainer.getParent().getLayout(), myGeneralLayoutData)) {
			this.layoutUsingOwnValues(thisContainer);
		}
		this.layoutContainer(thisContainer);
	}

	/**
	 * Child bounds come from prefix sums of actualColumnWidths. Example: widths [10, 20, 30] give
	 * positions [0, 10, 30, 60], so a child at column 1 with span 2 starts at x 10 and is 50 wide
	 * before insets.
	 */
	protected void layoutContainer(Composite thisContainer) {
		// Convert columns to a positions for the widths
		final double[/*column*/] horizontalRowPositions = new double[noOfColumns + 1];
		horizontalRowPositions[0] = 0.0;
		for (int i = 0; i < noOfColumns; i++) {
			horizontalRowPositions[i + 1] = horizontalRowPositions[i] + actualColumnWidths[i];
		}
		final int parentContainerWidth = thisContainer.getBounds().width;

		// Children without McRulerData are neither moved nor resized; they are only logged.
		for (final Control element : thisContainer.getChildren()) {
			final Object layoutData = element.getLayoutData();
			if (!(layoutData instanceof McRulerData)) {
				if (logger.isDebugEnabled()) {
					logger.debug("Layout data: {}", layoutData != null ? layoutData.getClass() : "null"); //$NON-NLS-1$
				}
			} else {
				final McRulerData rulerData = (McRulerData)layoutData;
				final int column = rulerData.getColumn();
				final int row = rulerData.getRow();
				final int span = rulerData.getSpan();
				final MiInsets insets = rulerData.getInsets();
				final MiInsets parentContainerInsets = rulerData.getParentContainerInsets();
				final int widgetMaxWidth = rulerData.getMaxWidth();

				int x = (int)horizontalRowPositions[column];
				int y = (int)verticalRowPositions[row];
				int width = (int)(horizontalRowPositions[column + span] - horizontalRowPositions[column]);
				// Height does not depend on the columns: it is the child's preferred height minus
				// its top and bottom insets.
				int height = rulerData.getHeight().getPreferred() - insets.getTotalVertical();
				width = width - insets.getTotalHorizontal();

				// Offset position by the insets, however, move check if component is in a panel container, in which case the component's insets should not be taken into account
				x = x + insets.getLeft() - parentContainerInsets.getLeft();
				y = y + insets.getTop() - parentContainerInsets.getTop();

				// Apply the anchoring strategy and max width
				if (width > widgetMaxWidth) {
					// Only reached when the cell is wider than the child's max width; FILL and any
					// other value keep the full cell width. Example: cell 100 and max 60 under
					// CENTER move x by 20 and set width 60, while RIGHT moves x by 40.
					switch (rulerData.getAnchoringStrategy()) {
						case LEFT:
							width = widgetMaxWidth;
							break;
						case CENTER:
							x = x + (width - widgetMaxWidth) / 2;
							width = widgetMaxWidth;
							break;
						case RIGHT:
							x = x + (width - widgetMaxWidth);
							width = widgetMaxWidth;
							break;
						default:
					}
				}
				// apply the maximum width of the parent container
				final int widthConstrainedByParentContainer = parentContainerWidth - insets.getTotalHorizontal() + parentContainerInsets.getTotalHorizontal();
				// Final clamp: the child is never wider than the composite's width less its own
				// horizontal insets plus those of the parent container.
				if (width > widthConstrainedByParentContainer) {
					width = widthConstrainedByParentContainer;
				}
				if (logger.isDebugEnabled()) {
					logger.debug("set bounds: {} ({})", new Rectangle(x, y, width, height), element.getClass()); //$NON-NLS-1$
				}
				if (logger.isDebugEnabled()) {
					logger.debug("Parent bounds: {}", element.getParent().getBounds()); //$NON-NLS-1$
				}
				element.setBounds(x, y, width, height);
			}
		}
	}

	/**
	 * Below preferredWidth the columns shrink between min and pref; at or above it they grow from
	 * pref toward max.
	 */
	protected void layoutUsingOwnValues(Composite thisContainer) {
		final int totalWidth = thisContainer.getClientArea().width;
		if (totalWidth < preferredWidth) {
			// between 0 and "min" is not used
			actualColumnWidths = this.calculatePixelDistribution(totalWidth, true);
		} else {
			actualColumnWidths = this.calculatePixelDistribution(totalWidth, false);
		}
	}

	/**
	 * Returns false, leaving actualColumnWidths untouched, when the parent composite's layout is
	 * not an McRulerLayout, so layout falls back to this composite's own width.
	 */
	protected boolean layoutUsingParentValues(Layout parentLayout, Object myGeneralLayoutData) {
		boolean success = false;
		if (parentLayout instanceof McRulerLayout) {
			// Set the layout manual to use the relevant columns of the parent if possible.
			final McRulerData myLayoutData = myGeneralLayoutData != null && myGeneralLayoutData instanceof McRulerData ? (McRulerData)myGeneralLayoutData : null;
			final MeAnchoringStrategy anchoringStrategy = myLayoutData != null ? myLayoutData.getAnchoringStrategy() : MeAnchoringStrategy.FILL;
			// The child's max width plus its horizontal insets; -1 when there is no McRulerData,
			// which is then unused because the strategy defaults to FILL and FILL skips the cap.
			final int maxContainerWidth = myLayoutData != null ? (myLayoutData.getMaxWidth() + myLayoutData.getInsets().getTotalHorizontal()) : -1;
			final McRulerLayout parentRulerLayoutManager = (McRulerLayout)parentLayout;
			// All zeros if the parent has not been laid out yet.
			final double[] parentActualColumnWidths = parentRulerLayoutManager.getActualColumnWidths();
			if (logger.isDebugEnabled()) {
				logger.debug("exposed: {}, connections: {}", exposedTabStops, exposedTabStopConnections); //$NON-NLS-1$

			}
			actualColumnWidths = this.calculatePixelDistribution(parentActualColumnWidths, anchoringStrategy, maxContainerWidth);
			success = true;
		} else {
			success = false;
		}
		return success;
	}

	private double[] getActualColumnWidths() {
		return actualColumnWidths;
	}

	public double getPreferredWidth() {
		return preferredWidth;
	}

	protected double getLowerLimit(boolean fromMinimum, int i) {
		if (fromMinimum) {
			return columnWidths[i][MIN_WIDTH_INDEX];
		}
		return columnWidths[i][PREF_WIDTH_INDEX];
	}

	protected double getUpperLimit(boolean fromMinimum, int i) {
		if (fromMinimum) {
			return columnWidths[i][PREF_WIDTH_INDEX];
		}
		return columnWidths[i][MAX_WIDTH_INDEX];
	}

	/**
	 * Walks consecutive pairs of exposed tab stops: each pair's width is the sum of the parent's
	 * columns between the connected parent stops, spread over this layout's columns between its
	 * own stops. Columns outside every pair stay 0, and with fewer than two tab stops every width
	 * stays 0. Example: own stops [0, 2, 3], connections [0, 3, 5] and parent widths [10, 20, 30,
	 * 40, 50] give 60 over columns 0 and 1 and 90 over column 2.
	 */
	protected double[] calculatePixelDistribution(double[] parentActualColumnWidths, MeAnchoringStrategy anchoringStrategy, int maxContainerWidth) {
		final double[] newSize = new double[noOfColumns];
		final int exposedTabsSize = exposedTabStops.size() - 1;
		double accumulatedWidth = 0;
		for (int tabStopIndex = 0; tabStopIndex < exposedTabsSize; tabStopIndex++) {
			final int fromTabStop = exposedTabStops.get(tabStopIndex);
			final int toTabStop = exposedTabStops.get(tabStopIndex + 1);
			double widthToDistribute = this.calculateTabsWidth(parentActualColumnWidths, tabStopIndex);
			if (anchoringStrategy != MeAnchoringStrategy.FILL && accumulatedWidth + widthToDistribute > maxContainerWidth) {
				// accumulated width can never be larger than the width of the parent container + insets. If it should then
				// each subsequent tab may only increase with what is left from the max width.
				// E.g. max:100 acc: 70 then widthToDistribute can at worst be 30. Net: 100
				widthToDistribute = maxContainerWidth - accumulatedWidth;
			}
			accumulatedWidth = accumulatedWidth + widthToDistribute;
			this.calculatedSegmentOfPixelDistribution(fromTabStop, toTabStop, widthToDistribute, newSize);
		}
		printSizes(newSize);
		return newSize;
	}

	/**
	 * Sums the parent's columns from the first connection, inclusive, to the second, exclusive.
	 */
	private double calculateTabsWidth(double[] parentActualColumnWidths, int tabStopIndex) {
		final int fromTabStopInParent = exposedTabStopConnections.get(tabStopIndex);
		final int toTabStopInParent = exposedTabStopConnections.get(tabStopIndex + 1);
		double widthToDistribute = 0;
		for (int parentActualColumnWidthsIndex = fromTabStopInParent; parentActualColumnWidthsIndex < toTabStopInParent; parentActualColumnWidthsIndex++) {
			widthToDistribute = widthToDistribute + parentActualColumnWidths[parentActualColumnWidthsIndex];
		}
		return widthToDistribute;
	}

	/**
	 * Fills newSize only for columns fromTabStop to toTabStop - 1. Each column first gets its
	 * lower limit, and if that uses up the width the columns stay there even when their sum
	 * exceeds it. The rest goes to the non-padding columns in equal whole-pixel chunks; only what
	 * they cannot take goes to padding columns, and a fraction below one pixel is left over.
	 */
	private void calculatedSegmentOfPixelDistribution(int fromTabStop, int toTabStop, double widthToDistribute, double[] newSize) {
		// Start by calculating if enough pixels exist to fill to preferred.
		double remainsToBeDistributed = widthToDistribute;
		// True when the width fits in the room left up to each column's preferred width; the
		// segment then grows from min toward pref, otherwise from pref toward max.
		final boolean keepUnderPreferred = this.calculateKeepUnderPreferred(fromTabStop, toTabStop, widthToDistribute, newSize);
		// Give all components the value which they cannot avoid to have.
		for (int i = fromTabStop; i < toTabStop; i++) {
			final double lowerLimit = this.getLowerLimit(keepUnderPreferred, i);
			newSize[i] = lowerLimit;
			remainsToBeDistributed -= lowerLimit;
		}
		if (remainsToBeDistributed <= 0) {
			return;
		}

		// Distribute remaining evenly over the components
		// - as long as none of them overflows
out:	while (remainsToBeDistributed >= 1.0) {
			// Recomputed each round because columns fill up; padding columns are never in this
			// list.
			final int[] nonFullColumns = this.getNonFullColumns(keepUnderPreferred, fromTabStop, toTabStop, newSize);
			if (nonFullColumns.length == 0) {
				break;
			}
			final double perfectDistributionChunk = (remainsToBeDistributed / nonFullColumns.length);
			// Example: 10 pixels left and three columns with room 2, 8 and 8: the even share of
			// 3.33 is capped by the smallest room, so each gets 2 and 4 remain; next round the
			// full column drops out and the other two get 2 each.
			final double maxDistributionChunk = this.getMinimumRemaining(keepUnderPreferred, nonFullColumns, newSize);
			// cast to long and use rounding, which will effectively floor the value and make sure that the actual chunk size is never > perfectDistributionChunk
			// FIXME: rounding fails when actualChunkSize < 1...
			final long actualChunkSize = Math.max((long)Math.min(perfectDistributionChunk, maxDistributionChunk), 1);
			for (final int columnIndex : nonFullColumns) {
				newSize[columnIndex] = newSize[columnIndex] + actualChunkSize;
				remainsToBeDistributed -= actualChunkSize;
				if (remainsToBeDistributed < 1.0) { // FIXME: remainsTo might be smaller than required...
					break out;
				}
			}
		}

		// Special case for padding, take what is left.
		while (remainsToBeDistributed >= 1.0) {
			// With no padding column in this segment the leftover is not assigned to any column.
			final int[] paddingColumns = this.getPaddingColumns(fromTabStop, toTabStop);
			if (paddingColumns.length == 0) {
				break;
			}
			final double perfectDistributionChunk = (remainsToBeDistributed / paddingColumns.length);
			final double maxDistributionChunk = this.getMinimumRemaining(keepUnderPreferred, paddingColumns, newSize);
			// Same chunking as above, capped by the smallest room a padding column has left up to
			// its upper limit and never below one pixel.
			final long actualChunkSize = Math.max((long)Math.min(perfectDistributionChunk, maxDistributionChunk), 1);
			for (final int columnIndex : paddingColumns) {
				newSize[columnIndex] = newSize[columnIndex] + actualChunkSize;
				remainsToBeDistributed -= actualChunkSize;
				if (remainsToBeDistributed < 1.0) { // FIXME: remainsTo might be smaller than required...
					return;
				}
			}
		}
	}

	private boolean calculateKeepUnderPreferred(int fromTabStop, int toTabStop, double widthToDistribute, double[] newSize) {
		double accCapacity = 0;
		for (int i = fromTabStop; i < toTabStop; i++) {
			// Room up to the preferred width; columns already at or above pref add nothing.
			// Example: prefs 40 and 60 on empty columns give a capacity of 100, so 90 keeps under
			// preferred and 120 does not.
			final double upToPref = this.getUpperLimit(true, i) - newSize[i];
			if (upToPref > 0) { // we're set older components might have more than pref because since newest component has grown.
				accCapacity += upToPref;
			}
		}
		return widthToDistribute <= accCapacity;
	}

	/**
	 * Smallest room, upper limit minus current width, over the given columns; Double.MAX_VALUE for
	 * an empty array, which callers rule out by checking the length first.
	 */
	private double getMinimumRemaining(boolean fromMinimum, int[] nonFullColumns, double[] newSize) {
		double result = Double.MAX_VALUE;
		for (final int index : nonFullColumns) {
			final double currentWidth = newSize[index];
			final double max = this.getUpperLimit(fromMinimum, index);
			final double remaining = max - currentWidth;
			result = Math.min(result, remaining);
		}
		return result;
	}

	private int[] getNonFullColumns(boolean fromMinimum, int fromTabStop, int toTabStop, double[] newSize) {
		int n = 0;
		final int[] result = new int[toTabStop - fromTabStop];
		for (int i = fromTabStop; i < toTabStop; i++) {
			// A column counts as non-full while it is below its upper limit; the left and right
			// padding columns are excluded whatever their width.
			if ((!this.firstColumnIsPadding || i != 0) && (!this.lastColumnIsPadding || i != this.lastPaddingColumnIndex) && newSize[i] < this.getUpperLimit(fromMinimum, i)) {
				result[n++] = i;
			}
		}
		return Arrays.copyOf(result, n);
	}

	/**
	 * Keeps only the padding columns inside [fromTabStop, toTabStop); a right padding index of
	 * Integer.MIN_VALUE always falls outside.
	 */
	private int[] getPaddingColumns(int fromTabStop, int toTabStop) {
		int n = 0;
		final int[] all = this.getPaddingColumns();
		final int[] result = new int[all.length];
		for (final int index : all) {
			if (index >= fromTabStop && index < toTabStop) {
				result[n++] = index;
			}
		}
		return Arrays.copyOf(result, n);
	}

	private int[] getPaddingColumns() {
		if (this.firstColumnIsPadding) {
			if (this.lastColumnIsPadding) {
				return new int[] { 0, this.lastPaddingColumnIndex };
			} else {
				return new int[] { 0 };
			}
		} else {
			if (this.lastColumnIsPadding) {
				return new int[] { this.lastPaddingColumnIndex };
			}
			return new int[] {};
		}
	}

	/**
	 * Spreads this composite's own width. Example with mins [0, 0], prefs [10, 30] and
	 * fromMinimum: the steps are 20 or more giving 10 to each of columns 0 and 1, then 40 or more
	 * giving 20 to column 1. Width 30 takes the first step fully for [10, 10] and splits the
	 * missing 10 over column 1, giving [10, 20].
	 */
	private double[] calculatePixelDistribution(double width, boolean fromMinimum) {
		final double[] newSize = new double[noOfColumns];
		double sum = 0;
		// start by giving all the minimum size, and add the sum
		for (int i = 0; i < noOfColumns; i++) {
			newSize[i] = this.getLowerLimit(fromMinimum, i);
			sum = sum + newSize[i];
		}
		// Narrower than the lower limits: those are returned unchanged and the children overflow.
		if (width < sum) { // minimum size was larger than actual size if it reaches here
			return newSize;
		}

		final ArrayList<DistributionStep> distributionArray = fromMinimum ? fromMinDistributionArray : fromPreferredDistributionArray;

		for (final DistributionStep dist : distributionArray) {
			// Each threshold is the total width once this step and all earlier ones are fully
			// applied, so steps are taken in list order until the first that does not fit, which
			// is split evenly and ends the walk; width beyond the last threshold is not assigned.
			if (width >= dist.ifMoreThanNoOfPixels) {
				// We have some left - add the distribution
				for (final Integer element : dist.distributionListOfColumns) {
					newSize[element] = newSize[element] + dist.distributeNoOfPixels;
					sum = sum + dist.distributeNoOfPixels;
				}
			} else {
				// The current width is less than "ifMoreThanNoOfPixels" so we must add part of "distributeNoOfPixels"
				final double div = (width - sum) / dist.distributionListOfColumns.size();
				double remainder = width - sum - (div * dist.distributionListOfColumns.size());
				for (final Integer element : dist.distributionListOfColumns) {
					newSize[element] = newSize[element] + div;
					if (remainder > 0) {
						// add it to the first columns 
						newSize[element] = newSize[element] + 1;
						remainder = remainder - 1;
					}
				}
				break;
			}
		}
		printSizes(newSize);
		return newSize;
	}

	/**
	 * Logs the widths with two decimals and does nothing unless debug logging is on.
	 */
	private void printSizes(double[] newSize) {
		if (!logger.isDebugEnabled()) {
			return;
		}
		final StringBuffer logMessage = new StringBuffer(91);
		final DecimalFormat twoDecimals = new DecimalFormat("#0.00");
		logMessage.append('[');
		for (int i = 0; i < newSize.length; i++) {
			logMessage.append(twoDecimals.format(newSize[i]));
			if (i != newSize.length - 1) {
				logMessage.append(", ");
			}
		}
		logMessage.append(']');
		if (logger.isDebugEnabled()) {
			logger.debug(logMessage.toString());
		}
	}

	/**
	 * This method creates an array of DistributionSteps, which are the steps on form:
	 * If the available width is "ifMoreThanNoOfPixels" or more, then add a specific amount ("distributeNoOfPixels") to the columns.
	 */
	private ArrayList<DistributionStep> createDistributionArray(boolean fromMinimum) {
		// Repeatedly finds the smallest range, upper minus lower limit, among the columns still
		// growing, and adds a step that grows all of them by that range minus what earlier steps
		// already gave. Columns whose range equals the smallest then drop out, at least the one
		// that set it, so the loop ends; zero ranges add no step. Example: ranges 10 and 30 with
		// lower limits summing to 0 give steps with threshold 20, 10 to both, then threshold 40,
		// 20 to the second.
		final ArrayList<DistributionStep> distributions = new ArrayList<DistributionStep>();
		int next = 0;
		double distributedPixels = 0.0;
		HashSet<Integer> stillRelevantColumns = new HashSet<Integer>();
		for (int i = 0; i < noOfColumns; i++) {
			stillRelevantColumns.add(i);
			distributedPixels += this.getLowerLimit(fromMinimum, i);
		}
		int prevSteps = 0;
		while (stillRelevantColumns.size() > 0) {
			double nextSteps = Integer.MAX_VALUE;
			for (final Integer element : stillRelevantColumns) {
				nextSteps = Math.min(nextSteps, this.getUpperLimit(fromMinimum, element) - this.getLowerLimit(fromMinimum, element));
			}
			final double thisStep = nextSteps - prevSteps;
			if (thisStep > 0) {
				// The threshold is cumulative: the lower limits of all columns plus every pixel
				// handed out by this step and the earlier ones.
				distributedPixels += thisStep * stillRelevantColumns.size();
				distributions.add(next, new DistributionStep(stillRelevantColumns, distributedPixels, thisStep));
				prevSteps += thisStep;
				next++;
			}
			final HashSet<Integer> tempRelevantColumns = new HashSet<Integer>();
			for (final Integer element : stillRelevantColumns) {
				if (Double.compare(nextSteps, this.getUpperLimit(fromMinimum, element) - this.getLowerLimit(fromMinimum, element)) == 0) {
					// do nothing since we're done ( this column has no more widths )
				} else {
					tempRelevantColumns.add(element);
				}
				stillRelevantColumns = tempRelevantColumns;
			}
		}
		return distributions;
	}

	/** calculate the total width */
	private void calcualtePanelWidth(double[][] widths) {
		// Sum of preferred widths, padding columns included; used by computeSize and to choose
		// between the min and max ranges.
		this.preferredWidth = 0;
		for (final double[] element : widths) {
			this.preferredWidth += element[PREF_WIDTH_INDEX];
		}
	}

	private static class DistributionStep {
		double ifMoreThanNoOfPixels;
		double distributeNoOfPixels;
		final ArrayList<Integer> distributionListOfColumns = new ArrayList<Integer>();

		/**
		 * The column list is a copy of the set in its iteration order.
		 */
		public DistributionStep(HashSet<Integer> stillRelevantColumns, double ifMoreThanNoOfPixels, double distributeNoOfPixels) {
			this.ifMoreThanNoOfPixels = ifMoreThanNoOfPixels;
			this.distributeNoOfPixels = distributeNoOfPixels;
			int i = 0;
			for (final Integer element : stillRelevantColumns) {
				this.distributionListOfColumns.add(i, element);
				i++;
			}
		}

		@Override
		public String toString() {
			final StringBuffer returnString = new StringBuffer();
			returnString.append("If > ").append(this.ifMoreThanNoOfPixels);
			returnString.append(" then distribute ").append(this.distributeNoOfPixels);
			returnString.append(" to each of [");
			final Iterator colIndex = this.distributionListOfColumns.iterator();
			while (colIndex.hasNext()) {
				final Integer col = (Integer)colIndex.next();
				returnString.append(col.toString());
				if (colIndex.hasNext()) {
					returnString.append(", ");
				} else {
					returnString.append(']');
				}
			}
			return returnString.toString();
		}
	}

	/**
	 * Per-child placement data read by layoutContainer: cell, span, row, insets, height, max width
	 * and anchoring. It is built only through the two static factories because the constructor is
	 * private.
	 */
	public final static class McRulerData {
		private final Control component;
		private final int column;
		private final int span;
		private final int row;
		private final MiInsets parentContainerInsets;
		private final MiInsets insets;
		private final MiSizes height;
		private final int maxWidth;
		private final MeAnchoringStrategy anchoringStrategy;

		private McRulerData(Control component, int column, int span, int row, int maxWidth, MeAnchoringStrategy anchoringStrategy, MiSizes height, MiInsets parentContainerInsets, MiInsets insets) {
			this.component = component;
			this.column = column;
			this.span = span;
			this.row = row;
			this.height = height;
			this.parentContainerInsets = parentContainerInsets;
			this.insets = insets;
			this.maxWidth = maxWidth;
			this.anchoringStrategy = anchoringStrategy;
		}

		public static McRulerData createContainerData(Control component, int column, int span, int row, int maxWidth, MeAnchoringStrategy anchoringStrategy,
				MiSizes height,
				MiInsets parentContainerInsets,
				MiInsets insets) {
			return new McRulerData(component, column, span, row, maxWidth, anchoringStrategy, height, parentContainerInsets, insets);
		}

		/**
		 * Same as createContainerData, except that the row is always 0.
		 */
		public static McRulerData createWidgetContainerData(Control component, int column, int span, int maxWidth, MeAnchoringStrategy anchoringStrategy, MiSizes height,
				MiInsets parentContainerInsets,
				MiInsets insets) {
			return new McRulerData(component, column, span, 0, maxWidth, anchoringStrategy, height, parentContainerInsets, insets);
		}


		public MiInsets getParentContainerInsets() {
			return parentContainerInsets;
		}

		@Override
		public String toString() {
			final String newline = System.getProperty("line.separator"); //$NON-NLS-1$
			final StringBuilder sb = new StringBuilder();
			sb.append("component = ").append(component).append(newline);//$NON-NLS-1$
			sb.append(" column = ").append(column); //$NON-NLS-1$
			sb.append(", span = ").append(span); //$NON-NLS-1$
			sb.append(", row =").append(row); //$NON-NLS-1$
			sb.append(" height = ").append(height).append(newline); //$NON-NLS-1$
			sb.append(" insets = ").append(insets).append(newline); //$NON-NLS-1$
			sb.append(" parentInsets = ").append(parentContainerInsets); //$NON-NLS-1$
			return sb.toString();
		}

		public Control getComponent() {
			return component;
		}

		public int getColumn() {
			return column;
		}

		public int getSpan() {
			return span;
		}

		public int getRow() {
			return row;
		}

		/**
		 * Package-private, unlike the other getters.
		 */
		MiInsets getInsets() {
			return insets;
		}

		public MiSizes getHeight() {
			return height;
		}

		public MeAnchoringStrategy getAnchoringStrategy() {
			return anchoringStrategy;
		}

		public int getMaxWidth() {
			return maxWidth;
		}
	}

}
