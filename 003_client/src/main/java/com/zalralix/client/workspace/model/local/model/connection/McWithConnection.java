/*
 * A "with" binding that takes no arguments: every instance has type WITH, the name key "with",
 * undefined foreign and reversed foreign keys, and a dynamic flag of false. Both accept methods
 * route it to visitWithBinding.
 */
package com.zalralix.client.workspace.model.local.model.connection;

import com.zalralix.api.workspace.MeConnectionType;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

public final class McWithConnection extends McConnection implements MiWithConnection {

	/* ****************************************************************************
	 * Static members, creation etc
	 * ****************************************************************************
	 */

	private final static MiKey WITH_REFERENCE_NAME = McKey.key("with");

	/* ****************************************************************************
	 * Construction
	 * ****************************************************************************
	 */
	public McWithConnection() {
		// Setting WITH here is what makes the inherited isWithBinding return true.
		super(MeConnectionType.WITH, WITH_REFERENCE_NAME, McKey.undefined(), McKey.undefined(), false);
	}

	@Override
	public <T> T accept(final MiVisitor<T> visitor) {
		return visitor.visitWithBinding(this);
	}

	@Override
	public void acceptVoid(final MiVoidVisitor voidVisitor) {
		voidVisitor.visitWithBinding(this);
	}
}
