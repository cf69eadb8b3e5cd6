package com.zalralix.api.workspace.request.connection;

/**
 * A foreign key read in either direction.
 */
public interface MiGenericForeignKeyDescriptor {

	MiForeignKeyDescriptor asNormal();

	MiReversedForeignKeyDescriptor asReversed();
}
