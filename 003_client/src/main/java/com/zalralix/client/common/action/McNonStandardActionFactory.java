/*
 * Holds workbench action factories for showing the client, changing the role or password, and
 * logging out, plus a static client main reference. setClientMain must be called before the
 * change-role or change-password factories create actions. They read the reference through
 * getClientMain, which throws when it is unset.
 */
package com.zalralix.client.common.action;

import com.zalralix.client.main.MiClientMain;
import com.zalralix.util.errorhandling.McError;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

public class McNonStandardActionFactory {

	/**
	 * Shared by every factory in this class; it is null until setClientMain is called.
	 */
	private static MiClientMain CLIENT_MAIN = null;

	public static void setClientMain(final MiClientMain clientMain) {
		CLIENT_MAIN = clientMain;
	}

	public static MiClientMain getClientMain() {
		if (CLIENT_MAIN != null) {
			return CLIENT_MAIN;
		}
		throw McError.create("Missing client main interface in action factory");
	}

	public static final ActionFactory SHOW_CLIENT_ACTION = new ActionFactory("show-client") {
		@Override
		public IWorkbenchAction create(final IWorkbenchWindow window) {
			if (window == null) {
				throw new IllegalArgumentException();
			}
			final IWorkbenchAction action = new McShowClientAction(window);
			// Replaces the id set in the action's constructor with the factory's id, so the
			// workbench sees the id passed to this factory.
			action.setId(getId());
			return action;
		}
	};

	public static final ActionFactory CHANGE_ROLE_ACTION = new ActionFactory("change-role") {
		@Override
		public IWorkbenchAction create(final IWorkbenchWindow window) {
			// There is no null check on the window here, unlike the show-client and logout
			// factories.
			final IWorkbenchAction action = new McChangeRoleAction(window, getClientMain());
			action.setId(getId());
			return action;
		}
	};

	public static final ActionFactory CHANGE_PASSWORD_ACTION = new ActionFactory("change-password") {
		@Override
		public IWorkbenchAction create(final IWorkbenchWindow window) {
			final IWorkbenchAction action = new McChangePasswordAction(window, getClientMain());
			action.setId(getId());
			return action;
		}
	};

	public static final ActionFactory LOGOUT_ACTION = new ActionFactory("logout") {
		@Override
		public IWorkbenchAction create(final IWorkbenchWindow window) {
			if (window == null) {
				throw new IllegalArgumentException();
			}
			final IWorkbenchAction action = new McLogoutAction(window);
			action.setId(getId());
			return action;
		}
	};
}
