/*
 * Builds an environment that describes the local machine and the current server connection. When
 * no client main instance exists, an empty environment is returned. Otherwise the local host's
 * address, name, canonical name and operating system are added, along with the server address,
 * port and connection method from the client proxy.
 */
package com.zalralix.client.environment;

import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.environment.McEnvironment;
import com.zalralix.api.environment.MiEnvironment;
import com.zalralix.api.environment.MiEnvironmentFactory;
import com.zalralix.client.main.McClientMain;

import java.net.InetAddress;

public class McClientServerConnectionInfoEnvironmentFactory implements MiEnvironmentFactory {

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Factory for the client specific environment contributions.");
		return sb.append(super.toString()).toString();
	}

	@Override
	public MiEnvironment getEnvironment() throws Exception {
		final McEnvironment environment = new McEnvironment();
		// fill out env
		if(McClientMain.hasInstance()) {

			final McServerConnectionInfo connectionInfo = McClientMain.getInstance().getClientProxy().getServerConnectionInfo();

			// A failed host lookup propagates out of getEnvironment, which declares Exception, so
			// no partly filled environment is returned.
			final InetAddress inetAddress = InetAddress.getLocalHost();
			final String ipAddress = inetAddress.getHostAddress();
			final String hostName = inetAddress.getHostName();
			final McStringDataValue osName = McStringDataValue.createUnlimited(System.getProperty("os.name"));
			final String domainName = trimHostName(inetAddress.getCanonicalHostName(), hostName);
			final String serverAddress = connectionInfo.getServerAddress().asString();

			environment.addValue("ipaddress", ipAddress);
			environment.addValue("hostname", hostName);
			environment.addValue("os", osName);
			environment.addValue("domain", domainName);
			environment.addValue("serveraddress", serverAddress);

			final String connectionMethod = connectionInfo.getConnectMethod().asString();

			// A connection method of socket, in any letter case, stores an empty port; any other
			// method stores the server port.
			environment.addValue("rmiport", connectionMethod.equalsIgnoreCase("socket") ? "" : connectionInfo.getServerPort());
			environment.addValue("connectiontype", connectionMethod);

		}
		return environment;
	}

	private String trimHostName(final String domainName, final String hostName) {
		// Strips the host name and the separator dot after it from the canonical name, so host a
		// with canonical name a.b.c gives b.c. A canonical name equal to the host name, or one
		// that does not start with it, is returned unchanged.
		if(domainName.startsWith(hostName) && domainName.length() > hostName.length()) {
			return domainName.replaceFirst(hostName, "").substring(1); // remove on substring due to replacement of hostname by empty string
										  	   // and the leading dot (domain separator)
		} else {
			return domainName;
		}
	}
}
