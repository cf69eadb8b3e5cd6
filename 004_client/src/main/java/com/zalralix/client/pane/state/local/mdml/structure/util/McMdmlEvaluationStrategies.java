/*
 * Supplies four strategies that walk an MDML structure tree, re-resolve parts of it against an
 * evaluation context and report how much the pane layout must change as a MeLayoutChange of NONE,
 * MINOR or MAJOR. A stateless enum singleton factory builds each strategy from a visitor, a
 * context provider and the pane state. The visitor dispatches each node to a handle method here,
 * and the strategy recurses by calling child.accept(visitor), so the two drive each other. The
 * shared base resolves and compares styles, and it stops visiting a branch's remaining children
 * once MAJOR has been reached. Complete evaluation also re-resolves conditional branches,
 * alternatives, cell properties, table rows and totals, while the other three strategies each redo
 * only styles, mandatory flags or totals rows.
 */
package com.zalralix.client.pane.state.local.mdml.structure.util;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.client.field.state.MiFieldState4Pane.MiAlternativeKey;
import com.zalralix.client.field.state.MiFieldState4Pane.MiCellProperties;
import com.zalralix.client.pane.state.local.McCellProperties;
import com.zalralix.client.pane.state.local.McCellProperties.McBuilder;
import com.zalralix.client.pane.state.local.McFieldFunctionsUtil;
import com.zalralix.client.pane.state.local.MiPaneFieldState;
import com.zalralix.client.pane.state.local.MiPaneStateLayoutGroup;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.structure.MiPresentationNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiSyntaxNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiVisibleNode;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MeLayoutChange;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiColumns;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiConditional;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormGroupMember.MiElement;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormMember;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormMember.MiGroup;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiTableMember.MiTableColumn;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiTableMember.MiTableLink;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiTableMember.MiTableTotal;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiTotals;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlock;
import com.zalralix.client.pane.state.local.mdml.structure.fittings.MiSelection;
import com.zalralix.client.pane.state.local.mdml.style.MiMdmlStyleNode;
import com.zalralix.client.pane.state.local.mdml.style.MiMdmlStyleNode.MeContext;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.expression.contexts.MiEvaluationContextProvider;
import com.zalralix.expression.contexts.MiVariableResolver;
import com.zalralix.ui.style.McComplexWidgetStyle;
import com.zalralix.ui.style.MeSwitchStyle;
import com.zalralix.ui.style.MiComplexWidgetStyle;
import com.zalralix.ui.style.MiStyle;
import com.zalralix.ui.style.MiSwitchStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.collections.McPredicate;
import com.zalralix.util.collections.MiFunction;
import com.zalralix.util.collections.MiRichIterable;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;
import com.zalralix.widgets.information.McSizeImposingWidgetStyle;

import java.util.Iterator;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cannot be instantiated; callers reach the strategies only through the four static factory
 * accessors.
 */
public final class McMdmlEvaluationStrategies {

	private static final Logger logger = LoggerFactory.getLogger(McMdmlEvaluationStrategies.class);

	private McMdmlEvaluationStrategies() {
	}

	/**
	 * Returns the factory for the strategy that re-resolves conditional branches, element
	 * alternatives, block styles and cell properties, table column metadata, every table row and
	 * the totals.
	 */
	public static MiMdmlEvaluationStrategyFactory completeEvaluation() {
		return McCompleteEvaluationStrategyFactory.INSTANCE;
	}

	/**
	 * Returns the factory for the strategy that re-resolves block styles and patches them into
	 * existing cell properties; its element handling always reports NONE, and it logs an error if
	 * asked to handle rows or totals.
	 */
	public static MiMdmlEvaluationStrategyFactory reevaluateStyles() {
		return McReevaluateStylesStrategyFactory.INSTANCE;
	}

	/**
	 * Returns the factory for the strategy that recomputes only the mandatory flags of form blocks
	 * and of the current table row, reporting NONE from the handlers it overrides.
	 */
	public static MiMdmlEvaluationStrategyFactory reevaluateMandatoryness() {
		return McReevaluateMandatorynessStrategyFactory.INSTANCE;
	}

	/**
	 * Returns the factory for the strategy that only re-lays out the totals row and ignores
	 * conditionals, elements and table rows.
	 */
	public static MiMdmlEvaluationStrategyFactory reevaluateTotalStyles() {
		return McReevaluateTotalStylesStrategyFactory.INSTANCE;
	}

	/**
	 * Holds the traversal shared by all strategies: a branch's result is the MeLayoutChange.max of
	 * its own style change and its children's results, and groups also refresh their layout group.
	 */
	private static abstract class McBaseMdmlEvaluationStrategy implements MiMdmlEvaluationStrategy {

		/**
		 * Queried on every getEvaluationContext call, so each handler sees the provider's current
		 * context instead of one captured at construction.
		 */
		private final MiEvaluationContextProvider evaluationContextProvider;

		/**
		 * Children accept this visitor, and the value each accept returns is folded into the
		 * parent's result.
		 */
		protected final MiMdmlVisitor<? extends MeLayoutChange> visitor;

		protected final MiPaneStateZalralix paneState;

		public McBaseMdmlEvaluationStrategy(
				final MiMdmlVisitor<? extends MeLayoutChange> visitor,
				final MiEvaluationContextProvider evaluationContextProvider,
				final MiPaneStateZalralix paneState) {
			this.visitor = visitor;
			this.evaluationContextProvider = evaluationContextProvider;
			this.paneState = paneState;
		}

		protected final MiEvaluationContext getEvaluationContext() {
			return evaluationContextProvider.getEvaluationContext();
		}

		@Override
		public MeLayoutChange handleGroup(final MiFormMember.MiGroup group) {
			if (logger.isDebugEnabled()) {
				logger.debug("evaluating group: {}", group);
			}

			MeLayoutChange result = MeLayoutChange.NONE;
			// The group's resolved style is only pushed to the layout group and is not compared
			// with the old style, so the group itself contributes NONE and only its children can
			// raise the result.
			final MiStyle style = group.resolveStyle(getEvaluationContext());
			// The pane's layout group is looked up by the group's name; its title is re-evaluated
			// and its widget style applied before any child is visited.
			final MiPaneStateLayoutGroup layoutGroup = paneState.getGroupBuilder().getLayoutGroup(group.getName());
			layoutGroup.evaluateTitleExpression(getEvaluationContext());
			layoutGroup.applyWidgetStyle(style.getWidgetStyle());

			// MAJOR is tested before each child is visited, so once a child reports MAJOR the
			// remaining siblings are skipped and MAJOR is returned at once.
			for (final MiSyntaxNode child : group.getSyntaxChildren()) {
				if (result == MeLayoutChange.MAJOR) {
					if (logger.isDebugEnabled()) {
						logger.debug("{} layout change for {}", result, group);
					}
					return result;
				}
				// Keeps the strongest change reported so far; for example, children reporting
				// NONE, MINOR and NONE leave MINOR.
				result = MeLayoutChange.max(result, child.accept(visitor));
			}
			if (result != MeLayoutChange.NONE) {
				if (logger.isDebugEnabled()) {
					logger.debug("{} layout change for {}", result, group);
				}
			}
			return result;
		}

		@Override
		public MeLayoutChange handleBranch(final MiPresentationNode.MiBranch<?, ?> presentationNodeBranch) {
			if (logger.isDebugEnabled()) {
				logger.debug("evaluating branch: {}", presentationNodeBranch);
			}
			MeLayoutChange result = MeLayoutChange.NONE;

			for (final MiSyntaxNode child : presentationNodeBranch.getSyntaxChildren()) {
				if (result == MeLayoutChange.MAJOR) {
					if (logger.isDebugEnabled()) {
						logger.debug("{} layout change for {}", result, presentationNodeBranch);
					}
					return result;
				}
				result = MeLayoutChange.max(result, child.accept(visitor));
			}

			if (result != MeLayoutChange.NONE) {
				if (logger.isDebugEnabled()) {
					logger.debug("{} layout change for {}", result, presentationNodeBranch);
				}
			}
			return result;
		}

		@Override
		public MeLayoutChange handleBranch(final MiVisibleNode.MiBranch<?,?,?> visibleNodeBranch) {
			if (logger.isDebugEnabled()) {
				logger.debug("evaluating branch: {}", visibleNodeBranch);
			}
			// Seeding the result with the branch's own style change means a MAJOR change on the
			// branch itself returns before the first child is visited.
			MeLayoutChange result = resolveStyle(visibleNodeBranch, getEvaluationContext());

			for (final MiSyntaxNode child : visibleNodeBranch.getSyntaxChildren()) {
				if (result == MeLayoutChange.MAJOR) {
					if (logger.isDebugEnabled()) {
						logger.debug("{} layout change for {}", result, visibleNodeBranch);
					}
					return result;
				}
				result = MeLayoutChange.max(result, child.accept(visitor));
			}
			if (logger.isDebugEnabled() && result != MeLayoutChange.NONE) {
				logger.debug("{} layout change for {}", result, visibleNodeBranch);
			}
			return result;
		}

		@Override
		public MeLayoutChange handleVisibleNode(final MiVisibleNode visibleNode) {
			if (logger.isDebugEnabled()) {
				logger.debug("evaluating node: {}", visibleNode);
			}
			final MeLayoutChange result = resolveStyle(visibleNode, getEvaluationContext());
			if (logger.isDebugEnabled() && result != MeLayoutChange.NONE) {
				logger.debug("{} layout change for {}", result, visibleNode);
			}
			return result;
		}

		private <VCHILD extends MiVisibleNode> MeLayoutChange resolveStyle(final VCHILD visibleNode, final MiEvaluationContext env) {
			// The stored style is read before the new style is resolved, so the comparison is
			// between the style last held by the node and the one valid in the given context.
			final MiStyle oldStyle = visibleNode.getStyle();
			final MiStyle newStyle = visibleNode.resolveStyle(env);
			return compareStyles(oldStyle, newStyle);
		}

		/**
		 * Equal styles can only produce NONE or MINOR, decided by their switch style inputs.
		 * Unequal styles give MINOR when the named size hint, the anchoring strategy and the
		 * wrapped widget styles all match, and MAJOR otherwise; for example, a different named
		 * size hint always yields MAJOR.
		 */
		protected final MeLayoutChange compareStyles(final MiStyle oldStyle, final MiStyle newStyle) {
			// test assumption:
			McAssert.assertNotNull(oldStyle, "Old style is null");
			McAssert.assertNotNull(newStyle, "new style is null");

			if (oldStyle.equals(newStyle)) {
				return compareSwitchStyles(oldStyle, newStyle);
			}
			final boolean sameSize = oldStyle.getNamedSizeHint().equals(newStyle.getNamedSizeHint());
			final boolean sameAnchoring = oldStyle.getAnchoringStrategy().equals(newStyle.getAnchoringStrategy());
			if (sameSize && sameAnchoring) {
				// ignore hint from style
				final McSizeImposingWidgetStyle oldWidgetStyle = new McSizeImposingWidgetStyle(oldStyle.getWidgetStyle());
				final McSizeImposingWidgetStyle newWidgetStyle = new McSizeImposingWidgetStyle(newStyle.getWidgetStyle());
				// Wrapped widget styles that still differ fall through to MAJOR even when size
				// hint and anchoring are unchanged.
				if (oldWidgetStyle.equals(newWidgetStyle)) {
					return MeLayoutChange.MINOR;
				}
			}
			return MeLayoutChange.MAJOR;
		}

		/**
		 * A style change, whether MINOR or MAJOR, is returned as is. With unchanged styles, any
		 * difference in the five flags closed in create/update, mandatory in create/update or
		 * disabled gives MINOR, so these flags alone can never cause MAJOR.
		 */
		protected final MeLayoutChange compareCellPropertiesAndStyle(final MiStyle oldStyle, final MiStyle newStyle, final MiCellProperties oldCellProperties,
				final MiCellProperties newCellProperties) {
			final MeLayoutChange styleImpact = compareStyles(oldStyle, newStyle);
			if (styleImpact != MeLayoutChange.NONE) {
				return styleImpact;
			}
			if(!oldCellProperties.isClosedInCreate().equals(newCellProperties.isClosedInCreate())
					|| !oldCellProperties.isClosedInUpdate().equals(newCellProperties.isClosedInUpdate())
					|| !oldCellProperties.isMandatoryInCreate().equals(newCellProperties.isMandatoryInCreate())
					|| !oldCellProperties.isMandatoryInUpdate().equals(newCellProperties.isMandatoryInUpdate())
					|| !oldCellProperties.isDisabled().equals(newCellProperties.isDisabled())) {
				return MeLayoutChange.MINOR;
			}
			return styleImpact;
		}

		private MeLayoutChange compareSwitchStyles(final MiStyle oldStyle, final MiStyle newStyle) {
			// Walks only the keys of the old style's switch styles and looks up the new switch
			// style under the same key. The new style's input field is resolved in the current
			// context and compared with the input the old switch style last resolved; the first
			// mismatch returns MINOR.
			for(final Entry<MeSwitchStyle, MiSwitchStyle> entry : oldStyle.getSwitchStyles().entrySetTS()) {
				final MiSwitchStyle oldSwitchStyle = entry.getValue();
				final MiSwitchStyle newSwitchStyle = newStyle.getSwitchStyles().getTS(entry.getKey());

				// The variable resolver is fetched from the provider again on each iteration
				// rather than being cached before the loop.
				final MiVariableResolver vars = getEvaluationContext().getVariableResolver();
				final MiOpt<McDataValue> newInput = vars.resolveVariable(newSwitchStyle.getInputField()).getValue();

				if(!oldSwitchStyle.getLastResolvedInput().equals(newInput)) {
					return MeLayoutChange.MINOR;
				}
			}
			return MeLayoutChange.NONE;
		}

		/**
		 * Table columns, links and totals cells report NONE in the base; complete evaluation
		 * overrides the column and link handlers to refresh field state.
		 */
		@Override
		public MeLayoutChange handleTableColumn(final MiTableColumn tableColumn) {
			return MeLayoutChange.NONE;
		}

		@Override
		public MeLayoutChange handleTableLink(final MiTableLink tableLink) {
			return MeLayoutChange.NONE;
		}

		@Override
		public MeLayoutChange visitTableTotal(final MiTableTotal tableTotal) {
			return MeLayoutChange.NONE;
		}

		@Override
		public MeLayoutChange handleSelection(final MiSelection selection) {
			return handleBranch(selection);
		}

	}

	/**
	 * Full re-evaluation strategy; besides style comparison it refreshes conditionals,
	 * alternatives, cell properties, framing, table rows and totals.
	 */
	static final class McCompleteEvaluation extends McBaseMdmlEvaluationStrategy {

		public McCompleteEvaluation(
				final MiMdmlVisitor<? extends MeLayoutChange> visitor,
				final MiEvaluationContextProvider evaluationContextProvider,
				final MiPaneStateZalralix paneState) {
			super(visitor, evaluationContextProvider, paneState);
		}

		@Override
		public MeLayoutChange handleConditional(final MiConditional<?> conditional) {
			final MiOpt<? extends MiConditional.MiSyntaxBranch<?>> oldBranch = conditional.getBranch();
			final MiOpt<? extends MiConditional.MiSyntaxBranch<?>> newBranch = conditional.resolveBranch(getEvaluationContext());
			if (!oldBranch.equals(newBranch)) {
				return MeLayoutChange.MAJOR;
			}
			else if (newBranch.isNone()) {
				return MeLayoutChange.NONE;
			}
			return newBranch.get().accept(visitor);
		}

		@Override
		public void handleRows(final MiColumns columns) {
			final McTableHeaderLayoutVisitor tableHeaderLayoutVisitor = new McTableHeaderLayoutVisitor(getEvaluationContext());
			columns.acceptVoid(tableHeaderLayoutVisitor);
			final MiSet<MiKey> layoutColumns = tableHeaderLayoutVisitor.getVisitedColumns();
			final MiRichIterable<MiPaneFieldState> visibleNonLayoutColumns = resolveVisibleNonLayoutColumns(layoutColumns);
			// Style contexts depend only on a field's data type, so they are computed once here
			// rather than inside the row loop.
			final MiMap<MiPaneFieldState, MeContext> visibleNonLayoutColumnsWithContexts = mapVisibleNonLayoutColumnsToStyleContexts(visibleNonLayoutColumns);
			final int rowCount = paneState.getRowCount();
			for (int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
				// Each row's context binds that row's old values as variables on top of the shared
				// evaluation context.
				final MiVariableResolver rowValues = paneState.buildEnvironmentFromOldValues(rowIndex);
				final MiEvaluationContext rowEvaluationContext = getEvaluationContext().bindVariables(rowValues);
				handleVisibleNonLayoutColumns(visibleNonLayoutColumnsWithContexts, columns, rowIndex, rowEvaluationContext);
				handleLayoutColumns(columns, rowIndex, rowEvaluationContext);
			}
		}

		/**
		 * Keeps the visible fields whose name is absent from the set of layout column keys.
		 */
		private MiRichIterable<MiPaneFieldState> resolveVisibleNonLayoutColumns(final MiSet<MiKey> layoutColumns) {
			return paneState.getVisibleFields().filter(new McPredicate<MiPaneFieldState>() {

				@Override
				public boolean satisfiedBy(final MiPaneFieldState candidate) {
					return !layoutColumns.containsTS(candidate.getName());
				}
			});
		}

		/**
		 * Maps each non-layout field to the style context that McDataTypeToStyleContextConverter
		 * derives from its data type.
		 */
		private MiMap<MiPaneFieldState, MeContext> mapVisibleNonLayoutColumnsToStyleContexts(final MiRichIterable<MiPaneFieldState> visibleNonLayoutColumns) {
			final MiMap<MiPaneFieldState, MeContext> visibleNonLayoutColumnsWithContexts = McTypeSafe.createHashMap();
			for (final MiPaneFieldState visibleNonLayoutColumn : visibleNonLayoutColumns) {
				final MiDataType visibleColumnDataType = visibleNonLayoutColumn.getType();
				final MeContext columnContext = McDataTypeToStyleContextConverter.convertDataTypeToStyleContext(visibleColumnDataType);
				visibleNonLayoutColumnsWithContexts.putTS(visibleNonLayoutColumn, columnContext);
			}
			return visibleNonLayoutColumnsWithContexts;
		}

		private void handleVisibleNonLayoutColumns(final MiMap<MiPaneFieldState, MeContext> visibleNonLayoutColumnsWithContexts, final MiColumns columns, final int rowIndex,
				final MiEvaluationContext rowContext) {
			final MiMdmlStyleNode defaultStyleNode = columns.getMyStyleNode();
			for (final MiPaneFieldState visibleNonLayoutColumn : visibleNonLayoutColumnsWithContexts.keySetTS()) {
				final MeContext styleContext = visibleNonLayoutColumnsWithContexts.getTS(visibleNonLayoutColumn);

				// Binds the field functions that McFieldFunctionsUtil builds for this field and
				// its model name on top of the row context, so the style and closed expressions
				// are evaluated per field and row.
				final MiEvaluationContext fieldContext = rowContext.bindFunctions(
						McFieldFunctionsUtil.fieldFunctions(
								McOpt.opt(visibleNonLayoutColumn),
								visibleNonLayoutColumn.getModelName()));

				final MiStyle style = defaultStyleNode.resolveStyle(styleContext, fieldContext);
				final MiOpt<Boolean> closedCreate = evalClosed(columns.getClosedCreate(), fieldContext);
				final MiOpt<Boolean> closedUpdate = evalClosed(columns.getClosedUpdate(), fieldContext);
				final MiComplexWidgetStyle complexWidgetStyle = McComplexWidgetStyle.create(style);
				// Cell properties for these fields carry only the widget style and the two closed
				// flags, and they are applied at the current row index.
				final MiCellProperties cellProperties = new McCellProperties.McBuilder(complexWidgetStyle).closed(closedCreate, closedUpdate).build();
				visibleNonLayoutColumn.applyCellProperties(cellProperties, rowIndex);

			}
		}

		/**
		 * Yields none when no expression is configured or when it evaluates to no value; otherwise
		 * it yields the boolean result.
		 */
		private MiOpt<Boolean> evalClosed(final MiOpt<MiExpression<McBooleanDataValue>> closedExpression, final MiEvaluationContext env) {
			if (closedExpression.isDefined()) {
				final MiOpt<McBooleanDataValue> res = closedExpression.get().evalOpt(env);
				if (res.isDefined()) {
					return McOpt.opt(res.get().booleanValue());
				}
			}
			return McOpt.none();
		}

		private void handleLayoutColumns(final MiColumns columns, final int rowIndex, final MiEvaluationContext rowContext) {
			// A fresh row layout visitor is created for each row, bound to that row's context and
			// index.
			final McTableRowLayoutVisitor tableRowResolveLayoutVisitor = new McTableRowLayoutVisitor(rowContext, rowIndex);
			columns.acceptVoid(tableRowResolveLayoutVisitor);
		}

		@Override
		public MeLayoutChange handleTableColumn(final MiTableColumn tableColumn) {
			// Resets the field's alternatives and re-resolves its metadata, sortable and
			// filterable flags in the pane-level context, not a row context. It always reports
			// NONE.
			final MiPaneFieldState fieldState = tableColumn.getFieldState();
			fieldState.resetAlternatives();
			fieldState.setMetadata(tableColumn.resolveMetadata(getEvaluationContext()));
			fieldState.setSortable(tableColumn.resolveSortable(getEvaluationContext()));
			fieldState.setFilterable(tableColumn.resolveFilterable(getEvaluationContext()));
			return MeLayoutChange.NONE;
		}

		@Override
		public MeLayoutChange handleTableLink(final MiTableLink tableLink) {
			final MiPaneFieldState fieldState = tableLink.getFieldState();
			fieldState.resetAlternatives();
			return MeLayoutChange.NONE;
		}

		@Override
		public void handleTotals(final MiTotals totals) {
			// The totals row is re-laid out by a visitor working from the pane state alone.
			final McTotalsRowLayoutVisitor totalsRowResolveLayoutVisitor = new McTotalsRowLayoutVisitor(paneState);
			totals.acceptVoid(totalsRowResolveLayoutVisitor);
		}

		@Override
		public MeLayoutChange handleElement(final MiElement formElement) {
			// A new function object per element makes currentMax start at NONE for every element.
			return new McHandleElementFunction().apply(formElement);
		}

		/**
		 * Accumulates a single currentMax over the alternative check and all blocks of one
		 * element, so a change found in an earlier block also affects how later blocks are
		 * handled.
		 */
		private final class McHandleElementFunction implements MiFunction<MiElement, MeLayoutChange> {

			private MeLayoutChange currentMax = MeLayoutChange.NONE;

			@Override
			public MeLayoutChange apply(final MiElement formElement) {
				handleAlternative(formElement);
				for (final MiBlock block : formElement.getBlocks()) {
					final MiCellProperties newCellProperties = handleCellProperties(block);
					if (logger.isDebugEnabled()) {
						if (currentMax != MeLayoutChange.NONE) {
							logger.debug("{} layout change for {}", currentMax, formElement);
						}
					}

					// New cell properties are applied only while the accumulated change is MINOR,
					// and they go to row 0. Once MAJOR is reached, later blocks are no longer
					// applied here. Once MINOR is reached, later blocks are applied even if they
					// are unchanged.
					switch (currentMax) {
					case MINOR: {
						final MiOpt<MiPaneFieldState> fieldPtr = block.getField();
						if (fieldPtr.isDefined()) {
							final MiPaneFieldState field = fieldPtr.get();
							field.applyCellProperties(newCellProperties, 0);
						}
					}
					default:
						break;
					}
					handleFramed(block);
				}
				return currentMax;
			}

			private void handleAlternative(final MiElement formElement) {
				// A previously undefined alternative never raises the level; only a defined
				// alternative that differs from the newly resolved one sets MAJOR.
				final MiOpt<MiAlternativeKey> oldAlternative = formElement.getAlternative();
				final MiAlternativeKey newAlternative = formElement.resolveAlternative(getEvaluationContext());

				if (oldAlternative.isDefined() && !oldAlternative.get().equals(newAlternative)) {
					currentMax = MeLayoutChange.MAJOR;
				}
			}

			private MiCellProperties handleCellProperties(final MiBlock block) {
				// Once MAJOR, the comparison is skipped: cell properties are resolved from the
				// block's stored style without resolving a new style.
				if (currentMax == MeLayoutChange.MAJOR) {
					final MiStyle style = block.getStyle();
					return block.resolveCellProperties(McComplexWidgetStyle.create(style), getEvaluationContext());
				}
				return doHandleCellProperties(block);
			}

			private void handleFramed(final MiBlock block) {
				// Framing is compared only below MAJOR; a change in the field's framed flag raises
				// the level to MAJOR.
				if(currentMax != MeLayoutChange.MAJOR) {
					final MiOpt<MiPaneFieldState> fieldPtr = block.getField();
					if(fieldPtr.isDefined()) {
						final MiPaneFieldState field = fieldPtr.get();
						final boolean oldFramed = field.getFramed();
						final boolean newFramed = field.resolveFramed();
						if(oldFramed != newFramed) {
							currentMax = MeLayoutChange.MAJOR;
						}
					}
				}
			}

			/**
			 * Without earlier cell properties the result is at least MINOR, so first-time
			 * properties get applied; for example, an unchanged style with no previous properties
			 * gives max(NONE, MINOR) = MINOR.
			 */
			private MiCellProperties doHandleCellProperties(final MiBlock block) {
				final MiStyle oldStyle = block.getStyle();
				final MiOpt<MiCellProperties> oldCellProperties = block.getCellProperties();
				final MiStyle newStyle = block.resolveStyle(getEvaluationContext());
				final MiCellProperties newCellProperties = block.resolveCellProperties(McComplexWidgetStyle.create(newStyle), getEvaluationContext());

				if (oldCellProperties.isDefined()) {
					final MeLayoutChange temp = compareCellPropertiesAndStyle(oldStyle, newStyle, oldCellProperties.get(), newCellProperties);
					currentMax = MeLayoutChange.max(temp, currentMax);
				} else {
					final MeLayoutChange temp = MeLayoutChange.max(compareStyles(oldStyle, newStyle), MeLayoutChange.MINOR);
					currentMax = MeLayoutChange.max(temp, currentMax);
				}

				return newCellProperties;
			}

		}

		@Override
		public MeLayoutChange handleSelection(MiSelection selection) {
			return handleBranch(selection);
		}

	}

	/**
	 * Style-only strategy: patches restyled blocks directly into their fields and never asks for a
	 * relayout from elements.
	 */
	private static final class McReevaluateStyles extends McBaseMdmlEvaluationStrategy {

		public McReevaluateStyles(
				final MiMdmlVisitor<? extends MeLayoutChange> visitor,
				final MiEvaluationContextProvider evaluationContextProvider,
				final MiPaneStateZalralix paneState) {
			super(visitor, evaluationContextProvider, paneState);
		}

		@Override
		public MeLayoutChange handleConditional(final MiConditional<?> conditional) {
			// Visits the currently stored branch without re-resolving the condition, so a change
			// in which branch applies is not detected here; with no stored branch the result is
			// NONE.
			final Iterator<? extends MiConditional.MiSyntaxBranch<?>> iterator = conditional.getBranch().iterator();
			if (iterator.hasNext()) {
				final MiConditional.MiSyntaxBranch<?> branch = iterator.next();
				return branch.accept(visitor);
			}
			return MeLayoutChange.NONE;
		}

		@Override
		public void handleRows(final MiColumns columns) {
			// Table rows are not handled by this strategy; reaching here only logs an error.
			if (logger.isErrorEnabled()) {
				logger.error("Reevaluate styles was unexpectedly invoked on table columns");
			}
		}

		@Override
		public void handleTotals(final MiTotals totals) {
			if (logger.isErrorEnabled()) {
				logger.error("Reevaluate styles was unexpectedly invoked on table totals");
			}
		}

		@Override
		public MeLayoutChange handleElement(final MiElement formElement) {
			// Any style change, MINOR or MAJOR, writes the new widget style into the field at row
			// 0, yet the element always reports NONE. Iterating over the optional field runs the
			// body zero or one time.
			for (final MiBlock block : formElement.getBlocks()) {
				final MiStyle oldStyle = block.getStyle();
				final MiStyle newStyle = block.resolveStyle(getEvaluationContext());
				final MeLayoutChange change = compareStyles(oldStyle, newStyle);
				switch (change) {
				case MINOR:
				case MAJOR: {
					for (final MiPaneFieldState field : block.getField()) {
						final MiCellProperties patchedCellProperties = patchCellProperties(block.getCellProperties(), newStyle);
						field.applyCellProperties(patchedCellProperties, 0);
					}
				}
				default:
					break;
				}
			}
			return MeLayoutChange.NONE;
		}

		/**
		 * Keeps all existing cell properties and replaces only the widget style; without existing
		 * properties, builds new ones from the widget style alone.
		 */
		private MiCellProperties patchCellProperties(final MiOpt<MiCellProperties> existingCellProperties, final MiStyle newStyle) {
			final MiComplexWidgetStyle complexWidgetStyle = McComplexWidgetStyle.create(newStyle);
			if (existingCellProperties.isDefined()) {
				return new McBuilder(existingCellProperties.get()).widgetStyle(complexWidgetStyle).build();
			}
			return new McBuilder(complexWidgetStyle).build();
		}

	}

	/**
	 * Mandatory-flag strategy: visits every node without early stop and patches changed mandatory
	 * flags into fields.
	 */
	private static final class McReevaluateMandatoryness extends McBaseMdmlEvaluationStrategy {

		public McReevaluateMandatoryness(
				final MiMdmlVisitor<? extends MeLayoutChange> visitor,
				final MiEvaluationContextProvider evaluationContextProvider,
				final MiPaneStateZalralix paneState) {
			super(visitor, evaluationContextProvider, paneState);
		}

		@Override
		public MeLayoutChange handleConditional(final MiConditional<?> conditional) {
			// As in style reevaluation, the stored branch is visited without resolving the
			// condition again.
			final Iterator<? extends MiConditional.MiSyntaxBranch<?>> iterator = conditional.getBranch().iterator();
			if (iterator.hasNext()) {
				final MiConditional.MiSyntaxBranch<?> branch = iterator.next();
				return branch.accept(visitor);
			}
			return MeLayoutChange.NONE;
		}

		@Override
		public MeLayoutChange handleGroup(final MiGroup group) {
			return handleBranch(group);
		}

		@Override
		public MeLayoutChange handleBranch(final MiPresentationNode.MiBranch<?, ?> presentationNodeBranch) {
			for (final MiSyntaxNode child : presentationNodeBranch.getSyntaxChildren()) {
				child.accept(visitor);
			}
			return MeLayoutChange.NONE;
		}

		@Override
		public MeLayoutChange handleBranch(final MiVisibleNode.MiBranch<?,?,?> visibleNodeBranch) {
			for (final MiSyntaxNode child : visibleNodeBranch.getSyntaxChildren()) {
				child.accept(visitor);
			}
			return MeLayoutChange.NONE;
		}

		@Override
		public void handleRows(final MiColumns columns) {
			final MiOpt<Integer> currentRow = paneState.getCurrentRow();
			if (currentRow.isDefined()) {
				final McTableRowLayoutVisitor.McMandatorynessResolver tableRowResolveMandatoryVisitor = new McTableRowLayoutVisitor.McMandatorynessResolver(getEvaluationContext(),
						currentRow.get(), getEvaluationContext().getVariableResolver());
				columns.acceptVoid(tableRowResolveMandatoryVisitor);
			}
		}

		@Override
		public void handleTotals(final MiTotals totals) {
		}

		@Override
		public MeLayoutChange handleElement(final MiElement formElement) {
			for (final MiBlock block : formElement.getBlocks()) {
				final MiOpt<MiCellProperties> oldCellProperties = block.getCellProperties();
				if (oldCellProperties.isNone()) {
					return MeLayoutChange.NONE;
				}
				final MiPair<MiOpt<Boolean>, MiOpt<Boolean>> newMandatoryness = block.resolveMandatoryness(getEvaluationContext());
				final MeLayoutChange change = compareMandatoryness(oldCellProperties.get(), newMandatoryness);
				switch (change) {
				case MINOR:
				case MAJOR: {
					for (final MiPaneFieldState field : block.getField()) {
						final MiCellProperties patchedCellProperties = patchCellProperties(oldCellProperties.get(), newMandatoryness);
						field.applyCellProperties(patchedCellProperties, 0);
					}
				}
				default:
					break;
				}
			}
			return MeLayoutChange.NONE;
		}

		/**
		 * Copies the existing cell properties and overwrites the create and update mandatory flags
		 * with the pair's first and second values.
		 */
		private MiCellProperties patchCellProperties(final MiCellProperties existingCellProperties, final MiPair<MiOpt<Boolean>, MiOpt<Boolean>> newMandatoryness) {
			final McBuilder cpBuilder = new McBuilder(existingCellProperties);
			cpBuilder.mandatory(newMandatoryness.getFirst(), newMandatoryness.getSecond());
			return cpBuilder.build();
		}

		/**
		 * Compares the optional flags by equality, so a defined flag turning undefined also
		 * counts; for example, an existing create flag of opt(true) against a new none yields
		 * MINOR.
		 */
		private MeLayoutChange compareMandatoryness(final MiCellProperties existingCellProperties, final MiPair<MiOpt<Boolean>, MiOpt<Boolean>> newMandatoryness) {
			if (existingCellProperties.isMandatoryInCreate().equals(newMandatoryness.getFirst()) &&
					existingCellProperties.isMandatoryInUpdate().equals(newMandatoryness.getSecond())) {
				return MeLayoutChange.NONE;
			}
			return MeLayoutChange.MINOR;
		}

	}

	/**
	 * Totals-only strategy: all handlers other than the totals handler and the inherited base ones
	 * report NONE or do nothing.
	 */
	private static final class McReevaluateTotalStyles extends McBaseMdmlEvaluationStrategy {

		public McReevaluateTotalStyles(
				final MiMdmlVisitor<? extends MeLayoutChange> visitor,
				final MiEvaluationContextProvider evaluationContextProvider,
				final MiPaneStateZalralix paneState) {
			super(visitor, evaluationContextProvider, paneState);
		}

		@Override
		public MeLayoutChange handleConditional(final MiConditional<?> conditional) {
			return MeLayoutChange.NONE;
		}

		@Override
		public MeLayoutChange handleElement(final MiElement formElement) {
			return MeLayoutChange.NONE;
		}

		@Override
		public void handleRows(final MiColumns columns) {
		}

		@Override
		public void handleTotals(final MiTotals totals) {
			// Same totals relayout as in complete evaluation, driven by the pane state.
			final McTotalsRowLayoutVisitor totalsRowResolveLayoutVisitor = new McTotalsRowLayoutVisitor(paneState);
			totals.acceptVoid(totalsRowResolveLayoutVisitor);
		}

	}

	/**
	 * Each factory is a stateless enum singleton, and every create call builds a new strategy
	 * bound to the given visitor, context provider and pane state.
	 */
	private static enum McCompleteEvaluationStrategyFactory implements MiMdmlEvaluationStrategyFactory {
		INSTANCE;

		@Override
		public MiMdmlEvaluationStrategy create(
				final MiMdmlVisitor<? extends MeLayoutChange> evaluatorVisitor,
				final MiEvaluationContextProvider evaluationContextProvider,
				final MiPaneStateZalralix paneState) {
			return new McCompleteEvaluation(evaluatorVisitor, evaluationContextProvider, paneState);
		}
	}

	private static enum McReevaluateStylesStrategyFactory implements MiMdmlEvaluationStrategyFactory {
		INSTANCE;

		@Override
		public MiMdmlEvaluationStrategy create(
				final MiMdmlVisitor<? extends MeLayoutChange> evaluatorVisitor,
				final MiEvaluationContextProvider evaluationContextProvider,
				final MiPaneStateZalralix paneState) {
			return new McReevaluateStyles(evaluatorVisitor, evaluationContextProvider, paneState);
		}
	}

	private static enum McReevaluateMandatorynessStrategyFactory implements MiMdmlEvaluationStrategyFactory {
		INSTANCE;

		@Override
		public MiMdmlEvaluationStrategy create(
				final MiMdmlVisitor<? extends MeLayoutChange> evaluatorVisitor,
				final MiEvaluationContextProvider evaluationContextProvider,
				final MiPaneStateZalralix paneState) {
			return new McReevaluateMandatoryness(evaluatorVisitor, evaluationContextProvider, paneState);
		}
	}

	private static enum McReevaluateTotalStylesStrategyFactory implements MiMdmlEvaluationStrategyFactory {
		INSTANCE;

		@Override
		public MiMdmlEvaluationStrategy create(
				final MiMdmlVisitor<? extends MeLayoutChange> evaluatorVisitor,
				final MiEvaluationContextProvider evaluationContextProvider,
				final MiPaneStateZalralix paneState) {
			return new McReevaluateTotalStyles(evaluatorVisitor, evaluationContextProvider, paneState);
		}

	}

}
