package com.zalralix.api.workspace.request.connection;

import java.io.Serializable;

/**
 * A foreign key followed from the foreign pane back to the pane that declares it (restriction connections).
 */
public interface MiReversedForeignKeyDescriptor extends Serializable {

	MiForeignKeyDescriptor asNormal();

	MiGenericForeignKeyDescriptor asGeneric();
}
