/*
 * Keeps every value of an outermost context and its child contexts as text in one sorted map held
 * by McStore. Entry names are built from the qualifier, a '|', the context path and the encoded
 * key path. The static factories derive child contexts by appending encoded names to the path or
 * the qualifier, and end each name with '/'. Reads, writes, removals and enumeration check the
 * preference provider first. Nothing reaches the service until persist, or a clear request from
 * the provider, calls save.
 */
package com.zalralix.metadata;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

/**
 * A context is a path of names in the store of its outermost context, plus a qualifier. Entries
 * are named "qualifier|path/key" with canonical names, the default of a qualified entry being
 * "|path/key".
 */
public final class McMetadataContext implements MiMetadataPersistentContext {

	/**
	 * Ends the qualifier in an entry name; because encode escapes '|' inside names, the first '|'
	 * in any entry name is this one.
	 */
	private static final char QUALIFIER_END = '|';
	private static final char SEPARATOR = '/';

	/**
	 * Shared by every context derived from the same outermost context, so all of them read and
	 * write one map.
	 */
	private final McStore store;
	/**
	 * Empty for the outermost context, otherwise encoded names each followed by '/', e.g.
	 * "table/grid/"; the trailing '/' keeps prefix matches to whole names.
	 */
	private final String path;
	/**
	 * Empty when unqualified, otherwise encoded names each followed by '/', e.g. "w1/".
	 */
	private final String qualifier;

	private McMetadataContext(final McStore store, final String path, final String qualifier) {
		this.store = store;
		this.path = path;
		this.qualifier = qualifier;
	}

	/**
	 * The context that loads the service's entries and writes them back on persist. It listens to
	 * the provider for requests to clear.
	 */
	public static MiMetadataPersistentContext outermostContext(final MiMetadataPersistenceService service, final MiMetadataPreferenceProvider preferences) {
		final McStore store = new McStore(service, preferences);
		// Lets the provider's clear requests reach this store's entries.
		preferences.addListener(store);
		return new McMetadataContext(store, "", "");
	}

	/**
	 * The context of the name inside the parent, with the parent's qualifier.
	 */
	public static MiMetadataContext create(final MiMetadataContext parent, final MiKey name) {
		final McMetadataContext context = cast(parent);
		return new McMetadataContext(context.store, context.path + encode(name) + SEPARATOR, context.qualifier);
	}

	/**
	 * The context of the name inside the parent for one instance: the instances share their
	 * defaults.
	 */
	public static MiMetadataContext createQualified(final MiMetadataContext parent, final MiKey name, final MiKey instanceName) {
		final McMetadataContext context = cast(parent);
		// The instance name extends the qualifier while the path stays that of an unqualified
		// child, so every instance finds the same default entries; qualifier "" and instance "w1"
		// give "w1/".
		return new McMetadataContext(context.store, context.path + encode(name) + SEPARATOR, qualify(context.qualifier, McTypeSafe.createSingletonList(instanceName)));
	}

	/**
	 * The parent's names, qualified further with the qualifier.
	 */
	public static MiMetadataContext createQualifyingContext(final MiMetadataContext parent, final MiMetadataQualifier qualifier) {
		final McMetadataContext context = cast(parent);
		return new McMetadataContext(context.store, context.path, qualify(context.qualifier, qualifier.getPath()));
	}

	/**
	 * Children need the parent's store, so a context of any other implementation is rejected.
	 */
	private static McMetadataContext cast(final MiMetadataContext context) {
		if (!(context instanceof McMetadataContext)) {
			throw new IllegalArgumentException("Not a metadata context of this kind: " + context);
		}
		return (McMetadataContext) context;
	}

	private static String qualify(final String qualifier, final Iterable<MiKey> names) {
		final StringBuilder sb = new StringBuilder(qualifier);
		for (final MiKey name : names) {
			sb.append(encode(name)).append(SEPARATOR);
		}
		return sb.toString();
	}

	/**
	 * Escapes '%' first so the escapes added next are not escaped again; e.g. the canonical name
	 * "a/b" becomes "a%2fb", so names never add separators of their own.
	 */
	private static String encode(final MiKey name) {
		return name.asCanonical().replace("%", "%25").replace("/", "%2f").replace("|", "%7c");
	}

	/**
	 * Undoes the escapes in reverse order, with '%25' last: "%252f", the encoding of "%2f", comes
	 * back as "%2f" and not as "/".
	 */
	private static MiKey decode(final String segment) {
		return McKey.key(segment.replace("%7c", "|").replace("%2f", "/").replace("%25", "%"));
	}

	/**
	 * For qualifier "w1/", path "table/grid/" and key path [col, width] this gives
	 * "w1/|table/grid/col/width"; an empty qualifier gives the shared default
	 * "|table/grid/col/width".
	 */
	private String entry(final String entryQualifier, final MiMetadataKey key) {
		final StringBuilder sb = new StringBuilder(entryQualifier).append(QUALIFIER_END).append(this.path);
		String separator = "";
		for (final MiKey name : key.getPath()) {
			sb.append(separator).append(encode(name));
			separator = String.valueOf(SEPARATOR);
		}
		return sb.toString();
	}

	private boolean isQualified() {
		return !this.qualifier.isEmpty();
	}

	@Override
	public MiMetadataValue pullMetadata(final MiMetadataKey key, final MiMetadataDefaultValueProvider defaultValueProvider) {
		// While the preference is off, stored entries are not read and the default provider
		// answers.
		if (this.store.preferences.isEnabled()) {
			String value = this.store.entries.get(entry(this.qualifier, key));
			// A qualified context without its own entry falls back to the default shared by all
			// instances.
			if (value == null && isQualified()) {
				value = this.store.entries.get(entry("", key));
			}
			if (value != null) {
				return McMetadataValue.create(value);
			}
		}
		return defaultValueProvider.getDefaultValue();
	}

	@Override
	public void pushMetadata(final MiMetadataKey key, final MiMetadataValue value, final MeMetadataPushPolicy pushPolicy) {
		if (this.store.preferences.isEnabled()) {
			// An empty value is stored as an empty text, not removed.
			this.store.entries.put(entry(this.qualifier, key), value.stringValue());
			// Only BECOME_DEFAULT overwrites the shared default as well.
			if (isQualified() && pushPolicy == MeMetadataPushPolicy.BECOME_DEFAULT) {
				this.store.entries.put(entry("", key), value.stringValue());
			}
		}
	}

	@Override
	public void removeMetadata(final MiMetadataKey key, final MeMetadataRemovePolicy removePolicy) {
		if (this.store.preferences.isEnabled()) {
			removeTree(entry(this.qualifier, key));
			if (removePolicy == MeMetadataRemovePolicy.REMOVE_DEFAULTS && isQualified()) {
				removeTree(entry("", key));
			}
		}
	}

	@Override
	public void removeAllMetadata(final MeMetadataRemovePolicy removePolicy) {
		if (this.store.preferences.isEnabled()) {
			// Removes every entry of this qualifier whose path starts with this path, e.g. with
			// the prefix "w1/|table/grid/".
			removePrefix(this.qualifier + QUALIFIER_END + this.path);
			if (removePolicy == MeMetadataRemovePolicy.REMOVE_DEFAULTS && isQualified()) {
				removePrefix(String.valueOf(QUALIFIER_END) + this.path);
			}
		}
	}

	/**
	 * Removes the entry and every entry inside it as a namespace; the '/' added to the prefix
	 * keeps a sibling such as "colour" when "col" is removed.
	 */
	private void removeTree(final String entry) {
		this.store.entries.remove(entry);
		removePrefix(entry + SEPARATOR);
	}

	private void removePrefix(final String prefix) {
		this.store.entries.keySet().removeIf(name -> name.startsWith(prefix));
	}

	@Override
	public MiList<MiKey> enumerateMetadataNames(final MiMetadataKey namespace) {
		final TreeSet<String> names = new TreeSet<String>();
		if (this.store.preferences.isEnabled()) {
			// Names from the own entries and the default entries merge in the sorted set, so each
			// name appears once.
			collectNames(entry(this.qualifier, namespace) + SEPARATOR, names);
			if (isQualified()) {
				collectNames(entry("", namespace) + SEPARATOR, names);
			}
		}
		final MiList<MiKey> result = McTypeSafe.createArrayList();
		for (final String name : names) {
			result.add(decode(name));
		}
		return result;
	}

	private void collectNames(final String prefix, final TreeSet<String> names) {
		// The map is sorted, so all entries starting with the prefix come one after another from
		// the start of the tail map, and the first entry without it ends the scan.
		for (final String entry : this.store.entries.tailMap(prefix).keySet()) {
			if (!entry.startsWith(prefix)) {
				break;
			}
			final String rest = entry.substring(prefix.length());
			final int end = rest.indexOf(SEPARATOR);
			// Keeps only the first name after the prefix, so a nested entry adds its namespace;
			// the name stays encoded until the caller decodes it.
			names.add(end < 0 ? rest : rest.substring(0, end));
		}
	}

	@Override
	public void persist() {
		this.store.save();
	}

	@Override
	public String toString() {
		return "metadata " + this.qualifier + QUALIFIER_END + this.path;
	}

	/**
	 * The entries of an outermost context and its contexts.
	 */
	private static final class McStore implements MiMetadataPreferenceProvider.MiPreferenceChangeListener {
		private final MiMetadataPersistenceService service;
		private final MiMetadataPreferenceProvider preferences;
		private final TreeMap<String, String> entries;

		private McStore(final MiMetadataPersistenceService service, final MiMetadataPreferenceProvider preferences) {
			this.service = service;
			this.preferences = preferences;
			// Copies the loaded entries into a sorted map, which the prefix scans and tail maps
			// rely on.
			this.entries = new TreeMap<String, String>(service.load());
		}

		private void save() {
			this.service.save(this.entries);
		}

		private static boolean hasSegment(final String entry, final String segment) {
			// Checks only the names after the first '|', so qualifier names never match.
			final String names = entry.substring(entry.indexOf(QUALIFIER_END) + 1);
			for (final String name : names.split(String.valueOf(SEPARATOR))) {
				if (name.equals(segment)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public void clear(final MiKey name) {
			final String segment = encode(name);
			// Removes through the iterator, because removing from the map while looping over its
			// entry set would throw.
			for (final Iterator<Map.Entry<String, String>> it = this.entries.entrySet().iterator(); it.hasNext();) {
				if (hasSegment(it.next().getKey(), segment)) {
					it.remove();
				}
			}
			// Saves at once, so the clear is kept even without a later persist.
			save();
		}

		@Override
		public void clearAll() {
			this.entries.clear();
			save();
		}

		@Override
		public boolean contains(final MiKey name) {
			final String segment = encode(name);
			for (final String entry : this.entries.keySet()) {
				if (hasSegment(entry, segment)) {
					return true;
				}
			}
			return false;
		}
	}
}
