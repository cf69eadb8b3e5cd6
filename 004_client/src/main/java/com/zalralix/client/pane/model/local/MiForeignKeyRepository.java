package com.zalralix.client.pane.model.local;

import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiSet;

/**
 * Foreign key lookup by field. The MiOpt getters may yield none, while the binding and search
 * getters always return a descriptor.
 */
public interface MiForeignKeyRepository {

	MiOpt<MiForeignKeyDescriptor> getHierarchyParentReferenceForeignKey();

	MiForeignKeyDescriptor getBindingForeignKey(MiKey field);

	MiForeignKeyDescriptor getSearchForeignKey(MiKey field);

	MiOpt<MiForeignKeyDescriptor> getNonPopupForeignKey(MiKey field);

	boolean isDynamicForeignKey(MiKey field);

	int numberOfKeys();

	boolean contains(MiKey field);

	MiSet<MiKey> getForeignKeyFieldNames();

	boolean isForeignKeyEnabled(MiKey fieldKey, MiOpt<MiRecordValue> mEmptyRecord);

	MiOpt<MiKey> getSwitchFieldName(MiKey name);

	MiSet<MiKey> getFieldsSwitchedBy(MiKey name);
}
