package com.zalralix.util;

import java.util.Locale;

/**
 * A dotted name of a pane in the workspace tree, e.g. "order.lines". Equal names (ignoring case)
 * are equal trees. A pane without a name gets a generated name that matches nothing else.
 */
public final class McKeyTree {

	private static final String SEPARATOR = ".";

	private final String name;
	private final boolean unique;
	private final boolean absolute;
	private final boolean generated;

	private McKeyTree(final String name, final boolean unique, final boolean absolute, final boolean generated) {
		this.name = name;
		this.unique = unique;
		this.absolute = absolute;
		this.generated = generated;
	}

	/**
	 * A name to look up.
	 */
	public static McKeyTree create(final MiKey name) {
		return create(name, false);
	}

	public static McKeyTree create(final MiKey name, final boolean isUnique) {
		if (name.isUndefined()) {
			return new McKeyTree("#" + new McIdentifier().asString(), isUnique, false, true);
		}
		return new McKeyTree(name.asString(), isUnique, false, false);
	}

	/**
	 * The child's name under the parent's; generated when either is, unique when the child is,
	 * absolute when the parent is.
	 */
	public static McKeyTree create(final McKeyTree parent, final McKeyTree child) {
		return new McKeyTree(parent.name + SEPARATOR + child.name, child.unique, parent.absolute, parent.generated || child.generated);
	}

	/**
	 * This name as seen from the root: absolute when it stands at the first level.
	 */
	public McKeyTree create(final boolean isFirstLevel) {
		return new McKeyTree(this.name, this.unique, isFirstLevel, this.generated);
	}

	public boolean isUnique() {
		return this.unique;
	}

	public boolean isAbsolute() {
		return this.absolute;
	}

	public boolean isGenerated() {
		return this.generated;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McKeyTree && canonical().equals(((McKeyTree) obj).canonical());
	}

	@Override
	public int hashCode() {
		return canonical().hashCode();
	}

	private String canonical() {
		return this.name.toLowerCase(Locale.ROOT);
	}

	@Override
	public String toString() {
		return this.name;
	}
}
