package com.zalralix.api.action;

import com.zalralix.api.data.panevalue.MeStandardPaneAction;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

/**
 * The default icons of the standard actions; some differ between card and table panes.
 */
public enum MeActionIcons {
	ADD(MeStandardPaneAction.ADD, "add_row", "add_row"),
	CREATE(MeStandardPaneAction.CREATE, "new", "new_row"),
	DELETE(MeStandardPaneAction.DELETE, "delete", "delete_row"),
	INDENT(MeStandardPaneAction.INDENT, "indent", "indent"),
	INSERT(MeStandardPaneAction.INSERT, "new", "insert_row"),
	LINK(MeStandardPaneAction.LINK, "link", "link"),
	MOVE_DOWN(MeStandardPaneAction.MOVE_DOWN, "move_down", "move_down"),
	MOVE_UP(MeStandardPaneAction.MOVE_UP, "move_up", "move_up"),
	OUTDENT(MeStandardPaneAction.OUTDENT, "outdent", "outdent"),
	PRINT(MeStandardPaneAction.PRINT, "print", "print"),
	PRINTTHIS(MeStandardPaneAction.PRINTTHIS, "print", "print"),
	REFRESH(MeStandardPaneAction.REFRESH, "refresh", "refresh"),
	REVERT(MeStandardPaneAction.REVERT, "revert", "revert"),
	UPDATE(MeStandardPaneAction.UPDATE, "save", "save");

	private final MeStandardPaneAction action;
	private final MiKey cardIcon;
	private final MiKey tableIcon;

	MeActionIcons(final MeStandardPaneAction action, final String cardIcon, final String tableIcon) {
		this.action = action;
		this.cardIcon = McKey.key(cardIcon);
		this.tableIcon = McKey.key(tableIcon);
	}

	/**
	 * The icon on a card pane.
	 */
	public MiKey getIcon() {
		return cardIcon;
	}

	/**
	 * The default icon of the named action; undefined for an action that is not standard.
	 */
	public static MiKey getIcon(final MiKey actionModelName, final boolean isTable) {
		for(final MeActionIcons icons : values()) {
			if(icons.action.hasModelName(actionModelName)) {
				return isTable ? icons.tableIcon : icons.cardIcon;
			}
		}
		return McKey.undefined();
	}
}
