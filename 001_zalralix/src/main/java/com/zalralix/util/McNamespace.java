package com.zalralix.util;

/**
 * Names may be qualified with a namespace, "namespace:name"; the default namespace is "zalralix".
 */
public final class McNamespace {

	public static final String DEFAULT_NAMESPACE = "zalralix";

	public static final String SEPARATOR = ":";

	private static final String DEFAULT_PREFIX = DEFAULT_NAMESPACE + SEPARATOR;

	private McNamespace() {
	}

	public static MiKey qualifyWithDefaultNamespace(final MiKey name) {
		if (name.isUndefined() || name.asString().contains(SEPARATOR)) {
			return name;
		}
		return McKey.key(DEFAULT_PREFIX + name.asString());
	}

	/**
	 * The name without the default namespace; names in other namespaces stay as they are.
	 */
	public static MiKey stripDefaultNamespace(final MiKey name) {
		if (name.isDefined() && name.asCanonical().startsWith(DEFAULT_PREFIX)) {
			return McKey.key(name.asString().substring(DEFAULT_PREFIX.length()));
		}
		return name;
	}
}
