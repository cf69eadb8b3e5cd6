/*
 * Defines the main client-side proxy. It opens and closes the server connection, logs in with a
 * principal and a set of login-rule keys, and replaces credentials. It also executes typed
 * requests, where a MiClientRequest<T> yields a T. The client context and user principal come back
 * as MiOpt wrappers rather than bare values. The model-facing side is reached through
 * getClientProxy4Model, next to connection info, the cache handler and the handshake response.
 */
package com.zalralix.client.client.proxy;

import com.zalralix.api.MiClientContext;
import com.zalralix.api.MiClientRequest;
import com.zalralix.api.cache.MiCacheHandler;
import com.zalralix.api.cache.MiResourceCache;
import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.api.credentials.MiUserCredentials;
import com.zalralix.api.security.McZalralixPrincipal;
import com.zalralix.api.security.McZalralixSystemPrincipal;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.coupling.MiCouplingService;
import com.zalralix.coupling.handshake.McHandshakeResponse;
import com.zalralix.coupling.protocol.credentials.MeLogoutPolicy;
import com.zalralix.coupling.protocol.client.response.MiClientCouplingResponse;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;
import com.zalralix.util.messages.McLocaleManager;
import com.zalralix.util.typesafe.MiSet;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface MiClientProxy4Main {

	MiWrap<MiClientProxy4Model> getClientProxy4Model();

	void setLoginCallbackHandler(MiCallbackHandler loginCallbackHandler);

	MiCallbackHandler getLoginCallbackHandler();

	MiCouplingService connect() throws IOException;

	void disconnect(boolean force);

	void setPrincipalForSpy(McZalralixPrincipal spyPrincipal);

	void login(final McZalralixPrincipal principal, MiSet<MiKey> loginRules);

	/**
	 * Overload that wraps the given id and the client locale from McLocaleManager in a new
	 * McZalralixSystemPrincipal, then hands it with the same rule set to the two-argument login.
	 */
	default void login(final IProgressMonitor monitor, MiKey spyDatabaseId, MiSet<MiKey> loginRules) {
		login(new McZalralixSystemPrincipal(spyDatabaseId, McLocaleManager.getClientLocale()), loginRules);

	}

	MiOpt<MiClientContext> getClientContext();

	MiOpt<McZalralixUserPrincipal> getZalralixUserPrincipal();

	/**
	 * Single-argument variant: unlike the overload below, it takes no MeLogoutPolicy.
	 */
	void setCredentials(MiUserCredentials credentials) throws Exception;

	/**
	 * Replaces the credentials of the running client; the policy says which session is logged out.
	 */
	void setCredentials(MiUserCredentials credentials, MeLogoutPolicy logoutPolicy) throws Exception;

	<T> T executeRequest(MiClientRequest<T> request) throws Exception;

	/**
	 * Applies the given rule keys and returns the resulting MiClientContext; failures surface as a
	 * checked Exception.
	 */
	MiClientContext applyLoginRules(MiSet<MiKey> loginRules) throws Exception;

	McServerConnectionInfo getServerConnectionInfo();

	MiCacheHandler getClientCacheHandler();

	void registerResponse(MiClientCouplingResponse response, MiResourceCache cache);

	McHandshakeResponse getHandshakeResponse() throws IOException;


	void updateClientConfigurationData();


}
