/*
 * Builds the tree of table members (columns, link columns, description columns, totals, scopes and
 * conditionals) from parsed MDML elements, and later turns each member into pane field states.
 * createAndAddTableMembers walks an element list in order and adds the nodes under a parent
 * branch. It resolves named Columns references through the macro environment, and it pushes group
 * state around each scope so that columns can inherit metadata, sortable and filterable
 * expressions. After the tree exists, createColumn or createTotal is called with a pane state to
 * create fields, layouts and widths. Style, cell properties and alternatives are resolved on
 * demand against an evaluation context, and two visitors flatten the tree into a list of columns
 * and a list of totals.
 */
package com.zalralix.client.pane.state.local.mdml.structure.containers;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.api.expression.McBooleanExpressionUtil;
import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.expression.title.McTitleExpressionUtil;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.parsers.mdml.McMdmlParser;
import com.zalralix.api.parsers.mdml.ast.MiLink;
import com.zalralix.api.parsers.mdml.ast.MiOverride;
import com.zalralix.api.parsers.mdml.macros.MiJaxbMacroEnvironment;
import com.zalralix.api.query.McSortOrder;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.table.McTotalRef;
import com.zalralix.client.common.table.MiLayoutTotal;
import com.zalralix.client.common.table.MiTotalRef;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.client.pane.state.local.McCellProperties;
import com.zalralix.client.pane.state.local.McDefaultAlternativeKey;
import com.zalralix.client.pane.state.local.McFieldFunctionsUtil;
import com.zalralix.client.pane.state.local.MiPaneFieldState;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.function.McDescriptionFunction;
import com.zalralix.client.pane.state.local.mdml.local.MeTotalTypes;
import com.zalralix.client.pane.state.local.mdml.structure.McAbstractVisibleNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiPresentationNode;
import com.zalralix.client.pane.state.local.mdml.structure.elements.McElementAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.elements.McLinkImplementationFactory;
import com.zalralix.client.pane.state.local.mdml.structure.elements.MiElementAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McBlockAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MeBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlockAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.elements.configuration.McMdmlConfigurator;
import com.zalralix.client.pane.state.local.mdml.structure.links.MiLinkImplementation;
import com.zalralix.client.pane.state.local.mdml.structure.util.McAbstractMdmlVisitor;
import com.zalralix.client.pane.state.local.mdml.structure.util.McDescriptionHandler;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiMdmlVisitor;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiMdmlVoidVisitor;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.client.pane.state.local.mdml.style.MiMdmlStyleNode;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.ui.attributes.MeSizeHint;
import com.zalralix.ui.parameternames.MeSecondaryFieldType;
import com.zalralix.ui.style.McComplexWidgetStyle;
import com.zalralix.ui.style.MiComplexWidgetStyle;
import com.zalralix.ui.style.MiStyle;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.collections.MiRichIterable;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.layout.McSizes;
import com.zalralix.util.layout.MiSizes;
import com.zalralix.util.tuples.McPair;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;

import java.util.List;
import java.util.Map;

import jaxb.mdml.structure.XColumns;
import jaxb.mdml.structure.XColumnsElse;
import jaxb.mdml.structure.XColumnsElseIf;
import jaxb.mdml.structure.XColumnsIf;
import jaxb.mdml.structure.XColumnsOrderBy;
import jaxb.mdml.structure.XColumnsScope;
import jaxb.mdml.structure.XCommonTableScopeProvider;
import jaxb.mdml.structure.XDescription;
import jaxb.mdml.structure.XStyle;
import jaxb.mdml.structure.XTableDescription;
import jaxb.mdml.structure.XTableField;
import jaxb.mdml.structure.XTableLinkLabel;
import jaxb.mdml.structure.XTableUnitField;
import jaxb.mdml.structure.XFieldTotal;
import jaxb.mdml.structure.XTotal;
import jaxb.mdml.structure.XTotals;
import jaxb.mdml.structure.XeSimpleSortingOrderType;
import jaxb.mdml.structure.XeVisibilityType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the static factories and the private node implementations; it declares no instance state
 * of its own.
 */
public abstract class McTableMember implements MiTableMember {

	/**
	 * Recurses: a Columns element calls back into this method with the same parent, and a
	 * ColumnsScope calls it through createScope with the new scope as parent. Throws McError for
	 * an element of unknown type or for a Columns reference whose name the macro environment does
	 * not know.
	 */
	public static void createAndAddTableMembers(final MiPresentationNode.MiBranch<MiTableMember, MiTableMember.MiPresentable> parent,
			final MiLayoutContext<?> layoutContext,
			final McMdmlStyleNode myStyleNode,
			final List<? extends XCommonTableScopeProvider> tableMembers) {
		// Members are added in list order. Columns add their members directly to parent, with
		// only a style node of their own in between. A ColumnsScope adds a node of its own that
		// holds its members. Totals are skipped: the table holds them (built in McView.McTable).
		// a fieldTotal puts the column before it into a total
		McTableColumn column = null;
		// The column variable survives across iterations, so a FieldTotal attaches to the latest
		// field or unit-field column earlier in this same list. Example: [Field a, Description d,
		// FieldTotal t] gives t to a, because description columns are never stored in it. Each
		// recursive call starts again with null, so a FieldTotal cannot reach a column of an
		// enclosing list; with no column yet, a FieldTotal falls through to the remaining
		// instanceof tests.
		for(final XCommonTableScopeProvider tableMember: tableMembers) {
			if(tableMember instanceof XTableField) {
				// The cast to the concrete class is needed because totalRefs is a private field of
				// McTableColumn, while the factory returns the interface type.
				column = (McTableColumn)createColumn((XTableField)tableMember, myStyleNode, layoutContext);
				parent.addPresentationChild(column);
			} else if(tableMember instanceof XTableUnitField) {
				column = (McTableColumn)createColumn((XTableUnitField)tableMember, myStyleNode, layoutContext);
				parent.addPresentationChild(column);
			} else if(tableMember instanceof XFieldTotal && column != null) {
				// Refs are added after the column's constructor has run but before its
				// createColumn, which passes this list on to the primary field; McTableTotal later
				// matches a ref to a total by comparing names.
				column.totalRefs.add(new McTotalRef((XFieldTotal)tableMember));
			} else if(tableMember instanceof XTableLinkLabel) {
				final MiTableMember.MiTableLink link = createLink((XTableLinkLabel)tableMember, myStyleNode, layoutContext);
				parent.addPresentationChild(link);
			} else if(tableMember instanceof XTableDescription) {
				final XTableDescription xTableDesciption = (XTableDescription)tableMember;
				// The table description is first resolved to a plain XDescription with the layout
				// context, then built with the description constructor, which sets no sort order,
				// visibility or expressions.
				final XDescription xDescription = McDescriptionHandler.handleTableDescriptionRef(xTableDesciption, layoutContext);
				final MiTableMember.MiTableColumn description = createColumn(xDescription, myStyleNode, layoutContext);
				parent.addPresentationChild(description);
			} else if(tableMember instanceof XColumns) {
				XColumns xColumns = (XColumns)tableMember;
				// An undefined key marks an inline Columns element, whose own style and members
				// are used directly and whose OrderBy is not passed to McOrderBy here.
				final MiKey reference = McKey.key(xColumns.getRef());
				if(reference.isDefined()) {
					final MiJaxbMacroEnvironment macros = layoutContext.getMacroEnvironment();
					MiOpt<XColumns> xColumnsPtr = macros.findTableColumns(reference);
					if(!xColumnsPtr.isDefined()) {
						throw McError.create("Invalid reference to a named <Columns> element. Name: " + reference);
					}

					// The use point's OrderBy wins; otherwise fall back to the one of the definition
					XColumnsOrderBy xOrderBy = xColumns.getOrderBy();
					// From here on xColumns is the named definition, so the style node and the
					// members below come from the definition and not from the use point. Only the
					// OrderBy saved just above can come from the use point.
					xColumns = xColumnsPtr.get();
					if(xOrderBy == null) {
						xOrderBy = xColumns.getOrderBy();
					}

					McOrderBy.parseColumnsOrderBy(layoutContext, xOrderBy);
				}

				// The Columns style node sits between the enclosing style and each member's own
				// style node, but no tree node is created for it.
				final McMdmlStyleNode columnsStyleNode = McMdmlStyleNode.create(xColumns.getStyle(), xColumns.getStyleElement(), myStyleNode);
				// Members of a Columns element go into the same parent, so after this call they
				// are indistinguishable from members written directly in the list.
				createAndAddTableMembers(parent, layoutContext, columnsStyleNode, xColumns.getColumnsMembers());
			} else if(tableMember instanceof XColumnsScope) {
				final XColumnsScope xScope = (XColumnsScope)tableMember;
				// A columns scope never sets open or frame; only its three boolean expressions are
				// pushed.
				final MiOpt<String> open = McOpt.none();
				final MiOpt<Boolean> frame = McOpt.none();
				final MiOpt<MiExpression<McBooleanDataValue>> metadataExpression =
						McBooleanExpressionUtil.parseBooleanExpression(xScope.getMetadata());
				final MiOpt<MiExpression<McBooleanDataValue>> sortableExpression =
						McBooleanExpressionUtil.parseBooleanExpression(xScope.getSortable());
				final MiOpt<MiExpression<McBooleanDataValue>> filterableExpression =
						McBooleanExpressionUtil.parseBooleanExpression(xScope.getFilterable());
				// The push must come before createScope, because column constructors read the
				// group state through peekGroupState. Columns read only the top entry, so a scope
				// without a sortable attribute hands its columns whatever its pushed state holds
				// for it. The pop keeps the scope's expressions away from the siblings that follow
				// it.
				layoutContext.pushGroupState(open, frame, metadataExpression, sortableExpression, filterableExpression);
				final MiTableMember.MiTableScope scope = createScope(xScope, layoutContext, myStyleNode);
				parent.addPresentationChild(scope);
				layoutContext.popGroupState();
			} else if(tableMember instanceof XColumnsIf) {
				// An If becomes a syntax child; ElseIf and Else are passed to
				// addConditionalBranchSyntaxChild instead of being added as children of their own.
				final MiTableMember.MiTableConditional _if = McColumnsConditions.createIf((XColumnsIf)tableMember, layoutContext, myStyleNode);
				parent.addSyntaxChild(_if);
			} else if(tableMember instanceof XColumnsElseIf) {
				final MiTableMember.MiTableConditional.MiBranch _elseIf = McColumnsConditions.createElseIf((XColumnsElseIf)tableMember, layoutContext, myStyleNode);
				parent.addConditionalBranchSyntaxChild(_elseIf);
			} else if(tableMember instanceof XColumnsElse) {
				final MiTableMember.MiTableConditional.MiBranch _else = McColumnsConditions.createElse((XColumnsElse)tableMember, layoutContext, myStyleNode);
				parent.addConditionalBranchSyntaxChild(_else);
			} else if(tableMember instanceof XTotal) {
				// A single Total element becomes a presentation child here, while a Totals group
				// is skipped below.
				final MiTableMember.MiTableTotal total = createTotal((XTotal)tableMember, myStyleNode, layoutContext);
				parent.addPresentationChild(total);
			} else if(tableMember instanceof XTotals) {
				// the table holds the totals (McView.McTable)
			} else {
				throw McError.create("Unknown element: " + tableMember);
			}
		}
	}

	/*
	 * Conversion from XeSimpleSortingOrderType to the server side's MeSortType.
	 */
	static MiOpt<McSortOrder.MeSortType> convertToServerSortOrder(final MiOpt<XeSimpleSortingOrderType> xeSimpleSortingOrderType) {
		// An undefined input gives none. Each known constant maps to the MeSortType constant of
		// the same name, so ASCENDING gives ASCENDING, and any other constant gives none.
		if(!xeSimpleSortingOrderType.isDefined()) return McOpt.none();
		switch(xeSimpleSortingOrderType.get()) {
		case ASCENDING:	return McOpt.opt(McSortOrder.MeSortType.ASCENDING);
		case DESCENDING: return McOpt.opt(McSortOrder.MeSortType.DESCENDING);
		case STANDARD: return McOpt.opt(McSortOrder.MeSortType.STANDARD);
		default: return McOpt.none();
		}
	}

	/**
	 * The factories wrap the constructors so that the building loop only handles interface types;
	 * the field and unit-field variants stay private.
	 */
	private static MiTableMember.MiTableColumn createColumn(final XTableField xTableField, final McMdmlStyleNode parentStyleNode,
			final MiLayoutContext layoutContext) {
		return new McTableColumn(xTableField, parentStyleNode, layoutContext);
	}

	private static MiTableMember.MiTableColumn createColumn(final XTableUnitField xTableUnitField, final McMdmlStyleNode parentStyleNode,
			final MiLayoutContext layoutContext) {
		return new McTableColumn(xTableUnitField, parentStyleNode, layoutContext);
	}

	private static MiTableMember.MiTableLink createLink(final XTableLinkLabel xTableLink, final McMdmlStyleNode parentStyleNode,
			final MiLayoutContext layoutContext) {
		return new McTableLink(xTableLink, parentStyleNode, layoutContext);
	}

	/**
	 * Public entry for description columns, which are built without sort order, visibility or
	 * inherited expressions.
	 */
	public static MiTableMember.MiTableColumn createColumn(final XDescription xDescription, final McMdmlStyleNode parentStyleNode,
			final MiLayoutContext layoutContext) {
		return new McTableColumn(xDescription, parentStyleNode, layoutContext);
	}

	private static MiTableMember.MiTableScope createScope(final XColumnsScope xScope, final MiLayoutContext<?> layoutContext,
			final McMdmlStyleNode parentStyleNode) {
		final McMdmlStyleNode myStyleNode = McMdmlStyleNode.create(xScope.getStyle(), xScope.getStyleElement(), parentStyleNode);
		final MiTableMember.MiTableScope scope = new McTableScope(myStyleNode);
		createAndAddTableMembers(scope, layoutContext, myStyleNode, xScope.getColumnsMembers());
		return scope;
	}

	/**
	 * Package-private factories: a conditional is created around its first branch, and each branch
	 * gets its style node, an optional condition string and the isDefault flag passed through
	 * unchanged.
	 */
	static MiTableMember.MiTableConditional createCondition(final MiTableMember.MiTableConditional.MiBranch branch) {
		return new McTableConditional(branch);
	}

	static MiTableMember.MiTableConditional.MiBranch createConditionBranch(final McMdmlStyleNode myStyleNode,
			final MiOpt<String> conditionStr,
			final boolean isDefault) {
		return new McTableConditional.McBranch(myStyleNode, conditionStr, isDefault);
	}

	public static MiTableMember.MiTableTotal createTotal(final XTotal xTotal, final McMdmlStyleNode parentStyleNode, final MiLayoutContext layoutContext) {
		return new McTableTotal(xTotal, parentStyleNode, layoutContext);
	}

	/**
	 * Collects the columns and link columns under a Columns node in syntax order, descending into
	 * scopes and into the selected branch of each conditional.
	 */
	public static MiList<MiTableMember.MiTableColumn> getFields(final MiColumns columns) {
		return columns.accept(new McTableColumnVisitor());
	}

	/**
	 * Collects the totals directly under a Totals node, in syntax order.
	 */
	public static MiList<MiTableMember.MiTableTotal> getTotals(final MiTotals totals) {
		return totals.accept(new McTableTotalVisitor());
	}

	/**
	 * Picks the first source that applies: an explicit size, then the size hint of the resolved
	 * style, then the configured key-column size, then a size that depends on the data type.
	 * Example: with no explicit size but a style hint defined, the hint's configured size is used
	 * even when isKey is true.
	 */
	public static int computeColumnSize(final boolean isKey, final MiDataType dataType,
			final MiOpt<MeSizeHint> directSize,
			final MiOpt<MeSizeHint> sizeHintFromResolvedStyle) {
		if(directSize.isDefined()) {
			return McMdmlConfigurator.getInstance().getColumnSizeHintSize(directSize.get());
		} else if(sizeHintFromResolvedStyle.isDefined()) {
			return McMdmlConfigurator.getInstance().getColumnSizeHintSize(sizeHintFromResolvedStyle.get());
		} else if(isKey) {
			return McMdmlConfigurator.getInstance().getColumnKeySize();
		} else {
			return McMdmlConfigurator.getInstance().getColumnTypeDependentSize(dataType.getType());
		}
	}

	/**
	 * One table column built from a field, a unit field or a description element. The constructor
	 * only stores attributes and expressions. createColumn must run before getFieldState or
	 * getHeaderFieldState, because it creates the primary field and the header label field.
	 */
	private static final class McTableColumn extends McAbstractVisibleNode implements MiTableMember.MiTableColumn {

		/**
		 * Returned by getHeight for each column and, through McTableLink, for each link; the three
		 * values go to McSizes.create unchanged.
		 */
		private static final MiSizes STUPID_FIXED_HEIGHT_OF_ELEMENT = McSizes.create(25, 25, 25);

		private final MiBlockAttributes labelAttrs;
		/**
		 * Not final because createColumn replaces it with the result of applyFieldType once the
		 * primary field's type is known, and every later call uses the replaced attributes.
		 */
		private MiBlockAttributes fieldAttrs;
		private final MiElementAttributes elementAttributes;
		private final MiOpt<McDescriptionFunction> descriptionFunctionPtr;

		/**
		 * Both stay null until createColumn runs.
		 */
		private MiPaneFieldState primaryField;
		private MiPaneFieldState headerField;

		/**
		 * Set only by the unit-field constructor; in the other constructors both are undefined, so
		 * createColumn creates no unit field for those columns.
		 */
		private final MiKey unitSource;
		private final MiTitleExpression unitTitleExpression;
		/**
		 * None until resolveAlternative is first called; after that it holds the default key,
		 * because columns have no other alternative.
		 */
		private MiOpt<MiFieldState4Pane.MiAlternativeKey> lastResolvedAlternative = McOpt.none();
		/**
		 * True only for SECRET visibility; description columns are never hidden.
		 */
		private final boolean hidden;

		private final MiOpt<McSortOrder.MeSortType> sortType;
		/**
		 * Taken from the element's source attribute, not from its name.
		 */
		private final MiKey sortOrderName;

		private final MiOpt<MiExpression<McBooleanDataValue>> metadataExpression;
		private final MiOpt<MiExpression<McBooleanDataValue>> sortableExpression;
		private final MiOpt<MiExpression<McBooleanDataValue>> filterableExpression;
		/**
		 * Filled from later FieldTotal elements by createAndAddTableMembers, after construction.
		 */
		private final MiList<MiTotalRef> totalRefs = McTypeSafe.createArrayList();

		/**
		 * The name, the title and a style node chained to the parent's style are passed to the
		 * base class. Each of the three boolean expressions comes from the column's own attribute
		 * when that is set, and otherwise from the top group state. Example: a field without a
		 * sortable attribute inside a scope that pushed a sortable expression uses the scope's
		 * expression.
		 */
		public McTableColumn(final XTableField xTableField, final McMdmlStyleNode parentStyleNode, final MiLayoutContext layoutContext) {
			super(McKey.key(xTableField.getName()),
					new McTitleExpression(xTableField.getTitle()),
					McMdmlStyleNode.create(xTableField.getStyle(), xTableField.getStyleElement(), parentStyleNode));
			this.elementAttributes = McElementAttributes.create(xTableField, layoutContext);
			// Must follow the assignment of elementAttributes and the super call, because both
			// blocks share those element attributes and this node's style node.
			this.labelAttrs = McBlockAttributes.create(xTableField, MeBlock.LABEL, this.elementAttributes, this.getMyStyleNode());
			this.fieldAttrs = McBlockAttributes.create(xTableField, MeBlock.FIELD, this.elementAttributes, this.getMyStyleNode());
			this.unitSource = McKey.undefined();
			this.unitTitleExpression = McTitleExpression.undefined();
			this.descriptionFunctionPtr = McOpt.none();
			this.hidden = xTableField.getVisibility() == XeVisibilityType.SECRET;
			// The element's order attribute is wrapped and mapped with convertToServerSortOrder.
			this.sortType = McTableMember.convertToServerSortOrder(McOpt.opt(xTableField.getOrder()));
			this.sortOrderName = McKey.key(xTableField.getSource());

			MiOpt<MiExpression<McBooleanDataValue>> columnMetadataExpression =
					McBooleanExpressionUtil.parseBooleanExpression(xTableField.getMetadata());
			this.metadataExpression = columnMetadataExpression.isDefined() ?
					columnMetadataExpression : layoutContext.peekGroupState().getMetadataExpression();

			MiOpt<MiExpression<McBooleanDataValue>> columnSortableExpression =
					McBooleanExpressionUtil.parseBooleanExpression(xTableField.getSortable());
			this.sortableExpression = columnSortableExpression.isDefined() ?
					columnSortableExpression : layoutContext.peekGroupState().getSortableExpression();

			MiOpt<MiExpression<McBooleanDataValue>> columnFilterableExpression =
					McBooleanExpressionUtil.parseBooleanExpression(xTableField.getFilterable());
			this.filterableExpression = columnFilterableExpression.isDefined() ?
					columnFilterableExpression : layoutContext.peekGroupState().getFilterableExpression();
		}

		/**
		 * Same as the field constructor, except that the unit source and the unit title are read
		 * from the element; createColumn uses them to add a unit field.
		 */
		public McTableColumn(final XTableUnitField xTableUnitField, final McMdmlStyleNode parentStyleNode, final MiLayoutContext layoutContext) {
			super(McKey.key(xTableUnitField.getName()),
					new McTitleExpression(xTableUnitField.getTitle()),
					McMdmlStyleNode.create(xTableUnitField.getStyle(), xTableUnitField.getStyleElement(), parentStyleNode));
			this.elementAttributes = McElementAttributes.create(xTableUnitField, layoutContext);
			this.labelAttrs = McBlockAttributes.create(xTableUnitField, MeBlock.LABEL, this.elementAttributes, this.getMyStyleNode());
			this.fieldAttrs = McBlockAttributes.create(xTableUnitField, MeBlock.FIELD, this.elementAttributes, this.getMyStyleNode());
			this.unitSource = McKey.key(xTableUnitField.getUnitSource());
			this.unitTitleExpression = new McTitleExpression(xTableUnitField.getUnitTitle());
			this.descriptionFunctionPtr = McOpt.none();
			this.hidden = xTableUnitField.getVisibility() == XeVisibilityType.SECRET;
			this.sortType = McTableMember.convertToServerSortOrder(McOpt.opt(xTableUnitField.getOrder()));
			this.sortOrderName = McKey.key(xTableUnitField.getSource());

			MiOpt<MiExpression<McBooleanDataValue>> columnMetadataExpression =
					McBooleanExpressionUtil.parseBooleanExpression(xTableUnitField.getMetadata());
			this.metadataExpression = columnMetadataExpression.isDefined() ?
					columnMetadataExpression : layoutContext.peekGroupState().getMetadataExpression();

			MiOpt<MiExpression<McBooleanDataValue>> columnSortableExpression =
					McBooleanExpressionUtil.parseBooleanExpression(xTableUnitField.getSortable());
			this.sortableExpression = columnSortableExpression.isDefined() ?
					columnSortableExpression : layoutContext.peekGroupState().getSortableExpression();

			MiOpt<MiExpression<McBooleanDataValue>> columnFilterableExpression =
					McBooleanExpressionUtil.parseBooleanExpression(xTableUnitField.getFilterable());
			this.filterableExpression = columnFilterableExpression.isDefined() ?
					columnFilterableExpression : layoutContext.peekGroupState().getFilterableExpression();
		}

		/**
		 * The description function is parsed with the field name of fieldAttrs, so fieldAttrs must
		 * be built first. Sort order and all three expressions are none, so resolveMetadata,
		 * resolveSortable and resolveFilterable always return true for description columns.
		 */
		private McTableColumn(final XDescription xDescription, final McMdmlStyleNode parentStyleNode, final MiLayoutContext layoutContext) {
			super(McKey.key(xDescription.getName()),
					new McTitleExpression(xDescription.getTitle()),
					McMdmlStyleNode.create(xDescription.getStyle(), xDescription.getStyleElement(), parentStyleNode));
			this.elementAttributes = McElementAttributes.create(xDescription, layoutContext);
			this.labelAttrs = McBlockAttributes.create(xDescription, MeBlock.LABEL, this.elementAttributes, this.getMyStyleNode());
			this.fieldAttrs = McBlockAttributes.create(xDescription, MeBlock.FIELD, this.elementAttributes, this.getMyStyleNode());
			this.unitSource = McKey.undefined();
			this.unitTitleExpression = McTitleExpression.undefined();
			final McDescriptionFunction descriptionFunction =
					McDescriptionFunction.parseXDescription(this.fieldAttrs.getFieldName(), xDescription);
			this.descriptionFunctionPtr = McOpt.opt(descriptionFunction);
			this.hidden = false;
			this.sortType = McOpt.none();
			this.sortOrderName = McKey.undefined();
			this.metadataExpression = McOpt.none();
			this.sortableExpression = McOpt.none();
			this.filterableExpression = McOpt.none();
		}

		/**
		 * The order of the steps matters. The primary field is created first because its title
		 * feeds the header label and its type feeds applyFieldType. The unit field depends on the
		 * updated fieldAttrs, and the resolved style supplies the size hint for the width. Hidden
		 * marks come last, once the field names exist.
		 */
		@Override
		public void createColumn(final MiPaneStateZalralix paneState, final MiEvaluationContext env) {
			// Fields
			final MiPaneStateZalralix.MiFieldBuilder fieldBuilder = paneState.getFieldBuilder();
			this.primaryField = fieldBuilder.createPaneField(this.fieldAttrs);
			// The same list object is handed over, so the primary field sees the refs that
			// createAndAddTableMembers attached earlier.
			this.primaryField.setTotalRefs(this.totalRefs);
			final MiDataType.MeType fieldType = this.primaryField.getType().getType();

			// getPrioritized receives the label block's own title expression first and the primary
			// field's title as the second candidate.
			final MiTitleExpression labelTitle = McTitleExpressionUtil.getPrioritized(
					this.labelAttrs.getTitleExpression(),
					new McTitleExpression(this.primaryField.getTitle().asString()));
			this.headerField = fieldBuilder.createPaneFieldLabel(labelTitle, this.labelAttrs, McOpt.none());
			this.addTitleFunctionForBlock(labelTitle, this.headerField, fieldBuilder);

			// The header label is attached to the primary field as its TABLE_COLUMN_HEADER
			// parameter, rather than as a pane field of its own.
			this.primaryField.addParameterFieldState(MeSecondaryFieldType.TABLE_COLUMN_HEADER, this.headerField);

			this.fieldAttrs = this.fieldAttrs.applyFieldType(fieldType, this.primaryField.isMultiline());
			MiPaneFieldState unitField;
			// A unit source takes precedence over a unit title: the source gives an invisible
			// field bound to that key, and the title gives a label field. Either one is attached
			// as the COMBO_BLOCK parameter.
			if(this.unitSource.isDefined()) {
				unitField = fieldBuilder.createInvisiblePaneField(this.unitSource, this.elementAttributes);
			} else if(this.unitTitleExpression.isDefined()) {
				unitField = fieldBuilder.createPaneFieldLabel(this.unitTitleExpression, this.fieldAttrs, McOpt.none());
			} else {
				unitField = null;
			}
			if(unitField != null) {
				this.primaryField.addParameterFieldState(MeSecondaryFieldType.COMBO_BLOCK, unitField);
			}

			// Field functions are bound for the primary field, so style expressions can refer to
			// it; the resulting style supplies the named size hint for the width below.
			final MiStyle resolvedStyle = this.fieldAttrs.resolveStyle(env.bindFunctions(McFieldFunctionsUtil.fieldFunctions(
					McOpt.opt(this.primaryField), this.fieldAttrs.getFieldName())));
			this.labelAttrs.resolveStyle(env.bindFunctions(McFieldFunctionsUtil.fieldFunctions(this.labelAttrs.getFieldName())));

			// Columns lay out every field under the default alternative key only, unlike links,
			// which lay out each alternative.
			fieldBuilder.updateLayout(fieldBuilder.getDefaultAlternativeKey(), this.primaryField, this.fieldAttrs);
			fieldBuilder.updateLayout(fieldBuilder.getDefaultAlternativeKey(), this.headerField, this.labelAttrs);
			if(unitField != null) {
				// The unit field gets attributes derived from the column's field attributes,
				// renamed to the unit field's name.
				final MiBlockAttributes unitFieldAttrs = this.fieldAttrs.createUnitFieldAttributes(unitField.getName());
				fieldBuilder.updateLayout(fieldBuilder.getDefaultAlternativeKey(), unitField, unitFieldAttrs);
			}

			// hasKeyContent decides the isKey argument, so a key field without an explicit size or
			// a style hint gets the configured key-column width.
			this.primaryField.setInitialWidth(computeColumnSize(this.primaryField.hasKeyContent(), this.primaryField.getType(),
					this.fieldAttrs.getSize(), resolvedStyle.getNamedSizeHint()));

			// Only description columns have a function: it is registered as a temporary function
			// and set as the primary field's function for the default alternative.
			if(this.descriptionFunctionPtr.isDefined()) {
				final McDescriptionFunction descriptionFunction = this.descriptionFunctionPtr.get();
				fieldBuilder.addTemporaryFunction(descriptionFunction);
				this.primaryField.setFunctionName(fieldBuilder.getDefaultAlternativeKey(), descriptionFunction.getName());
			}

			// A SECRET column is hidden only when it has a model field name; a column without one
			// is skipped.
			if(this.hidden && this.fieldAttrs.getFieldName().isDefined()) {
				final MiKey fieldModelName = fieldAttrs.getFieldName();
				paneState.getPaneFields().markAsHidden(fieldModelName);
			}

			// The header field of the column is never shown as a field of its own
			paneState.getPaneFields().markAsHidden(this.headerField.getModelName());
		}

		@Override
		public MiPaneFieldState getFieldState() {
			// With assertions disabled, this returns null when createColumn has not run.
			assert (this.primaryField != null) : "The primary field of the column must be defined at this point.";
			return this.primaryField;
		}

		@Override
		public MiPaneFieldState getHeaderFieldState() {
			assert (this.headerField != null) : "The header field of the column must be defined at this point.";
			return this.headerField;
		}

		@Override
		public MiKey getFieldStateName() {
			// The block name from the field attributes, which may differ from the model field name
			// returned below.
			return this.fieldAttrs.getName();
		}

		@Override
		public MiKey getFieldModelName() {
			return this.fieldAttrs.getFieldName();
		}

		@Override
		public <RETURN> RETURN accept(final MiMdmlVisitor<RETURN> visitor) {
			return visitor.visitTableColumn(this);
		}

		@Override
		public void acceptVoid(final MiMdmlVoidVisitor visitor) {
			visitor.visitTableColumn(this);
		}

		@Override
		public MiSizes getHeight() {
			return STUPID_FIXED_HEIGHT_OF_ELEMENT;
		}

		/**
		 * Stores the result in lastResolvedStyle and returns it through getStyle, so a later
		 * getStyle returns the last resolution.
		 */
		@Override
		public MiStyle resolveStyle(final MiEvaluationContext env) {
			final MiEvaluationContext contextWithFieldFunctions = env.bindFunctions(McFieldFunctionsUtil.fieldFunctions(
					McOpt.opt(this.primaryField), this.fieldAttrs.getFieldName()));
			this.lastResolvedStyle = this.fieldAttrs.resolveStyle(contextWithFieldFunctions);
			return this.getStyle();
		}

		@Override
		public MiStyle resolveHeaderStyle(final MiEvaluationContext env) {
			// The header style is resolved with the primary field's functions bound, so header
			// style expressions can read the column's field.
			final MiEvaluationContext contextWithFieldFunctions = env.bindFunctions(McFieldFunctionsUtil.fieldFunctions(
					McOpt.opt(this.primaryField), this.fieldAttrs.getFieldName()));
			return this.labelAttrs.resolveStyle(contextWithFieldFunctions);
		}

		/**
		 * Records the key so that getAlternative returns it afterwards; getAlternative returns
		 * none before the first call.
		 */
		@Override
		public MiFieldState4Pane.MiAlternativeKey resolveAlternative(final MiEvaluationContext context) {
			final MiFieldState4Pane.MiAlternativeKey resolvedAlternative = this.doResolveAlternative(context);
			this.lastResolvedAlternative = McOpt.opt(resolvedAlternative);
			return resolvedAlternative;
		}

		private MiFieldState4Pane.MiAlternativeKey doResolveAlternative(final MiEvaluationContext context) {
			// Columns always resolve to the shared default key, whatever the context.
			return McDefaultAlternativeKey.getInstance();
		}

		@Override
		public MiOpt<MiFieldState4Pane.MiAlternativeKey> getAlternative() {
			return this.lastResolvedAlternative;
		}

		@Override
		public String toString() {
			final StringBuilder builder = new StringBuilder();
			builder.append("McTableColumn [");
			if(this.descriptionFunctionPtr != null) {
				builder.append("descriptionFunctionPtr=").append(this.descriptionFunctionPtr).append(", ");
			}
			if(this.elementAttributes != null) {
				builder.append("elementAttributes=").append(this.elementAttributes).append(", ");
			}
			if(this.primaryField != null) {
				builder.append("primaryField=").append(this.primaryField).append(", ");
			}
			if(this.getTitleExpression().isDefined()) {
				builder.append("getTitle()=").append(this.getTitleExpression()).append(", ");
			}
			if(this.getName() != null) {
				builder.append("getName()=").append(this.getName());
			}
			builder.append("]");
			return builder.toString();
		}

		@Override
		public MiFieldState4Pane.MiCellProperties resolveCellProperties(final MiComplexWidgetStyle complexWidgetStyle,
				final MiEvaluationContext env) {
			final MiEvaluationContext contextWithFieldFunctions =
					env.bindFunctions(McFieldFunctionsUtil.fieldFunctions(McOpt.opt(this.primaryField), this.fieldAttrs.getFieldName()));
			// Cell properties come from the field attributes as updated by createColumn, with the
			// primary field's functions bound.
			return this.fieldAttrs.resolveCellProperties(complexWidgetStyle, contextWithFieldFunctions);
		}

		@Override
		public MiPair<MiOpt<Boolean>, MiOpt<Boolean>> resolveMandatoryness(final MiEvaluationContext env) {
			// Delegated unchanged to the field attributes, without binding field functions.
			return this.fieldAttrs.resolveMandatoryness(env);
		}

		@Override
		public boolean resolveMetadata(final MiEvaluationContext env) {
			// Without an expression the result is true; with one, its boolean value is returned.
			if(this.metadataExpression.isDefined()) {
				try {
					return this.metadataExpression.get().eval(env).booleanValue();
				} catch (final McEvaluatorException e) {
					// an expression that cannot be evaluated counts as true
				}
			}
			return true;
		};

		@Override
		public boolean resolveSortable(final MiEvaluationContext env) {
			if(this.sortableExpression.isDefined()) {
				try {
					return this.sortableExpression.get().eval(env).booleanValue();
				} catch (final McEvaluatorException e) {
					// an expression that cannot be evaluated counts as true
				}
			}
			return true;
		}

		@Override
		public boolean resolveFilterable(final MiEvaluationContext env) {
			if(this.filterableExpression.isDefined()) {
				try {
					return this.filterableExpression.get().eval(env).booleanValue();
				} catch (final McEvaluatorException e) {
					// an expression that cannot be evaluated counts as true
				}
			}
			return true;
		}

		@Override
		public MiOpt<McSortOrder.MeSortType> getSortType() {
			return this.sortType;
		}

		@Override
		public MiKey getSortOrderName() {
			return this.sortOrderName;
		}
	}

	/**
	 * Flattens a column tree into a list. Columns and links count as single entries, while scopes
	 * and branches concatenate their children's lists. A conditional contributes only the branch
	 * that getBranch returns, or nothing.
	 */
	private static class McTableColumnVisitor extends McAbstractMdmlVisitor<MiList<MiTableMember.MiTableColumn>>
	implements MiMdmlVisitor<MiList<MiTableMember.MiTableColumn>> {

		@Override
		public MiList<MiTableMember.MiTableColumn> visitColumns(final MiColumns columns) {
			final MiList<MiTableColumn> list = McTypeSafe.createArrayList();
			// Syntax children are walked, so conditionals added with addSyntaxChild are reached as
			// well.
			for(final MiTableMember child: columns.getSyntaxChildren()) {
				list.addAll(child.accept(this));
			}
			return list;
		}

		@Override
		public MiList<MiTableMember.MiTableColumn> visitTableColumn(final MiTableMember.MiTableColumn column) {
			return McTypeSafe.createSingletonList(column);
		}

		@Override
		public MiList<MiTableColumn> visitTableLink(final MiTableLink link) {
			return McTypeSafe.createSingletonList(link);
		}

		@Override
		public MiList<MiTableMember.MiTableColumn> visitTableConditional(final MiTableMember.MiTableConditional conditional) {
			// No defined branch means the conditional adds no columns at all.
			if(conditional.getBranch().isDefined()) {
				return conditional.getBranch().get().accept(this);
			} else {
				return McTypeSafe.emptyList();
			}
		}

		@Override
		public MiList<MiTableMember.MiTableColumn> visitTableConditionalBranch(final MiTableMember.MiTableConditional.MiBranch branch) {
			final MiList<MiTableMember.MiTableColumn> columns = McTypeSafe.createArrayList();
			for(final MiTableMember child: branch.getSyntaxChildren()) {
				columns.addAll(child.accept(this));
			}
			return columns;
		}

		@Override
		public MiList<MiTableMember.MiTableColumn> visitTableScope(final MiTableMember.MiTableScope scope) {
			final MiList<MiTableColumn> columns = McTypeSafe.createArrayList();
			for(final MiTableMember child: scope.getSyntaxChildren()) {
				columns.addAll(child.accept(this));
			}
			return columns;
		}
	}

	/**
	 * Dispatches to the table-specific visitor methods; branch handling comes from McConditional.
	 */
	private static class McTableConditional extends McConditional<MiTableMember.MiTableConditional.MiBranch>
	implements MiTableMember.MiTableConditional {

		public McTableConditional(final MiTableMember.MiTableConditional.MiBranch ifBranch) {
			super(ifBranch);
		}

		@Override
		public <RETURN> RETURN accept(final MiMdmlVisitor<RETURN> visitor) {
			return visitor.visitTableConditional(this);
		}

		@Override
		public void acceptVoid(final MiMdmlVoidVisitor visitor) {
			visitor.visitTableConditional(this);
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("McTableMember.McTableConditional: ");
			return sb.toString();
		}

		/**
		 * A conditional branch whose members are laid out horizontally, like the columns of a
		 * table row.
		 */
		private static class McBranch extends McConditional.McPresentationBranch<MiTableMember, MiTableMember.MiPresentable>
		implements MiTableMember.MiTableConditional.MiBranch {

			public McBranch(final McMdmlStyleNode myStyleNode,
					final MiOpt<String> conditionStr,
					final boolean isDefault) {
				super(MeLayoutDirection.HORIZONTAL, myStyleNode, conditionStr, isDefault);
			}

			@Override
			public <RETURN> RETURN accept(final MiMdmlVisitor<RETURN> visitor) {
				return visitor.visitTableConditionalBranch(this);
			}

			@Override
			public void acceptVoid(final MiMdmlVoidVisitor visitor) {
				visitor.visitTableConditionalBranch(this);
			}

			@Override
			public String toString() {
				final StringBuilder sb = new StringBuilder();
				sb.append("McTableMember.McTableConditional.McBranch: ");
				return sb.toString();
			}
		}
	}

	/**
	 * A column that shows a link, with alternatives. The default alternative is built from the
	 * base link, and each override in its override chain adds an alternative with its own
	 * condition. At resolution time the first satisfied condition in chain order wins, and the
	 * default is used when none is satisfied.
	 */
	private static final class McTableLink extends McAbstractVisibleNode implements MiTableMember.MiTableLink {

		/**
		 * Both parts none: links never state whether they are mandatory.
		 */
		private static final MiPair<MiOpt<Boolean>, MiOpt<Boolean>> MANDATORYNESS = McPair.create(McOpt.<Boolean> none(), McOpt.<Boolean> none());
		private static final Logger logger = LoggerFactory.getLogger(McTableLink.class);

		/**
		 * None until createColumn runs; getFieldState relies on it being set.
		 */
		private MiOpt<MiPaneFieldState> fieldStatePtr = McOpt.none();
		private MiPaneFieldState headerField;
		private final MiFieldState4Pane.MiAlternativeKey defaultAlternative = McDefaultAlternativeKey.getInstance();
		/**
		 * Kept in override-chain order, which decides which condition wins when more than one
		 * holds.
		 */
		private final MiList<MiPair<MiExpression<McBooleanDataValue>, MiFieldState4Pane.MiAlternativeKey>> conditionAlternativePairs = McTypeSafe.createArrayList();
		/**
		 * Holds the default key plus one fresh key per override.
		 */
		private final MiMap<MiFieldState4Pane.MiAlternativeKey, MiLinkImplementation> alternatives = McTypeSafe.createHashMap();
		private final MiElementAttributes elementAttributes;
		private final MiBlockAttributes labelAttrs;
		private MiOpt<MiFieldState4Pane.MiAlternativeKey> lastResolvedAlternative = McOpt.none();

		public McTableLink(final XTableLinkLabel xTableLink, final McMdmlStyleNode parentStyleNode, final MiLayoutContext layoutContext) {
			super(McKey.key(xTableLink.getName()),
					new McTitleExpression(xTableLink.getTitle()),
					McMdmlStyleNode.create(xTableLink.getStyle(), xTableLink.getStyleElement(), parentStyleNode));
			this.elementAttributes = McElementAttributes.create(xTableLink, layoutContext);
			// The parsed link is unwrapped with get, so the syntax tree must be defined for this
			// element.
			final MiLink miLink = McMdmlParser.INSTANCE.generateSyntaxTree(xTableLink, layoutContext.getMacroEnvironment()).get();
			this.labelAttrs = McBlockAttributes.create(miLink, miLink, MeBlock.LABEL, this.elementAttributes, this.getMyStyleNode());
			// The default alternative is put into the map before the overrides are built, which
			// fixes the name numbering in buildAlternative.
			final MiLinkImplementation trivialAlternativeValue = this.buildAlternative(miLink, miLink);
			this.alternatives.put(this.defaultAlternative, trivialAlternativeValue);
			this.buildAlternatives(miLink, miLink);
		}

		MiLinkImplementation buildAlternative(final MiLink baseLink, final MiLink specificAlternative) {
			final MiMdmlStyleNode styleNode =
					McMdmlStyleNode.create(specificAlternative.getStyle(), specificAlternative.getStyleElement(), this.getMyStyleNode());
			final MiBlockAttributes fieldAttrs =
					McBlockAttributes.create(baseLink, specificAlternative, MeBlock.FIELD, this.elementAttributes, styleNode);
			// The name is the element name with "-alt" and the current map size appended. The
			// default is built while the map is empty (0); the first override is built while only
			// the default is in the map (1); the next override gets 2.
			final MiKey name = this.elementAttributes.getName().concat("-alt").concat(this.alternatives.size());
			return McLinkImplementationFactory.createLink(name, baseLink, specificAlternative, fieldAttrs);
		}

		/**
		 * Walks the override chain recursively. Each alternative is built from the original base
		 * link together with that override's link, and recursion continues from the override's own
		 * link until no override is left.
		 */
		private void buildAlternatives(final MiLink baseLink, final MiLink miLink) {
			final MiOpt<MiOverride<MiLink>> override = miLink.getOverride();
			if(override.isDefined()) {
				final MiOverride<MiLink> overrideLink = override.get();
				final MiLink specificAlternative = overrideLink.getOverride();
				final MiExpression<McBooleanDataValue> condition = overrideLink.getCondition().getExpression();
				// A new key per override; it is equal only to itself within this link.
				final MiFieldState4Pane.MiAlternativeKey  freshKey = new McTableLinkAlternativeKey();
				final MiLinkImplementation linkAlternativeValue = this.buildAlternative(baseLink, specificAlternative);
				this.conditionAlternativePairs.add(McPair.create(condition, freshKey));
				this.alternatives.put(freshKey, linkAlternativeValue);
				this.buildAlternatives(baseLink, override.get().getOverride());
			}
		}

		/**
		 * The alternative resolved now decides which block attributes the single field state is
		 * created from. Then every alternative registers its title function, its runtime link
		 * action and its layout under its own key on that same field state. Calling
		 * resolveAlternative here also sets lastResolvedAlternative.
		 */
		@Override
		public void createColumn(final MiPaneStateZalralix paneState, final MiEvaluationContext env) {
			final MiPaneStateZalralix.MiFieldBuilder fieldBuilder = paneState.getFieldBuilder();

			final MiFieldState4Pane.MiAlternativeKey baseAlternativeKey = this.resolveAlternative(env);
			final MiLinkImplementation baseAlternative = this.alternatives.getTS(baseAlternativeKey);
			final MiPaneFieldState fieldState = fieldBuilder.createPaneField(baseAlternative.getBlockAttributes());
			this.fieldStatePtr = McOpt.opt(fieldState);

			final MiTitleExpression labelTitleExpression = McTitleExpressionUtil.getPrioritized(
					this.labelAttrs.getTitleExpression(),
					new McTitleExpression(fieldState.getTitle().asString()));

			this.headerField = fieldBuilder.createPaneFieldLabel(labelTitleExpression, this.labelAttrs, McOpt.none());
			this.addTitleFunctionForBlock(labelTitleExpression, this.headerField, fieldBuilder);

			fieldState.addParameterFieldState(MeSecondaryFieldType.TABLE_COLUMN_HEADER, this.headerField);

			// The map iterates in hash order, so alternatives are registered in no fixed order;
			// each one writes only under its own key.
			for(final Map.Entry<MiFieldState4Pane.MiAlternativeKey, MiLinkImplementation> keyValuePair: this.alternatives.entrySetTS()) {
				final MiFieldState4Pane.MiAlternativeKey alternativeKey = keyValuePair.getKey();
				final MiLinkImplementation alternativeValue = keyValuePair.getValue();
				// Each alternative's title function is computed with the base alternative passed
				// in.
				final McDescriptionFunction descriptionFunction = alternativeValue.computeTitleFunction(baseAlternative, paneState);
				fieldBuilder.addTemporaryFunction(descriptionFunction);
				fieldState.setFunctionName(alternativeKey, descriptionFunction.getName());

				// The link action of an alternative is only known at runtime
				final MiOpt<MiAction> linkActionPtr = alternativeValue.getRuntimeAction(paneState);
				if(linkActionPtr.isDefined()) {
					fieldState.setLinkAction(alternativeKey, linkActionPtr.get());
				}
				final MiBlockAttributes blockAttributes = alternativeValue.updateBlockAttributes(paneState);
				blockAttributes.resolveStyle(env);
				fieldBuilder.updateLayout(alternativeKey, fieldState, blockAttributes);
			}

			// The width and its style size hint come from the alternative resolved at build time
			// only.
			baseAlternative.getBlockAttributes().resolveStyle(env);
			final MiStyle resolvedStyle = baseAlternative.getBlockAttributes().getStyle();
			this.labelAttrs.resolveStyle(env);
			fieldBuilder.updateLayout(fieldBuilder.getDefaultAlternativeKey(), this.headerField, this.labelAttrs);
			fieldState.setInitialWidth(computeColumnSize(fieldState.hasKeyContent(), fieldState.getType(),
					baseAlternative.getBlockAttributes().getSize(), resolvedStyle.getNamedSizeHint()));

			// The header field of the link is never shown as a field of its own
			paneState.getPaneFields().markAsHidden(this.headerField.getModelName());
		}

		@Override
		public MiPaneFieldState getFieldState() {
			// get on an empty pointer is reached only with assertions disabled and no earlier
			// createColumn.
			assert (this.fieldStatePtr != null && this.fieldStatePtr.isDefined()) : "The header field of the column must be defined at this point.";
			return this.fieldStatePtr.get();
		}

		@Override
		public MiPaneFieldState getHeaderFieldState() {
			assert (this.headerField != null) : "The header field of the column must be defined at this point.";
			return this.headerField;
		}

		@Override
		public MiKey getFieldStateName() {
			// Built from the element's canonical name and its type string, not from block
			// attributes.
			return McBlockAttributes.constructBlockName(this.elementAttributes.getName().asCanonical(), this.elementAttributes.getType().toString());
		}

		@Override
		public MiKey getFieldModelName() {
			// A link column is bound to no model field.
			return McKey.undefined();
		}

		@Override
		public MiSizes getHeight() {
			return McTableColumn.STUPID_FIXED_HEIGHT_OF_ELEMENT;
		}

		@Override
		public <RETURN> RETURN accept(final MiMdmlVisitor<RETURN> visitor) {
			return visitor.visitTableLink(this);
		}

		@Override
		public void acceptVoid(final MiMdmlVoidVisitor visitor) {
			visitor.visitTableLink(this);
		}

		/**
		 * Each key carries its enclosing link and a new identifier. equals and hashCode use both,
		 * so a key matches only a key of the same link whose identifier equalsTS its own.
		 */
		private final class McTableLinkAlternativeKey implements MiFieldState4Pane.MiAlternativeKey {

			private final MiIdentifier alternativeLabel = new McIdentifier();

			@Override
			public int hashCode() {
				final int prime = 31;
				int result = 1;
				// Combines the enclosing link's hash and the identifier's hash with the factor 31,
				// in the same order as equals compares them.
				result = prime * result + this.getEnclosingInstance().hashCode();
				result = prime * result + ((this.alternativeLabel == null) ? 0 : this.alternativeLabel.hashCode());
				return result;
			}

			@Override
			public boolean equals(final Object obj) {
				if(this == obj) {
					return true;
				}
				if(obj == null) {
					return false;
				}
				if(this.getClass() != obj.getClass()) {
					return false;
				}
				final McTableLinkAlternativeKey other = (McTableLinkAlternativeKey)obj;
				if(!this.getEnclosingInstance().equals(other.getEnclosingInstance())) {
					return false;
				}
				if(this.alternativeLabel == null) {
					if(other.alternativeLabel != null) {
						return false;
					}
				} else if(!this.alternativeLabel.equalsTS(other.alternativeLabel)) {
					return false;
				}
				return true;
			}

			private McTableLink getEnclosingInstance() {
				return McTableLink.this;
			}
		}

		@Override
		public MiFieldState4Pane.MiAlternativeKey resolveAlternative(final MiEvaluationContext context) {
			final MiFieldState4Pane.MiAlternativeKey resolvedAlternative = this.doResolveAlternative(context);
			this.lastResolvedAlternative = McOpt.opt(resolvedAlternative);
			return resolvedAlternative;
		}

		/**
		 * First match in chain order. Example: with the first override's condition false and the
		 * second's true, the second override's key is returned; if none holds, the default key is
		 * returned.
		 */
		private MiFieldState4Pane.MiAlternativeKey doResolveAlternative(final MiEvaluationContext context) {
			for(final MiPair<MiExpression<McBooleanDataValue>, MiFieldState4Pane.MiAlternativeKey> expressionAlternativePair: this.conditionAlternativePairs) {
				final MiExpression<McBooleanDataValue> condition = expressionAlternativePair.getFirst();
				if(this.isConditionSatisfied(context, condition)) {
					return expressionAlternativePair.getSecond();
				}
			}
			return this.defaultAlternative;
		}

		@Override
		public MiOpt<MiFieldState4Pane.MiAlternativeKey> getAlternative() {
			return this.lastResolvedAlternative;
		}

		/**
		 * A failed evaluation counts as false here, so the condition is skipped; a column's
		 * metadata expression counts a failure as true instead.
		 */
		private boolean isConditionSatisfied(final MiEvaluationContext context, final MiExpression<McBooleanDataValue> condition) {
			final MiOpt<McBooleanDataValue> resultPtr = this.<McBooleanDataValue> checkedEval(context, condition);
			if(resultPtr.isDefined()) {
				final McBooleanDataValue result = resultPtr.get();
				return result.booleanValue();
			} else {
				return false;
			}
		}

		/**
		 * Catches any Exception, logs it at trace level only, and returns none.
		 */
		private <T extends McDataValue> MiOpt<T> checkedEval(final MiEvaluationContext context, final MiExpression<T> expression) {
			try {
				final T result = expression.eval(context);
				return McOpt.opt(result);
			} catch(final Exception e) {
				if(logger.isTraceEnabled()) {
					logger.trace("{}", e);
				}
				return McOpt.none();
			}
		}

		@Override
		public MiStyle resolveStyle(final MiEvaluationContext env) {
			// doResolveAlternative is used instead of resolveAlternative, so resolving the style
			// does not change lastResolvedAlternative.
			final MiFieldState4Pane.MiAlternativeKey alternativeKey = this.doResolveAlternative(env);
			final MiLinkImplementation alternativeValue = this.alternatives.getTS(alternativeKey);
			final MiStyle resolvedStyle = alternativeValue.getBlockAttributes().resolveStyle(env);
			this.lastResolvedStyle = resolvedStyle;
			return resolvedStyle;

		}

		@Override
		public MiStyle resolveHeaderStyle(final MiEvaluationContext env) {
			// Unlike the column's header, only the label's own field name is bound here, since a
			// link has no primary model field.
			final MiEvaluationContext contextWithFieldFunctions = env.bindFunctions(McFieldFunctionsUtil.fieldFunctions(this.labelAttrs.getFieldName()));
			return this.labelAttrs.resolveStyle(contextWithFieldFunctions);
		}

		@Override
		public MiFieldState4Pane.MiCellProperties resolveCellProperties(final MiComplexWidgetStyle complexWidgetStyle,
				final MiEvaluationContext env) {
			// The alternative is chosen again for this context, and the closed cell properties of
			// its block attributes are returned.
			final MiFieldState4Pane.MiAlternativeKey alternativeKey = this.doResolveAlternative(env);
			final MiLinkImplementation alternativeValue = this.alternatives.getTS(alternativeKey);
			final MiBlockAttributes blockAttributes = alternativeValue.getBlockAttributes();
			return blockAttributes.resolveClosedCellProperties(complexWidgetStyle, env);
		}

		@Override
		public MiPair<MiOpt<Boolean>, MiOpt<Boolean>> resolveMandatoryness(final MiEvaluationContext env) {
			return McTableLink.MANDATORYNESS;
		}

		@Override
		public boolean resolveMetadata(final MiEvaluationContext env) {
			// Links have no metadata, sortable or filterable expressions, so all three checks
			// always return true.
			return true;
		};

		@Override
		public boolean resolveSortable(final MiEvaluationContext env) {
			return true;
		}

		@Override
		public boolean resolveFilterable(final MiEvaluationContext env) {
			return true;
		}

		@Override
		public MiOpt<McSortOrder.MeSortType> getSortType() {
			// Links carry no sort order or sort source.
			return McOpt.none();
		}

		@Override
		public MiKey getSortOrderName() {
			return McKey.undefined();
		}
	}

	/**
	 * An unnamed horizontal scope; its members are added by createScope after construction.
	 */
	private static class McTableScope extends McScope.McPresentationScope<MiTableMember, MiTableMember.MiPresentable>
	implements MiTableMember.MiTableScope {

		public McTableScope(final McMdmlStyleNode myStyleNode) {
			super(McKey.undefined(), MeLayoutDirection.HORIZONTAL, myStyleNode);
		}

		@Override
		public <RETURN> RETURN accept(final MiMdmlVisitor<RETURN> visitor) {
			return visitor.visitTableScope(this);
		}

		@Override
		public void acceptVoid(final MiMdmlVoidVisitor visitor) {
			visitor.visitTableScope(this);
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("McTableMember.McTableScope: ");
			return sb.toString();
		}
	}

	/**
	 * A total row element built from a Total element. createTotal builds the pane total when the
	 * pane state offers a total builder. Cell properties are resolved per visible field that has a
	 * total ref naming this total, and style nodes are cached by field id.
	 */
	private static class McTableTotal extends McAbstractVisibleNode implements MiTableMember.MiTableTotal {

		private static final MiSizes STUPID_FIXED_HEIGHT_OF_ELEMENT = McSizes.create(25, 25, 25);
		private final MiOpt<MiExpression<McBooleanDataValue>> restrictionPtr;
		/**
		 * Passed to the total builder together with the name, the title and the restriction.
		 */
		private final MeTotalTypes type;
		private MiLayoutTotal total;
		/**
		 * Cache keyed by field id; the value is none when the field's ref gives no style for this
		 * total.
		 */
		private final MiMap<MiIdentifier, MiOpt<MiMdmlStyleNode>> fieldsTotalStyleNodes;

		public McTableTotal(final XTotal xTotal, final McMdmlStyleNode parentStyleNode, final MiLayoutContext layoutContext) {
			super(McKey.key(xTotal.getName()),
					new McTitleExpression(xTotal.getTitle()),
					McMdmlStyleNode.create(xTotal.getStyle(), xTotal.getStyleElement(), parentStyleNode));
			this.restrictionPtr = McBooleanExpressionUtil.parseBooleanExpression(xTotal.getRestriction());
			// The name of the element's type enum, or null when the type is absent, is handed to
			// fromString.
			this.type = MeTotalTypes.fromString(xTotal.getType() != null ? xTotal.getType().name() : null);
			this.fieldsTotalStyleNodes = McTypeSafe.createHashMap();
		}

		@Override
		public void createTotal(final MiPaneStateZalralix paneState) {
			final MiOpt<MiPaneStateZalralix.MiTotalBuilder> totalBuilder = paneState.getTotalBuilder();
			if(totalBuilder.isDefined()) {
				// Without a total builder, total stays null and getTotal's assertion fails.
				this.total = totalBuilder.get().createPaneTotal(this.getName(), this.getTitleExpression(), this.restrictionPtr, this.type);
			}
		}

		@Override
		public MiLayoutTotal getTotal() {
			assert (this.total != null) : "The total representation of this table total must be defined at this point.";
			return this.total;
		}

		@Override
		public MiStyle resolveStyle(final MiEvaluationContext env) {
			// Resolved in the TOTAL context and stored in lastResolvedStyle.
			this.lastResolvedStyle = this.getMyStyleNode().resolveStyle(MiMdmlStyleNode.MeContext.TOTAL, env);
			return this.getStyle();
		}

		/**
		 * The result maps field state names to cell properties, and the undefined key holds the
		 * title cell's properties. Fields with no ref to this total are left out. Example: visible
		 * fields a and b, where only a has a FieldTotal whose ref equals this total's name, give
		 * the undefined key plus a's name.
		 */
		@Override
		public MiMap<MiKey, MiFieldState4Pane.MiCellProperties> resolveFieldsTotalCellProperties(final MiRichIterable<MiPaneFieldState> visibleFields,
				final MiEvaluationContext env) {
			this.initializeStyleNodes(visibleFields);
			final MiMap<MiKey, MiFieldState4Pane.MiCellProperties> fieldsTotalCellProperties = McTypeSafe.createHashMap();
			fieldsTotalCellProperties.putTS(McKey.undefined(), this.resolveFieldTotalTitleCellProperties(env));

			// Cell properties from the total's own style, used for each field whose ref defines no
			// style.
			final MiComplexWidgetStyle widgetStyle = McComplexWidgetStyle.create(this.resolveStyle(env));
			final MiFieldState4Pane.MiCellProperties defaultTotalCellProperties = new McCellProperties.McBuilder(widgetStyle).build();
			for(final MiPaneFieldState field: visibleFields) {
				final boolean isTotalPresentForField = this.findTotalRef(this.getName(), field.getTotalRefs()).isDefined();
				if(isTotalPresentForField) {
					final MiOpt<MiMdmlStyleNode> fieldTotalStyleNode = this.fieldsTotalStyleNodes.getTS(field.getId());
					final MiKey fieldStateName = field.getFieldState().getName();
					fieldsTotalCellProperties.putTS(fieldStateName,
							this.resolveFieldTotalCellProperties(fieldTotalStyleNode, env, defaultTotalCellProperties));
				}
			}
			return fieldsTotalCellProperties;
		}

		private MiFieldState4Pane.MiCellProperties resolveFieldTotalTitleCellProperties(final MiEvaluationContext env) {
			// The title cell is styled in the LABEL context of the total's style node, not in the
			// TOTAL context.
			final MiStyle totalTitleStyle = this.getMyStyleNode().resolveStyle(MiMdmlStyleNode.MeContext.LABEL, env);
			final MiComplexWidgetStyle widgetStyle = McComplexWidgetStyle.create(totalTitleStyle);
			return new McCellProperties.McBuilder(widgetStyle).build();
		}

		private MiFieldState4Pane.MiCellProperties resolveFieldTotalCellProperties(final MiOpt<MiMdmlStyleNode> fieldTotalStyleNode,
				final MiEvaluationContext env,
				final MiFieldState4Pane.MiCellProperties defaultTotalCellProperties) {
			// A field style node is chained to the total's style node, so field-specific settings
			// build on the total's style.
			if(fieldTotalStyleNode.isDefined()) {
				final MiStyle columnStyle = fieldTotalStyleNode.get().resolveStyle(MiMdmlStyleNode.MeContext.TOTAL, env);
				final MiComplexWidgetStyle widgetStyle = McComplexWidgetStyle.create(columnStyle);
				return new McCellProperties.McBuilder(widgetStyle).build();
			} else {
				return defaultTotalCellProperties;
			}
		}

		private void initializeStyleNodes(final MiRichIterable<MiPaneFieldState> visibleFields) {
			// Style nodes are computed once per field, keyed by field id. Later calls reuse them
			// and add nodes only for fields that have become visible since.
			for(final MiPaneFieldState field: visibleFields) {
				// Only ids that are not cached yet are resolved, so each field's style node is
				// computed once per total.
				if(!this.fieldsTotalStyleNodes.containsKeyTS(field.getId())) {
					this.fieldsTotalStyleNodes.putTS(field.getId(), this.resolveFieldTotalStyleNode(field.getTotalRefs()));
				}
			}
		}

		private MiOpt<MiMdmlStyleNode> resolveFieldTotalStyleNode(final MiList<MiTotalRef> totalRefs) {
			final MiOpt<MiTotalRef> totalRef = this.findTotalRef(this.getName(), totalRefs);
			if(totalRef.isDefined()) {
				final MiOpt<String> stylePtr = totalRef.get().getStyle();
				final MiOpt<XStyle> styleElementPtr = totalRef.get().getStyleElement();
				// Either a style name or a style element is enough; the missing one is passed as
				// null.
				final boolean isFieldTotalStyle = stylePtr.isDefined() || styleElementPtr.isDefined();
				if(isFieldTotalStyle) {
					final String style = stylePtr.getElse(null);
					final XStyle styleElement = styleElementPtr.getElse(null);
					final McMdmlStyleNode styleNode = McMdmlStyleNode.create(style, styleElement, this.getMyStyleNode());
					return McOpt.opt(styleNode);
				}
			}
			return McOpt.none();
		}

		/**
		 * Returns the first ref whose key equalsTS the given name, so of two refs to the same
		 * total only the first is used.
		 */
		private MiOpt<MiTotalRef> findTotalRef(final MiKey name, final MiList<MiTotalRef> totalRefs) {
			for(final MiTotalRef totalRef: totalRefs) {
				if(totalRef.getRef().equalsTS(name)) {
					return McOpt.opt(totalRef);
				}
			}
			return McOpt.none();
		}

		@Override
		public <RETURN> RETURN accept(final MiMdmlVisitor<RETURN> visitor) {
			return visitor.visitTableTotal(this);
		}

		@Override
		public void acceptVoid(final MiMdmlVoidVisitor visitor) {
			visitor.visitTableTotal(this);
		}

		@Override
		public MiSizes getHeight() {
			return McTableTotal.STUPID_FIXED_HEIGHT_OF_ELEMENT;
		}
	}

	/**
	 * Flattens a Totals node into a list of its totals, in syntax order.
	 */
	private static class McTableTotalVisitor extends McAbstractMdmlVisitor<MiList<MiTableMember.MiTableTotal>>
	implements MiMdmlVisitor<MiList<MiTableMember.MiTableTotal>> {

		@Override
		public MiList<MiTableTotal> visitTotals(final MiTotals totals) {
			final MiList<MiTableTotal> list = McTypeSafe.createArrayList();
			for(final MiTableMember child: totals.getSyntaxChildren()) {
				list.addAll(child.accept(this));
			}
			return list;
		}

		@Override
		public MiList<MiTableTotal> visitTableTotal(final MiTableTotal tableTotal) {
			return McTypeSafe.createSingletonList(tableTotal);
		}
	}
}
