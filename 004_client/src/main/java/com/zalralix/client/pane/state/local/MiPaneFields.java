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


	void markAsHidden(MiKey projectionName);


	boolean isSecret(MiKey fieldName);


	void clear();


	/**
	 * Fields can be looked up by identifier or by name; both return none when there is no match.
	 */
	MiOpt<MiPaneFieldState> getField(MiIdentifier fieldId);


	/**
	 * Several fields can share one model name. getFieldByModelName returns only one of them.
	 */
	MiRichIterable<MiPaneFieldState> getFieldsByModelName(MiKey modelName);


	MiOpt<MiPaneFieldState> getFieldByModelName(MiKey fieldName);


	/**
	 * Like getFieldByModelName, but limited to fields visible in the named projection.
	 */
	MiOpt<MiPaneFieldState> getVisibleFieldByModelName(MiKey projectionName, MiKey fieldName);


	MiOpt<MiPaneFieldState> getField(MiKey fieldName);


	MiText getFieldTitle(MiKey fieldName);


	boolean exists(MiKey fieldName);


	boolean exists(MiKey fieldName, MiPredicate<MiPaneFieldState> p);


	/**
	 * Passing the predicate for every field with that name is required.
	 */
	boolean forall(MiKey fieldName, MiPredicate<MiPaneFieldState> p);


	void clearProjection(MiKey projection);


	MiRichIterable<MiPaneFieldState> getGrossFields();


	MiRichIterable<MiPaneFieldState> getDefaultFields(MiKey projectionName);


	MiRichIterable<MiPaneFieldState> getVisibleFields(MiKey paneName);


	/**
	 * The default layout order and the visible layout order are separate comparators for the same
	 * pane.
	 */
	Comparator<MiPaneFieldState> getDefaultLayoutOrder(MiKey paneName);


	Comparator<MiPaneFieldState> getVisibleLayoutOrder(MiKey paneName);


	/**
	 * paneName == null implies that default layout order should be modified
	 */
	void insertFieldInLayoutOrder(MiKey paneName, MiPaneFieldState field, int i);


	/**
	 * paneName == null implies that default layout order should be modified
	 */
	void appendFieldToLayoutOrder(MiKey paneName, MiPaneFieldState field);


	/**
	 * Returns whether the field was in that layout order.
	 */
	boolean removeFieldFromLayoutOrder(MiKey projectionName, MiPaneFieldState field);


	MiList<MiKey> getProjectionNames();


	/**
	 * An empty row means dirty fields are checked regardless of row.
	 */
	MiRichIterable<MiPaneFieldState> getDirtyFields(MiKey projectionName, MiOpt<Integer> rowIndex);


}
