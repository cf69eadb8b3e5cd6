/*
 * Holds static numeric defaults for MDML form layout: click coefficients, group margins, vertical
 * separator distances around rows, columns, groups and form elements, inner margins, an inset and
 * a minimum label width. Every member is a public constant read directly by name.
 */
package com.zalralix.client.pane.state.local.mdml.local;

public class McMdmlConstants {

	//Click Coefficients
	public static final int COEFFICIENT_LABEL = 12;
	/**
	 * Labels and separators share the coefficient 12, twelve times the coefficient 1 given to
	 * fields.
	 */
	public static final int COEFFICIENT_SEPARATOR = 12;
	public static final int COEFFICIENT_FIELD = 1;

	/**
	 * Groups get 20 above and 10 below but no horizontal margin.
	 */
	public static final double groupUpperMargin = 1 * 20.0;
	public static final double groupLowerMargin = 1 * 10.0;
	public static final double groupLeftMargin = 1 * 0.0;
	public static final double groupRightMargin = 1 * 0.0;

	//Separator default values
	public static final double verticalDistanceBeforeFirstRowInForm = 0.0;
	public static final double verticalDistanceBetweenRowsInForm = 0.0;
	public static final double verticalDistanceAfterLastRowInForm = 0.0;

	public static final double verticalDistanceBeforeFirstColumnInForm = 0.0;
	public static final double verticalDistanceBetweenColumnsInForm = 0.0;
	public static final double verticalDistanceAfterLastColumnInForm = 0.0;

	public static final double verticalDistanceBeforeFirstGroup = 0.0;
	public static final double verticalDistanceBetweenGroups = 0.0;
	public static final double verticalDistanceAfterLastGroup = 0.0;

	public static final double verticalDistanceBetweenFormElements = 0.0;
	public static final double verticalDistanceBeforeFirstFormElement = 0.0;
	public static final double verticalDistanceAfterLastFormElement = 0.0;

	public static final double verticalDistanceBeforeFirstGroupRow = 0.0;
	public static final double verticalDistanceBetweenGroupRows = 0.0;
	public static final double verticalDistanceAfterLastGroupRow = 0.0;

	public static final double verticalDistanceBeforeFirstGroupColumn = 0.0;
	public static final double verticalDistanceBetweenGroupColumns = 0.0;
	/**
	 * Only the distance after the last group column is nonzero, at 20; every other separator
	 * distance here is 0.
	 */
	public static final double verticalDistanceAfterLastGroupColumn = 20.0;

	// extra indentation for borders
	public static final double leafLeftInnerMargin = 1 * 0.0;
	public static final double leafRightInnerMargin = 1 * 0.0;

	public static final double branchLeftInnerMargin = 1 * 0.0;
	public static final double branchRightInnerMargin = 1 * 0.0;

	public static final double fieldAndLabelInset = 0.0;

	// width of labels in layout-tables
	public static final double minimumLabelWidth = 26.0;

}
