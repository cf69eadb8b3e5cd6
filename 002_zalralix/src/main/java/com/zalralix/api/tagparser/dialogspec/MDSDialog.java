/*
 * Models a dialog spec's Dialog tag: its attributes are declared as fields, registered through the
 * add*Attr helpers of MDSTag, and read back through typed getters. After parsing, pane specs and
 * action scripts are attached by setPaneSpecs and setActionScriptsSpec, and most pane queries walk
 * the paneSpecs list in order and return the first match. validate reports semantic errors about
 * the print attributes. The Version given at construction decides which format features apply, by
 * comparison against fixed threshold versions.
 */
package com.zalralix.api.tagparser.dialogspec;

import com.zalralix.api.sql.MSQLExpr;
import com.zalralix.api.tagparser.MBooleanTagAttribute;
import com.zalralix.api.tagparser.MIdTagAttribute;
import com.zalralix.api.tagparser.MStringTagAttribute;
import com.zalralix.api.tagparser.MStringTagValue;
import com.zalralix.util.IMParserError;
import com.zalralix.util.MDebugUtils;
import com.zalralix.util.MParserException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * <class>MDSDialog</class> is the formal model of the &lt;Dialog&gt; tag of a dialog spec xml file.
 */

public class MDSDialog extends MDSTag {
	private final MIdTagAttribute name = addIdAttr(true, "name");
	private final MStringTagAttribute title = addStringAttr("title", "");
	private final MDialogTypeTagAttribute type = addDialogTypeAttr(true, "type");
	private final MBooleanTagAttribute highlevellocking = addBooleanAttr("highlevellocking", false);

	private final MIdTagAttribute printname = addIdAttr(false, "printname");
	private final MBooleanTagAttribute printthis = addBooleanAttr("printthis", false);
	private final MStringTagAttribute printlayout = addStringAttr(false, "printlayout");

	private final MStringTagAttribute clause = addStringAttr(false, "clause");

	private final MBooleanTagAttribute jumptolast = addBooleanAttr("jumptolast", false);

	/**
	 * When defined, fileName takes precedence over name as the dialog name returned by getName.
	 */
	private final MStringTagAttribute fileName = addStringAttr(false, "fileName");

	// This attribute is for SAR (Standalone Report Dialog) to indicate it is a report
	private final MBooleanTagAttribute isreport = addBooleanAttr("isreport", false);

	/**
	 * Field initializers have already run after super(...), so name and title exist when passed to
	 * setNamelessAttr; version is stored here and later read by isWorkbenchVersion and
	 * isNofindAttrVersion.
	 */
	MDSDialog(MEnumTypeList list, MEnumFieldTypeTagValue layoutNameTypeEnum, Version version) {
		super(list, layoutNameTypeEnum);
		this.layoutNameTypeEnum = layoutNameTypeEnum;
		setNamelessAttr(name);
		setNamelessAttr(title);
		this.version = version;
	}

	/**
	 * The two rules are checked independently, so one dialog can report both: printthis true needs
	 * a printname, and a defined printlayout needs printthis true. Errors go through
	 * errors.semError rather than being thrown here.
	 */
	void validate(IMParserError errors) throws MParserException {
		if (getPrintThis()) {
			if (printname.isUndefined()) {
				errors.semError("PrintThis is set true for dialog " + getName() + ", but no print name has been defined");
			}
		}
		if (!printlayout.isUndefined()) {
			if (!getPrintThis()) {
				errors.semError("PrintLayout is defined for dialog " + getName() + ", but PrintThis is not enabled");
			}
		}
	}

	// internal

	public String getName() {
		// Example: name "orders" with fileName "orders_v" yields "orders_v"; without fileName it
		// yields "orders".
		if (!fileName.isDefined()) {
			return name.getIdValue().get();
		} else {
			return fileName.getStringValue().get();
		}
	}

	public String getTitle() {
		return title.getStringValue().get();
	}

	public MDialogTypeTagValue getType() {
		return type.getDialogTypeValue();
	}

	public boolean getHighLevelLocking() {
		return highlevellocking.getBooleanValue().get();
	}

	public boolean getJumpToLast() {
		return jumptolast.getBooleanValue().get();
	}

	/**
	 * Unlike the other getters, an undefined printname yields null instead of reading the
	 * attribute value.
	 */
	public String getPrintName() {
		if (printname.isDefined()) {
			return printname.getIdValue().get();
		} else {
			return null;
		}
	}

	public boolean getPrintThis() {
		return printthis.getBooleanValue().get();
	}

	/**
	 * True only for CARDCARD, CARDTABLE and CARDTREETABLE; any other type, such as CARD or TABLE,
	 * gives false.
	 */
	public boolean is2PaneDialog() {
		MDialogTypeTagValue dialogTypeValue = type.getDialogTypeValue();
		return dialogTypeValue == MDialogTypeTagValue.CARDCARD
				|| dialogTypeValue == MDialogTypeTagValue.CARDTABLE
				|| dialogTypeValue == MDialogTypeTagValue.CARDTREETABLE;
	}

	public boolean isCardDialog() {
		return type.getDialogTypeValue() == MDialogTypeTagValue.CARD;
	}

	public boolean isTableDialog() {
		return type.getDialogTypeValue() == MDialogTypeTagValue.TABLE;
	}

	public boolean isCardCardDialog() {
		return type.getDialogTypeValue() == MDialogTypeTagValue.CARDCARD;
	}

	/**
	 * CARDTREETABLE counts here too, so isCardTableDialog and isCardTreeTableDialog are both true
	 * for it.
	 */
	public boolean isCardTableDialog() {
		MDialogTypeTagValue dialogTypeValue = type.getDialogTypeValue();
		return dialogTypeValue == MDialogTypeTagValue.CARDTABLE
				|| dialogTypeValue == MDialogTypeTagValue.CARDTREETABLE;
	}

	public boolean isCardTreeTableDialog() {
		return type.getDialogTypeValue() == MDialogTypeTagValue.CARDTREETABLE;
	}

	public boolean isSearchDialog() {
		return type.getDialogTypeValue() == MDialogTypeTagValue.SEARCH;
	}

	/**
	 * STANDALONE is treated as a parameter dialog as well, so isParameterDialog is true whenever
	 * isStandAloneDialog is.
	 */
	public boolean isParameterDialog() {
		MDialogTypeTagValue dialogTypeValue = type.getDialogTypeValue();
		return dialogTypeValue == MDialogTypeTagValue.PARAMETER
				|| dialogTypeValue == MDialogTypeTagValue.STANDALONE;
	}

	public boolean isStandAloneDialog() {
		return type.getDialogTypeValue() == MDialogTypeTagValue.STANDALONE;
	}

	/**
	 * Needs both the STANDALONE type and the isreport flag; isreport set on another dialog type
	 * has no effect here.
	 */
	public boolean isStandAloneReportDialog() {
		return this.isStandAloneDialog() && this.isreport.getBooleanValue().get();
	}

	/**
	 * Two-part version number; the single-argument constructor sets minor to 0, so Version(2)
	 * equals Version(2, 0).
	 */
	static class Version {
		Version(int major) {
			this.major = major;
			this.minor = 0;
		}

		Version(int major, int minor) {
			this.major = major;
			this.minor = minor;
		}

		public boolean equals(Object o) {
			if (o instanceof Version) {
				Version v = (Version) o;
				return major == v.major && minor == v.minor;
			}
			return false;
		}

		/**
		 * Strict comparison where major decides first and minor only breaks a tie: 2.1 is greater
		 * than 2.0 and 3.0 greater than 2.9, but 2.0 is not greater than 2.0.
		 */
		boolean greaterThan(Version v) {
			return major > v.major || (major == v.major && minor > v.minor);
		}

		@Override
		public String toString() {
			return major + "." + minor;
		}

		int major;
		int minor;
	}

	private final Version firstWorkbenchVersion = new Version(2, 0);
	private final Version version;

	/**
	 * True when version is at least 2.0: for 1.5 the threshold 2.0 is greater, giving false; for
	 * 2.0 neither is greater, giving true.
	 */
	public boolean isWorkbenchVersion() {
		return !firstWorkbenchVersion.greaterThan(version);
	}

	private final Version firstNofindAttrVersion = new Version(4, 0);

	/**
	 * Same test with threshold 4.0: version 3.9 gives false, while 4.0 or 4.1 gives true.
	 */
	public boolean isNofindAttrVersion() {
		return !firstNofindAttrVersion.greaterThan(version);
	}

	private final MEnumFieldTypeTagValue layoutNameTypeEnum;

	public MEnumFieldTypeTagValue getLayoutNameTypeEnum() {
		return layoutNameTypeEnum;
	}

	/**
	 * Stays null until setPaneSpecs is called; getPaneSpecCount and every lookup built on it
	 * dereference it, so they need that call first, while getEnumFieldTypes accepts null.
	 */
	private List<MDSPaneSpec> paneSpecs = null;

	void setPaneSpecs(List<MDSPaneSpec> paneSpecs) {
		this.paneSpecs = paneSpecs;
	}

	public int getPaneSpecCount() {
		return paneSpecs.size();
	}

	public MDSPaneSpec getPaneSpec(int index) {
		return paneSpecs.get(index);
	}

	/**
	 * Linear scan returning the first MDSCardPaneSpec in list order, or null; isCardPaneSpecSet is
	 * this result tested against null.
	 */
	public MDSCardPaneSpec getCardPaneSpec() {
		int n = getPaneSpecCount();
		for (int i = 0; i < n; ++i) {
			MDSPaneSpec paneSpec = getPaneSpec(i);
			if (paneSpec instanceof MDSCardPaneSpec) {
				return (MDSCardPaneSpec) paneSpec;
			}
		}
		return null;
	}

	public boolean isCardPaneSpecSet() {
		return getCardPaneSpec() != null;
	}

	public MDSTablePaneSpec getTablePaneSpec() {
		int n = getPaneSpecCount();
		for (int i = 0; i < n; ++i) {
			MDSPaneSpec paneSpec = getPaneSpec(i);
			if (paneSpec instanceof MDSTablePaneSpec) {
				return (MDSTablePaneSpec) paneSpec;
			}
		}
		return null;
	}

	public boolean isTablePaneSpecSet() {
		return getTablePaneSpec() != null;
	}

	/**
	 * Case-insensitive match on the relation name, first match wins; each pane spec's
	 * getRelationName must be non-null or the comparison throws.
	 */
	public MDSPaneSpec getPaneSpec(String relationName) {
		int n = getPaneSpecCount();
		for (int i = 0; i < n; ++i) {
			MDSPaneSpec paneSpec = getPaneSpec(i);
			if (paneSpec.getRelationName().equalsIgnoreCase(relationName)) {
				return paneSpec;
			}
		}
		return null;
	}

	private MDSActionScriptsSpec actionScriptsSpec = null;

	void setActionScriptsSpec(MDSActionScriptsSpec actionScriptsSpec) {
		this.actionScriptsSpec = actionScriptsSpec;
	}

	/**
	 * With no action scripts spec the count is 0, but getActionScript dereferences the spec
	 * directly, so call it only for indexes below a positive count.
	 */
	public int getActionScriptCount() {
		if (actionScriptsSpec == null) {
			return 0;
		} else {
			return actionScriptsSpec.getActionScriptCount();
		}
	}

	public MDSActionScript getActionScript(int index) {
		return actionScriptsSpec.getActionScript(index);
	}

	/**
	 * An undefined clause becomes Condition.TRUE; a defined one is trimmed and wrapped as a raw
	 * condition, so "  a = 1 " becomes the raw text "a = 1".
	 */
	public MSQLExpr.Condition getClause() {
		final MStringTagValue stringValue = clause.getStringValue();
		if (stringValue.isUndefined()) {
			return MSQLExpr.Condition.TRUE;
		} else {
			return MSQLExpr.createRawCondition(stringValue.get().trim());
		}
	}

	/**
	 * Asks each pane spec in order, passing this dialog's layout-name enum, and returns the first
	 * non-null enum reported, or null when no pane spec reports one.
	 */
	public final MEnumFieldTypeTagValue checkMandatoryEnum() {
		final int n = getPaneSpecCount();
		for (int i = 0; i < n; ++i) {
			MEnumFieldTypeTagValue result = getPaneSpec(i).checkMandatoryEnum(layoutNameTypeEnum);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Bind all link references in the pane specs of this dialog to their referenced fields or variables.
	 */
	public void bindLinkReferenceToFieldOrVariables() {
		final int n = getPaneSpecCount();

		for (int i = 0; i < n; ++i) {
			MDSPaneSpec paneSpec = getPaneSpec(i);
			MDebugUtils.rt_assert(paneSpec != null);

			paneSpec.bindLinkReferenceToFieldOrVariables();
		}
	}

	/**
	 * Return all the enum field types in the pane specs of this dialog.
	 */
	public Set<MEnumFieldTypeTagValue> getEnumFieldTypes() {
		// The HashSet merges enum types shared by several pane specs, so each appears once, in no
		// fixed order.
		Set<MEnumFieldTypeTagValue> set = new HashSet<MEnumFieldTypeTagValue>();

		if (paneSpecs != null) {
			for (Iterator<MDSPaneSpec> iter = paneSpecs.iterator(); iter.hasNext();) {
				MDSPaneSpec paneSpec = iter.next();
				set.addAll(paneSpec.getEnumFieldTypes());
			}
		}

		return set;
	}

	public String getEnumTypeList(boolean all) {
		// Delegates to the static MEnumTypeList.getEnumTypeList with this dialog, passing all
		// through unchanged.
		return MEnumTypeList.getEnumTypeList(this, all);
	}

	public String toString() {
		// Card and table panes are each appended only when present; this goes through
		// getPaneSpecCount, so it also needs pane specs set.
		return super.toString() + "\n" + (isCardPaneSpecSet() ? " card pane: " + getCardPaneSpec().toString() + "\n" : "") + (isTablePaneSpecSet() ? "table pane: " + getTablePaneSpec().toString() + "\n" : "");
	}
}
