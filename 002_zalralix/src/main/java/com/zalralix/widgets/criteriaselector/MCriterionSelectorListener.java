package com.zalralix.widgets.criteriaselector;

import com.zalralix.widgets.MEventObject;

public interface MCriterionSelectorListener {
	class MCCriterionSelectorEvent extends MEventObject {
		private static final long serialVersionUID = 1L;
		/** A criterion was moved. */
		public static final int ORDER_CHANGED = 4;
		public static final int VALUES_CHANGED = 5;
		/** A criterion was added or removed, or its field or operator changed. */
		public static final int CRITERIA_CHANGED = 6;

		public MCCriterionSelectorEvent(Object source, int type) {
			super(source, type);
		}
	}

	void handleEvent(MCCriterionSelectorEvent event);
}
