package com.zalralix.api.view;

import java.io.Serializable;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOptional;
import com.zalralix.util.typesafe.MiList;

/**
 * A view of a layout, by name, with the arguments it is opened with.
 */
public interface MiLayoutView extends MiOptional, Serializable {

	MiKey getViewName();

	MiList<MiExpression<McDataValue>> getArguments();

	/**
	 * True for the layout's unnamed view.
	 */
	boolean isEmptyView();
}
