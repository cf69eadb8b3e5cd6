package com.zalralix.client.analyzer.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.zalralix.api.cache.MiCacheHandler;
import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.api.lib.analyzer.protocol.McAnalyzerInfo;
import com.zalralix.client.analyzer.McAnalyzerCommands;
import com.zalralix.client.analyzer.McProcess;
import com.zalralix.client.client.gui.MiClientGui4Main;
import com.zalralix.client.client.model.MiClientModel4Main;
import com.zalralix.client.client.proxy.MiClientProxy4Main;
import com.zalralix.client.client.state.MiClientState4Main;
import com.zalralix.client.common.logging.MiLogHandler;
import com.zalralix.client.main.McClientMain;
import com.zalralix.client.main.local.McClientConfig;
import com.zalralix.client.main.proxy.local.McLocalMainProxyFactory;
import com.zalralix.coupling.handshake.McHandshake;
import com.zalralix.coupling.handshake.McHandshakeResponse;
import com.zalralix.standin.McServerStandIn;
import com.zalralix.standin.McStandInSwingServer;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.typesafe.MiList;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;
import java.util.HexFormat;
import java.util.Map;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/** The packaged jar driven as the workspace client drives it: 007's process factory, McProcess and analyzer commands; where it finds the analyzer. */
class McAnalyzerProcessFactoryIT {

	@TempDir
	static Path storage;

	private static Framework framework;

	private McProcess process;

	/** The factory asks the running platform for the OS architecture: an OSGi framework's system bundle stands for it. */
	@BeforeAll
	static void startPlatform() throws Exception {
		framework = new EquinoxFactory().newFramework(Map.of(Constants.FRAMEWORK_STORAGE, storage.toString()));
		framework.init();
		InternalPlatform.getDefault().start(framework.getBundleContext());
	}

	@AfterAll
	static void stopPlatform() throws Exception {
		InternalPlatform.getDefault().stop(framework.getBundleContext());
		framework.stop();
		framework.waitForStop(10000);
	}

	@AfterEach
	void endAnalyzer() {
		if(this.process != null) {
			this.process.destroy();
		}
		McAnalyzerProcessFactory.INSTANCE.reset();
	}

	/** Starts the analyzer with the command line the factory would build from the bundle's jar and the web user. */
	private McProcess start(final File jar, final McServerStandIn server) {
		final HexFormat hex = HexFormat.of();
		return McAnalyzerProcessFactory.INSTANCE.get(McOpt.opt(new String[] { System.getProperty("java.home") + "/bin/java", "-Dcom.zalralix.workspaceanalyzer=true",
				"-jar", jar.getPath(), "--username", hex.formatHex("alice".getBytes(StandardCharsets.UTF_8)), "--userimage", "", "--usertoken",
				hex.formatHex(server.getSwingServer().issueUserToken("alice")), "--analyzerurl",
				"http://127.0.0.1:" + server.getHttpPort() + McStandInSwingServer.PATH + "/analyzer_client_start.mml" })).get();
	}

	@Test
	void workspaceClientStartsAsksAndShutsDownTheAnalyzer() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the analyzer shows Swing windows");
		final File jar = new File(System.getProperty("jaconomy.jar"));
		try(McServerStandIn server = new McServerStandIn(0, null)) {
			assertTimeoutPreemptively(Duration.ofSeconds(120), () -> {
				this.process = start(jar, server);
				assertTrue(McAnalyzerProcessFactory.INSTANCE.isStarted());
				// the next analyzer link goes to the running analyzer: no command is built, no second one starts
				assertSame(this.process, McAnalyzerProcessFactory.INSTANCE.get().get());
				// the factory took the started and started-handling responses, so this reads the needs-save answer: nothing to save
				assertFalse(McAnalyzerCommands.isDirtyJavaAnalyzer());
				assertTrue(McAnalyzerCommands.shutdownJavaAnalyzer());
				assertFalse(McAnalyzerProcessFactory.INSTANCE.isStarted());
				assertEquals(0, this.process.waitFor());
				// with none started, nothing is sent
				assertFalse(McAnalyzerCommands.shutdownJavaAnalyzer());
			});
		}
	}

	/** Where the analyzer is: before it starts one, the factory asks the server of the client's connection, which names itself. */
	@Test
	void analyzerInformationOfTheDatabaseComesFromTheServerOfTheConnection() throws Exception {
		try(McServerStandIn server = new McServerStandIn(0, null)) {
			final MiClientProxy4Main proxy = new McLocalMainProxyFactory().getClientProxyFactory().createClientProxy(new McServerConnectionInfo(
					McKey.key("rmi"), McKey.key("127.0.0.1"), server.getHttpPort(), McKey.key("DEMO")), new McHandshakeResponse(McHandshake.empty(),
					Collections.emptyList()), null);
			// the client's main object, whose proxy the web service client asks for the connection
			new McClientMain() {
				public MiClientProxy4Main getClientProxy() { return proxy; }
				public MiClientGui4Main getClientGui() { return null; }
				public MiClientState4Main getClientState() { return null; }
				public MiClientModel4Main getClientModel() { return null; }
				public MiCacheHandler getClientCacheHandler() { return null; }
				public MiLogHandler getLogHandler() { return null; }
				public McClientConfig getClientConfig() { return null; }
			};
			try {
				final MiList<McAnalyzerInfo> infos = new McAnalyzerWebServiceClient().receiveResponse("DEMO", "en");
				assertEquals("http://127.0.0.1:" + server.getHttpPort(), infos.get(0).getUrls().get(0).getUrl());
			} finally {
				// no client main object is left to a later test of this JVM
				final Field instance = McClientMain.class.getDeclaredField("INSTANCE");
				instance.setAccessible(true);
				instance.set(null, null);
			}
		}
	}
}
