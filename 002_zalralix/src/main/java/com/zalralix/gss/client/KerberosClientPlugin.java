/*
 * Command-line entry point that obtains a Kerberos service ticket for a named user and hands it to
 * KerberosPluginUtil as the result. main wraps one Impl run between stream setup and restore.
 * Impl's constructor parses the arguments into realm, KDC, service name and credentials, then
 * configures MKerberosSingleLoginCredentials with native SSO off, so run takes the JAAS
 * username/password login path. Failures are turned into readable messages by walking the
 * exception cause chain, and the exit code separates login failures from other errors.
 */
package com.zalralix.gss.client;

import com.zalralix.gss.KerberosErrors;
import com.zalralix.gss.KerberosPluginUtil;
import com.zalralix.gss.LoginCallBackHandler;
import com.zalralix.util.Base64;
import com.zalralix.util.MByteSerializer;
import com.zalralix.util.MParameterParser;
import com.zalralix.util.MParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.login.LoginException;

import sun.security.krb5.KrbException;

/**
 * Returns a hex-encoded GSS-API service ticket
 */

public class KerberosClientPlugin {

	/**
	 * The finally block restores the standard streams even when run throws.
	 */
	public static void main(String[] args) {
		KerberosPluginUtil util = new KerberosPluginUtil();
		util.setupStreamsAndLogFiles("KerberosClientPlugin", KerberosClientPlugin.class);
		try {
			new Impl(util, args).run();
		} finally {
			util.restoreStandardStreams();
		}
	}

	private static class Impl implements Runnable {

		private final KerberosPluginUtil util;
		/**
		 * Name of the JAAS login configuration entry that getTicketAs passes to LoginContext.
		 */
		private String loginRuleName = "com.sun.security.jgss.initiate.server";

		// Passed in from outside, externally configurable
		private String realm;
		/**
		 * parseRealm may replace this map. parseArguments adds the main realm with its KDC only
		 * when the map has no entry for it, so an explicit mapping wins.
		 */
		private Map<String, String> realms = new LinkedHashMap<>();
		private String kdc;
		private String serviceName;
		private String username;
		private String password;

		Impl(KerberosPluginUtil util, String[] args) {
			this.util = util;
			// Arguments are parsed first because the properties set below use realm, kdc and
			// realms. Debug is set before native SSO so that setNativeSSO can print its state.
			// With native SSO off, getTicketAs logs in with the given username and password rather
			// than as the current Windows user.
			parseArguments(args);
			MKerberosSingleLoginCredentials.setDebug(util.debug);
			MKerberosSingleLoginCredentials.setNativeSSO(false);
			MKerberosSingleLoginCredentials.setupKerberosProperties(realm, kdc, realms, false);
		}

		@Override
		public void run() {
			try {
				LoginCallBackHandler callbackHandler = new LoginCallBackHandler(username, password, util.debug);
				// getTicketAs logs in through JAAS, with the callback handler supplying the
				// credentials, then requests the service ticket; the bytes are converted to a
				// string for util.result.
				String token = MByteSerializer.convertBytesToString(MKerberosSingleLoginCredentials.getTicketAs(serviceName, loginRuleName, callbackHandler));
				util.result(token);
			} catch (Throwable e) {
				fail(e, "Unknown error");
			}
		}

		/**
		 * Help and debug are only recognised as the first argument, so '-d -h' is not treated as a
		 * help request. Example: '-d R K SPN user pw' sets debug (argi 1) and reads three
		 * positional values (argi 4). It then finds exactly two remaining arguments and takes them
		 * as username and password.
		 */
		private void parseArguments(String[] args) {
			int argi = 0;
			if (args.length > 0 && ("-h".equals(args[0]) || "--help".equals(args[0]))) {
				printHelp();
				System.exit(0);
			}
			if (args.length > 0 && ("-d".equals(args[0]) || "--debug".equals(args[0]))) {
				util.debug = true;
				argi++;
			}
			if ((args.length > argi) && (args[argi].length() >= 7) && ("--conf=".equals(args[argi].substring(0, 7)))) {
				String confFilePath = args[argi].substring(7);
				argi++;
				Properties confProps = readConfigurationFile(confFilePath);
				realm = parseRealm(confProps.getProperty("realm"));
				kdc = confProps.getProperty("kdc");
				serviceName = confProps.getProperty("serviceName");
			} else {
				if (args.length < 3 + argi) {
					util.fail("Illegal number of parameters to " + KerberosClientPlugin.class + ": 4 or 5 parameters expected");
				}
				realm = parseRealm(args[argi + 0]);
				kdc = args[argi + 1];
				serviceName = args[argi + 2];
				argi += 3;
			}
			if (realms != null && realms.get(realm) == null) {
				realms.put(realm, kdc);
			}
			// After the realm settings, one or two arguments must remain. Two are a plain username
			// and password; one is Base64 credentials or an --env reference.
			if (args.length > 2 + argi) {
				util.fail("Illegal number of parameters to " + KerberosClientPlugin.class + ": too many parameters");
			}
			if (args.length < 1 + argi) {
				util.fail("Illegal number of parameters to " + KerberosClientPlugin.class + ": credentials expected");
			}
			if (args.length == 2 + argi) {
				username = args[argi + 0];
				password = args[argi + 1];
			} else {
				String encodedCredentials;
				// '--env=NAME' reads the Base64 text from environment variable NAME instead of the
				// command line.
				if ((args[argi].length() >= 7) && "--env=".equals(args[argi].substring(0, 6))) {
					String envVarName = args[argi].substring(6);
					encodedCredentials = System.getenv(envVarName);
					if (encodedCredentials == null) {
						util.fail("Could not read credentials from environment: " + envVarName);
					}
				} else {
					encodedCredentials = args[argi];
				}
				byte[] bytes = Base64.decode(encodedCredentials);
				if (bytes == null) {
					util.fail("Could not Base64-decode credentials");
				}
				String credentials = new String(bytes);
				// A limit of 2 splits only at the first colon, so the password may contain colons:
				// 'user:pa:ss' gives the password 'pa:ss'.
				String[] splitCredentials = credentials.split(":", 2);
				if (splitCredentials.length != 2) {
					util.fail("Missing ':' delimiter in credentials");
				}
				username = splitCredentials[0];
				password = splitCredentials[1];
			}
		}

		/**
		 * A LoginException exits with 1; every other throwable exits with -1.
		 */
		private void fail(Throwable throwable, String msgDefault) {
			String msg = getErrorMessage(throwable, msgDefault);
			// Signal "login failed":
			int exit = (throwable instanceof LoginException) ? 1 : -1;
			util.fail(exit, msg, throwable);
		}

		/**
		 * Walks the cause chain from the outer throwable and stops at the first cause that yields
		 * a message. UnknownHostException is tested before IOException because it is a subclass
		 * and would otherwise get the generic network message. A KrbException or SecurityException
		 * that maps to no message does not stop the walk. With no match, the outer throwable's
		 * message and simple class name are used; msgDefault applies only when the throwable is
		 * null.
		 */
		private String getErrorMessage(Throwable throwable, String msgDefault) {
			String msg = null;
			Throwable cause = throwable;
			while (cause != null) {
				if (cause instanceof UnknownHostException) {
					msg = "Unknown host name: " + kdc;
					break;
				} else if (cause instanceof IOException) {
					msg = "Network error: " + cause.getMessage();
					break;
				} else if (cause instanceof KrbException) {
					int code = ((KrbException) cause).returnCode();
					if (code != 0) {
						msg = KerberosErrors.getKerberosErrorMessage(code, new KerberosMessageCallback());
					} else {
						msg = throwable.getMessage() + ": " + cause.getMessage();
					}
					if (msg != null) { break; }
				} else if (cause instanceof SecurityException) {
					String msgStr = cause.getMessage();
					if (msgStr != null) {
						msg = util.getKerberosErrorMessage(msgStr, new KerberosMessageCallback());
						if (msg != null) {
							msg = throwable.getMessage() + ": " + msg;
							break;
						}
					}
				}
				if (cause.getCause() == null) { break; }
				cause = cause.getCause();
			}
			if (msg == null) {
				if (throwable != null) {
					msg = "" + throwable.getMessage() + " (" + throwable.getClass().getSimpleName() + ")";
				} else {
					msg = msgDefault;
				}
			}
			return msg;
		}

		/**
		 * Maps selected error codes to messages built from the parsed fields; other codes return
		 * null, so the caller keeps walking the chain. For code 6 with user 'user' on realm
		 * EXAMPLE.COM, the result is 'Unknown user: user (on realm: EXAMPLE.COM)'; the realm
		 * suffix is dropped when the username contains '@'.
		 */
		private class KerberosMessageCallback implements KerberosErrors.MessageCallback {

			// Keyed by Kerberos protocol error code
			@Override
			public String getMessage(int code) {
				switch (code) {
				case 6:
					return "Unknown user: " + username + (username.indexOf('@') < 0 ? " (on realm: " + realm + ")" : "");
				case 7:
					return "Unknown service: " + serviceName;
				case 24:
					return "Incorrect password for user: " + username;
				case 31:
					return "Integrity check failed for user: " + username + " (incorrect password or casing?)";
				case 41:
					return "Checksum error for user: " + username + " (check casing?)";
				case 68:
					return "Realm mismatch for user: " + realm + " " + username;
				}
				return null;
			}

		}

		/**
		 * A path that is not a regular file is reported through util.fail before it is opened.
		 */
		private Properties readConfigurationFile(String confFilePath) {
			File confFile = new File(confFilePath);
			if (!confFile.isFile()) { util.fail("Could to locate the specified configuration file: " + confFilePath); }
			Properties props = new Properties();
			try (FileInputStream confIn = new FileInputStream(confFile)) {
				props.load(confIn);
			} catch (FileNotFoundException e) {
				util.fail("Could not find configuration file '" + confFilePath + "'");
			} catch (IOException e) {
				util.fail("Could not read configuration file '" + confFilePath + "': " + e.getMessage());
			}
			return props;
		}

		/**
		 * Stores both the realm and any realm list in the fields as a side effect. Example:
		 * 'R;A=K1,B=K2' sets realm to 'R' and realms to the pairs parsed from 'A=K1,B=K2'. 'R'
		 * alone leaves realms unchanged.
		 */
		private String parseRealm(String realmStr) {
			if (realmStr.contains(";")) {
				int semicolonIndex = realmStr.indexOf(';');
				realm = realmStr.substring(0, semicolonIndex);
				realms = parseRealms(realmStr.substring(semicolonIndex + 1));
			} else {
				realm = realmStr;
			}
			return realm;
		}

		private Map<String, String> parseRealms(String realmsStr) {
			try {
				return MParameterParser.parseKeyValuePairs(realmsStr);
			} catch (MParserException e) {
				util.fail("Error parsing 'realms' property: " + e.getMessage(), e);
				return null;
			}
		}

		/**
		 * Writes usage text to util.stdout; parseArguments exits with status 0 right after.
		 */
		private void printHelp() {
			PrintStream out = util.stdout;
			out.println("Zalralix Kerberos SSO Client. Returns a hex-encoded ticket to a service name");
			out.println("on behalf of a named user");
			out.println();
			out.println("Usage: java -jar <jar-file> [-h,--help] [-d,--debug] ...");
			out.println();
			out.println("  -h,--help    Print this help text and exit.");
			out.println("  -d,--debug   Enable debug output");
			out.println();
			out.println("followed by:");
			out.println("  --conf=FILE  Read configuration from FILE");
			out.println("or:");
			out.println("  REALM        The realm of the service - possibly followed by other realm-");
			out.println("               to-kdc mappings: (REALM;[REALM_1=KDC_1[,REALM_n=KDC_n]*]");
			out.println("  KDC          Address of the KDC hosting the service(*)");
			out.println("  SPN          The Service Principal Name");
			out.println();
			out.println("followed by:");
			out.println("  --env=ENVVAR Read Base64-encoded user credentials from the environment");
			out.println("               variable ENVVAR = BASE64CREDS");
			out.println("or:");
			out.println("  BASE64CREDS  Base-64 encoded credentials (USERNAME:PASSWORD)");
			out.println("or:");
			out.println("  USERNAME     The name of the user to obtain a ticket for");
			out.println("  PASSWORD     The password of the user");
			out.println();
			out.println("Examples:");
			out.println("  <jar-file> EXAMPLE.COM KDC.EXAMPLE.COM Service/KDC.EXAMPLE.COM --env=CREDS");
			out.println("  <jar-file> EXAMPLE.COM KDC.EXAMPLE.COM Service/KDC.EXAMPLE.COM \"user\" \"secret\"");
			out.println("  <jar-file> --conf=./conf.txt \"John Doe\" \"password\"");
			out.println("where 'conf.txt' contains:");
			out.println("  realm = EXAMPLE.COM; TEST.COM=TEST.EXAMPLE.COM,...");
			out.println("  kdc = KDC.EXAMPLE.COM");
			out.println("  serviceName = ServiceName/KDC.EXAMPLE.COM");
			out.println("");
			out.println("Log output folder is: " + util.getLogDir());
			out.println();
			out.println(" *) Multi-realm authentication requires Java version 1.5_14, 1.6_4 or newer.");
		}

	}
}
