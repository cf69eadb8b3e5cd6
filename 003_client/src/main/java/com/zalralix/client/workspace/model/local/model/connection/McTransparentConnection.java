/*
 * A transparent connection that takes no arguments: every instance has type TRANSPARENT, the name
 * key "transparent", undefined foreign and reversed foreign keys, and a dynamic flag of false.
 * Both accept methods route it to visitTransparentConnection.
 */
package com.zalralix.client.workspace.model.local.model.connection;

import com.zalralix.api.workspace.MeConnectionType;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

final public class McTransparentConnection extends McConnection implements MiTransparentConnection {

	/* ****************************************************************************
	 * Static members, creation etc
	 * ****************************************************************************
	 */

	private final static MiKey TRANSPARENT_REFERENCE_NAME = McKey.key("transparent");

	/* ****************************************************************************
	 * Construction
	 * ****************************************************************************
	 */
	public McTransparentConnection() {
		// Unlike the foreign-key and restriction kinds, this one carries no keys of its own beyond
		// its fixed name.
		super(MeConnectionType.TRANSPARENT, TRANSPARENT_REFERENCE_NAME, McKey.undefined(), McKey.undefined(), false);
	}

	@Override
	public void acceptVoid(final MiVoidVisitor voidVisitor) {
		voidVisitor.visitTransparentConnection(this);
	}

	@Override
	public <T> T accept(final MiVisitor<T> visitor) {
		return visitor.visitTransparentConnection(this);
	}
}
