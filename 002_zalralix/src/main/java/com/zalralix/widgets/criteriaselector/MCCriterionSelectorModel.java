package com.zalralix.widgets.criteriaselector;

import com.zalralix.api.MParameterList;
import com.zalralix.client.local.MText;
import com.zalralix.util.IMParserWarning;
import com.zalralix.util.MListenerSupport;
import com.zalralix.widgets.MStdEditMenu;
import com.zalralix.widgets.columnselector.MCFieldTreeNode;
import com.zalralix.widgets.columnselector.MTreeNode;
import com.zalralix.ws.mswsr.EntryType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The row selection of a report: groups of criteria, each a field, an operator and its values.
 * A criterion whose values are all empty does not count; a mandatory group needs at least one
 * that does.
 */
public class MCCriterionSelectorModel {
	/** One criterion; values has as many entries as its operator takes. */
	public static class Criterion {
		private final MTreeNode field;
		private MOperator operator;
		private String[] values;

		public Criterion(MTreeNode field, MOperator operator, String[] values) {
			this.field = field;
			this.operator = operator;
			this.values = fit(values, operator);
		}

		private static String[] fit(String[] values, MOperator operator) {
			final int n = operator != null ? operator.getNumberOfArguments() : 0;
			final String[] fitted = new String[n];
			for (int i = 0; i < n; i++) {
				fitted[i] = values != null && i < values.length && values[i] != null ? values[i] : "";
			}
			return fitted;
		}

		public MTreeNode getField() {
			return field;
		}

		public MOperator getOperator() {
			return operator;
		}

		public String[] getValues() {
			return values.clone();
		}

		/** Operators without values (e.g. "is empty") are never empty. */
		public boolean isEmpty() {
			if (values.length == 0) {
				return false;
			}
			for (final String v : values) {
				if (v.trim().length() > 0) return false;
			}
			return true;
		}

		/** @return whether every value is filled and fits the field's type */
		public boolean isValid() {
			for (final String v : values) {
				if (v.trim().length() == 0 || !fitsType(v.trim())) return false;
			}
			return true;
		}

		private boolean fitsType(String value) {
			final String type = field.getFieldDefinition() != null ? field.getFieldDefinition().getType() : null;
			if (type == null) return true;
			switch (type.toUpperCase(Locale.US)) {
				case "INTEGER":
					return value.matches("[-+]?\\d+");
				case "REAL":
				case "AMOUNT":
					try {
						new BigDecimal(value.replace(',', '.'));
						return true;
					} catch (final NumberFormatException e) {
						return false;
					}
				case "DATE":
					return value.matches("\\d{8}");
				case "TIME":
					return value.matches("\\d{1,2}:\\d{2}(:\\d{2})?");
				default:
					return true;
			}
		}
	}

	/** A group of criteria as the server defines it; entries this model does not edit are kept. */
	public static class Group {
		private final String title;
		private final boolean mandatory;
		private final MTreeNode[] fields;
		private final List<Criterion> criteria = new ArrayList<Criterion>();
		private final List<EntryType> keptEntries = new ArrayList<EntryType>();

		public Group(String title, boolean mandatory, MTreeNode[] fields) {
			this.title = title;
			this.mandatory = mandatory;
			this.fields = fields;
		}

		public String getTitle() {
			return title;
		}

		public boolean isMandatory() {
			return mandatory;
		}

		public MTreeNode[] getFields() {
			return fields.clone();
		}

		public List<Criterion> getCriteria() {
			return criteria;
		}

		public List<EntryType> getKeptEntries() {
			return keptEntries;
		}
	}

	private final List<Group> groups;
	private final boolean substituted;
	private final MText mtext;
	private final MFieldSelector fieldSelector;
	private final MStdEditMenu stdEditMenu;
	private final IMParserWarning warning;
	private final MListenerSupport listeners = new MListenerSupport(new MListenerSupport.Fire() {
		@Override
		public void changed(Object listener, Object arg) {
			((MCriterionSelectorListener)listener).handleEvent((MCriterionSelectorListener.MCCriterionSelectorEvent)arg);
		}
	});

	public MCCriterionSelectorModel(List<Group> groups, boolean substituted, MText mtext, MFieldSelector fieldSelector, MStdEditMenu stdEditMenu,
			IMParserWarning warning) {
		this.groups = groups;
		this.substituted = substituted;
		this.mtext = mtext;
		this.fieldSelector = fieldSelector;
		this.stdEditMenu = stdEditMenu;
		this.warning = warning;
	}

	public List<Group> getGroups() {
		return groups;
	}

	public MStdEditMenu getStdEditMenu() {
		return stdEditMenu;
	}

	public MText getMtext() {
		return mtext;
	}

	/** @return whether a criterion's field was found only by its unqualified id */
	public boolean isSubstibuted() {
		return substituted;
	}

	/** Adds a criterion on field with the field's default (first) operator at the end of a group. */
	public void addCriterion(int group, MTreeNode field) {
		final MOperator[] operators = field.getOperators();
		groups.get(group).getCriteria().add(new Criterion(field, operators.length > 0 ? operators[0] : null, null));
		fire(MCriterionSelectorListener.MCCriterionSelectorEvent.CRITERIA_CHANGED);
	}

	public void removeCriterion(int group, int index) {
		groups.get(group).getCriteria().remove(index);
		fire(MCriterionSelectorListener.MCCriterionSelectorEvent.CRITERIA_CHANGED);
	}

	/** The values kept are those the new operator takes. */
	public void setOperator(int group, int index, MOperator operator) {
		final Criterion c = groups.get(group).getCriteria().get(index);
		c.operator = operator;
		c.values = Criterion.fit(c.values, operator);
		fire(MCriterionSelectorListener.MCCriterionSelectorEvent.CRITERIA_CHANGED);
	}

	public void setValues(int group, int index, String[] values) {
		final Criterion c = groups.get(group).getCriteria().get(index);
		c.values = Criterion.fit(values, c.operator);
		fire(MCriterionSelectorListener.MCCriterionSelectorEvent.VALUES_CHANGED);
	}

	/**
	 * Puts each parameter's value into the criteria on the field it names (compared by unqualified
	 * id); a parameter no criterion uses is reported as a warning.
	 */
	public void setCriterionParameters(MParameterList parameters) {
		for (int i = 0; i < parameters.size(); i++) {
			final MParameterList.MParameter p = parameters.get(i);
			final String name = MCFieldTreeNode.unqualifyFieldId(p.getName()).toUpperCase(Locale.US);
			boolean used = false;
			for (final Group g : groups) {
				for (final Criterion c : g.getCriteria()) {
					if (c.getField().getUnqualifiedName().toUpperCase(Locale.US).equals(name)) {
						final String[] values = new String[c.values.length];
						Arrays.fill(values, p.getValue());
						c.values = values;
						used = true;
					}
				}
			}
			if (!used && warning != null) {
				warning.semWarning(p.getName());
			}
		}
		fire(MCriterionSelectorListener.MCCriterionSelectorEvent.VALUES_CHANGED);
	}

	/** @return whether no criterion has a value */
	public boolean areArgumentsEmpty() {
		for (final Group g : groups) {
			for (final Criterion c : g.getCriteria()) {
				if (!c.isEmpty()) return false;
			}
		}
		return true;
	}

	public boolean areArgumentsValidAndMandatoryNotEmpty() {
		for (final Group g : groups) {
			boolean filled = false;
			for (final Criterion c : g.getCriteria()) {
				if (!c.isEmpty()) {
					if (!c.isValid()) return false;
					filled = true;
				}
			}
			if (g.isMandatory() && !filled) return false;
		}
		return true;
	}

	public void addListener(MCriterionSelectorListener listener) {
		listeners.addListener(listener);
	}

	public void removeListener(MCriterionSelectorListener listener) {
		listeners.removeListener(listener);
	}

	private void fire(int type) {
		listeners.fireChanged(new MCriterionSelectorListener.MCCriterionSelectorEvent(this, type));
	}
}
