/*
 * Gives Axis sockets that route through a single shared MAppCall instead of opening network
 * connections. setAppCall must run before create, because create passes the current value,
 * possibly null, to MProxySocket, which rejects null.
 */
package com.zalralix.api.axis;

import com.zalralix.api.appcall.MAppCall;

import java.net.Socket;
import java.util.Hashtable;

import org.apache.axis.components.net.BooleanHolder;
import org.apache.axis.components.net.DefaultSocketFactory;

public class MSocketFactory extends DefaultSocketFactory {

	private static final Object staticAppCallLock = new Object();
	private static MAppCall staticAppCall;

	public static void setAppCall(MAppCall ac) {
		synchronized (staticAppCallLock) {
			staticAppCall = ac;
		}
	}

	public static MAppCall getAppCall() {
		// Reads without taking the lock.
		return staticAppCall;
	}

	public static void clearAppCall() {
		synchronized (staticAppCallLock) {
			staticAppCall = null;
		}
	}

	@SuppressWarnings("rawtypes")
	public MSocketFactory(Hashtable<?, ?> attributes) {
		super((Hashtable) attributes);
	}

	@Override
	public Socket create(String host, int port, StringBuffer otherHeaders, BooleanHolder useFullURL) throws Exception {
		synchronized (staticAppCallLock) {
			return new MProxySocket(staticAppCall, host);
		}
	}

}
