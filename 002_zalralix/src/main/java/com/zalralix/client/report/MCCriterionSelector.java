package com.zalralix.client.report;

import com.zalralix.api.report.MReportUtil;
import com.zalralix.client.local.MText;
import com.zalralix.util.IMParserWarning;
import com.zalralix.widgets.MStdEditMenu;
import com.zalralix.widgets.columnselector.MCFieldTreeNode;
import com.zalralix.widgets.columnselector.MTreeNode;
import com.zalralix.widgets.criteriaselector.MCCriterionSelectorModel;
import com.zalralix.widgets.criteriaselector.MCOperator;
import com.zalralix.widgets.criteriaselector.MFieldSelector;
import com.zalralix.widgets.criteriaselector.MOperator;
import com.zalralix.ws.mswsr.CriteriaType;
import com.zalralix.ws.mswsr.EntrydefType;
import com.zalralix.ws.mswsr.EntrydeftypeType;
import com.zalralix.ws.mswsr.EntrygroupType;
import com.zalralix.ws.mswsr.EntrygroupdefType;
import com.zalralix.ws.mswsr.EntryType;
import com.zalralix.ws.mswsr.FielddefType;
import com.zalralix.ws.mswsr.FielddefsType;
import com.zalralix.ws.mswsr.FieldentryType;
import com.zalralix.ws.mswsr.FunctiondefType;
import com.zalralix.ws.mswsr.FunctiongroupdefType;
import com.zalralix.ws.mswsr.FunctiongroupdefsType;
import com.zalralix.ws.mswsr.ReportType;
import com.zalralix.ws.mswsr.RowselectionType;
import com.zalralix.ws.mswsr.RowselectiondataType;
import com.zalralix.ws.mswsr.SearchdefsType;
import com.zalralix.ws.mswsr.ValueType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds criterion selector models from the server's row selection and turns them back into row
 * selection data.
 */
public final class MCCriterionSelector {
	private MCCriterionSelector() {
	}

	public static MCCriterionSelectorModel create(RowselectionType rowSelection, FielddefsType fieldDefinitions,
			FunctiongroupdefsType functionDefinitions, SearchdefsType searchDefinitions, MCReports reports, ReportType report, MText mtext,
			MFieldSelector fieldSelector, MStdEditMenu stdEditMenu, IMParserWarning warning) {
		final List<MCCriterionSelectorModel.Group> groups = new ArrayList<MCCriterionSelectorModel.Group>();
		boolean substituted = false;
		final EntrygroupdefType[] groupDefs = rowSelection.getSetup() != null && rowSelection.getSetup().getEntrygroupdef() != null
				? rowSelection.getSetup().getEntrygroupdef() : new EntrygroupdefType[0];
		final EntrygroupType[] dataGroups = rowSelection.getData() != null && rowSelection.getData().getEntrygroup() != null
				? rowSelection.getData().getEntrygroup() : new EntrygroupType[0];
		for (int g = 0; g < groupDefs.length; g++) {
			final List<MTreeNode> fields = new ArrayList<MTreeNode>();
			if (groupDefs[g].getEntrydef() != null) {
				for (final EntrydefType entryDef : groupDefs[g].getEntrydef()) {
					final FielddefType def = entryDef.getEntrydeftype() == EntrydeftypeType.field
							? MReportUtil.getFieldDefinition(fieldDefinitions, entryDef.getFieldindex()) : null;
					if (def != null) {
						fields.add(new MCFieldTreeNode(def.getTitle(), def.getDescription(), false, false, def, operators(def, functionDefinitions)));
					}
				}
			}
			final MCCriterionSelectorModel.Group group = new MCCriterionSelectorModel.Group(groupDefs[g].getTitle(), groupDefs[g].isMandatory(),
					fields.toArray(new MTreeNode[fields.size()]));
			if (g < dataGroups.length && dataGroups[g].getEntry() != null) {
				for (final EntryType entry : dataGroups[g].getEntry()) {
					final FieldentryType fieldEntry = entry.getEntrystatic();
					final MTreeNode field = fieldEntry != null ? findField(fields, fieldEntry.getQualifiedfieldid()) : null;
					if (field == null) {
						group.getKeptEntries().add(entry);
						continue;
					}
					substituted |= field.isSubstituted();
					if (fieldEntry.getCriteria() != null) {
						for (final CriteriaType criteria : fieldEntry.getCriteria()) {
							group.getCriteria().add(new MCCriterionSelectorModel.Criterion(field, operator(field, criteria.getFunctionid()), values(criteria)));
						}
					}
				}
			}
			groups.add(group);
		}
		return new MCCriterionSelectorModel(groups, substituted, mtext, fieldSelector, stdEditMenu, warning);
	}

	private static MOperator[] operators(FielddefType def, FunctiongroupdefsType functionDefinitions) {
		final List<MOperator> operators = new ArrayList<MOperator>();
		if (def.getFunctiongroupindex() != null && functionDefinitions != null && functionDefinitions.getFunctiongroupdef() != null) {
			for (final FunctiongroupdefType group : functionDefinitions.getFunctiongroupdef()) {
				if (group.getFunctiongroupindex() == def.getFunctiongroupindex() && group.getFunctiondef() != null) {
					for (final FunctiondefType f : group.getFunctiondef()) {
						final MOperator op = new MCOperator(f.getNoofarguments() != null ? f.getNoofarguments().intValue() : 0, f.getFunctionid(), f.getTitle());
						// The server's default function comes first, so new criteria use it.
						if (f.is_default()) {
							operators.add(0, op);
						} else {
							operators.add(op);
						}
					}
				}
			}
		}
		return operators.toArray(new MOperator[operators.size()]);
	}

	private static MTreeNode findField(List<MTreeNode> fields, String qualifiedFieldId) {
		if (qualifiedFieldId == null) {
			return null;
		}
		for (final MTreeNode f : fields) {
			if (f.getName().equals(qualifiedFieldId)) return f;
		}
		final String unqualified = MCColumnSelector.unqualifyFieldId(qualifiedFieldId).toUpperCase(Locale.US);
		for (final MTreeNode f : fields) {
			if (f.getUnqualifiedName().toUpperCase(Locale.US).equals(unqualified)) {
				((MCFieldTreeNode)f).setSubstituted(true);
				return f;
			}
		}
		return null;
	}

	private static MOperator operator(MTreeNode field, String functionId) {
		for (final MOperator op : field.getOperators()) {
			if (op.getId().equals(functionId)) return op;
		}
		return field.getOperators().length > 0 ? field.getOperators()[0] : null;
	}

	private static String[] values(CriteriaType criteria) {
		final ValueType[] values = criteria.getValue() != null ? criteria.getValue() : new ValueType[0];
		final String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = values[i].getDve();
		}
		return result;
	}

	/** @return the criteria with values as data for the server, or null without a model */
	public static RowselectiondataType getData(MCCriterionSelectorModel model) {
		if (model == null) {
			return null;
		}
		final List<EntrygroupType> groups = new ArrayList<EntrygroupType>();
		for (final MCCriterionSelectorModel.Group g : model.getGroups()) {
			final List<EntryType> entries = new ArrayList<EntryType>(g.getKeptEntries());
			for (final MCCriterionSelectorModel.Criterion c : g.getCriteria()) {
				if (c.isEmpty() || c.getOperator() == null) {
					continue;
				}
				final String type = c.getField().getFieldDefinition().getType();
				final String[] values = c.getValues();
				final ValueType[] valueTypes = new ValueType[values.length];
				for (int i = 0; i < values.length; i++) {
					valueTypes[i] = new ValueType(values[i].trim(), type);
				}
				final FieldentryType fieldEntry = new FieldentryType(c.getField().getName(),
						new CriteriaType[] { new CriteriaType(c.getOperator().getId(), valueTypes) });
				entries.add(new EntryType(fieldEntry, null, EntrydeftypeType.field));
			}
			groups.add(new EntrygroupType(entries.toArray(new EntryType[entries.size()])));
		}
		return new RowselectiondataType(groups.toArray(new EntrygroupType[groups.size()]), false);
	}
}
