/*
 * A Swing test window that stands in for the analyzer end of a connection. Buttons build analyzer
 * requests from the window's fields and queue them; a writer thread serializes each one into an
 * in-memory pipe that the inherited connection logic reads as its input. A reader thread
 * deserializes whatever that logic writes to its output pipe and shows it in the results area. The
 * MIConnection methods forward to the inner simulator, with start also filling the fields and
 * showing the window.
 */
package com.zalralix.client.workspaceclient.implementation.simulatedconnection;

import com.zalralix.api.preferences.MPreferences;
import com.zalralix.client.MClientGlobals;
import com.zalralix.client.analyzer.protocol.requests.McForcedShutdownRequest;
import com.zalralix.client.analyzer.protocol.requests.McNeedsSaveRequest;
import com.zalralix.client.analyzer.protocol.requests.McShowReportRequest;
import com.zalralix.client.analyzer.protocol.requests.McShutdownRequest;
import com.zalralix.client.analyzer.protocol.requests.McUpdatePreferencesRequest;
import com.zalralix.client.analyzer.protocol.requests.McWorkbenchBounds;
import com.zalralix.client.analyzer.protocol.requests.MiAnalyzerRequest;
import com.zalralix.client.workspaceclient.connection.MIConnectDisconnectHandler;
import com.zalralix.client.workspaceclient.connection.MIConnection;
import com.zalralix.client.workspaceclient.implementation.abstractconnection.MJAbstractConnection;
import com.zalralix.client.workspaceclient.messages.MIMessageHandler;
import com.zalralix.util.MAnalyzerLoginCredentials;
import com.zalralix.util.MJWindowUtil;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.LinkedBlockingDeque;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import net.roydesign.mac.MRJAdapter;

public class MJSimulatedConnection extends JSimulatedConnection implements MIConnection {
	private static final long serialVersionUID = 1L;

	private final MJSimulator connection = new MJSimulator();

	/**
	 * Replaces the socket streams of the inherited connection with two pairs of piped object
	 * streams, one per direction.
	 */
	private class MJSimulator extends MJAbstractConnection {
		/**
		 * A writer into a full pipe blocks until the other end reads.
		 */
		private static final int PIPE_SIZE = 0x40000; // 256KB

		private final Object inputStreamLock = new Object();
		private ObjectInputStream objectInputStream;
		private ObjectOutputStream objectInputStreamPipedOutput;

		private final Object outputStreamLock = new Object();
		private ObjectOutputStream objectOutputStream;
		private ObjectInputStream objectOutputStreamPipedInput;

		private final LinkedBlockingDeque<MiAnalyzerRequest> analyzerRequestQueue = new LinkedBlockingDeque<MiAnalyzerRequest>();
		/**
		 * The three parties are the writer after its first request, the reader after its first
		 * reply, and the inherited response thread about to end; none passes until all three
		 * arrive.
		 */
		private final CyclicBarrier cyclicBarrier = new CyclicBarrier(3);

		public MJSimulator() {
			Thread readerThread = new Thread("Simulation reader thread") {
				@Override
				public void run() {
					// The reader may get here before the inherited code asks for its output
					// stream; the lock and null check in createObjectOutputStream make sure both
					// sides share one pipe.
					createObjectOutputStream();
					boolean firstMessageReceived = false;

					try {
						while(!this.isInterrupted()) {
							final Object object = objectOutputStreamPipedInput.readObject();
							// Swing components may only be touched on the event thread, so the
							// text is appended there.
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									addResult(object);
								}
							});
							// The barrier is awaited only once; after the first reply the reader
							// keeps reading without waiting.
							if(!firstMessageReceived) {
								cyclicBarrier.await();
								firstMessageReceived = true;
							}
						}
					} catch(ClassNotFoundException cnfe) {
						MClientGlobals.caughtException(cnfe);
					} catch(IOException ioe) {
						MClientGlobals.caughtException(ioe);
					} catch(InterruptedException ie) {
						// do nothing
					} catch(BrokenBarrierException bbe) {
						MClientGlobals.caughtException(bbe);
					}
				}
			};
			// Daemon threads do not keep the JVM running when they are blocked in readObject or
			// take.
			readerThread.setDaemon(true);
			readerThread.start();

			Thread writerThread = new Thread("Simulation writer thread") {
				@Override
				public void run() {
					createObjectInputStream();
					boolean firstMessageSent = false;

					try {
						while(!this.isInterrupted()) {
							// Blocks until a button queues a request.
							MiAnalyzerRequest request = analyzerRequestQueue.take();
							objectInputStreamPipedOutput.writeObject(request);
							// Flushing pushes the serialized bytes into the pipe so the reading
							// side can deserialize the whole object.
							objectInputStreamPipedOutput.flush();
							if(!firstMessageSent) {
								cyclicBarrier.await();
								firstMessageSent = true;
							}
						}
					} catch(IOException ioe) {
						MClientGlobals.caughtException(ioe);
					} catch(InterruptedException ie) {
						// do nothing
					} catch(BrokenBarrierException bbe) {
						MClientGlobals.caughtException(bbe);
					}
				}
			};
			writerThread.setDaemon(true);
			writerThread.start();

		}

		//
		// MJAbstractConnection overridden methods
		//

		@Override
		protected ObjectInputStream createObjectInputStream() {
			// Called both by the writer thread and by the inherited connection, so only the first
			// call builds the pipe and every later one returns the same stream.
			synchronized(inputStreamLock) {
				if(objectInputStream == null) {
					try {
						PipedInputStream pipedInput = new PipedInputStream(PIPE_SIZE);
						PipedOutputStream pipedOutput = new PipedOutputStream(pipedInput);
						objectInputStreamPipedOutput = new ObjectOutputStream(pipedOutput);
						// The ObjectInputStream constructor reads the stream header, so the header
						// must be written and flushed first or the constructor would block on an
						// empty pipe.
						objectInputStreamPipedOutput.flush();
						objectInputStream = new ObjectInputStream(pipedInput);
					} catch(IOException ioe) {
						MClientGlobals.caughtException(ioe);
					}
				}
				return objectInputStream;
			}
		}

		@Override
		protected ObjectOutputStream createObjectOutputStream() {
			synchronized(outputStreamLock) {
				if(objectOutputStream == null) {
					try {
						PipedOutputStream pipedOutput = new PipedOutputStream();
						PipedInputStream pipedInput = new PipedInputStream(pipedOutput, PIPE_SIZE);
						objectOutputStream = new ObjectOutputStream(pipedOutput);
						// Same header order as above: flush before the matching ObjectInputStream
						// is built on the other end.
						objectOutputStream.flush();
						objectOutputStreamPipedInput = new ObjectInputStream(pipedInput);
					} catch(IOException ioe) {
						MClientGlobals.caughtException(ioe);
					}
				}
				return objectOutputStream;
			}
		}

		public void sendAnalyzerRequest(MiAnalyzerRequest request) {
			// The deque is unbounded, so offer succeeds without blocking the event thread.
			analyzerRequestQueue.offer(request);
		}

		@Override
		protected void startedResponseThreadAboutToEnd() {
			try {
				// Keeps the response thread from finishing until the first request has been
				// written and the first reply read.
				cyclicBarrier.await();
			} catch(InterruptedException ie) {
				// ignore InterruptedException
			} catch(BrokenBarrierException bbe) {
				MClientGlobals.caughtException(bbe);
			}
		}
	}

	//
	// JSimulatedConnection simulation methods
	//

	private void sendShowReportRequest() {
		// The report is asked to open over the whole usable screen area.
		Rectangle availableScreenBounds = MJWindowUtil.getAvailableScreenBounds();
		connection.sendAnalyzerRequest(new McShowReportRequest(getOpenAnalyzerTemplateId().getText(), new McWorkbenchBounds(
				availableScreenBounds.x, availableScreenBounds.y, availableScreenBounds.width, availableScreenBounds.height)));
	}

	private void sendUpdatePreferencesRequest() {
		// An empty decimal or separator field makes charAt(0) throw, and a non-numeric decimals
		// field makes Integer.valueOf throw; the button's finally block still prints its finish
		// line.
		connection.sendAnalyzerRequest(new McUpdatePreferencesRequest(
				getUpdatePreferencesDateFormat().getText(),
				getUpdatePreferencesTimeFormat().getText(),
				getUpdatePreferencesDecimalSymbol().getText().charAt(0),
				Integer.valueOf(getUpdatePreferencesNoOfDecimals().getText()),
				getUpdatePreferencesThousandSeparator().getText().charAt(0),
				true));
	}

	private void sendNeedsSaveRequest() {
		connection.sendAnalyzerRequest(new McNeedsSaveRequest());
	}

	private void sendForcedShutdownRequest() {
		connection.sendAnalyzerRequest(new McForcedShutdownRequest());
	}

	private void sendShutdownRequest() {
		connection.sendAnalyzerRequest(new McShutdownRequest());
	}

	//
	// Message callbacks
	//

	private void addText(String text) {
		// Null text is dropped; an empty string yields a blank separator line.
		if(text != null) {
			JTextArea resultsTextArea = getResultsTextArea();
			resultsTextArea.append(text);
			resultsTextArea.append("\n");
		}
	}

	private void addResult(Object object) {
		if(object != null) {
			addText(object.toString());
		}
	}

	//
	// setup methods
	//

	private void setupSimulationButton(final JButton messageButton, final Runnable action) {
		// The action keeps the button's label as its name, and it is also used in the log lines.
		messageButton.setAction(new AbstractAction(messageButton.getText()) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				addText("### Running " + messageButton.getText());
				// The finally block prints the finish marker and a blank line even when the action
				// throws.
				try {
					action.run();
				} finally {
					addText("### Finished running " + messageButton.getText());
					addText("");
				}
			}
		});
	}

	private void setupSimulatedMessages() {
		// Pre-fills the request fields from the current global preferences so a default update can
		// be sent unchanged.
		MPreferences preferences = MClientGlobals.getClientGlobals().getGlobalDataModel().getPreferences();

		getUpdatePreferencesDateFormat().setText(preferences.getDateFormat().getDateFormatString());
		getUpdatePreferencesTimeFormat().setText(preferences.getTimeFormat().getTimeFormatString());
		getUpdatePreferencesDecimalSymbol().setText(new String(new char[] { preferences.getRealDecimalSymbol() }));
		getUpdatePreferencesNoOfDecimals().setText(Integer.toString(preferences.getNoOfDecimals()));

		char r = preferences.getRealDigitGroupingSymbol();
		// '\uffff' is shown as "0" in the thousand separator field
		if(r == 65535) {
			getUpdatePreferencesThousandSeparator().setText("0");
		} else {
			getUpdatePreferencesThousandSeparator().setText(new String(new char[] { r }));
		}

		// A default template id, editable in the window before pressing the open button.
		getOpenAnalyzerTemplateId().setText("A__::UA::FINANCEENTRIESV2");

		setupSimulationButton(getOpenButton(), new Runnable() {
			@Override
			public void run() {
				sendShowReportRequest();
			}
		});
		setupSimulationButton(getUpdatePreferencesButton(), new Runnable() {
			@Override
			public void run() {
				sendUpdatePreferencesRequest();
			}
		});
		setupSimulationButton(getNeedsSaveButton(), new Runnable() {
			@Override
			public void run() {
				sendNeedsSaveRequest();
			}
		});
		setupSimulationButton(getForcedQuitButton(), new Runnable() {
			@Override
			public void run() {
				sendForcedShutdownRequest();
			}
		});
		setupSimulationButton(getQuitButton(), new Runnable() {
			@Override
			public void run() {
				sendShutdownRequest();
			}
		});
	}

	private void showSimulatedConnectionWindow() {
		// Posted to the event thread because start may run on any thread; pack runs before
		// centering so the window size is known.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				setJMenuBar(MRJAdapter.getFramelessJMenuBar());
				pack();
				setLocationRelativeTo(null);
				setVisible(true);
			}
		});

	}

	private void hideSimulatedConnectionWindow() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				setVisible(false);
			}
		});

	}

	//
	// MIConnection
	//

	@Override
	public void start() throws IllegalStateException {
		// The simulator connection starts before the buttons are wired and the window is shown.
		connection.start();
		setupSimulatedMessages();
		showSimulatedConnectionWindow();
	}

	@Override
	public void startHandling() throws IllegalStateException {
		connection.startHandling();
	}

	@Override
	public void stop() throws IllegalStateException {
		// The hide is only queued, so the window may still be visible while the simulator stops.
		hideSimulatedConnectionWindow();
		connection.stop();
	}

	@Override
	public void setMessageHandler(MIMessageHandler messageHandler) {
		connection.setMessageHandler(messageHandler);
	}

	@Override
	public void setConnectDisconnectHandler(MIConnectDisconnectHandler connectDisconnectHandler) {
		connection.setConnectDisconnectHandler(connectDisconnectHandler);
	}

	@Override
	public MAnalyzerLoginCredentials sendGetNewLoginTokenRequest() {
		// Uses the inherited implementation, which goes through the same piped streams.
		return connection.sendGetNewLoginTokenRequest();
	}

}
