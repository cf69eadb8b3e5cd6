package com.zalralix.client.pane.model.local;

import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiSet;

/**
 * Foreign key lookup by name. The MiOpt getters may yield none, while the binding and search
 * getters always return a descriptor.
 */
public interface MiForeignKeyRepository {

	MiOpt<MiForeignKeyDescriptor> getHierarchyParentReferenceForeignKey();

	MiForeignKeyDescriptor getBindingForeignKey(MiKey foreignKeyName);

	MiForeignKeyDescriptor getSearchForeignKey(MiKey foreignKeyName);

	MiOpt<MiForeignKeyDescriptor> getNonPopupForeignKey(MiKey foreignKeyName);

	boolean isDynamicForeignKey(MiKey foreignKeyName);

	int numberOfKeys();

	boolean contains(MiKey foreignKeyName);

	MiSet<MiKey> getForeignKeyFieldNames();

	boolean isForeignKeyEnabled(MiKey foreignKeyName, MiOpt<MiRecordValue> record);

	MiOpt<MiKey> getSwitchFieldName(MiKey foreignKeyName);

	MiSet<MiKey> getFieldsSwitchedBy(MiKey name);
}
