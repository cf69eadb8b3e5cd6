/*
 * Describes a connection and the two visitor interfaces that dispatch on its concrete kind. There
 * is one visit method per kind: mount, with, foreign key, restriction and transparent. The
 * remaining accessors expose the stored type, keys and flags.
 */
package com.zalralix.client.workspace.model.local.model.connection;

import com.zalralix.api.parsers.workspace.MiConnectionBase;
import com.zalralix.api.workspace.MeConnectionType;
import com.zalralix.util.MiKey;

public interface MiConnection extends MiConnectionBase {

	/*
	 * Visitors over the kinds of connection.
	 */
	interface MiVoidVisitor {
		void visitMountConnection(MiMountConnection c);

		void visitWithBinding(MiWithConnection withConnection);

		void visitForeignKeyBinding(MiForeignKeyConnection foreignKeyBinding);

		void visitRestriction(MiRestrictionConnection c);

		void visitTransparentConnection(MiTransparentConnection transparentConnection);
	}

	interface MiVisitor<T> {
		T visitForeignKeyBinding(MiForeignKeyConnection foreignKeyBinding);

		T visitRestriction(MiRestrictionConnection c);

		T visitWithBinding(MiWithConnection wc);

		T visitMountConnection(MiMountConnection c);

		T visitTransparentConnection(MiTransparentConnection c);
	}

	/**
	 * Each implementation calls the visit method for its own kind; accept hands back that method's
	 * result, while acceptVoid returns nothing.
	 */
	void acceptVoid(MiVoidVisitor visitor);

	<T> T accept(MiVisitor<T> visitor);

	boolean isHindrance();

	MiKey getName();

	MiKey getForeignKeyName();

	boolean isDynamic();

	MiKey getReversedForeignKeyName();

	MeConnectionType getType();

	boolean equalsTS(MiConnection c);
}
