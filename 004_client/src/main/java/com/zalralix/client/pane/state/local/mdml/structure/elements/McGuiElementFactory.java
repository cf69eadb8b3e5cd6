/*
 * Creates the layout-element objects that the GUI layer walks to build a pane: row and column
 * containers, framed groups, forms made of field elements, and single elements that wrap a table,
 * filter or browser pane state. Each element is an instance of an inner class, so each one reads
 * the pane title held by the factory that created it. Container, group and form elements store the
 * geometry passed to the factory and return it unchanged from their getters. Field elements
 * instead read their geometry from the block's computed layout on every call. Consumers tell the
 * element kinds apart through accept, which routes each element to its own visitor method.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements;

import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiBasicElementLayout;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiBrowser;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiBrowserElementLayout;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiCardElementLayout;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiFieldElementLayout;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiFilter;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiFilterElementLayout;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiFormElementLayout;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiGroupElementLayout;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiGroupElementLayout.MiCallback;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiLayoutElementVisitor;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiRowColumnElementLayout;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiTable;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiTableElementLayout;
import com.zalralix.client.pane.state.local.MiPaneFieldState;
import com.zalralix.client.pane.state.local.MiPaneStateLayoutGroup;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MeLayoutDirection;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlockLayout;
import com.zalralix.ui.attributes.MeAnchoringStrategy;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.layout.MiInsets;
import com.zalralix.util.layout.MiSizes;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every element built by one instance reports the same pane title, so elements for panes with
 * different titles need separate factories.
 */
public class McGuiElementFactory implements MiGuiElementFactory {

	private static final Logger logger = LoggerFactory.getLogger(McGuiElementFactory.class);
	/**
	 * Read by GuiElement.getPaneTitle through the enclosing-instance reference that each inner
	 * element carries.
	 */
	private final MiText paneTitle;

	public McGuiElementFactory(final MiText paneTitle) {
		this.paneTitle = paneTitle;
	}

	/**
	 * Chooses the container kind from the direction alone: VERTICAL yields a GuiColumnElement, and
	 * any other direction, such as HORIZONTAL, yields a GuiRowElement. Both kinds are unframed and
	 * get an undefined title. All other arguments are stored as given, so the same widths,
	 * positions and children produce the same geometry in either kind.
	 */
	@Override
	public MiCardElementLayout createContainer(
			final MeLayoutDirection layoutDirection,
			final MiList<Integer> exposedTabStops,
			MiList<Integer> exposedTabStopConnections,
			final double[][] columnWidths,
			final double[] verticalPositions,
			final MiSizes height,
			final int maxWidth,
			final MeAnchoringStrategy anchoringStrategy,
			final MiInsets parentContainerEffectiveInsets,
			final MiInsets insets,
			final MiList<MiCardElementLayout> childElements,
			final int column,
			final int span,
			final boolean firstColumnIsPadding,
			final boolean lastColumnIsPadding) {
		if(layoutDirection == MeLayoutDirection.VERTICAL) {
			return new GuiColumnElement(exposedTabStops, exposedTabStopConnections, columnWidths, verticalPositions, height, maxWidth, anchoringStrategy, parentContainerEffectiveInsets, insets, childElements, column, span, firstColumnIsPadding, lastColumnIsPadding);
		} else {
			return new GuiRowElement(exposedTabStops, exposedTabStopConnections, columnWidths, verticalPositions, height, maxWidth, anchoringStrategy, parentContainerEffectiveInsets, insets, childElements, column, span, firstColumnIsPadding, lastColumnIsPadding);
		}
	}

	/**
	 * Builds an unframed form whose anchoring is fixed to FILL whatever the caller wants. Its
	 * field children are derived from the blocks once, inside the constructor, so block layouts
	 * that change afterwards do not add or remove children.
	 */
	@Override
	public MiCardElementLayout createFormElement(
			final MiList<MiBlock> blocks,
			final MiList<Integer> exposedTabStops,
			MiList<Integer> exposedTabStopConnections,
			final double[][] columnWidths,
			final double[] verticalRowPositions,
			final int column,
			final int span,
			final MiSizes height,
			final int maxWidth,
			final MiInsets parentContainerEffectiveInsets,
			final MiInsets insets,
			final boolean firstColumnIsPadding,
			final boolean lastColumnIsPadding) {
		return new GuiFormElement(blocks, exposedTabStops, exposedTabStopConnections, columnWidths, verticalRowPositions, column, span, height, maxWidth, parentContainerEffectiveInsets, insets, firstColumnIsPadding, lastColumnIsPadding);
	}

	/**
	 * Property form and property table elements carry no geometry of their own and differ only in
	 * the visitor method their accept calls.
	 */
	@Override
	public MiBasicElementLayout createPropertyForm() {
		return new GuiPropertyFormElement();
	}

	@Override
	public MiBasicElementLayout createPropertyTable() {
		return new GuiPropertyTableElement();
	}

	/**
	 * Dispatches on the runtime type of the pane state. The MiTable check runs first, so a state
	 * that implements both MiTable and MiFilter becomes a table element. Any other type raises an
	 * McError naming its class. A null state fails both instanceof checks, and the getClass call
	 * in the message then throws NullPointerException instead.
	 */
	@Override
	public MiBasicElementLayout createTable(final MiPaneStateZalralix paneState) {
		if(paneState instanceof MiTable) {
			return new GuiTableElement((MiTable)paneState);
		} else if(paneState instanceof MiFilter) {
			return new GuiFilterElement((MiFilter)paneState);
		} else {
			throw McError.create("Input is not a table or a filter pane: " + paneState.getClass());
		}
	}

	/**
	 * Follows the same pattern as createTable: only an MiBrowser is accepted, and anything else
	 * raises an McError naming its class.
	 */
	@Override
	public MiBasicElementLayout createBrowser(final MiPaneStateZalralix paneState) {
		if(paneState instanceof MiBrowser) {
			return new GuiBrowserElement((MiBrowser)paneState);
		} else {
			throw McError.create("Input is not a browser: " + paneState.getClass());
		}
	}

	/**
	 * Returns a new placeholder on each call, unframed with an empty title and with column and
	 * span both 0.
	 */
	@Override
	public MiBasicElementLayout createEmptyElement() {
		return new EmptyGuiElement();
	}

	/**
	 * Groups are the only elements this factory creates framed. startPosition becomes the
	 * element's column. The padding flags are not taken from the caller, because the group
	 * constructor fixes them itself. The title the group reports comes from the layout group, as
	 * getTitle below shows.
	 */
	@Override
	public MiCardElementLayout createGroup(
			final MiPaneStateLayoutGroup layoutGroup,
			final MiList<Integer> exposedTabStops,
			final MiList<Integer> exposedTabStopConnections, final double[][] columnWidths,
			final double[] verticalRowPositions,
			final MiList<MiCardElementLayout> childElements,
			final MiInsets parentContainerEffectiveInsets,
			final MiInsets insets,
			final int startPosition,
			final int span,
			final MiSizes height,
			final int maxWidth,
			final MeAnchoringStrategy anchoringStrategy,
			final MiText title,
			final MeLayoutDirection layoutDirection) {
		// The guard skips the logging call entirely when debug output is off; the two placeholders
		// are filled only when it is on.
		if(logger.isDebugEnabled()) {
			logger.debug("exposed: {}, connections: {}", exposedTabStops, exposedTabStopConnections);
		}
		// Only HORIZONTAL counts as a row layout; for VERTICAL, or any other value, isRowLayout
		// reports false.
		final boolean isRowLayout = layoutDirection == MeLayoutDirection.HORIZONTAL;
		return new GuiGroupElement(true, title, exposedTabStops, exposedTabStopConnections, columnWidths, verticalRowPositions, childElements, height, maxWidth, anchoringStrategy, parentContainerEffectiveInsets, insets, startPosition, span, isRowLayout, layoutGroup);
	}

	/**
	 * Holds the frame flag and title shared by every element and resolves the pane title through
	 * the outer factory. Subclasses supply column, span and accept.
	 */
	private abstract class GuiElement implements MiBasicElementLayout {

		protected final boolean framed;
		protected final MiText title;

		public GuiElement(final boolean framed, final MiText title) {
			this.framed = framed;
			this.title = title;
		}

		@Override
		public MiText getPaneTitle() {
			return paneTitle;
		}

		@Override
		public boolean isFramed() {
			return framed;
		}

		@Override
		public MiText getTitle() {
			return title;
		}
	}

	/**
	 * Shared storage for the container, group and form geometry. Arrays and lists are kept by
	 * reference, not copied, so later changes the caller makes to them show through the getters.
	 */
	private abstract class AbstractGuiFormElement extends GuiElement implements MiCardElementLayout {

		private final double[][] columnWidths;
		private final double[] verticalRowPositions;
		private final int column;
		private final int span;
		private final MiList<Integer> exposedTabStops;
		private final MiList<Integer> exposedTabStopConnections;
		private final MiSizes height;
		private final int maxWidth;
		private final MeAnchoringStrategy anchoringStrategy;
		private final MiInsets parentContainerEffectiveInsets;
		private final MiInsets insets;
		private final boolean firstColumnIsPadding;
		private final boolean lastColumnIsPadding;

		AbstractGuiFormElement(final boolean framed, final MiText title, final MiList<Integer> exposedTabStops, MiList<Integer> exposedTabStopConnections, final double[][] columnWidths, final double[] verticalRowPositions, final int column, final int span, final MiSizes height, final int maxWidth, final MeAnchoringStrategy anchoringStrategy, final MiInsets parentContainerEffectiveInsets,
				final MiInsets insets,
				final boolean firstColumnIsPadding, final boolean lastColumnIsPadding) {
			super(framed, title);
			this.exposedTabStops = exposedTabStops;
			this.exposedTabStopConnections = exposedTabStopConnections;
			this.columnWidths = columnWidths;
			this.verticalRowPositions = verticalRowPositions;
			this.column = column;
			this.span = span;
			this.height = height;
			this.maxWidth = maxWidth;
			this.anchoringStrategy = anchoringStrategy;
			this.parentContainerEffectiveInsets = parentContainerEffectiveInsets;
			this.insets = insets;
			this.firstColumnIsPadding = firstColumnIsPadding;
			this.lastColumnIsPadding = lastColumnIsPadding;
		}

		@Override
		public double[][] getColumnWidths() {
			return columnWidths;
		}

		@Override
		public double[] getVerticalRowPositions() {
			return verticalRowPositions;
		}

		@Override
		public MiInsets getParentContainerInsets() {
			return parentContainerEffectiveInsets;
		}

		@Override
		public MiList<Integer> getExposedTabStopConnections() {
			return exposedTabStopConnections;
		}

		@Override
		public MiList<Integer> getExposedTabStops() {
			return exposedTabStops;
		}

		@Override
		public MiSizes getHeight() {
			return height;
		}

		@Override
		public int getMaxWidth() {
			return maxWidth;
		}

		@Override
		public MeAnchoringStrategy getAnchoringStrategy() {
			return anchoringStrategy;
		}

		@Override
		public MiInsets getInsets() {
			return insets;
		}

		@Override
		public int getColumn() {
			return column;
		}

		@Override
		public int getSpan() {
			return span;
		}

		@Override
		public boolean isFirstColumnPadding() {
			return firstColumnIsPadding;
		}

		@Override
		public boolean isLastColumnPadding() {
			return lastColumnIsPadding;
		}

	}

	/**
	 * Stands in where a slot has no content. Its visitor method lets consumers treat it separately
	 * from real elements.
	 */
	private class EmptyGuiElement extends GuiElement {

		public EmptyGuiElement() {
			super(false, McText.empty());
		}

		@Override
		public int getColumn() {
			return 0;
		}

		@Override
		public int getSpan() {
			return 0;
		}

		@Override
		public <R> R accept(final MiLayoutElementVisitor<R> visitor) {
			return visitor.visitEmptyLayoutElement(this);
		}

	}

	/**
	 * A column container: it keeps the child cards in the order given and visits as a column
	 * layout.
	 */
	private class GuiColumnElement extends AbstractGuiFormElement implements MiRowColumnElementLayout {

		private final MiList<MiCardElementLayout> childElements;

		GuiColumnElement(final MiList<Integer> exposedTabStops, MiList<Integer> exposedTabStopConnections, final double[][] columnWidths, final double[] verticalRowPositions,
				final MiSizes height,
				final int maxWidth,
				final MeAnchoringStrategy anchoringStrategy,
				final MiInsets parentContainerEffectiveInsets,
				final MiInsets insets,
				final MiList<MiCardElementLayout> childElements,
				final int column, final int span, final boolean firstColumnIsPadding, final boolean lastColumnIsPadding) {
			// Delegates as an unframed element with an undefined title. The full constructor takes
			// the children before the sizes, so the argument order differs between the two
			// constructors and must be kept in step when either changes.
			this(false, McText.undefined(), exposedTabStops, exposedTabStopConnections, columnWidths, verticalRowPositions, childElements, height, maxWidth, anchoringStrategy, parentContainerEffectiveInsets, insets, column, span, firstColumnIsPadding, lastColumnIsPadding);
		}

		GuiColumnElement(final boolean framed, final MiText title, final MiList<Integer> exposedTabStops, MiList<Integer> exposedTabStopConnections, final double[][] columnWidths, final double[] verticalRowPositions,
				final MiList<MiCardElementLayout> childElements,
				final MiSizes height,
				final int maxWidth,
				final MeAnchoringStrategy anchoringStrategy,
				final MiInsets parentContainerEffectiveInsets,
				final MiInsets insets,
				final int column, final int span,
				final boolean firstColumnIsPadding, final boolean lastColumnIsPadding) {
			super(framed, title, exposedTabStops, exposedTabStopConnections, columnWidths, verticalRowPositions, column, span, height, maxWidth, anchoringStrategy, parentContainerEffectiveInsets, insets, firstColumnIsPadding, lastColumnIsPadding);
			this.childElements = childElements;
		}

		@Override
		public <R> R accept(final MiLayoutElementVisitor<R> visitor) {
			return visitor.visitColumnLayoutElement(this);
		}

		@Override
		public MiList<MiCardElementLayout> getChildren() {
			return childElements;
		}

		/**
		 * Prefixes each child with two spaces and adds no separator, so children printing as "a"
		 * and "b" give "  a  b". An empty list gives "".
		 */
		@Override
		public String toString() {
			final StringBuffer buffer = new StringBuffer();
			for(final MiBasicElementLayout element : childElements) {
				buffer.append("  ").append(element);
			}
			return buffer.toString();
		}

	}

	/**
	 * Stores the same data as the column container, but visits through visitRowLayoutElement so
	 * consumers lay the children out across.
	 */
	private class GuiRowElement extends AbstractGuiFormElement implements MiRowColumnElementLayout {

		private final MiList<MiCardElementLayout> childElements;

		GuiRowElement(final boolean framed, final MiText title, final MiList<Integer> exposedTabStops, MiList<Integer> exposedTabStopConnections, final double[][] columnWidths, final double[] verticalRowPositions,
				final MiList<MiCardElementLayout> childElements,
				final MiSizes height,
				final int maxWidth,
				final MeAnchoringStrategy anchoringStrategy,
				final MiInsets parentContainerEffectiveInsets,
				final MiInsets insets,
				final int column, final int span,
				final boolean firstColumnIsPadding, final boolean lastColumnIsPadding) {
			super(framed, title, exposedTabStops, exposedTabStopConnections, columnWidths, verticalRowPositions, column, span, height, maxWidth, anchoringStrategy, parentContainerEffectiveInsets, insets, firstColumnIsPadding, lastColumnIsPadding);
			this.childElements = childElements;
		}

		GuiRowElement(final MiList<Integer> exposedTabStops, MiList<Integer> exposedTabStopConnections, final double[][] columnWidths, final double[] verticalRowPositions,
				final MiSizes height,
				final int maxWidth,
				final MeAnchoringStrategy anchoringStrategy,
				final MiInsets parentContainerEffectiveInsets,
				final MiInsets insets,
				final MiList<MiCardElementLayout> childElements,
				final int column, final int span, final boolean firstColumnIsPadding, final boolean lastColumnIsPadding) {
			// Same delegation and argument reordering as in the column container.
			this(false, McText.undefined(), exposedTabStops, exposedTabStopConnections, columnWidths, verticalRowPositions, childElements, height, maxWidth, anchoringStrategy, parentContainerEffectiveInsets, insets, column, span, firstColumnIsPadding, lastColumnIsPadding);
		}

		@Override
		public <R> R accept(final MiLayoutElementVisitor<R> visitor) {
			return visitor.visitRowLayoutElement(this);
		}

		@Override
		public MiList<MiCardElementLayout> getChildren() {
			return childElements;
		}

		/**
		 * Appends a comma after every child, including the last, so children "a" and "b" give
		 * "a,b,".
		 */
		@Override
		public String toString() {
			final StringBuffer buffer = new StringBuffer();
			for(final MiBasicElementLayout element : childElements) {
				buffer.append(element).append(",");
			}
			return buffer.toString();
		}

	}

	/**
	 * A group keeps its children and direction itself. Its title, widget style and callback go to
	 * the layout group, so they reflect that group's state at the time of each call.
	 */
	private class GuiGroupElement extends AbstractGuiFormElement implements MiGroupElementLayout {

		private final MiList<MiCardElementLayout> childElements;
		private final boolean isRowLayout;
		private final MiPaneStateLayoutGroup layoutGroup;

		GuiGroupElement(final boolean framed, final MiText title, final MiList<Integer> exposedTabStops, MiList<Integer> exposedTabStopConnections, final double[][] columnWidths, final double[] verticalRowPositions,
				final MiList<MiCardElementLayout> childElements,
				final MiSizes height,
				final int maxWidth,
				final MeAnchoringStrategy anchoringStrategy,
				final MiInsets parentContainerEffectiveInsets,
				final MiInsets insets,
				final int column, final int span,
				final boolean isRowLayout, final MiPaneStateLayoutGroup layoutGroup) {
			// Groups never mark their first or last column as padding.
			super(framed, title, exposedTabStops, exposedTabStopConnections, columnWidths, verticalRowPositions, column, span, height, maxWidth, anchoringStrategy, parentContainerEffectiveInsets, insets, false, false);
			this.childElements = childElements;
			this.isRowLayout = isRowLayout;
			this.layoutGroup = layoutGroup;
		}

		@Override
		public <R> R accept(final MiLayoutElementVisitor<R> visitor) {
			return visitor.visitGroupLayoutElement(this);
		}

		@Override
		public MiList<MiCardElementLayout> getChildren() {
			return childElements;
		}

		@Override
		public boolean isRowLayout() {
			return isRowLayout;
		}

		@Override
		public MiWidgetStyle getWidgetStyle() {
			return layoutGroup.getWidgetStyle();
		}

		/**
		 * Returns the layout group's title, not the title passed to the constructor.
		 */
		@Override
		public MiText getTitle() {
			return layoutGroup.getTitle();
		}

		/**
		 * The layout group holds the callback; this element keeps no reference to it, so removal
		 * has to go through removeGuiCallback.
		 */
		@Override
		public void setCallback(final MiCallback callback) {
			layoutGroup.registerCallback(callback);
		}

		/**
		 * Delegates removal to the layout group, which owns the callback registered by
		 * setCallback.
		 */
		@Override
		public void removeGuiCallback() {
			layoutGroup.removeCallback();
		}

		/**
		 * Uses the same comma-after-each format as the row container.
		 */
		@Override
		public String toString() {
			final StringBuffer buffer = new StringBuffer();
			for(final MiBasicElementLayout element : childElements) {
				buffer.append(element).append(",");
			}
			return buffer.toString();
		}

	}

	/**
	 * A form whose children are field elements built from its blocks. The other geometry comes
	 * from the factory arguments, with FILL anchoring.
	 */
	private class GuiFormElement extends AbstractGuiFormElement implements MiFormElementLayout {

		/**
		 * Filled only by the constructor. getChildren returns this list itself rather than a copy.
		 */
		private final MiList<MiFieldElementLayout> children = McTypeSafe.createArrayList();

		GuiFormElement(final MiList<MiBlock> blocks,
				final MiList<Integer> exposedTabStops,
				MiList<Integer> exposedTabStopConnections,
				final double[][] columnWidths,
				final double[] verticalRowPositions,
				final int column,
				final int span,
				final MiSizes height,
				final int maxWidth,
				final MiInsets parentContainerEffectiveInsets,
				final MiInsets insets,
				final boolean firstColumnIsPadding, final boolean lastColumnIsPadding) {
			// Passes FILL as the anchoring strategy, so any anchoring the blocks carry applies
			// only to their own field elements.
			super(false, McText.empty(), exposedTabStops, exposedTabStopConnections, columnWidths, verticalRowPositions, column, span, height, maxWidth, MeAnchoringStrategy.FILL, parentContainerEffectiveInsets, insets, firstColumnIsPadding, lastColumnIsPadding);
			// Only blocks with a computed layout of positive width get a field element
			for(final MiBlock element : blocks) {
				for(final MiBlockLayout blockLayout : element.getBlockLayout()) {
					// For example, blocks whose layouts give maximum widths of 120, 0 and 45 yield
					// two field elements, in block order; the zero-width block is left out.
					if(blockLayout.getWidth().getMaxWidth() > 0) {
						// Each field element keeps the block and not this particular layout, so
						// later reads go back through the block's current layout.
						children.add(new GuiFieldLabelElement(element));
					}
				}
			}
		}

		@Override
		public <R> R accept(final MiLayoutElementVisitor<R> visitor) {
			return visitor.visitFormLayoutElement(this);
		}

		@Override
		public MiList<MiFieldElementLayout> getChildren() {
			return children;
		}

	}

	private class GuiPropertyFormElement extends GuiElement {

		public GuiPropertyFormElement() {
			super(false, McText.empty());
		}

		@Override
		public int getColumn() {
			throw McError.createNotYetImplemented();
		}

		@Override
		public int getSpan() {
			throw McError.createNotYetImplemented();
		}

		@Override
		public <R> R accept(final MiLayoutElementVisitor<R> visitor) {
			return visitor.visitPropertyFormLayoutElement(this);
		}
	}

	private class GuiPropertyTableElement extends GuiElement {

		public GuiPropertyTableElement() {
			super(false, McText.empty());
		}

		@Override
		public int getColumn() {
			throw McError.createNotYetImplemented();
		}

		@Override
		public int getSpan() {
			throw McError.createNotYetImplemented();
		}

		@Override
		public <R> R accept(final MiLayoutElementVisitor<R> visitor) {
			return visitor.visitPropertyTableLayoutElement(this);
		}
	}

	/**
	 * Browser, table and filter elements each wrap a pane state and report column 0 and span 0.
	 * They are unframed and untitled, so all the content comes from the pane state.
	 */
	private class GuiBrowserElement extends GuiElement implements MiBrowserElementLayout {

		private final MiBrowser paneState;

		public GuiBrowserElement(final MiBrowser paneState) {
			super(false, McText.empty());
			this.paneState = paneState;
		}

		@Override
		public <R> R accept(final MiLayoutElementVisitor<R> visitor) {
			return visitor.visitBrowserLayoutElement(this);
		}

		@Override
		public int getColumn() {
			return 0;
		}

		@Override
		public int getSpan() {
			return 0;
		}

		@Override
		public MiBrowser getPaneState() {
			return paneState;
		}

	}

	/**
	 * Wraps the table pane state chosen by createTable and hands it to visitTableLayoutElement.
	 */
	private class GuiTableElement extends GuiElement implements MiTableElementLayout {

		private final MiTable paneState;

		public GuiTableElement(final MiTable paneState) {
			super(false, McText.empty());
			this.paneState = paneState;
		}

		@Override
		public <R> R accept(final MiLayoutElementVisitor<R> visitor) {
			return visitor.visitTableLayoutElement(this);
		}

		@Override
		public int getColumn() {
			return 0;
		}

		@Override
		public int getSpan() {
			return 0;
		}

		@Override
		public MiTable getPaneState() {
			return paneState;
		}
	}

	/**
	 * Wraps the filter pane state chosen by createTable when the state is not a table.
	 */
	private class GuiFilterElement extends GuiElement implements MiFilterElementLayout {

		private final MiFilter paneState;

		GuiFilterElement(final MiFilter paneState) {
			super(false, McText.empty());
			this.paneState = paneState;
		}

		@Override
		public <R> R accept(final MiLayoutElementVisitor<R> visitor) {
			return visitor.visitFilterLayoutElement(this);
		}

		@Override
		public int getColumn() {
			return 0;
		}

		@Override
		public int getSpan() {
			return 0;
		}

		@Override
		public MiFilter getPaneState() {
			return paneState;
		}
	}

	/**
	 * Keeps only the block and answers each geometry query from the block's layout when it is
	 * called, so changes to that layout show up without rebuilding the element.
	 */
	private class GuiFieldLabelElement extends GuiElement implements MiFieldElementLayout {

		private final MiBlock block;

		GuiFieldLabelElement(final MiBlock block) {
			super(false, McText.empty());
			this.block = block;
		}

		/**
		 * Every geometry getter below goes through here. GuiFormElement creates field elements
		 * only for blocks it found a layout on.
		 */
		private MiBlockLayout blockLayout() {
			final MiOpt<MiBlockLayout> blockLayoutPtr = block.getBlockLayout();
			// Raises an assertion failure with this message when the block has no layout, instead
			// of returning an undefined value.
			McAssert.assertDefined(blockLayoutPtr, "Expected block layout was not computed");
			return blockLayoutPtr.get();
		}

		@Override
		public int getColumn() {
			return blockLayout().getColumn();
		}

		@Override
		public MiSizes getHeight() {
			return blockLayout().getHeight();
		}

		@Override
		public MeAnchoringStrategy getAnchoringStrategy() {
			return blockLayout().getAnchoringStrategy();
		}

		/**
		 * Reports the width without the block's insets; those come separately from getInsets.
		 */
		@Override
		public int getMaxWidth() {
			return blockLayout().getMaxWidthWithoutInsets();
		}

		@Override
		public int getSpan() {
			return blockLayout().getSpan();
		}

		/**
		 * Returns the GUI state of the first field the block yields, or none when it yields no
		 * field.
		 */
		@Override
		public MiOpt<MiWrap<MiFieldState4Gui<?>>> getField() {
			// The return inside the loop means only the first field is used.
			for(final MiPaneFieldState fieldState : block.getField()) {
				return McOpt.opt(fieldState.getFieldState4Gui());
			}
			return McOpt.none();
		}

		@Override
		public <R> R accept(final MiLayoutElementVisitor<R> visitor) {
			throw McError.createNotYetImplemented();
		}

		/**
		 * Reports the block's form-element insets as the parent container insets.
		 */
		@Override
		public MiInsets getParentContainerInsets() {
			return blockLayout().getFormElementInsets();
		}

		@Override
		public MiInsets getInsets() {
			return blockLayout().getInsets();
		}

		/**
		 * Returns a constant label that does not identify the block, so several fields print
		 * identically.
		 */
		@Override
		public String toString() {
			return "field";
		}
	}

}
