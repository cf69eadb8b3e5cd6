package com.zalralix.api.tagparser.dialogspec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.zalralix.api.dialogdata.datavalue.MDataValue;
import com.zalralix.api.tagparser.MIdTagAttribute;
import com.zalralix.api.tagparser.MStringTagAttribute;
import com.zalralix.util.MInternalError;

/** A pane of a dialog: the relation it shows, its fields and variables, links and foreign keys. */
public abstract class MDSPaneSpec extends MDSTag {
	/** Gives the current value of a field of the pane. */
	public interface GetFieldValueCB {
		MDataValue getFieldValue(MDSFieldOrVariable fv);
	}

	private final MIdTagAttribute relation = addIdAttr(true, "relation");
	private final MStringTagAttribute title = addStringAttr("title", "");
	private final List<MDSFieldOrVariable> fieldsAndVariables = new ArrayList<>();
	private final List<MDSFKDef> fkDefs = new ArrayList<>();
	private MDSLinks links;

	MDSPaneSpec(final MEnumTypeList list, final MEnumFieldTypeTagValue layoutNameTypeEnum) {
		super(list, layoutNameTypeEnum);
		setNamelessAttr(this.relation);
		setNamelessAttr(this.title);
	}

	void addFieldOrVariable(final MDSFieldOrVariable fv) {
		this.fieldsAndVariables.add(fv);
	}

	void addFKDef(final MDSFKDef fk) {
		this.fkDefs.add(fk);
	}

	void setLinks(final MDSLinks links) {
		this.links = links;
	}

	public String getRelationName() {
		return this.relation.getIdValue().get();
	}

	public String getTitle() {
		return this.title.getStringValue().get();
	}

	public int getFieldOrVariableCount() {
		return this.fieldsAndVariables.size();
	}

	public MDSFieldOrVariable getFieldOrVariable(final int index) {
		return this.fieldsAndVariables.get(index);
	}

	/** @return the field or variable of that name, or null. */
	public MDSFieldOrVariable getFieldOrVariable(final String name) {
		for (final MDSFieldOrVariable fv : this.fieldsAndVariables) {
			if (fv.getName().equalsIgnoreCase(name)) {
				return fv;
			}
		}
		return null;
	}

	public MDSLinks getLinks() {
		return this.links;
	}

	public Set<MEnumFieldTypeTagValue> getEnumFieldTypes() {
		final Set<MEnumFieldTypeTagValue> set = new HashSet<>();
		for (final MDSFieldOrVariable fv : this.fieldsAndVariables) {
			if (fv.getType() instanceof MEnumFieldTypeTagValue) {
				set.add((MEnumFieldTypeTagValue) fv.getType());
			}
		}
		return set;
	}

	/** @return the enumeration type of a mandatory field that has no literals, or null. */
	public MEnumFieldTypeTagValue checkMandatoryEnum(final MEnumFieldTypeTagValue layoutNameTypeEnum) {
		for (final MDSFieldOrVariable fv : this.fieldsAndVariables) {
			if (fv.getMandatory() && fv.getType() instanceof MEnumFieldTypeTagValue && fv.getType() != layoutNameTypeEnum) {
				final MEnumFieldTypeTagValue e = (MEnumFieldTypeTagValue) fv.getType();
				if (!e.isInitialized() || e.getValueCount() == 0) {
					return e;
				}
			}
		}
		return null;
	}

	public void bindLinkReferenceToFieldOrVariables() {
		for (final MDSFieldOrVariable fv : this.fieldsAndVariables) {
			fv.bindLinkToFieldOrVariable();
		}
		for (final MDSFieldOrVariable fv : this.fieldsAndVariables) {
			fv.bindLinkReferenceToFieldOrVariable();
		}
	}

	/** Follows the link reference ref of fv to the field that holds the link invocation. */
	public MLinkReferenceHolder recursiveBindLinkReferenceToFieldOrVariable(final MDSFieldOrVariable fv, final String ref) {
		final MDSFieldOrVariable target = getFieldOrVariable(ref);
		if (target == null) {
			throw new MInternalError("Link reference " + ref + " of " + fv.getFieldDesc() + " names no field");
		}
		target.bindLinkToFieldOrVariable();
		target.recursiveBindLinkReferenceToFieldOrVariable(fv);
		return new MLinkReferenceHolder(target.getLinkDefinition(), target.getLinkValue());
	}

	public boolean mayHaveFKDef(final MDSFieldOrVariable fv) {
		for (final MDSFKDef fk : this.fkDefs) {
			if (fk.getFieldName().equalsIgnoreCase(fv.getName())) {
				return true;
			}
		}
		return false;
	}

	/** @return the foreign key of fv, or null (or, with throwException, an error) if it has none. */
	public MDSFKDef findFKDef(final MDSFieldOrVariable fv, final GetFieldValueCB getFieldValueCB, final boolean throwException) {
		for (final MDSFKDef fk : this.fkDefs) {
			if (fk.getFieldName().equalsIgnoreCase(fv.getName())) {
				return fk;
			}
		}
		if (throwException) {
			throw new MInternalError("No foreign key for " + fv.getFieldDesc());
		}
		return null;
	}
}
