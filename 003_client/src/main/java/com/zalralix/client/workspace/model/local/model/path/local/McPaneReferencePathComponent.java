/*
 * One step of a pane reference path: a connection key plus an optional source key. equals demands
 * the exact same class and then defers to equalsTS, which compares keys with equalsTS. Two absent
 * sources count as equal, while one absent source makes the components differ. toString prints the
 * canonical connection and, if a source is present, "->" followed by the canonical source.
 */
package com.zalralix.client.workspace.model.local.model.path.local;

import com.zalralix.client.pane.model.MiPaneModel4Workspace.MiPaneReferencePathComponent;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

public final class McPaneReferencePathComponent implements MiPaneReferencePathComponent {

	/**
	 * No null checks are made. equalsTS and toString dereference both fields, although hashCode
	 * tolerates nulls.
	 */
	public static MiPaneReferencePathComponent create(final MiKey connection, final MiOpt<MiKey> source) {
		return new McPaneReferencePathComponent(connection, source);
	}

	private final MiKey connection;
	private final MiOpt<MiKey> source;

	private McPaneReferencePathComponent(final MiKey connection, final MiOpt<MiKey> source) {
		this.connection = connection;
		this.source = source;
	}

	@Override
	public MiKey getConnectionName() {
		return connection;
	}

	@Override
	public MiOpt<MiKey> getSourceName() {
		return source;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the usual 31-based scheme. With a connection hash of 5 and a source hash of 7, the
		// result is 31*1+5=36, then 36*31+7=1123.
		result = (prime * result) + ((connection == null) ? 0 : connection.hashCode());
		result = (prime * result) + ((source == null) ? 0 : source.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires an exact class match, which is stricter than McPaneReferencePath.equals, which
		// accepts any interface implementation.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final MiPaneReferencePathComponent that = (MiPaneReferencePathComponent)obj;
		return equalsTS(that);
	}

	@Override
	public boolean equalsTS(final MiPaneReferencePathComponent that) {
		if (!connection.equalsTS(that.getConnectionName())) {
			return false;
		}
		final MiOpt<MiKey> thatSource = that.getSourceName();
		// Sources match only if both are absent, or both are present with equal keys.
		if (source.isDefined()) {
			if (!thatSource.isDefined()) {
				return false;
			}
			if (!source.get().equalsTS(thatSource.get())) {
				return false;
			}
		} else {
			if (thatSource.isDefined()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append(connection.asCanonical());
		if (source.isDefined()) {
			// Prints, for example, "conn->src" when a source is present and just "conn" when it is
			// not.
			sb.append("->").append(source.get().asCanonical());
		}
		return sb.toString();
	}
}
