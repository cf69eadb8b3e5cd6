/*
 * Holds one client session with the server and routes each call through the shared MServerCall.
 * login picks the call by credential kind, then stores the credentials and login data and starts a
 * daemon ping timer. The server call, bound to this object in the constructor, stops and restarts
 * that timer around callbacks. setLoggedOff swaps the login data for a logged-off copy and cancels
 * the timer, whether it is called directly, after a failed relogin or by a ping the server
 * rejects. The dialog and search calls read the user name from the login data, so login must
 * succeed first. Those calls report any IOException or MParserException as MExternalError.
 */
package com.zalralix.api.appcall;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import com.zalralix.api.dialogdata.MDialogDataParser;
import com.zalralix.api.dialogdata.MIDialogDataReturn;
import com.zalralix.api.dialogdata.datavalue.MDataValue;
import com.zalralix.api.env.MCRLoginInfo;
import com.zalralix.api.env.MLoggedOffLoginData;
import com.zalralix.api.env.MLoginData;
import com.zalralix.api.preferences.MPreferences;
import com.zalralix.api.tagparser.dialogspec.MDSDialog;
import com.zalralix.api.tagparser.dialogspec.MDSParser;
import com.zalralix.api.tagparser.dialogspec.MEnumFieldTypeTagValue;
import com.zalralix.api.tagparser.dialogspec.MEnumTypeList;
import com.zalralix.api.tagparser.dialogspec.MFieldTypeTagValue;
import com.zalralix.client.MEnvironment;
import com.zalralix.client.local.MText;
import com.zalralix.client.util.NotLoggedInException;
import com.zalralix.util.MAnalyzerLoginCredentials;
import com.zalralix.util.MCharacterConverter;
import com.zalralix.util.MExternalError;
import com.zalralix.util.MInternalError;
import com.zalralix.util.MLoginCredentials;
import com.zalralix.util.MNormalLoginCredentials;
import com.zalralix.util.MParserException;

/**
 * The session of the client with the server: login, the calls of dialogs, searches and reports,
 * and the ping that keeps the session alive. Replies start with the line "Data:".
 */
public class MAppCall implements MCallBackAppCall {
	/** Receives the rows of a search result. */
	public interface SearchResultCallback {
		void setNoOfRowsFound(int noOfRows);

		void addRow();

		void addValue(int column, MDataValue value);

		void endOfRow();

		int getColumnCount();

		MFieldTypeTagValue getColumnType(int column);

		Set<MEnumFieldTypeTagValue> getEnumFieldTypes();
	}

	/** Logs in with the single sign-on ticket of a method. */
	public interface SingleLoginCredentials {
		int getMethod();

		String getTicket();
	}

	private final MServerCall serverCall = MServerCall.create();
	private final MEnvironment environment;
	private final MText text;
	/**
	 * These three fields are volatile because the ping timer's thread and the calling threads read
	 * and replace them without a lock.
	 */
	private volatile MPreferences preferences;
	private volatile MLoginData loginData;
	private volatile MLoginCredentials credentials;
	private final MAnalyzerLoginCredentials.MAnalyzerLoginCredentialsRenewer renewer;
	/**
	 * Guarded by this object's monitor: it is read and written only inside the synchronized
	 * stopPinger and startNewPingPeriod.
	 */
	private Timer pinger;

	public MAppCall(final MEnvironment environment, final MText text, final MAnalyzerLoginCredentials.MAnalyzerLoginCredentialsRenewer renewer) {
		this.environment = environment;
		this.text = text;
		this.renewer = renewer;
		this.serverCall.setCallBackAppCall(this);
	}

	public MEnvironment getEnvironment() {
		return this.environment;
	}

	public MText getMText() {
		return this.text;
	}

	public MServerCall getServerCall() {
		return this.serverCall;
	}

	public MPreferences getPreferences() {
		return this.preferences;
	}

	public void setPreferences(final MPreferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public MLoginData getLoginData() {
		return this.loginData;
	}

	/** Reader of a reply, after its "Data:" line. */
	private static Reader data(final InputStream in) throws IOException, MParserException {
		final MServerInputStream s = new MServerInputStream(in);
		try {
			s.skipDataHeader();
		} catch (final IOException | MParserException | RuntimeException e) {
			// The caller's try-with-resources never gets a reader when the header can't be
			// skipped, so the stream is closed here before the failure is rethrown.
			s.close();
			throw e;
		}
		try {
			return new InputStreamReader(s, MCharacterConverter.getServerEncoding());
		} catch (final UnsupportedEncodingException e) {
			// A missing server encoding is a client fault, so it is reported as MInternalError
			// rather than as a server error.
			throw new MInternalError(e);
		}
	}

	/** Logs in with the credentials and starts the ping. */
	public MLoginData login(final MLoginCredentials creds) throws NotLoggedInException, MExternalError, MLoginData.LoginFailedException {
		final MLoginData data;
		try {
			// Both the normal and the single sign-on branches mark the parsed data as logged in.
			// The analyzer branch leaves the flag as parseAnalyzer set it.
			if (creds instanceof MNormalLoginCredentials) {
				final MNormalLoginCredentials n = (MNormalLoginCredentials) creds;
				try (Reader r = data(this.serverCall.callReconnectLogin(this.environment, null, false, n.getUserName(), n.getPassword(), null, null))) {
					data = MLoginData.parse(r, n.getUserName());
				}
				data.loggedIn = true;
			} else if (creds instanceof SingleLoginCredentials) {
				final SingleLoginCredentials s = (SingleLoginCredentials) creds;
				try (Reader r = data(this.serverCall.callSingleLogin1(this.environment, null, s.getMethod(), s.getTicket(), false))) {
					data = MLoginData.parse(r, null);
				}
				data.loggedIn = true;
			} else if (creds instanceof MAnalyzerLoginCredentials) {
				final MAnalyzerLoginCredentials a = (MAnalyzerLoginCredentials) creds;
				try (Reader r = data(this.serverCall.callCRAnalyzerLogin(this.environment, null, false, a.getUserName(),
						a.getUserImage(), a.getUserToken()))) {
					data = MLoginData.parseAnalyzer(MCRLoginInfo.parseAnalyzer(r));
				}
			} else {
				// MInternalError isn't caught by the catch below, so it propagates as it is, and
				// no state has changed yet.
				throw new MInternalError("Unknown login credentials " + creds);
			}
		} catch (final IOException | MParserException e) {
			throw new MExternalError(e);
		}
		// These assignments run only after a successful parse, so a failed login keeps the
		// previous credentials and data. reloginCR reuses the stored credentials.
		this.credentials = creds;
		this.loginData = data;
		startNewPingPeriod();
		return data;
	}

	/** Ends the session on the server. */
	public void logout() throws NotLoggedInException, MExternalError {
		final MLoginData d = this.loginData;
		// The timer is cancelled before the logout call, so no ping is scheduled against a session
		// that is ending.
		stopPinger();
		if (d != null && d.isServerLogoutNeeded()) {
			try {
				// Only the call's effect matters; its reply is closed unread.
				this.serverCall.callLogout(this.environment, null, false, d.getClientId()).close();
			} catch (final IOException e) {
				throw new MExternalError(e);
			}
		}
		setLoggedOff();
	}

	@Override
	public void setLoggedOff() {
		final MLoginData d = this.loginData;
		// The logged-off copy is made only once; data that is already logged off is left as it is.
		if (d != null && !d.isLoggedOff()) {
			this.loginData = MLoggedOffLoginData.of(d);
		}
		stopPinger();
	}

	@Override
	public synchronized void stopPinger() {
		if (this.pinger != null) {
			this.pinger.cancel();
			this.pinger = null;
		}
	}

	/** Pings the server every ping interval (seconds) of the login, from now on. */
	@Override
	public synchronized void startNewPingPeriod() {
		stopPinger();
		final MLoginData d = this.loginData;
		// No timer runs without an active login, so a null or logged-off session only stops the
		// old timer.
		if (d == null || d.isLoggedOff()) {
			return;
		}
		this.pinger = new Timer("ping", true);
		// The interval is in seconds. For example, 60 gives 60000 ms: the first ping comes 60000
		// ms from now, then one every 60000 ms. The long literal keeps large intervals from
		// overflowing int.
		final long period = d.pingInterval * 1000L;
		this.pinger.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					// d is the login data captured when the timer was scheduled, so every ping of
					// this period sends that client id.
					MAppCall.this.serverCall.callSendPing(MAppCall.this.environment, null, false, d.getClientId()).close();
				} catch (final NotLoggedInException e) {
					// The server no longer knows the session, so the client marks itself logged
					// off, which also cancels this timer.
					setLoggedOff();
				} catch (final IOException | MExternalError e) {
					// the next ping tries again
				}
			}
		}, period, period);
	}

	@Override
	public void reloginCRAnalyzer() throws MLoginData.LoginFailedException, MExternalError {
		// A missing renewer fails the same way as a renewer that returns no credentials.
		final MAnalyzerLoginCredentials renewed = this.renewer != null ? this.renewer.renewAnalyzerLoginCredentials() : null;
		if (renewed == null) {
			throw new MLoginData.LoginFailedException(MLoginData.VU_TimedOut, "No new login token");
		}
		relogin(renewed);
	}

	@Override
	public void reloginCR() throws MLoginData.LoginFailedException, MExternalError {
		// These are the credentials of the last successful login.
		if (this.credentials == null) {
			throw new MLoginData.LoginFailedException(MLoginData.VU_TimedOut, "Not logged in");
		}
		relogin(this.credentials);
	}

	private void relogin(final MLoginCredentials creds) throws MLoginData.LoginFailedException, MExternalError {
		// the ended session must not make the login call itself fail as logged off
		final MLoginData old = this.loginData;
		this.loginData = null;
		boolean done = false;
		// On success, login has stored new data and restarted the ping. On any failure, including
		// runtime exceptions, the finally block restores the old data and marks it logged off.
		try {
			login(creds);
			done = true;
		} catch (final NotLoggedInException e) {
			// relogin can't throw NotLoggedInException, so it is turned into a timed-out login
			// failure.
			throw new MLoginData.LoginFailedException(MLoginData.VU_TimedOut, e.getMessage());
		} finally {
			if (!done) {
				this.loginData = old;
				setLoggedOff();
			}
		}
	}

	/** The server called back during a call: the ping waits until the callback is answered. */
	@Override
	public void callbackReceived(final String pingText) {
		// The ping text is ignored; only the timer is stopped.
		stopPinger();
	}

	@Override
	public void callbackHandled() {
		// The next ping comes a full interval after the callback is answered.
		startNewPingPeriod();
	}

	/** Sends a SOAP request of the report web service; the reply is the SOAP answer. */
	public InputStream executeROE(final String request) throws NotLoggedInException, MExternalError {
		return this.serverCall.callExecuteROE(this.environment, null, false, true, request);
	}

	public MServerCall.SetRequestProperty setRequestProperty(final String key, final String value) {
		return this.serverCall.setRequestProperty(key, value);
	}

	/** Brings the literals of the given enumeration types up to date. */
	public void getUpdatedEnumerationTypes(final Set<MEnumFieldTypeTagValue> types, final MEnumTypeList enumTypeList) throws NotLoggedInException, MExternalError {
		// With no types to update, no server call is made.
		if (types.isEmpty()) {
			return;
		}
		// The request lists the given types, and the reply is parsed into the given enumTypeList.
		try (Reader r = data(this.serverCall.callGetUpdatedEnumerations(this.environment, null, false, MEnumTypeList.getEnumTypeList(types, false)))) {
			MEnumTypeList.parseUpdatedEnumTypeList(r, enumTypeList);
		} catch (final IOException | MParserException e) {
			throw new MExternalError(e);
		}
	}

	/** Reads the spec of a dialog; the first section of the reply is the spec. */
	public MDSDialog getDialogSpec(final String dialogType, final String dialogName, final MEnumTypeList enumTypeList) throws NotLoggedInException, MExternalError {
		try {
			// The user name comes from the login data, so this needs a prior successful login.
			final MServerInputStream s = new MServerInputStream(this.serverCall.callGetDialogSpecAndLayout(this.environment, null, false, this.loginData.userName,
					dialogType, dialogName, "", "", "", "", true, false));
			final byte[] spec;
			// Only the first section is read, and the stream is closed before parsing, since the
			// spec is then held in memory.
			try {
				s.skipDataHeader();
				spec = s.readSection();
			} finally {
				s.close();
			}
			// The spec bytes are decoded with the same server encoding that data() uses.
			return MDSParser.parse(new InputStreamReader(new java.io.ByteArrayInputStream(spec), MCharacterConverter.getServerEncoding()), enumTypeList);
		} catch (final IOException | MParserException e) {
			throw new MExternalError(e);
		}
	}

	/** Runs a dialog command and parses the dialog data of the reply. */
	public MIDialogDataReturn execute(final MDSDialog dialogSpec, final MEnumTypeList enumTypeList, final String dialogCommand) throws NotLoggedInException, MExternalError {
		try (Reader r = data(this.serverCall.callExecute(this.environment, null, false, "", dialogCommand, null, null))) {
			// The parser also receives this app call.
			return MDialogDataParser.parse(r, dialogSpec, enumTypeList, this);
		} catch (final IOException | MParserException e) {
			throw new MExternalError(e);
		}
	}

	/** Searches and hands the rows to the callback. */
	public void search(final String searchString, final int numberOfRecords, final int firstRecord, final SearchResultCallback cb) throws NotLoggedInException, MExternalError {
		// The enum types sent with the search come from the callback, and the user name needs a
		// prior successful login.
		try (Reader r = data(this.serverCall.callSearch(this.environment, null, false, this.loginData.userName, searchString, numberOfRecords, firstRecord,
				MEnumTypeList.getEnumTypeList(cb, false)))) {
			MSearchResultParser.parse(r, cb, this.text);
		} catch (final IOException | MParserException e) {
			throw new MExternalError(e);
		}
	}
}
