/*
 * Declares the command identifier strings for the client's standard commands, such as refresh,
 * submit, delete, move, indent, print, report and revert, and one factory method that builds a
 * presentable action.
 */
package com.zalralix.client.common.action;

import com.zalralix.util.MiKey;

public interface MiActionFactory
{
	String REFRESH_COMMAND_ID    = "com.zalralix.client.command.refresh"; //$NON-NLS-1$
	String UPDATE_COMMAND_ID     = "com.zalralix.client.command.submit"; //$NON-NLS-1$
	String DELETE_COMMAND_ID     = "com.zalralix.client.command.delete"; //$NON-NLS-1$
	String INIT_COMMAND_ID       = "com.zalralix.client.command.initialize"; //$NON-NLS-1$
	String ADD_ROW_COMMAND_ID    = "com.zalralix.client.command.initializeAdd"; //$NON-NLS-1$
	String MOVE_UP_COMMAND_ID    = "com.zalralix.client.command.moveUp"; //$NON-NLS-1$
	String MOVE_DOWN_COMMAND_ID  = "com.zalralix.client.command.moveDown"; //$NON-NLS-1$
	String INDENT_COMMAND_ID     = "com.zalralix.client.command.indent"; //$NON-NLS-1$
	String OUTDENT_COMMAND_ID    = "com.zalralix.client.command.outdent"; //$NON-NLS-1$
	String PRINT_COMMAND_ID      = "com.zalralix.client.command.print"; //$NON-NLS-1$
	String PRINT_THIS_COMMAND_ID = "com.zalralix.client.command.printthis"; //$NON-NLS-1$
	String REPORT_COMMAND_ID     = "com.zalralix.client.command.report"; //$NON-NLS-1$
	String REVERT_COMMAND_ID     = "com.zalralix.client.command.revert"; //$NON-NLS-1$

	/**
	 * Builds the runtime action from its layout name, its model name, the spec it implements and
	 * its properties; the result is an MiAction that also exposes an icon name.
	 */
	public MiPresentableAction createAction( MiKey actionName, MiKey actionModelName, MiActionSpec actionSpec, MiActionProperties properties );

}
