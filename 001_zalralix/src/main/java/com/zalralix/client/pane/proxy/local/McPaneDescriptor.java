/*
 * Holds a pane's restriction query, key fields, side-effect flag and login rule keys as a
 * serializable value. The constructor and getLoginRules each copy the rule set, so neither the
 * caller's set nor the stored set can change the other.
 */
package com.zalralix.client.pane.proxy.local;

import com.zalralix.api.field.MiFieldList;
import com.zalralix.api.query.MiQuery;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiSet;

import java.io.Serializable;
import java.util.LinkedHashSet;

public final class McPaneDescriptor implements MiPaneProxy4Workspace.MiPaneDescriptor, Serializable {

	private static final long serialVersionUID = 1L;

	private final MiQuery restrictions;
	private final MiFieldList keyFields;
	private final boolean readImpliesSideEffects;
	private final LinkedHashSet<MiKey> loginRules;

	/**
	 * Package-private, so instances come from within this package, such as the pane proxy's
	 * request factory.
	 */
	McPaneDescriptor(final MiQuery restrictions, final MiFieldList keyFields, final boolean readImpliesSideEffects, final MiSet<MiKey> loginRules) {
		this.restrictions = restrictions;
		this.keyFields = keyFields;
		this.readImpliesSideEffects = readImpliesSideEffects;
		// Stored as a LinkedHashSet, a Serializable class that keeps the caller's iteration order
		// and holds each key once.
		this.loginRules = new LinkedHashSet<>(loginRules);
	}

	@Override
	public MiOpt<MiQuery> getRestrictions() {
		return McOpt.opt(this.restrictions);
	}

	@Override
	public MiFieldList getKeyFields() {
		return this.keyFields;
	}

	@Override
	public boolean readImpliesSideEffects() {
		return this.readImpliesSideEffects;
	}

	@Override
	public MiSet<MiKey> getLoginRules() {
		// A new set on every call, so a caller that adds to or removes from it leaves the stored
		// rules intact.
		final MiSet<MiKey> rules = McTypeSafe.createLinkedHashSet();
		rules.addAll(this.loginRules);
		return rules;
	}
}
