package com.zalralix.api.credentials;

import com.zalralix.util.MiKey;

/**
 * A Kerberos service ticket (GSS/SSPI token) for the server, with the client principal it was issued for.
 */
public interface MiKerberosTicketCredentials extends MiUserCredentials {

	MiKey getPrincipalName();

	byte[] getToken();
}
