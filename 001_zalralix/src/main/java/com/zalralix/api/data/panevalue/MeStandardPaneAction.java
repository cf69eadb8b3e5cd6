package com.zalralix.api.data.panevalue;

import java.util.Arrays;
import java.util.List;

import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * The actions every pane may offer, by their model name and the token the server knows them by.
 */
public enum MeStandardPaneAction {
	ADD("Add", "add"),
	CREATE("Create", "init"),
	DELETE("Delete", "delete"),
	INDENT("Indent", "indent"),
	INSERT("Insert", "insert"),
	LINK("Link", "link"),
	MOVE_DOWN("MoveDown", "movedown"),
	MOVE_UP("MoveUp", "moveup"),
	OUTDENT("Outdent", "outdent"),
	PRINT("Print", "print"),
	PRINTTHIS("PrintThis", "printthis"),
	REFRESH("Refresh", "refresh"),
	REVERT("Revert", "revert"),
	UPDATE("Update", "update");

	private static final List<MeStandardPaneAction> VALUES = Arrays.asList(values());

	private final MiKey modelName;
	private final MiKey serverToken;

	MeStandardPaneAction(final String modelName, final String serverToken) {
		this.modelName = McKey.key(modelName);
		this.serverToken = McKey.key(serverToken);
	}

	public MiKey getModelName() {
		return modelName;
	}

	public MiKey asKey() {
		return modelName;
	}

	public MiKey getServerToken() {
		return serverToken;
	}

	public boolean hasModelName(final MiKey name) {
		return modelName.equalsTS(name);
	}

	public static MiOpt<MeStandardPaneAction> getPaneAction(final MiKey modelName) {
		for(final MeStandardPaneAction action : VALUES) {
			if(action.hasModelName(modelName)) {
				return McOpt.opt(action);
			}
		}
		return McOpt.none();
	}

	/**
	 * True for the action that starts a new record, by model name or server token.
	 */
	public static boolean isInit(final MiKey name) {
		return CREATE.hasModelName(name) || CREATE.serverToken.equalsTS(name);
	}

	/**
	 * The server's token of a standard action; any other name is the server's name already.
	 */
	public static MiKey translateToServerToken(final MiKey modelName) {
		final MiOpt<MeStandardPaneAction> action = getPaneAction(modelName);
		return action.isDefined() ? action.get().serverToken : modelName;
	}
}
