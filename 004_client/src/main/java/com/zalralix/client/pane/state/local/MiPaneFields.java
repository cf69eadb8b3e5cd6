/*
 * Keeps the field states of a pane and looks them up by id, name or model name. It offers separate
 * views of all fields (gross), the default fields and the visible fields of a projection. Named
 * layout orders can be changed by inserting, appending or removing fields, and comparators give
 * the default or visible order. Lookups that may find nothing return MiOpt.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.collections.MiPredicate;
import com.zalralix.util.collections.MiRichIterable;
import com.zalralix.util.typesafe.MiList;

import java.util.Comparator;

/**
 * <b>System layer:</b> Zalralix
 */
public interface MiPaneFields {

	void addField(MiPaneFieldState field);


	void removeField(MiPaneFieldState field);


	void markAsHidden(MiKey fieldModelName);


	boolean isSecret(MiKey fieldName);


	void clear();


	MiOpt<MiPaneFieldState> getField(MiIdentifier fieldId);


	/**
	 * Several fields may share one model name; this returns all of them, while getFieldByModelName
	 * returns at most one.
	 */
	MiRichIterable<MiPaneFieldState> getFieldsByModelName(MiKey modelName);


	MiOpt<MiPaneFieldState> getFieldByModelName(MiKey fieldName);


	MiOpt<MiPaneFieldState> getVisibleFieldByModelName(MiKey modelName, MiKey projectionName);


	MiOpt<MiPaneFieldState> getField(MiKey fieldName);


	MiText getFieldTitle(MiKey fieldName);


	boolean exists(MiKey fieldName);


	boolean exists(MiKey fieldName, MiPredicate<MiPaneFieldState> p);


	boolean forall(MiKey fieldName, MiPredicate<MiPaneFieldState> p);


	void clearProjection(MiKey projection);


	MiRichIterable<MiPaneFieldState> getGrossFields();


	MiRichIterable<MiPaneFieldState> getDefaultFields(MiKey projectionName);


	MiRichIterable<MiPaneFieldState> getVisibleFields(MiKey projectionName);


	/**
	 * Both comparators take a layout order name, the same kind of name used when inserting or
	 * appending fields to a layout order.
	 */
	Comparator<MiPaneFieldState> getDefaultLayoutOrder(MiKey layoutOrderName);


	Comparator<MiPaneFieldState> getVisibleLayoutOrder(MiKey layoutOrderName);


	/**
	 * sortName is a layout name; the default layout order has its own name, see McPaneFields.getDefaultLayoutName
	 */
	void insertFieldInLayoutOrder(MiKey sortName, MiPaneFieldState field, int i);


	/**
	 * sortName is a layout name; the default layout order has its own name, see McPaneFields.getDefaultLayoutName
	 */
	void appendFieldToLayoutOrder(MiKey sortName, MiPaneFieldState field);


	boolean removeFieldFromLayoutOrder(MiKey projectionName, MiPaneFieldState field);


	MiList<MiKey> getProjectionNames();


	MiRichIterable<MiPaneFieldState> getDirtyFields(MiKey projectionName, MiOpt<Integer> rowIndex);


}
