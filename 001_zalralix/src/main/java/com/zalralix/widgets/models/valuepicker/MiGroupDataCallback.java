package com.zalralix.widgets.models.valuepicker;

import com.zalralix.util.McGroupDataIdentifier;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

/** Told when the rows of a value search have arrived. */
public interface MiGroupDataCallback<T> {

	void groupDataAvailable(MiRestrictionGuiValue<T> groupDataRestriction, McGroupDataIdentifier groupDataRestrictionId);
}
