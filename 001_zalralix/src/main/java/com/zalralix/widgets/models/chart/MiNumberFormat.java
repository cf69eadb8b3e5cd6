package com.zalralix.widgets.models.chart;

import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;

/** How a chart writes its numbers. */
public interface MiNumberFormat {

	MiText getPrefix();

	MiText getSuffix();

	MiOpt<Integer> getFractionDigits();
}
