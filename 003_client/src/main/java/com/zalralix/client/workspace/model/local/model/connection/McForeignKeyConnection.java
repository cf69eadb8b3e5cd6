/*
 * A foreign-key binding connection: always of type BIND, with an undefined reversed foreign key,
 * carrying the caller's name, foreign key and dynamic flag. Visitors receive it through
 * visitForeignKeyBinding.
 */
package com.zalralix.client.workspace.model.local.model.connection;

import com.zalralix.api.workspace.MeConnectionType;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

public class McForeignKeyConnection extends McConnection implements MiForeignKeyConnection {

	public McForeignKeyConnection(final MiKey name, final MiKey foreignKey, final boolean isDynamic) {
		super(MeConnectionType.BIND, name, foreignKey, McKey.undefined(), isDynamic);
	}

	@Override
	public <T> T accept(final MiVisitor<T> visitor) {
		return visitor.visitForeignKeyBinding(this);
	}

	@Override
	public void acceptVoid(final MiVoidVisitor voidVisitor) {
		voidVisitor.visitForeignKeyBinding(this);
	}
}
