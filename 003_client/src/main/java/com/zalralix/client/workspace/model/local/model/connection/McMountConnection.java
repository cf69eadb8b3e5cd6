/*
 * A mount connection that takes no arguments: every instance has type MOUNT, the name key "mount",
 * undefined foreign and reversed foreign keys, and a dynamic flag of false. Both accept methods
 * route it to visitMountConnection, returning the visitor's result in the generic form.
 */
package com.zalralix.client.workspace.model.local.model.connection;

import com.zalralix.api.workspace.MeConnectionType;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

final public class McMountConnection extends McConnection implements MiMountConnection {

	/* ****************************************************************************
	 * Static members, creation etc
	 * ****************************************************************************
	 */
	private final static MiKey MOUNT_REFERENCE_NAME = McKey.key("mount");

	/* ****************************************************************************
	 * Construction
	 * ****************************************************************************
	 */
	public McMountConnection() {
		// Because MOUNT is set here, the inherited isHindrance returns true for every mount
		// connection.
		super(MeConnectionType.MOUNT, MOUNT_REFERENCE_NAME, McKey.undefined(), McKey.undefined(), false);
	}

	@Override
	public void acceptVoid(final MiVoidVisitor visitor) {
		visitor.visitMountConnection(this);
	}

	@Override
	public <T> T accept(final MiVisitor<T> visitor) {
		return visitor.visitMountConnection(this);
	}
}
