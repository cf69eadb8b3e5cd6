package com.zalralix.client.layer.gui.contextmenu;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.environment.McEnvironmentManager;
import com.zalralix.api.environment.MiEnvironment;
import com.zalralix.client.McClientApplication;
import com.zalralix.client.common.action.MiLayoutActions;
import com.zalralix.client.common.action.MiLayoutActions.MiLayoutAction;
import com.zalralix.client.common.action.MiLayoutActions.MiMember;
import com.zalralix.client.common.selection.MiPaneSelection;
import com.zalralix.client.common.selection.MiWorkspaceSelection;
import com.zalralix.ui.selection.MiSelectableControl;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;
import com.zalralix.widgets.util.McUtils;

import org.eclipse.core.commands.Command;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.menus.ExtensionContributionFactory;
import org.eclipse.ui.menus.IContributionRoot;
import org.eclipse.ui.services.IServiceLocator;

/**
 * This factory will be contributed to the view part or control menu.
 * It contributes menus dynamically depending on the active control.
 *
 */

public class McCommandsContributionFactory extends ExtensionContributionFactory {
	// Separator placed before each non-empty group of layout actions.
	private static final String MB_GROUP_SEPARATOR = "com.zalralix.client.layout.action.group.separator";

	// Separator attached at the end of the menu.
	private static final String MB_MENU_BOTTOM_SEPARATOR = "com.zalralix.client.popup.bottom";

	/**
	 * Command id of the properties item added after the layout actions. It is shown only when
	 * IS_ADMINISTRATOR_OR_DEVELOPER evaluates to true.
	 */
	private static final String EDIT_PROPERTIES = "com.zalralix.client.properties";

	/**
	 * Contribution order is edit commands, then layout actions, then the bottom separator. The
	 * separator is added even when the selection is not a workspace selection.
	 */
	@Override
	public void createContributionItems(final IServiceLocator serviceLocator, final IContributionRoot aAdditions) {

		final ISelectionService service = serviceLocator.getService(ISelectionService.class);
		final ISelection selection = service.getSelection();
		if( selection instanceof IStructuredSelection ) {
			final IStructuredSelection structSelection = (IStructuredSelection)selection;
			if( structSelection instanceof MiWorkspaceSelection ) {
				final MiOpt<MiSelectableControl> controlSelection = ((MiWorkspaceSelection)structSelection).getControlSelection();
				if( controlSelection.isDefined() ) {
					// Handle standard Edit category
					handleEditCategory(serviceLocator, aAdditions, controlSelection.get());
				}
				// only when neither the advanced search dialog nor a wizard is active
				IContextService contextSrv = PlatformUI.getWorkbench().getService(IContextService.class);
				// Layout actions are skipped while either context is active. The edit commands
				// above are still contributed in that case.
				if( !contextSrv.getActiveContextIds().contains("com.zalralix.ui.contexts.InAdvSearchDialog") && //
					!contextSrv.getActiveContextIds().contains("com.zalralix.ui.contexts.InWizard") ) {
					// dynamically populate action items
					handleWsSelection(serviceLocator, aAdditions, (MiWorkspaceSelection)structSelection);
				}
			}
		}

		// This is added unconditionally, so the menu always ends with this separator, even when
		// nothing else was contributed.
		aAdditions.addContributionItem(new Separator(MB_MENU_BOTTOM_SEPARATOR), null);
	}

	/**
	 * An edit command the control does not allow is left out of the menu entirely rather than
	 * shown disabled.
	 */
	private void handleEditCategory(final IServiceLocator serviceLocator, final IContributionRoot aAdditions, final MiSelectableControl selection) {
		contributeCommand(serviceLocator, aAdditions, selection.isCutAllowed(), "org.eclipse.ui.edit.cut", null);
		contributeCommand(serviceLocator, aAdditions, selection.isCopyAllowed(), "org.eclipse.ui.edit.copy", null);
		contributeCommand(serviceLocator, aAdditions, selection.isPasteAllowed(), "org.eclipse.ui.edit.paste", null);
	}

	/**
	 * Utility method to serve both handleEditCategory and handleWsSelection methods.
	 *
	 * @param aLocator variables service locator
	 * @param aAdditions contribution root to which core expression attached
	 * @param aVisible indicating if contribution should be visible
	 * @param aID command ID to contribute.
	 * @param aWisibleWhen the visibility expression to attach to the contribution
	 *
	 */
	private void contributeCommand(final IServiceLocator aLocator, final IContributionRoot aAdditions, final boolean aVisible, final String aID, final Expression aWisibleWhen) {
		// Nothing is added when aVisible is false. The command id also serves as the contribution
		// id.
		if( aVisible ) {
			final CommandContributionItemParameter params = new CommandContributionItemParameter(aLocator, aID, aID, 0);
			CommandContributionItem item = new CommandContributionItem(params);
			aAdditions.addContributionItem(item, aWisibleWhen);
		}
	}

	/**
	 * This method populates layout actions (shown in context menu).
	 *
	 * @param aLocator variables service locator
	 * @param aAdditions contribution root
	 */

	private void handleWsSelection(final IServiceLocator aLocator, final IContributionRoot aAdditions, MiWorkspaceSelection aSelection) {
		// uses the layout actions of the active pane

		MiPaneSelection miPaneSelection = aSelection.getPaneSelection().get();

		// The workspace selection must hold a pane selection, because get() is called on it
		// without a check.
		final MiLayoutActions layoutActions = miPaneSelection.getSelectedPane().getLayoutActions();

		// This set is shared across all members. Each standard action id becomes a command item
		// only once, and later duplicates of that id become action items instead.
		final MiSet<String> commandIds = McTypeSafe.hashSet();
		for(MiMember member: layoutActions.getMembers() ) {
			if( member.asGroup().isDefined() ) {
				final MiList<MiLayoutAction> actionsList = member.asGroup().get().getLayoutActions();
				// Empty groups add no separator, so several empty groups in a row do not stack
				// separators.
				if( !actionsList.isEmpty() ) {
					final IContributionItem item = new Separator(MB_GROUP_SEPARATOR);
					item.setVisible(true);
					aAdditions.addContributionItem(item, null);
				}
				for(final MiLayoutAction action: actionsList) {
					final IContributionItem createMenuItem = createMenuItem(aLocator, action, commandIds);
					createMenuItem.setVisible(true);
					aAdditions.addContributionItem(createMenuItem, null);
				}
			} else {
				// Any member that is not a group must be an action, because asAction() is read
				// without a check.
				final IContributionItem createMenuItem = createMenuItem(aLocator, member.asAction().get(), commandIds);
				createMenuItem.setVisible(true);
				aAdditions.addContributionItem(createMenuItem, null);
			}

		}
		// Separator
		aAdditions.addContributionItem(new Separator(), null);

		// Properties (only visible to Administrators/Developers).
		contributeCommand(aLocator, aAdditions, true, EDIT_PROPERTIES, IS_ADMINISTRATOR_OR_DEVELOPER);
	}

	/**
	 * Expression (with evaluate method) indicating if current user is either developer or administrator.
	 *
	 */
	public final static Expression IS_ADMINISTRATOR_OR_DEVELOPER = new McIsAdministratorOrDeveloperExpression();

	/**
	 * Runs each time visibility is evaluated, so a change to the user's role takes effect on the
	 * next menu.
	 */
	private final static class McIsAdministratorOrDeveloperExpression extends Expression {
		@Override
		public EvaluationResult evaluate(IEvaluationContext aContext) throws CoreException {
			final MiEnvironment env = McEnvironmentManager.getEnvironment().getEnvironment("user.info.IsAdministrator");
			final MiOpt<McBooleanDataValue> isAdministratorPtr = env.getValueOpt(McBooleanDataValue.class);
			// A missing administrator value counts as false.
			final boolean isAdministrator = isAdministratorPtr.isDefined() && isAdministratorPtr.get().booleanValue();
			final boolean isDeveloper = McClientApplication.isDeveloper();
			final boolean result = isAdministrator || isDeveloper;
			return result ? EvaluationResult.TRUE : EvaluationResult.FALSE;
		}

	}

	/**
	 * This method adds menu item (either as the action item or as the command item). These items will be added to the "additions" (ie the current dynamic context menu)
	 */
	private ContributionItem createMenuItem(final IServiceLocator aLocator, final MiLayoutAction aAction, final MiSet<String> aCommandIds) {
		// Standard actions whose id is not yet in aCommandIds become command items, and their id
		// is recorded. Application actions and repeated standard ids become action items that call
		// the runtime action directly.
		final boolean isAppAction = !aAction.getActionSpec().isStandardAction();
		final String id = aAction.getRuntimeAction().getId();
		if( !isAppAction && !aCommandIds.containsTS(id) ) {
			aCommandIds.add(id);
			return createStandardActionItem(aLocator, aAction);
		} else {
			return createApplicationActionItem(aAction);
		}
	}

	/**
	 * This method adds menu item (standard action). These items will be added to the "additions" (ie the current dynamic context menu)
	 */

	private CommandContributionItem createStandardActionItem(final IServiceLocator aLocator, final MiLayoutAction aAction) {
		final ICommandService cmdSrv = aLocator.getService(ICommandService.class);
		final Command command = cmdSrv.getCommand(aAction.getRuntimeAction().getId());
		final IContextService ctx = aLocator.getService(IContextService.class);
		// The final argument asks for the item to be visible only while its command is enabled.
		// This applies only inside a wizard or the advanced search dialog.
		return new CommandContributionItem(new CommandContributionItemParameter(PlatformUI.getWorkbench(),
			null,
			command.getId(),
			null,
			McUtils.getImageDescriptor(aAction.getIcon()),
			null,
			null,
			aAction.getTitle().asString(),
			null,
			aAction.getToolTip().asString(),
			CommandContributionItem.STYLE_PUSH,
			null,
			ctx.getActiveContextIds().contains("com.zalralix.ui.contexts.InWizard") || ctx.getActiveContextIds().contains("com.zalralix.ui.contexts.InAdvSearchDialog")));
	}

	/**
	 * This method adds menu item (non-standard action). These items will be added to the "additions" (ie the current dynamic context menu)
	 */

	private ContributionItem createApplicationActionItem(final MiLayoutAction aAction) {
		return new ActionContributionItem(new McApplicationActionForContextMenu(aAction));
	}

	/**
	 * Title, icon and enabled state are read from the layout action on every call, so the menu
	 * reflects its current state.
	 */
	private final static class McApplicationActionForContextMenu extends Action {

		private final MiLayoutAction action;

		private McApplicationActionForContextMenu(final MiLayoutAction aAction) {
			action = aAction;
		}

		@Override
		public void run() {
			action.getRuntimeAction().execute();
		}

		@Override
		public String getText() {
			return action.getTitle().asString();
		}

		@Override
		public boolean isEnabled() {
			return action.getRuntimeAction().isEnabled();
		}

		@Override
		public ImageDescriptor getImageDescriptor() {
			return McUtils.getImageDescriptor(action.getIcon());
		}
	}

}
