/*
 * Maps a throwable to one of three MText messages, using the same two checks that
 * isNetworkCommunicationError joins with OR.
 */
package com.zalralix.client.util;

import com.zalralix.client.local.MText;
import com.zalralix.util.MJErrorUtil;

public class MJClientErrorUtil {

	public static boolean isNetworkCommunicationError(Throwable e) {
		return MJErrorUtil.isNetworkCommunicationCertificateError(e)
				|| MJErrorUtil.isNetworkCommunicationSslTlsHttpsError(e);
	}

	public static String getNetworkCommunicationErrorText(Throwable e, MText text) {
		// Checked before the SSL/TLS/HTTPS case, so an error that matches both checks yields the
		// certificate text.
		if (MJErrorUtil.isNetworkCommunicationCertificateError(e)) {
			return text.NetworkCertificateError();
		} else if (MJErrorUtil.isNetworkCommunicationSslTlsHttpsError(e)) {
			return text.NetworkSslTlsHttpsError();
		}
		return text.NetworkError();
	}

}
