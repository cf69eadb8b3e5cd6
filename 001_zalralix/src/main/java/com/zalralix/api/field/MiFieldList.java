package com.zalralix.api.field;

import java.io.Serializable;
import java.util.List;

import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * The fields a pane asks the server for, in order, each once. Fields are internal (this pane's own
 * use) or external (asked for by others).
 */
public interface MiFieldList extends Serializable {

	void add(MiFieldDescriptor field);

	/**
	 * Adds the other list's fields, keeping whether they are external.
	 */
	void addFields(MiFieldList fields);

	/**
	 * Adds the named fields as internal, taking their descriptors from spec; names spec lacks are
	 * left out.
	 */
	void addFields(Iterable<MiKey> names, MiFieldList spec);

	void addFields(Iterable<MiKey> names, MiFieldList spec, boolean external);

	void clear();

	MiOpt<MiFieldDescriptor> get(MiKey name);

	List<MiFieldDescriptor> getFields();

	List<MiKey> getFieldNames();

	List<MiFieldDescriptor> getInternalFieldList();

	List<MiFieldDescriptor> getExternalFieldList();
}
