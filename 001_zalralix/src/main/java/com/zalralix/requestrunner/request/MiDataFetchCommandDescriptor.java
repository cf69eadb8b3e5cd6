/*
 * Describes one data fetch command: its field list, a category, and a context type reached through
 * a visitor. Contexts form a hierarchy under MiBaseContext; pane contexts add the container pane
 * name, card and table contexts add an initialize-before-create flag, and the primary-key,
 * foreign-key and reuse contexts carry optional record values.
 */
package com.zalralix.requestrunner.request;

import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.field.MiFieldList;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import org.eclipse.core.runtime.IAdaptable;

public interface MiDataFetchCommandDescriptor extends IAdaptable
{
	/**
	 * The seven categories are reported by getCommandCategory apart from the six visit overloads,
	 * so this interface does not tie a category to one context type.
	 */
	public enum MeCommandCategory
	{
		CARD_DATA,
		TABLE_DATA,
		PRIMARY_KEY_QUERY,
		PRIMARY_KEY_QUERY_SPECIFIC_RECORD,
		FOREIGN_KEY_QUERY,
		REUSE_EXISTING_DATA,
		CUSTOM_DATA
	}

	/**
	 * accept picks the overload for the context subtype; MiBaseContext and MiPaneContext have no
	 * overload of their own.
	 */
	public interface MiVisitor<T>
	{
		T visit(MiCardContext context);

		T visit(MiTableContext context);

		T visit(MiPrimaryKeyQueryContext context);

		T visit(MiCustomDataContext context);

		T visit(MiForeignKeyQueryContext context);

		T visit(MiReuseExistingDataContext context);
	}

	public interface MiBaseContext extends MiDataFetchCommandDescriptor
	{}

	public interface MiCardContext extends MiPaneContext
	{
		boolean isInitializeBeforeCreate();
	}

	public interface MiTableContext extends MiPaneContext
	{
		boolean isInitializeBeforeCreate();
	}

	public interface MiCustomDataContext extends MiBaseContext
	{
	}

	public interface MiForeignKeyQueryContext extends MiPaneContext
	{
		MiKey getForeignKeyName();

		MiForeignKeyDescriptor getForeignKeyDescriptor();

		MiOpt<MiRecordValue> getCurrentRecord();
	}

	public interface MiPaneContext extends MiBaseContext
	{
		MiContainerPaneName getPaneName();
	}

	public interface MiPrimaryKeyQueryContext extends MiPaneContext
	{
		MiOpt<MiRecordValue> getSpecificRecordValue();

		MiOpt<Integer> getSpecificRecordCurrentRowIndex();

		MiOpt<Integer> getAddedRecordRowIndex();
	}

	public interface MiReuseExistingDataContext extends MiBaseContext
	{
		MiOpt<MiRecordValue> getCurrentRecordValue();
	}

	<T> T accept(MiVisitor<T> visitor);

	MiFieldList getFieldList();

	MeCommandCategory getCommandCategory();
}
