/*
 * Checks the assembled client folder named by the client.dir system property. Its config.ini must
 * name the client application and the p2 profile, and that profile must exist in p2's profile
 * registry. The test then starts an embedded OSGi framework, taking the first FrameworkFactory
 * that ServiceLoader finds and a temporary storage area. It installs every bundle listed in the
 * simple configurator's bundles.info except the framework itself, and resolves them in one call.
 * Unresolved bundles are reported with a reason. Finally the licence page bundle is started, and
 * its model must list its own licence title.
 */
package com.zalralix.client.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.BundleRevision;
import org.osgi.framework.wiring.FrameworkWiring;

class McClientAssemblyTest {

	/**
	 * The client is a p2 installation of profile ZalralixProduct (as McP2UpdateManager looks it up), and every bundle
	 * that p2 configured resolves in Equinox; the client's bundles are among them.
	 */
	@Test
	void everyBundleOfTheConfigurationResolves(@TempDir final Path storage) throws Exception {
		// When client.dir is not set, System.getProperty returns null and Path.of throws a
		// NullPointerException before any check runs.
		final Path client = Path.of(System.getProperty("client.dir"));
		final Properties config = new Properties();
		try (Reader reader = Files.newBufferedReader(client.resolve("configuration/config.ini"))) {
			config.load(reader);
		}
		assertEquals(McClientAssembler.APPLICATION, config.getProperty("eclipse.application"));
		assertEquals(McClientP2Installer.PROFILE, config.getProperty("eclipse.p2.profile"));
		// p2 keeps each profile in the registry as a folder named after it with a .profile suffix,
		// so this checks that the director installed the profile that config.ini names.
		assertTrue(Files.isDirectory(client.resolve("p2/org.eclipse.equinox.p2.engine/profileRegistry/" + McClientP2Installer.PROFILE + ".profile")));

		final Map<String, String> properties = new HashMap<>();
		// The TempDir storage gives each run a fresh framework cache, so no bundle state is reused
		// from an earlier run.
		properties.put(Constants.FRAMEWORK_STORAGE, storage.toString());
		final Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(properties);
		framework.start();
		try {
			final BundleContext context = framework.getBundleContext();
			final List<Bundle> bundles = new ArrayList<>();
			for (final String line : Files.readAllLines(client.resolve("configuration/org.eclipse.equinox.simpleconfigurator/bundles.info"))) {
				// Lines starting with # are comments. The org.eclipse.osgi line is the framework
				// implementation, which is already present as the running system bundle.
				if (!line.startsWith("#") && !line.startsWith("org.eclipse.osgi,")) {
					// A bundles.info line is comma separated, and field 2 is the location relative
					// to the client folder. The reference: prefix makes Equinox use the jar or
					// folder in place.
					bundles.add(context.installBundle("reference:" + client.resolve(line.split(",")[2]).toUri()));
				}
			}
			// Resolving the whole list at once lets fragments attach and imports wire regardless
			// of install order. A bundle that fails stays INSTALLED.
			framework.adapt(FrameworkWiring.class).resolveBundles(bundles);

			final List<String> unresolved = new ArrayList<>();
			final List<String> names = new ArrayList<>();
			for (final Bundle bundle : bundles) {
				names.add(bundle.getSymbolicName());
				// After resolveBundles, a bundle still in INSTALLED state is one that the resolver
				// could not resolve.
				if (bundle.getState() == Bundle.INSTALLED) {
					unresolved.add(reason(bundle));
				}
			}
			assertTrue(unresolved.isEmpty(), String.join("\n", unresolved));
			// The failure message lists every installed symbolic name, so a missing bundle can be
			// told apart from a misnamed one.
			assertTrue(names.containsAll(List.of("com.zalralix.client", "com.zalralix.client.analyzer", McClientAssembler.EXTERNAL_BUNDLE,
					"com.zalralix.client.licensepage", "com.zalralix.client.ssohandler", "javax.annotation", "org.apache.batik.css")), names.toString());

			// the licence page lists the installed bundles' licences, which its activator hands it
			final Bundle licensePage = bundles.get(names.indexOf("com.zalralix.client.licensepage"));
			// The bundle is started first because its activator supplies the licences that the
			// model reads.
			licensePage.start();
			// The model class is loaded through the licence page bundle's own class loader and
			// called by reflection, so the test has no compile-time reference to it.
			final Object licenses = licensePage.loadClass("com.zalralix.client.about.McLicenseListModel").getConstructor().newInstance();
			assertTrue(((List<?>)licenses.getClass().getMethod("getListLicenseTitles").invoke(licenses)).contains("Zalralix 2.0 Licence Page"));
		} finally {
			framework.stop();
			// The wait for shutdown is bounded to 10 seconds, and its result is not checked.
			framework.waitForStop(10000);
		}
	}

	/** Starting an unresolved bundle fails in resolution (no activator runs) with the missing requirement. */
	private static String reason(final Bundle bundle) {
		// A fragment cannot be started, so a fragment left INSTALLED is reported as not attached
		// to any host.
		if ((bundle.adapt(BundleRevision.class).getTypes() & BundleRevision.TYPE_FRAGMENT) != 0) {
			return bundle.getSymbolicName() + ": fragment not attached";
		}
		try {
			// START_TRANSIENT leaves the bundle's persistent autostart setting unchanged. If the
			// start succeeds anyway, no cause is known and the bundle is just reported as
			// unresolved.
			bundle.start(Bundle.START_TRANSIENT);
			return bundle.getSymbolicName() + ": unresolved";
		} catch (final BundleException e) {
			// The BundleException from the failed resolution names the missing requirement.
			return e.getMessage();
		}
	}
}
