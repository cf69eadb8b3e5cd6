/*
 * Provides a shared layout-actions object with nothing in it. Every lookup returns none,
 * isActionInLayout returns false, both lists are empty and dispose does nothing, so callers can
 * use it where no layout exists instead of null.
 */
package com.zalralix.client.common.action;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

public class McLayoutActionsFactory {

	private static final MiLayoutActions EMPTY_LAYOUT_ACTIONS = new MiLayoutActions() {
		@Override
		public MiOpt<MiLayoutAction> getAction(final MiKey actionName) { // actionName can be null
			return McOpt.none();
		}

		@Override
		public MiList<MiMember> getMembers() {
			return McTypeSafe.emptyList();
		}

		@Override
		public MiList<MiLayoutActionGroup> collapseOrder() {
			return McTypeSafe.emptyList();
		}

		@Override
		public void dispose() {
			// no op
		}

		@Override
		public boolean isActionInLayout(final MiKey actionName) { // actionName can be null
			return false;
		}

		@Override
		public MiOpt<MiLayoutAction> getActionByModelName(final MiKey actionName) { // actionName can be null
			return McOpt.none();
		}

		@Override
		public MiOpt<MiLayoutAction> getActionBySpecName(final MiKey actionName) { // actionName can be null
			return McOpt.none();
		}
	};

	/**
	 * Each call returns the same instance; it holds no state, so callers can share it without
	 * copying.
	 */
	public static MiLayoutActions createEmptyLayoutActions() {
		return EMPTY_LAYOUT_ACTIONS;
	}

}
