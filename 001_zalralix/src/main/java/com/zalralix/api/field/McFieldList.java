/*
 * Keeps a pane's requested fields in insertion order, one descriptor per name, and tracks
 * separately which names are external. Every addition goes through the private add(field,
 * isExternal). That method replaces the descriptor, lets a field become external only when it was
 * not yet listed, and clears the external mark on any internal addition. The getters build fresh
 * lists from this state, so callers may change what they get.
 */
package com.zalralix.api.field;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

public final class McFieldList implements MiFieldList {

	private static final long serialVersionUID = 1L;

	/**
	 * A LinkedHashMap keeps a name's first insertion position when it is put again, so a replaced
	 * descriptor keeps its place in the order.
	 */
	private final LinkedHashMap<MiKey, MiFieldDescriptor> fields = new LinkedHashMap<MiKey, MiFieldDescriptor>();
	/**
	 * Always a subset of the keys in fields; a name here is external, and any other listed name is
	 * internal.
	 */
	private final Set<MiKey> external = new HashSet<MiKey>();

	/**
	 * Adds an internal field; a field of the same name is replaced.
	 */
	@Override
	public void add(final MiFieldDescriptor field) {
		add(field, false);
	}

	private void add(final MiFieldDescriptor field, final boolean isExternal) {
		// Checked before the put, because afterwards every name would count as known. Example: B
		// added external and then internal loses its external mark, since the internal branch
		// always removes it.
		final boolean known = fields.containsKey(field.getName());
		fields.put(field.getName(), field);
		// A field the pane uses itself stays internal when others ask for it too.
		if(isExternal && !known) {
			external.add(field.getName());
		} else if(!isExternal) {
			external.remove(field.getName());
		}
	}

	@Override
	public void addFields(final MiFieldList other) {
		// Internal fields go in first, so the other list's fields arrive grouped
		// internal-then-external rather than in that list's own order.
		for(final MiFieldDescriptor field : other.getInternalFieldList()) {
			add(field, false);
		}
		for(final MiFieldDescriptor field : other.getExternalFieldList()) {
			add(field, true);
		}
	}

	@Override
	public void addFields(final Iterable<MiKey> names, final MiFieldList spec) {
		addFields(names, spec, false);
	}

	@Override
	public void addFields(final Iterable<MiKey> names, final MiFieldList spec, final boolean isExternal) {
		for(final MiKey name : names) {
			// Names that spec lacks are skipped without error.
			final MiOpt<MiFieldDescriptor> field = spec.get(name);
			if(field.isDefined()) {
				add(field.get(), isExternal);
			}
		}
	}

	@Override
	public void clear() {
		fields.clear();
		external.clear();
	}

	@Override
	public MiOpt<MiFieldDescriptor> get(final MiKey name) {
		return McOpt.opt(fields.get(name));
	}

	@Override
	public List<MiFieldDescriptor> getFields() {
		return new ArrayList<MiFieldDescriptor>(fields.values());
	}

	@Override
	public List<MiKey> getFieldNames() {
		return new ArrayList<MiKey>(fields.keySet());
	}

	@Override
	public List<MiFieldDescriptor> getInternalFieldList() {
		final List<MiFieldDescriptor> result = new ArrayList<MiFieldDescriptor>();
		for(final MiFieldDescriptor field : fields.values()) {
			if(!external.contains(field.getName())) {
				result.add(field);
			}
		}
		return result;
	}

	@Override
	public List<MiFieldDescriptor> getExternalFieldList() {
		final List<MiFieldDescriptor> result = new ArrayList<MiFieldDescriptor>();
		for(final MiFieldDescriptor field : fields.values()) {
			if(external.contains(field.getName())) {
				result.add(field);
			}
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		// Compares the descriptors and the external marks, while hashCode uses the descriptors
		// alone, so equal lists still share a hash.
		return obj instanceof McFieldList && ((McFieldList)obj).fields.equals(fields) && ((McFieldList)obj).external.equals(external);
	}

	@Override
	public int hashCode() {
		return fields.hashCode();
	}

	@Override
	public String toString() {
		return fields.values().toString();
	}
}
