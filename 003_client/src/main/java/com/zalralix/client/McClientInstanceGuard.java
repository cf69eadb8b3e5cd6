/*
 * Decides at construction whether this process is the first client for a user area. The process
 * that wins an exclusive lock on the lock file creates a loopback RMI registry and writes its port
 * to the port file, while a later process reads that port and looks up the first instance's link
 * invoker. The constructor feeds the outcome through MiCreateReuseOrNoRMI callbacks into
 * ownedRegistry and otherClientInvoker. startServer then publishes the owner's invoker under
 * RMI_NAME and stopServer withdraws it; both do nothing unless this instance owns the registry. On
 * macOS no check is made and both fields stay empty.
 */
package com.zalralix.client;

import com.zalralix.api.links.MiClientLinkInvoker;
import com.zalralix.os.McOSToolbox;
import com.zalralix.os.MeOS;
import com.zalralix.util.McFileUtil;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Detects whether another client instance is running for the same user area, using a lock file
 * and a port file. The first instance publishes its link invoker through a loopback RMI registry,
 * so later instances can forward link invocations to it.
 */
public final class McClientInstanceGuard {

	private static final Logger logger = LoggerFactory.getLogger(McClientInstanceGuard.class);

	/**
	 * Closing the channel before the delete also releases the lock held through it; IOExceptions
	 * are swallowed because the JVM is already exiting.
	 */
	private static void deleteFileOnExit(final FileChannel fileChannel, final Path filePath) {
		Runtime.getRuntime().addShutdownHook(new Thread("Client instance guard shutdown-hook thread") {
			@Override
			public void run() {
				try {
					fileChannel.close();
					Files.delete(filePath);
				} catch (final IOException e) {
					/* nothing to do, let us die silently */
				}
			}
		});
	}

	/**
	 * Callers pass a buffer whose capacity equals n, so only the first n bytes of a longer file
	 * are ever read.
	 */
	private static void read(final ByteBuffer byteBuffer, final FileChannel fileChannel, final int n) throws IOException {
		// keep reading until byteBuffer is read up till position n
		// or reading of fileChannel stops (returns zero or end of stream). Exception is thrown on error.
		while ((byteBuffer.position() < n) && (fileChannel.read(byteBuffer) > 0));
	}

	public static void isOtherClientRunnningCheck(final MiOpt<String> singleInstanceArea, final MiCreateReuseOrNoRMI createReuseOrNoRMI) {
		// An undefined singleInstanceArea falls back to the lock path from McFileUtil.
		final File userLocationAsFile = new File(singleInstanceArea.isDefined() ? singleInstanceArea.get() : McFileUtil.getLockPath());
		final String PORTFILE_CHARACTER_SET_NAME = "UTF-8";
		final Charset PORTFILE_CHARACTER_SET = Charset.forName(PORTFILE_CHARACTER_SET_NAME);
		if (logger.isDebugEnabled()) {
			logger.debug("User area for lock and port files: '{}'", userLocationAsFile.getAbsolutePath());
		}
		// Integer.MAX_VALUE is 2147483647, ten digits, so this is 10 bytes in UTF-8, and a longer
		// port file is cut to its first 10 bytes.
		final int PORTFILE_MAXSIZE = Integer.toString(Integer.MAX_VALUE).getBytes(PORTFILE_CHARACTER_SET).length;
		// paths for lock and port file
		final Path lockFilePath = Paths.get(userLocationAsFile.getAbsolutePath(), "ZalralixLockFile.lock");
		final Path portFilePath = Paths.get(userLocationAsFile.getAbsolutePath(), "ZalralixPortFile.port");
		if (logger.isDebugEnabled()) {
			logger.debug("Lock file path: '{}'", lockFilePath.toString());
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Port file path: '{}'", portFilePath.toString());
		}
		try {
			// CREATE lets the first instance make the lock file; tryLock returns null instead of
			// blocking when another process holds the lock.
			final FileChannel lockFileChannel = FileChannel.open(lockFilePath, StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE);
			final FileLock lockFileLock = lockFileChannel.tryLock();
			if (lockFileLock != null) {
				if (logger.isDebugEnabled()) {
					logger.debug("Lock file locked by this client, only one client running");
				}

				final int rmiPort = createReuseOrNoRMI.createRMI();
				if (logger.isDebugEnabled()) {
					logger.debug("RMI port to use for clients of this user: {}", rmiPort);
				}

				// The shutdown hook deletes the port file (DELETE_ON_CLOSE would unlink it at once on Unix).
				// truncate(0) drops any longer stale content before the new digits are written.
				final FileChannel portFileChannel = FileChannel.open(portFilePath, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
				portFileChannel.truncate(0);
				portFileChannel.write(ByteBuffer.wrap(Integer.toString(rmiPort).getBytes(PORTFILE_CHARACTER_SET)));
				// force(true) pushes the digits to storage before another instance reads them.
				portFileChannel.force(true);
				// The lock channel is not closed on this path, so the lock stays held until this
				// hook closes it at JVM exit.
				deleteFileOnExit(lockFileChannel, lockFilePath);
				deleteFileOnExit(portFileChannel, portFilePath);
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("Lock file locked by another client, multiple clients running");
				}
				// This instance gives up the lock file; if the port file does not exist yet, open
				// throws and the outer catch reports noRMI.
				lockFileChannel.close();
				try (final FileChannel portFileChannel = FileChannel.open(portFilePath, StandardOpenOption.READ)) {
				if (portFileChannel.size() <= Integer.MAX_VALUE) {
					final ByteBuffer portFileByteBuffer = ByteBuffer.allocate(PORTFILE_MAXSIZE);
					read(portFileByteBuffer, portFileChannel, PORTFILE_MAXSIZE);
					portFileByteBuffer.flip();
					if (portFileByteBuffer.remaining() > 0) { // interpret port number from port file contents
						try {
							// The bytes up to limit are parsed as a decimal int without trimming,
							// e.g. "51234" gives 51234, while any stray character such as a
							// newline makes valueOf throw.
							createReuseOrNoRMI.reuseRMI(Integer.valueOf(new String(portFileByteBuffer.array(), 0, portFileByteBuffer.limit(), PORTFILE_CHARACTER_SET)));
						} catch (final NumberFormatException nfe) {
							if (logger.isDebugEnabled()) {
								logger.debug("Unreadable RMI port number of lock file, assume that another client is running");
							}
							createReuseOrNoRMI.noRMI(nfe);
						}
					} else {
						if (logger.isDebugEnabled()) {
							logger.debug("Empty lock file, assume that another client is running");
						}
						createReuseOrNoRMI.noRMI("Empty port file");
					}
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("Lock file size is > Integer.MAX_VALUE, assume that another client is running");
					}
					createReuseOrNoRMI.noRMI("Port file size > Integer.MAX_VALUE");
				}
				}
			}
		} catch (final IOException ioe) {
			// Any IOException from opening, locking, writing or reading ends in noRMI, which
			// leaves both fields empty.
			if (logger.isDebugEnabled()) {
				logger.debug("Unspecified IOException, assume that another client is running, message: '{}'", ioe.getMessage());
			}
			createReuseOrNoRMI.noRMI(ioe);
		}
	}

	private static class McRMIServerSocketFactory implements RMIServerSocketFactory {

		private static final int TCP_LISTEN_BACKLOG = 50;

		/**
		 * Holds the local port of the most recent socket this factory opened; it is 0 until the
		 * first one is created.
		 */
		private final AtomicInteger rmiRegistryPort = new AtomicInteger();

		public int getRMIRegistryPort() {
			return rmiRegistryPort.get();
		}

		private void setRMIRegistryPort(final int newRmiRegistryPort) {
			rmiRegistryPort.set(newRmiRegistryPort);
		}

		@Override
		public ServerSocket createServerSocket(final int port) throws IOException {
			// The requested port is ignored: each socket binds an ephemeral port on the loopback
			// address, so the registry and exported objects are reachable only from this machine.
			final ServerSocket serverSocket = new ServerSocket(0, TCP_LISTEN_BACKLOG, InetAddress.getLoopbackAddress());
			serverSocket.setReuseAddress(true);
			setRMIRegistryPort(serverSocket.getLocalPort());
			return serverSocket;
		}
	}

	/**
	 * Callbacks through which isOtherClientRunnningCheck reports its outcome: own a new registry
	 * and return its port, reuse a port read from the file, or no RMI with a reason.
	 */
	private static interface MiCreateReuseOrNoRMI {

		int createRMI();

		void reuseRMI(int rmiRegistryPort);

		void noRMI(String message);

		void noRMI(Throwable throwable);
	}

	private static final String RMI_NAME = "zalralixClientInstanceGuard";
	private static final McRMIServerSocketFactory LOOPBACK_SERVER_SOCKET_FACTORY = new McRMIServerSocketFactory();

	/**
	 * Defined only in the first instance after a registry was created; gates startServer and
	 * stopServer.
	 */
	private MiOpt<Registry> ownedRegistry;
	/**
	 * Defined only when a registry at the file's port returned a stub under RMI_NAME;
	 * isOtherClientRunning reads it.
	 */
	private MiOpt<MiClientLinkInvoker> otherClientInvoker;

	static {
		// RMI embeds this host name in exported stubs, so stubs handed to other instances point at
		// the loopback interface.
		System.setProperty("java.rmi.server.hostname", InetAddress.getLoopbackAddress().getHostName());
	}

	public McClientInstanceGuard(final MiOpt<String> singleInstanceArea) {
		// the instance guard is disabled on Mac OS X
		if (McOSToolbox.getOS() == MeOS.MACOS) {
			if (logger.isDebugEnabled()) {
				logger.debug("Mac OS X detected. instance guard disabled");
			}
			this.ownedRegistry = McOpt.none();
			this.otherClientInvoker = McOpt.none();
		} else {
			// The callbacks run synchronously inside this call and are the only place the two
			// fields are set off macOS.
			isOtherClientRunnningCheck(singleInstanceArea, new MiCreateReuseOrNoRMI() {
				@Override
				public int createRMI() {
					ownedRegistry = createRegistry();
					otherClientInvoker = McOpt.none();
					// Read after createRegistry so it reports the ephemeral port the factory just
					// bound rather than the 0 requested.
					return LOOPBACK_SERVER_SOCKET_FACTORY.getRMIRegistryPort();
				}

				@Override
				public void reuseRMI(final int rmiRegistryPort) {
					ownedRegistry = McOpt.none();
					otherClientInvoker = resolveClientInvoker(rmiRegistryPort);
				}

				@Override
				public void noRMI(final String message) {
					ownedRegistry = McOpt.none();
					otherClientInvoker = McOpt.none();
				}

				@Override
				public void noRMI(final Throwable throwable) {
					ownedRegistry = McOpt.none();
					otherClientInvoker = McOpt.none();
				}
			});
		}
	}

	private static MiOpt<Registry> createRegistry() {
		try {
			// Port 0 is passed but the factory picks the real port; a null client socket factory
			// means default client sockets.
			final Registry newRegistry = LocateRegistry.createRegistry(0, null, LOOPBACK_SERVER_SOCKET_FACTORY);
			if (logger.isDebugEnabled()) {
				logger.debug("Created and exported RMI registry");
			}
			return McOpt.opt(newRegistry);
		} catch (final RemoteException e) {
			if (logger.isDebugEnabled()) {
				logger.debug("Could not create RMI registry (another client instance may already have created it)", e);
			}
			return McOpt.none();
		}
	}

	private static MiOpt<MiClientLinkInvoker> resolveClientInvoker(final int guardRmiPort) {
		MiOpt<MiClientLinkInvoker> clientInvoker;
		try {
			// getRegistry only builds a stub without connecting, so a dead or foreign port
			// surfaces as an exception at lookup and lands in the generic catch.
			final Registry otherRegistry = LocateRegistry.getRegistry(InetAddress.getLoopbackAddress().getHostAddress(), guardRmiPort);
			if (logger.isDebugEnabled()) {
				logger.debug("Found existing RMI registry");
			}
			final MiClientLinkInvoker clientLinkInvoker = (MiClientLinkInvoker) otherRegistry.lookup(RMI_NAME);
			if (logger.isDebugEnabled()) {
				logger.debug("Other client instance detected");
			}
			clientInvoker = McOpt.opt(clientLinkInvoker);
		} catch (final NotBoundException e) {
			// The registry exists but nothing is bound yet, as before the first instance calls
			// startServer, so this instance reports no other client.
			if (logger.isWarnEnabled()) {
				logger.warn("Could not look up link invoker in RMI registry");
			}
			clientInvoker = McOpt.none();
		} catch (final Exception e) {
			if (logger.isWarnEnabled()) {
				logger.warn("Could not detect other client instances", e);
			}
			clientInvoker = McOpt.none();
		}
		return clientInvoker;
	}

	/**
	 * True only after a stub was obtained; finding the lock held is not enough.
	 */
	public boolean isOtherClientRunning() {
		return otherClientInvoker.isDefined();
	}

	public void startServer(final MiClientLinkInvoker invoker) {
		if (ownedRegistry.isDefined()) {
			try {
				// Exported through the same loopback factory on an anonymous port, then rebind
				// replaces any earlier binding under the same name.
				final Remote exported = UnicastRemoteObject.exportObject(invoker, 0, null, LOOPBACK_SERVER_SOCKET_FACTORY);
				if (logger.isDebugEnabled()) {
					logger.debug("Exported link invoker as remote object");
				}
				ownedRegistry.get().rebind(RMI_NAME, exported);
				if (logger.isDebugEnabled()) {
					logger.debug("Published RMI instance guard");
				}
			} catch (final RemoteException e) {
				if (logger.isErrorEnabled()) {
					logger.error("Could not publish RMI instance guard", e);
				}
			}
		}
	}

	public void stopServer(final MiClientLinkInvoker invoker) {
		if (ownedRegistry.isDefined()) {
			try {
				// Unexport sits in finally so the invoker is unexported even when unbind throws;
				// force true unexports it even with calls in progress.
				try {
					ownedRegistry.get().unbind(RMI_NAME);
					if (logger.isDebugEnabled()) {
						logger.debug("Unpublished RMI instance guard");
					}
				} finally {
					final boolean force = true;
					UnicastRemoteObject.unexportObject(invoker, force);
					if (logger.isDebugEnabled()) {
						logger.debug("Unexported link invoker as remote object");
					}
				}
			} catch (final Exception e) {
				if (logger.isWarnEnabled()) {
					logger.warn("Error while unpublishing RMI instance guard", e);
				}
			}
		}
	}

	public MiOpt<MiClientLinkInvoker> getOtherClientLinkInvoker() {
		return otherClientInvoker;
	}
}
