/*
 * create builds an MCFieldTreeNode tree below a root named after the report from the setup's field
 * group elements: groups recurse, separators become empty nodes, and other elements are resolved
 * to field definitions by index. It then matches each saved column to a tree node, by exact id
 * first and otherwise by unqualified id. getData does the reverse and turns the model's selected
 * columns and layout id back into data for the server.
 */
package com.zalralix.client.report;

import com.zalralix.api.env.macini.MZalralixIni;
import com.zalralix.api.report.MReportUtil;
import com.zalralix.client.local.MText;
import com.zalralix.util.alerts.MIAlertPreferences;
import com.zalralix.widgets.columnselector.MCColumnSelectorModel;
import com.zalralix.widgets.columnselector.MCFieldTreeNode;
import com.zalralix.widgets.columnselector.MSelectedColumn;
import com.zalralix.widgets.columnselector.MTreeNode;
import com.zalralix.widgets.criteriaselector.MOperator;
import com.zalralix.ws.mswsr.ColumnselectionType;
import com.zalralix.ws.mswsr.ColumnselectiondataType;
import com.zalralix.ws.mswsr.ColumnselectiondatafieldType;
import com.zalralix.ws.mswsr.FielddefType;
import com.zalralix.ws.mswsr.FielddefsType;
import com.zalralix.ws.mswsr.FieldgroupelementType;
import com.zalralix.ws.mswsr.FieldgroupelementtypeType;
import com.zalralix.ws.mswsr.ReportlayoutType;
import com.zalralix.ws.mswsr.SearchdefsType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds column selector models from the server's column selection and turns them back into
 * column selection data.
 */
public final class MCColumnSelector {
	private MCColumnSelector() {
	}

	/** Gives the title of the report being edited. */
	public interface ReportTitle {
		String getTitle();
	}

	/** "ORDERS.CUSTOMER.NAME" gives "NAME"; an id without a dot is returned as it is. */
	public static String unqualifyFieldId(String qualifiedFieldId) {
		return MCFieldTreeNode.unqualifyFieldId(qualifiedFieldId);
	}

	/**
	 * Columns of the data that name a field the tree does not have are left out; a column that
	 * matches only by its unqualified id is taken and marked substituted.
	 */
	public static MCColumnSelectorModel create(ReportTitle reportTitle, ColumnselectionType columnSelection, FielddefsType fieldDefinitions,
			SearchdefsType searchDefinitions, MIAlertPreferences alertPreferences, MZalralixIni zalralixIni, MText mtext) {
		final MCFieldTreeNode root = new MCFieldTreeNode(reportTitle.getTitle(), null, true, false, null, new MOperator[0]);
		// A missing setup or element list leaves the tree as just the root.
		if (columnSelection.getSetup() != null && columnSelection.getSetup().getFieldgroupelement() != null) {
			addElements(root, columnSelection.getSetup().getFieldgroupelement(), fieldDefinitions);
		}
		final List<MSelectedColumn> selected = new ArrayList<MSelectedColumn>();
		String layoutId = null;
		final ColumnselectiondataType data = columnSelection.getData();
		if (data != null) {
			// The layout id is kept even when the data has no fields, and it is null when there is
			// no layout.
			layoutId = data.getReportlayout() != null ? data.getReportlayout().getLayoutid() : null;
			if (data.getField() != null) {
				for (final ColumnselectiondatafieldType field : data.getField()) {
					final MTreeNode node = findField(root, field.getQualifiedfieldid());
					// A column with no matching node is dropped without notice, and the others
					// keep their saved order.
					if (node != null) {
						selected.add(new MCColumnSelectorModel.MCSelectedColumn(node, field.isSubtotal()));
					}
				}
			}
		}
		return new MCColumnSelectorModel(reportTitle, root, selected.toArray(new MSelectedColumn[selected.size()]), layoutId, mtext);
	}

	private static void addElements(MCFieldTreeNode parent, FieldgroupelementType[] elements, FielddefsType fieldDefinitions) {
		for (final FieldgroupelementType e : elements) {
			final FieldgroupelementtypeType type = e.getElementtype();
			// Only group and seperator are checked for; every other element type is treated as a
			// field.
			if (type == FieldgroupelementtypeType.group) {
				final MCFieldTreeNode group = new MCFieldTreeNode(e.getTitle(), e.getTooltip(), true, false, null, new MOperator[0]);
				if (e.getFieldgroupelement() != null) {
					// A group's children are added before the group itself is attached to its
					// parent.
					addElements(group, e.getFieldgroupelement(), fieldDefinitions);
				}
				parent.add(group);
			} else if (type == FieldgroupelementtypeType.seperator) {
				parent.add(new MCFieldTreeNode("", null, false, true, null, new MOperator[0]));
			} else {
				// A field whose index has no definition is skipped, so the tree can have fewer
				// nodes than there are elements.
				final FielddefType def = MReportUtil.getFieldDefinition(fieldDefinitions, e.getFieldindex());
				if (def != null) {
					// The element's own title wins over the definition's title, while the tooltip
					// always comes from the definition's description.
					final String title = e.getTitle() != null ? e.getTitle() : def.getTitle();
					parent.add(new MCFieldTreeNode(title, def.getDescription(), false, false, def, new MOperator[0]));
				}
			}
		}
	}

	private static MTreeNode findField(MCFieldTreeNode root, String qualifiedFieldId) {
		// A saved column without an id never matches.
		if (qualifiedFieldId == null) {
			return null;
		}
		final MTreeNode exact = root.getNode(qualifiedFieldId);
		if (exact != null) {
			return exact;
		}
		// "ORDERS.CUSTOMER.NAME" becomes "NAME"; uppercasing with Locale.US keeps the comparison
		// the same whatever the default locale, so "name" and "Name" match.
		final String unqualified = unqualifyFieldId(qualifiedFieldId).toUpperCase(Locale.US);
		// When several fields share the unqualified name, the first one in depthFirstEnumeration
		// order wins.
		for (final java.util.Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
			final MCFieldTreeNode node = (MCFieldTreeNode)e.nextElement();
			if (node.isField() && node.getUnqualifiedName().toUpperCase(Locale.US).equals(unqualified)) {
				// The substituted mark is set on the tree node itself, so it stays with the model
				// that create returns.
				node.setSubstituted(true);
				return node;
			}
		}
		return null;
	}

	/** @return the columns of the model as data for the server, or null without a model */
	public static ColumnselectiondataType getData(MCColumnSelectorModel model) {
		if (model == null) {
			return null;
		}
		final MSelectedColumn[] columns = model.getSelectedColumns();
		final List<ColumnselectiondatafieldType> fields = new ArrayList<ColumnselectiondatafieldType>();
		if (columns != null) {
			for (final MSelectedColumn c : columns) {
				// Each column is written back from its tree node's name and subtotal flag, in the
				// model's order.
				fields.add(new ColumnselectiondatafieldType(null, c.getTreeNode().getName(), c.getSubtotal()));
			}
		}
		// A model without columns still gives data, with an empty field array; a layout element is
		// sent only when the model has a layout id.
		return new ColumnselectiondataType(fields.toArray(new ColumnselectiondatafieldType[fields.size()]),
				model.getLayoutId() != null ? new ReportlayoutType(model.getLayoutId()) : null, false);
	}
}
