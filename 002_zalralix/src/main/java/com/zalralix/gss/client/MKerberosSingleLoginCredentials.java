/*
 * Static helpers that obtain a Kerberos service ticket as raw token bytes, through Windows SSPI
 * for the current Windows user or through Java GSS-API. Callers set the debug and native-SSO
 * flags, then call setupKerberosProperties so that JVM system properties point to a krb5
 * configuration and a JAAS login configuration before any ticket request; getTicket does the setup
 * itself. The krb5 file is an explicitly named file, a local override in the user data directory,
 * or a generated temporary file. The flags and system properties are process-wide state shared by
 * every caller.
 */
package com.zalralix.gss.client;

import com.zalralix.client.MClientProperties;
import com.zalralix.gss.LoginCallBackHandler;
import com.zalralix.gss.client.sspi.IWindowsCredentialsHandle;
import com.zalralix.gss.client.sspi.IWindowsSecurityContext;
import com.zalralix.gss.client.sspi.WindowsSecurityContextImpl;
import com.zalralix.util.MThisPlatform;
import com.sun.jna.platform.win32.Sspi;
import com.sun.jna.platform.win32.Win32Exception;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.PrivilegedAction;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

import sun.security.krb5.Credentials;

public class MKerberosSingleLoginCredentials {

	/**
	 * These are static and volatile, so a value set by one thread is seen by every caller. debug
	 * also selects the debug JAAS resource and keeps generated krb5 files after exit.
	 */
	private static volatile boolean debug = false;
	private static volatile boolean nativeSSO = true;

	private static final String JAVA_SECURITY_KRB5_CONF = "java.security.krb5.conf"; // property used by the JVM


	/**
	 * When realms has no entry for realm, the realm is mapped to kdc and then replaced by the
	 * client realm of the default credentials; that value becomes default_realm in a generated
	 * file. The ticket comes from SSPI only on Windows with native SSO enabled, otherwise from
	 * GSS-API.
	 */
	public static byte[] getTicket(String realm, String kdc, String serviceName, Map<String, String> realms, boolean allowWeakCrypto)
		throws SecurityException {
		if (realms != null && realms.get(realm) == null) {
			realms.put(realm, kdc);
			realm = Credentials.acquireDefaultCreds().getClient().getRealmAsString();
		}
		setupKerberosProperties(realm, kdc, realms, allowWeakCrypto);
		return (isWindowsPlatform() && useNativeSSO())
			? getServiceTicketSSPI(serviceName)
			: getServiceTicketGSS(serviceName);
	}

	public static void setDebug(boolean debug) {
		MKerberosSingleLoginCredentials.debug = debug;
		if (MKerberosSingleLoginCredentials.debug) {
			System.out.println("SSO Debug enabled");
		}
	}

	/**
	 * The message is printed before the value is stored, and only if debug is already on.
	 */
	public static void setNativeSSO(boolean nativeSSO) {
		if (debug) { System.out.println("Native SSO " + (nativeSSO ? "enabled" : "disabled")); }
		MKerberosSingleLoginCredentials.nativeSSO = nativeSSO;
	}

	/**
	 * Must run before a ticket request because the JVM Kerberos and JAAS code read these system
	 * properties. An existing configuration file takes the place of the separate realm and kdc
	 * properties.
	 */
	public static void setupKerberosProperties(String realm, String kdc, Map<String, String> realms, boolean allowWeakCrypto) {
		File krb5ConfigurationFile = getKrb5ConfigurationFile(realm, realms, allowWeakCrypto);
		if (krb5ConfigurationFile.exists()) {
			System.setProperty(JAVA_SECURITY_KRB5_CONF, krb5ConfigurationFile.getAbsolutePath());
		} else {
			System.setProperty("java.security.krb5.realm", realm);
			System.setProperty("java.security.krb5.kdc", kdc);
		}
		System.setProperty("sun.security.krb5.debug", debug ? "true" : "false");
		// With false, the GSS mechanism may obtain credentials by means other than the current
		// Subject.
		System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");
		// A JAAS configuration that is already set is kept; otherwise a bundled classpath resource
		// is used, with a separate variant when debug is on.
		if (System.getProperty("java.security.auth.login.config") == null) {
			// use our own jaas.conf
			final String confFile1 = debug ?
				"/conf/login.debug.conf" :
				"/conf/login.conf";
			System.setProperty("java.security.auth.login.config", translatePathToLocalClassPath(MKerberosSingleLoginCredentials.class, confFile1));
		}
		if (debug) {
			System.out.println("Realm is " + realm);
			System.out.println("Kdc is " + kdc);
		}
	}

	/**
	 * On the GSS path, a LoginException from creating the LoginContext is wrapped as
	 * SecurityException, but one from login() propagates unchanged, so callers can tell a rejected
	 * login apart. The ticket request runs inside Subject.doAs so GSS uses the logged-in Subject,
	 * and logout follows once the ticket is obtained.
	 */
	public static byte[] getTicketAs(
		final String serviceName,
		String loginContextName,
		LoginCallBackHandler callbackHandler)
		throws LoginException, SecurityException {
		final byte[] ticket;
		if (isWindowsPlatform() && useNativeSSO()) {
			ticket = getServiceTicketSSPI(serviceName);
		} else {
			LoginContext loginContext = null;
			try {
				loginContext = new LoginContext(loginContextName, callbackHandler);
			} catch (LoginException e) {
				throw new SecurityException("Could not establish login context", e);
			}
			loginContext.login();
			ticket = Subject.doAs(loginContext.getSubject(), new PrivilegedAction<byte[]>() {

				@Override
				public byte[] run() {
					try {
						return getServiceTicketGSS(serviceName);
					} catch (SecurityException e) {
						throw new SecurityException("Could not get ticket for service '" + serviceName + "'", e);
					}
				}
			});
			// Logout
			try {
				loginContext.logout();
			} catch (LoginException e) {
				throw new SecurityException("Error at logout", e);
			}
		}
		return ticket;
	}

	/**
	 * Uses the current Windows user's credentials. initialize repeats while the context reports
	 * that more steps are needed, and the final token is returned. The context is disposed in
	 * finally whether or not the request succeeded, and a Win32Exception becomes a
	 * SecurityException with the same message.
	 */
	public static byte[] getServiceTicketSSPI(String serviceName) throws SecurityException {
		IWindowsCredentialsHandle cred = null;
		IWindowsSecurityContext sspiContext = null;

		String securityPackage = "Kerberos";
		if (debug) {
			System.out.println();
			System.out.println("Trying to establish SSPI Context:");
			System.out.println("service name is " + serviceName);
		}
		try {
			//get current user's credentials
			sspiContext = WindowsSecurityContextImpl.getCurrent(securityPackage, serviceName);
			//Using null for second parameter will use default values from current windows user context.
			Sspi.SecBufferDesc continueToken = null;
			do {
				sspiContext.initialize(sspiContext.getHandle(), continueToken, serviceName);
			} while (sspiContext.getContinue());
			if (debug) {
				System.out.println("Security Context established! ");
				System.out.println("User is " + sspiContext.getPrincipalName());
			}

			return sspiContext.getToken();
		} catch (Win32Exception e) {
			// All is not well
			if (debug) {
				System.out.println("Error during attempted SSPI service ticket retrieval" + ": " + e.getMessage() + "\n" + e.toString());
			}
			throw new SecurityException(e.getMessage(), e);
		} finally {
			if (sspiContext != null) {
				sspiContext.dispose();
			}
			if (cred != null) {
				cred.dispose();
			}
		}
	}

	public static byte[] getServiceTicketGSS(String serviceName) throws SecurityException {
		try {
			if (debug) {
				System.out.println();
				System.out.println("Trying to establish GSS Context:");
				System.out.println("service name is " + serviceName);
			}
			// The object identifier of the Kerberos V5 GSS-API mechanism.
			Oid krb5Mechanism = new Oid("1.2.840.113554.1.2.2");
			GSSManager manager = GSSManager.getInstance();
			// A null name type makes the mechanism use its default syntax for serviceName.
			GSSName gssName = manager.createName(serviceName, null);
			GSSContext context = manager.createContext(gssName, krb5Mechanism, null, GSSCredential.DEFAULT_LIFETIME);
			// Without mutual authentication, one initSecContext call with an empty input token
			// must finish the context. If it does not, the context is disposed and the call fails
			// instead of looping.
			context.requestMutualAuth(false);

			byte[] token = new byte[0];
			token = context.initSecContext(token, 0, token.length);
			if (!context.isEstablished()) {
				context.dispose();
				throw new SecurityException("Context not established");
			}

			if (debug) {
				System.out.println("Context Established! ");
				System.out.println("Client is " + context.getSrcName());
				System.out.println("Server is " + context.getTargName());
			}

			context.dispose();
			return token;
		} catch (GSSException e) {
			if (debug) {
				System.out.println("GSSException: " + e.getMessage() + "\n" + e.toString());
			}
			throw new SecurityException(e.getMessage(), e);
		}
	}

	/**
	 * Returns the URL string of a classpath resource for the JAAS config property, and throws
	 * SecurityException when the resource is missing. When isJava150_016 holds, a jar URL lacking
	 * '!/' is rebuilt as 'jar:' + code source location + '!' + resourceName. A malformed rebuilt
	 * URL leaves the original in place.
	 */
	private static String translatePathToLocalClassPath(Class c, String resourceName) {
		URL u = c.getResource(resourceName);
		if (u == null) {
			throw new SecurityException("Single login : could not find resource: " + resourceName);
		}
		if (MThisPlatform.getThisPlatform().isJava150_016()) {
			String jarFileLocation = c.getProtectionDomain().getCodeSource().getLocation().toExternalForm();
			if (u != null && "jar".equalsIgnoreCase(u.getProtocol()) && u.toExternalForm().indexOf("!/") == -1) {
				String expectedUrl = "jar:" + jarFileLocation + "!" + resourceName;
				if (!expectedUrl.equals(u.toExternalForm())) {
					try {
						u = new URL(expectedUrl);
					} catch (MalformedURLException e) {
						if (debug) {
							System.out.println("URL translation failed for '" +
								u.toExternalForm() + "' -> '" + expectedUrl + "': " + e.getMessage());
						}
					}
				}
			}
		}
		return u.toExternalForm();
	}

	/**
	 * Precedence: a regular file named by java.security.krb5.conf, then krb5.local.conf in the
	 * user data directory, then a new generated file. Generating a file also sets
	 * java.security.krb5.conf, so later calls reuse that file while it exists instead of creating
	 * another.
	 */
	private static File getKrb5ConfigurationFile(String realm, Map<String, String> realms, boolean allowWeakCrypto) {
		String softwareKrb5ConfValue = System.getProperty(JAVA_SECURITY_KRB5_CONF);
		if (softwareKrb5ConfValue != null) {
			File file = new File(softwareKrb5ConfValue);
			if (file.exists() && file.isFile()) {
				if (debug) {
					System.out.println("Found Kerberos configuration file specified by '" + JAVA_SECURITY_KRB5_CONF + "': " + file.getAbsolutePath());
				}
				return file;
			}
			if (debug) {
				System.out.println("Kerberos configuration file specified by '" + JAVA_SECURITY_KRB5_CONF + "' was not found: " + softwareKrb5ConfValue);
			}
		}
		File userDataDir = MClientProperties.getUserDataDir();
		File localKrb5ConfFile = new File(userDataDir, "krb5.local.conf");
		if (localKrb5ConfFile.exists() && localKrb5ConfFile.isFile()) {
			if (debug) {
				System.out.println("Found local Kerberos configuration file: " + localKrb5ConfFile.getAbsolutePath());
			}
			return localKrb5ConfFile;
		}
		// Create a tmp Kerberos configuration file with details of kdc and default realm
		File krb5ConfFile = createKrb5ConfigurationFile("krb5.conf", realm, realms, allowWeakCrypto);
		if (debug) {
			System.out.println("Created Kerberos configuration file: " + krb5ConfFile.getAbsolutePath());
		}
		return krb5ConfFile;
	}

	/**
	 * Example: 'krb5.conf' has its last dot at index 4, giving prefix 'krb5.' and suffix '.conf',
	 * so the temp file is krb5.<unique part>.conf in the user data directory. A name without a dot
	 * gets a trailing '.' on the prefix and an empty suffix.
	 */
	private static File createKrb5ConfigurationFile(
		String fileName,
		String realm,
		Map<String, String> realms,
		boolean allowWeakCrypto) {
		File userDataDir = MClientProperties.getUserDataDir();
		File krbconfFile = null;
		try {
			String prefix = fileName;
			String suffix = "";
			int lastDot = fileName.lastIndexOf('.');
			if (lastDot > 0) {
				prefix = fileName.substring(0, lastDot + 1);
				suffix = fileName.substring(lastDot);
			} else {
				prefix += ".";
			}
			krbconfFile = File.createTempFile(prefix, suffix, userDataDir);
			if (!debug) {
				krbconfFile.deleteOnExit();	// let's keep krb5.conf files so we can test/debug these
			}
			if (debug) {
				System.out.println("Creating Kerberos configuration file:");
			}
			OutputStream outStream = new FileOutputStream(krbconfFile);
			StringBuilder sb = new StringBuilder();
			// For realm R with realms {R=K} the output is a [libdefaults] section with
			// default_realm = R, then a [realms] section holding 'R = { kdc = K }'. There is one
			// realm block per map entry, in the map's iteration order.
			sb.append("[libdefaults]\n")
				.append("default_realm = " + realm + "\n")
				.append("kdc_timeout = 5000\n")
				.append("udp_preference_limit = 1\n");
			if (allowWeakCrypto) {
				sb.append("allow_weak_crypto = true\n");
			}
			if (realms != null) {
				sb.append("\n").append("[realms]\n");
				for (Map.Entry<String, String> entry : realms.entrySet()) {
					sb.append(entry.getKey() + " = {\n" + "  kdc = " + entry.getValue() + "\n}\n");
				}
			}
			try {
				// The text is encoded with the platform default charset.
				outStream.write(sb.toString().getBytes());
			} finally {
				outStream.close();
			}
			// Set after writing, so the property names only a completely written file.
			System.setProperty(JAVA_SECURITY_KRB5_CONF, krbconfFile.getAbsolutePath());
			if (debug) {
				System.out.println(sb.toString());
			}
			return krbconfFile;
		} catch (Exception e) {
			throw new SecurityException("Error during Kerberos configuration file creation " +
				(krbconfFile != null ? krbconfFile.getAbsolutePath() : fileName + "*"
					+ " (in '" + userDataDir.getAbsolutePath() + "'") + ": " + e.getMessage());
		}
	}

	/**
	 * Needs both the static flag and the com.zalralix.native-sso property. An absent property
	 * counts as true; any value other than "true", ignoring case, counts as false.
	 */
	private static boolean useNativeSSO() {
		final String nativeSSOProperty = System.getProperty("com.zalralix.native-sso");
		return nativeSSO && (nativeSSOProperty == null || Boolean.parseBoolean(nativeSSOProperty));
	}

	private static boolean isWindowsPlatform() {
		// True for any os.name containing 'win', ignoring case.
		return System.getProperty("os.name").toLowerCase().indexOf("win") >= 0;
	}

}
