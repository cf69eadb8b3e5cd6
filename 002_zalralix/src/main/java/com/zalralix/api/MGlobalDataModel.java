/*
 * Holds what the client knows about one logged-in session and builds it in steps the caller runs
 * in order. createEnvironment comes first. connectToServer then reads the versions, the server's
 * Zalralix.ini and the texts. login yields a handle that owns the MAppCall, and create reads the
 * global data and the user's preferences over that same call object. The model keeps the parsed
 * menu tree, the enumeration types and the preferences, resolves field type names, tracks open
 * dialogs so they can all be refreshed, and ends the session through logout.
 */
package com.zalralix.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import com.zalralix.api.appcall.MAppCall;
import com.zalralix.api.env.MLoginData;
import com.zalralix.api.env.MVersionInfo;
import com.zalralix.api.env.macini.MZalralixIni;
import com.zalralix.api.env.macini.MZalralixIniParser;
import com.zalralix.api.preferences.MPreferences;
import com.zalralix.api.preferences.MPreferencesFactory;
import com.zalralix.api.preferences.MPreferencesImpl;
import com.zalralix.api.preferences.MUpdatePreferences;
import com.zalralix.api.tagparser.dialogspec.MEnumTypeList;
import com.zalralix.api.tagparser.dialogspec.MFieldTypeTagValue;
import com.zalralix.api.tagparser.dialogspec.MSimpleFieldTypeTagValue;
import com.zalralix.client.MDialogEnvironment;
import com.zalralix.client.MEnvironment;
import com.zalralix.client.MJProgressBar;
import com.zalralix.client.local.MText;
import com.zalralix.client.local.MTextFactory;
import com.zalralix.client.util.NotLoggedInException;
import com.zalralix.client.workspaceclient.connection.MIConnection;
import com.zalralix.util.MAnalyzerLoginCredentials;
import com.zalralix.util.MCharacterConverter;
import com.zalralix.util.MExternalError;
import com.zalralix.util.MInternalError;
import com.zalralix.util.MLoginCredentials;
import com.zalralix.util.MParserException;

/**
 * What the client knows once logged in: the session, the menu, the enumeration types and the
 * preferences of the user. The server's global data is the menu, one line each:
 * "Menu\t&lt;title&gt;" opens a submenu, "EndMenu" closes it, "Dialog\t&lt;name&gt;\t&lt;title&gt;\t&lt;kind&gt;"
 * (card, cardtable, cardtreetable, parameter, standalone, standalonefile) is a dialog; a line
 * "EnumerationTypes" is followed by the initial enumeration type list.
 */
public final class MGlobalDataModel {
	/** What the client learns from the server before login. */
	public static final class MBeforeLoginInfo {
		private final MDialogAPIVersionInfo versionInfo;
		private final MZalralixIni zalralixIni;
		/**
		 * The localizing texts used for error handling, taken before any user has logged in.
		 */
		private final MText localizedTexts;

		MBeforeLoginInfo(final MDialogAPIVersionInfo versionInfo, final MZalralixIni zalralixIni, final MText localizedTexts) {
			this.versionInfo = versionInfo;
			this.zalralixIni = zalralixIni;
			this.localizedTexts = localizedTexts;
		}

		public MDialogAPIVersionInfo getVersionInfo() {
			return this.versionInfo;
		}

		public MZalralixIni getZalralixIni() {
			return this.zalralixIni;
		}

		public MText getLocalizedTexts() {
			return this.localizedTexts;
		}
	}

	/** A session that has logged in. */
	public static final class MLoginHandle {
		/**
		 * The session object that login created; create takes it from here so the model talks to
		 * the server over the same login.
		 */
		private final MAppCall appCall;
		private final MLoginData loginData;

		MLoginHandle(final MAppCall appCall, final MLoginData loginData) {
			this.appCall = appCall;
			this.loginData = loginData;
		}

		public String getUserName() {
			return this.loginData.userName;
		}

		/** The message to show after login (the password expires soon), or null. */
		public String getLoginMessage() {
			return this.loginData instanceof MLoginData.PasswordExpired ? ((MLoginData.PasswordExpired) this.loginData).getMsg() : null;
		}
	}

	public abstract static class MenuItem {
		private final String title;

		MenuItem(final String title) {
			this.title = title;
		}

		public String getTitle() {
			return this.title;
		}

		@Override
		public String toString() {
			return this.title;
		}
	}

	/** A menu: submenus and dialogs. */
	public static final class Menu extends MenuItem {
		/**
		 * Kept in menu-line order; parseMenu adds to it directly, and nothing else in the class
		 * does.
		 */
		private final List<MenuItem> items = new ArrayList<>();

		Menu(final String title) {
			super(title);
		}

		public int getMenuItemCount() {
			return this.items.size();
		}

		public MenuItem getMenuItem(final int index) {
			return this.items.get(index);
		}
	}

	/** The kind of a dialog, as far as the menu tells it. */
	public static final class MDialogProperties {
		private final String kind;

		MDialogProperties(final String kind) {
			// Lower-cased with Locale.ROOT so that Card and CARD both match and the default locale
			// cannot change the letters.
			this.kind = kind.toLowerCase(Locale.ROOT);
		}

		public boolean isCardOrCardTableDialog() {
			return this.kind.equals("card") || this.kind.equals("cardtable") || this.kind.equals("cardtreetable");
		}

		public boolean isParameterDialog() {
			return this.kind.equals("parameter");
		}

		public boolean isStandAloneDialog() {
			// A prefix test, so standalonefile counts as stand-alone as well as a file dialog.
			return this.kind.startsWith("standalone");
		}

		/** A stand-alone dialog that makes a file. */
		public boolean isFileDialog() {
			return this.kind.equals("standalonefile");
		}
	}

	public static class BasicDialogMenuItem extends MenuItem {
		private final String name;
		private final MDialogProperties properties;

		BasicDialogMenuItem(final String name, final String title, final MDialogProperties properties) {
			super(title);
			this.name = name;
			this.properties = properties;
		}

		public String getName() {
			return this.name;
		}

		public MDialogProperties getDialogProperties() {
			return this.properties;
		}
	}

	public static final class ParameterDialogMenuItem extends BasicDialogMenuItem {
		ParameterDialogMenuItem(final String name, final String title, final MDialogProperties properties) {
			super(name, title, properties);
		}
	}

	/** An open dialog that can read its data again. */
	public interface RefreshableDialog {
		void refresh() throws NotLoggedInException, MExternalError;
	}

	private final MEnvironment environment;
	private final MBeforeLoginInfo beforeLoginInfo;
	private final MAppCall appCall;
	private final String userName;
	private final Menu menu;
	private final MEnumTypeList enumTypeList;
	private final MPreferences preferences;
	/**
	 * A copy-on-write list: the refresh loop walks a snapshot, so a dialog may add or remove
	 * dialogs while being refreshed without disturbing the loop, and dialogs added then are not
	 * refreshed in that pass.
	 */
	private final List<RefreshableDialog> dialogs = new CopyOnWriteArrayList<>();

	private MGlobalDataModel(final MEnvironment environment, final MBeforeLoginInfo bli, final MAppCall appCall, final String userName, final Menu menu,
			final MEnumTypeList enumTypeList, final MPreferences preferences) {
		this.environment = environment;
		this.beforeLoginInfo = bli;
		this.appCall = appCall;
		this.userName = userName;
		this.menu = menu;
		this.enumTypeList = enumTypeList;
		this.preferences = preferences;
	}

	public static MEnvironment createEnvironment(final Properties props, final String hostName, final String pathName, final MIConnection connection) {
		return new MEnvironment(props, hostName, pathName, connection);
	}

	private static Reader reader(final java.io.InputStream in) throws IOException {
		// Every server reply in this class is decoded with the server's encoding.
		return new InputStreamReader(in, MCharacterConverter.getServerEncoding());
	}

	/** Reads the versions and the server's Zalralix.ini, and chooses the texts. */
	public static MBeforeLoginInfo connectToServer(final MEnvironment env) throws MExternalError {
		final com.zalralix.api.appcall.MServerCall sc = com.zalralix.api.appcall.MServerCall.create();
		// Both replies are requested and opened before parsing, and both readers are closed
		// whatever happens.
		try (Reader v = reader(sc.callGetVersionInfo(env, null, false)); Reader ini = reader(sc.callGetZalralixIni(env, null, false))) {
			final MVersionInfo versionInfo = MVersionInfo.parse(v);
			return new MBeforeLoginInfo(new MDialogAPIVersionInfo(versionInfo), MZalralixIniParser.parse(ini), MTextFactory.getLocalizingMTextForErrorHandling());
		} catch (final IOException | MParserException | NotLoggedInException e) {
			// Reading, parsing and session failures all surface as one MExternalError with the
			// original as cause.
			throw new MExternalError(e);
		}
	}

	/** Logs in; every failure is fatal to this attempt and carries the reason as its cause. */
	public static MLoginHandle login(final MEnvironment env, final MLoginCredentials credentials, final MAnalyzerLoginCredentials.MAnalyzerLoginCredentialsRenewer renewer,
			final MText text) throws MDialogAPIException.FatalLoginFailure {
		// Each attempt makes its own MAppCall, and only a successful one ends up in the handle.
		final MAppCall appCall = new MAppCall(env, text, renewer);
		try {
			return new MLoginHandle(appCall, appCall.login(credentials));
		} catch (final MLoginData.LoginFailedException | NotLoggedInException | MExternalError e) {
			// FatalLoginFailure takes its message from the cause.
			throw new MDialogAPIException.FatalLoginFailure(e);
		}
	}

	/** Reads the menu, the enumeration types and the preferences of the logged-in user. */
	public static MGlobalDataModel create(final MEnvironment env, final MBeforeLoginInfo bli, final MLoginHandle handle,
			final MAnalyzerLoginCredentials.MAnalyzerLoginCredentialsRenewer renewer) {
		final MAppCall appCall = handle.appCall;
		// The login data supplies the user name, return code and client ticket that the global
		// data call needs.
		final MLoginData d = appCall.getLoginData();
		try {
			final StringBuilder menuText = new StringBuilder();
			// Stays empty when the reply has no EnumerationTypes line.
			MEnumTypeList enums = MEnumTypeList.createEmptyEnumTypeList();
			try (BufferedReader r = new BufferedReader(reader(appCall.getServerCall().callGetGlobalData(env, null, false, d.userName, d.returnCode, d.getClientTicket())))) {
				expectData(r);
				String line;
				// Menu lines are collected up to the EnumerationTypes marker, which itself is
				// dropped; the rest of the same reader then belongs to the enumeration parser. The
				// menu text is parsed only later, after the stream is closed.
				while ((line = r.readLine()) != null && !line.equals("EnumerationTypes")) {
					menuText.append(line).append('\n');
				}
				// null means the reply ended without the marker.
				if (line != null) {
					enums = MEnumTypeList.parseInitialEnumTypeList(r);
				}
			}
			final MPreferences prefs;
			// The user's settings named preferences are parsed against the server's Zalralix.ini
			// read before login.
			try (Reader r = reader(appCall.getServerCall().callGetClientUserSettings(env, null, false, d.userName, "preferences"))) {
				prefs = MPreferencesFactory.parse(r, bli.getZalralixIni(), appCall.getMText());
			}
			// Installed on the session before the model is built.
			appCall.setPreferences(prefs);
			return new MGlobalDataModel(env, bli, appCall, d.userName, parseMenu(menuText.toString()), enums, prefs);
		} catch (final IOException | MParserException | NotLoggedInException | MExternalError e) {
			// All checked failures become the unchecked MInternalError, so create declares none.
			throw new MInternalError("Could not read the global data", e);
		}
	}

	/**
	 * A reply that does not start with Data: carries its reason on the first line, which becomes
	 * the parser message; a reply with no line at all gives Empty data from server.
	 */
	private static void expectData(final BufferedReader r) throws IOException, MParserException {
		final String first = r.readLine();
		if (!"Data:".equals(first)) {
			throw new MParserException(first == null ? "Empty data from server." : first);
		}
	}

	/**
	 * Builds the tree with a stack whose top is the innermost open menu. For the tab-separated
	 * lines Menu Sales, Dialog ORD Orders card and EndMenu, the root gets one submenu Sales
	 * holding one dialog item. Menus still open at the end are returned as they are.
	 */
	static Menu parseMenu(final String text) throws IOException, MParserException {
		final Menu root = new Menu("");
		final List<Menu> stack = new ArrayList<>(Collections.singletonList(root));
		final BufferedReader r = new BufferedReader(new StringReader(text));
		String line;
		int lineNo = 0;
		while ((line = r.readLine()) != null) {
			lineNo++;
			// The -1 limit keeps trailing empty fields, so a Menu line ending in a tab has two
			// fields and yields a submenu with an empty title.
			final String[] f = line.split("\t", -1);
			final Menu top = stack.get(stack.size() - 1);
			if (f[0].equals("Menu") && f.length == 2) {
				final Menu m = new Menu(f[1]);
				top.items.add(m);
				stack.add(m);
			} else if (f[0].equals("EndMenu") && stack.size() > 1) {
				// Reached only when more than the root is open, so the root is never popped; an
				// EndMenu at root level ends in the malformed-line error instead.
				stack.remove(stack.size() - 1);
			} else if (f[0].equals("Dialog") && f.length == 4) {
				final MDialogProperties p = new MDialogProperties(f[3]);
				// Kind parameter picks the ParameterDialogMenuItem subclass; any other kind, even
				// an unknown one, gives a plain dialog item.
				top.items.add(p.isParameterDialog() ? new ParameterDialogMenuItem(f[1], f[2], p) : new BasicDialogMenuItem(f[1], f[2], p));
			} else if (!line.isEmpty()) {
				// Empty lines are let through; the number counts from the first menu line, not
				// from the Data: line.
				throw new MParserException("Menu line " + lineNo + " is malformed: '" + line + "'");
			}
		}
		return root;
	}

	public MAppCall getAppcall() {
		return this.appCall;
	}

	public MEnvironment getEnvironment() {
		return this.environment;
	}

	public MBeforeLoginInfo getBeforeLoginInfo() {
		return this.beforeLoginInfo;
	}

	public MText getMText() {
		return this.appCall.getMText();
	}

	public String getUserName() {
		return this.userName;
	}

	public Menu getMenuMenu() {
		return this.menu;
	}

	public MEnumTypeList getEnumTypeList() {
		return this.enumTypeList;
	}

	public MPreferences getPreferences() {
		return this.preferences;
	}

	/** The field type of a type name: a simple type, or an enumeration type of the list. */
	public MFieldTypeTagValue getType(final String typeName) {
		// Simple types are tried first, so an enumeration type with a simple type's name is never
		// reached.
		final MSimpleFieldTypeTagValue simple = MSimpleFieldTypeTagValue.parseType(typeName);
		if (simple != MSimpleFieldTypeTagValue.UNDEF) {
			return simple;
		}
		final MFieldTypeTagValue e = this.enumTypeList.getEnumType(typeName);
		// An unknown name yields UNDEF, never null.
		return e != null ? e : MFieldTypeTagValue.UNDEF;
	}

	/** @return a change of the preferences, or null when they can not be changed. */
	public MUpdatePreferences createUpdatePreferences(final Object reports) {
		// Only an MPreferencesImpl can back an update, and the update is given this model's
		// session.
		return this.preferences instanceof MPreferencesImpl ? new MUpdatePreferences((MPreferencesImpl) this.preferences, this.appCall) : null;
	}

	/** Tells the open dialogs that the preferences changed, so they show their values again. */
	public void preferencesChanged() {
		// Reuses the refresh path without a progress bar.
		attemptToRefreshAllDialogsAfterError(null);
	}

	public void addDialog(final RefreshableDialog dialog) {
		this.dialogs.add(dialog);
	}

	public void removeDialog(final RefreshableDialog dialog) {
		this.dialogs.remove(dialog);
	}

	/** Reads the data of every open dialog again, showing the progress; failures are left to the next try. */
	public void attemptToRefreshAllDialogsAfterError(final MJProgressBar progress) {
		// The progress range is the number of dialogs registered when the refresh starts.
		final int n = this.dialogs.size();
		if (progress != null) {
			progress.setUp(0, n);
		}
		int i = 0;
		for (final RefreshableDialog d : this.dialogs) {
			// Runtime exceptions are caught too, so one failing dialog does not stop the others
			// from refreshing.
			try {
				d.refresh();
			} catch (final NotLoggedInException | MExternalError | RuntimeException e) {
				// this dialog stays as it is
			}
			if (progress != null) {
				// Advances after each dialog, whether its refresh worked or not.
				progress.update(++i);
			}
		}
		if (progress != null) {
			progress.close();
		}
	}

	/** Ends the session; in an applet the server session is left to time out. */
	public void logout(final boolean isInAppletContext) {
		try {
			if (isInAppletContext) {
				// Only marks the MAppCall as logged off.
				this.appCall.setLoggedOff();
			} else {
				this.appCall.logout();
			}
		} catch (final NotLoggedInException | MExternalError e) {
			// A failed server logout still leaves the session marked as logged off.
			this.appCall.setLoggedOff();
		}
	}
}
