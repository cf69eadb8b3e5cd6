package com.zalralix.coupling;

import java.io.Closeable;

/**
 * An open link to the server over which the client sends its requests.
 */
public interface MiCouplingService extends Closeable {

	boolean isConnected();
}
