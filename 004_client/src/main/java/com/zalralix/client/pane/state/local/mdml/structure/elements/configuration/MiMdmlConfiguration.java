/*
 * Declares the read-only layout settings used when building MDML forms. These cover insets,
 * margins and anchoring for forms, groups, grids, elements and their blocks, and field sizes
 * chosen by data type, size hint or field kind. They also cover column sizes, compact-filter
 * limits and default framing flags, and McMdmlConfigurator.getInstance returns the shared
 * implementation.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements.configuration;

import com.zalralix.api.data.type.MiDataType;
import com.zalralix.client.pane.state.local.mdml.structure.elements.MeFormElements;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MeBlock;
import com.zalralix.ui.attributes.MeAnchoringStrategy;
import com.zalralix.ui.attributes.MeSizeHint;
import com.zalralix.util.layout.MiInsets;
import com.zalralix.util.layout.MiMargins;
import com.zalralix.util.layout.MiSizes;

/**
 * Access to configurable properties that live in the MDML configuration.
 *
 */
public interface MiMdmlConfiguration {

	/**
	 * Insets and anchoring can differ for each block of each form element kind, so both are keyed
	 * by that pair.
	 */
	MiInsets getBlockInsetsProperty(MeFormElements formElement, MeBlock formBlockBlock);

	MeAnchoringStrategy getBlockAnchoringProperty(MeFormElements formElement, MeBlock formBlockBlock);

	MiInsets getFormInsetsProperty();

	MiMargins getFormMarginsProperty();

	MiInsets getGroupInsetsProperty();

	/**
	 * untitledGroup selects which of the two group margin settings is returned.
	 */
	MiMargins getGroupMarginsProperty(boolean untitledGroup);

	MiInsets getGridInsetsProperty();

	MiMargins getGridMarginsProperty();

	MiInsets getElementInsetsProperty(MeFormElements formElement);

	MeAnchoringStrategy getGroupAnchoringStrategy();

	/**
	 * Field sizes come back as MiSizes, whereas the column variants below return a plain int.
	 */
	MiSizes getTypeDependentSize(com.zalralix.api.data.type.MiDataType.MeType type);

	int getZipCodeFieldSize();

	MiSizes getCalendarFieldSize();

	MiSizes getIntervalFieldSize();

	MiSizes getPeriodFieldSize();

	MiSizes getYearFieldSize();

	MiSizes getKeyFieldSize();

	MiSizes getMultilineTextFieldSize();

	MiSizes getCheckBoxSize();

	MiSizes getSizeHintSize(MeSizeHint sizeHint);

	int getMaximumRowsForCompactFilter();

	/**
	 * onDemandMode selects between the on-demand and the regular limit.
	 */
	int getMaximumSuggestionsForCompactFilter(boolean onDemandMode);

	int getColumnSizeHintSize(MeSizeHint sizeHint);

	int getColumnTypeDependentSize(MiDataType.MeType type);

	int getColumnKeySize();

	/**
	 * The four flags cover grid and non-grid fields in the never-open and maybe-open cases; each
	 * tells whether such a field is framed by default when closed.
	 */
	boolean isNeverOpenGridFieldDefaultFramedWhenClosed();

	boolean isMaybeOpenGridFieldDefaultFramedWhenClosed();

	boolean isNeverOpenFieldDefaultFramedWhenClosed();

	boolean isMaybeOpenFieldDefaultFramedWhenClosed();
}
