/*
 * A restriction connection of type RESTRICTION. It is the only kind here that takes the name, the
 * foreign key, the reversed foreign key and the dynamic flag all from its caller, unlike the
 * foreign-key kind, which leaves the reversed key undefined. Visitors handle it in
 * visitRestriction.
 */
package com.zalralix.client.workspace.model.local.model.connection;

import com.zalralix.api.workspace.MeConnectionType;
import com.zalralix.util.MiKey;

final public class McRestrictionConnection extends McConnection implements MiRestrictionConnection {

	/* ****************************************************************************
	 * Construction
	 * ****************************************************************************
	 */

	public McRestrictionConnection(final MiKey name, final MiKey foreignKey, final MiKey reversedForeignKey, final boolean isDynamic) {
		super(MeConnectionType.RESTRICTION, name, foreignKey, reversedForeignKey, isDynamic);
	}

	/* ****************************************************************************
	 * Overrides
	 * ****************************************************************************
	 */

	@Override
	public <T> T accept(final MiVisitor<T> visitor) {
		return visitor.visitRestriction(this);
	}

	@Override
	public void acceptVoid(final MiVoidVisitor voidVisitor) {
		voidVisitor.visitRestriction(this);
	}

}
