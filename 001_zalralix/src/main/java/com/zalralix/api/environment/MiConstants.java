/*
 * Lists the dotted paths the client passes to MiEnvironment.getEnvironment to find values. Each
 * dot-separated name is one level of the environment tree.
 */
package com.zalralix.api.environment;

/**
 * Paths of environment values the client reads (relative to the environment they are looked up in).
 */
public interface MiConstants {

	String USER_ROLE_NAMES = "user.role.names";
	String USER_ROLE_KEYS = "user.role.keys";
	String USER_ACCOUNTS_USERNAMES = "user.accounts.usernames";
	String DOCUMENTATION_URL = "client.documentation.url";
	String WEB_CLIENT_PORT_AND_SERVER_PATH = "webclient.url";
	/**
	 * Single names without dots, so each addresses a direct child of the node it is looked up
	 * from.
	 */
	String SYSTEM_PATH = "system";
	String SEARCH_PATH = "search";
	String MANUAL_ALL_PANES = "manual.all";
	String MANUAL_FOREIGN_KEY_PANES = "manual.foreignkey";
	String POPUP_FILTER_PATH = "popup.filter";
	/**
	 * Also single names; looked up from some node, each reaches only that node's direct child of
	 * the same name.
	 */
	String POPUP_FILTER_ALL = "all";
	String POPUP_FILTER_SPECIFIC = "specific";
	String POPUP_FILTER_ORDER = "order";
	String POPUP_FILTER_RESTRAIN = "restrain";
	/**
	 * These four share the "notifications.recalculation" prefix and so sit as siblings under one
	 * node.
	 */
	String NOTIFICATIONS_RECALCULATION_INTERVAL = "notifications.recalculation.interval";
	String NOTIFICATIONS_RECALCULATION_INITIAL_DELAY = "notifications.recalculation.initialdelay";
	String NOTIFICATIONS_RECALCULATION_QUARANTINE = "notifications.recalculation.quarantine";
	String NOTIFICATIONS_RECALCULATION_IN_BACKGROUND = "notifications.recalculation.background";
}
