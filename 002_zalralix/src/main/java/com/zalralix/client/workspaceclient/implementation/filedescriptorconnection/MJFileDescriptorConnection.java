package com.zalralix.client.workspaceclient.implementation.filedescriptorconnection;

import com.zalralix.client.MClientGlobals;
import com.zalralix.client.workspaceclient.implementation.abstractconnection.MJAbstractConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The link to the workspace client that started this client as its Java analyzer: serialized
 * requests come on the process's standard input, responses go to its standard output. The
 * standard output belongs to the link, so System.out is sent to System.err.
 */
public final class MJFileDescriptorConnection extends MJAbstractConnection {

	public MJFileDescriptorConnection() {
		System.setOut(System.err);
	}

	@Override
	protected ObjectInputStream createObjectInputStream() {
		try {
			// Blocks until the workspace client has written its stream header.
			return new ObjectInputStream(new BufferedInputStream(new FileInputStream(FileDescriptor.in)));
		} catch (final IOException e) {
			MClientGlobals.caughtException(e);
			return null;
		}
	}

	@Override
	protected ObjectOutputStream createObjectOutputStream() {
		try {
			final ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(FileDescriptor.out)));
			out.flush();
			return out;
		} catch (final IOException e) {
			MClientGlobals.caughtException(e);
			return null;
		}
	}

	@Override
	protected void startedResponseThreadAboutToEnd() {
		// nothing waits for the started response here
	}
}
