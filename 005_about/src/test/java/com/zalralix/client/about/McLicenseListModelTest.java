/*
 * Feeds McLicenseListModel six OSGi bundles, each built as a dynamic proxy over temporary files
 * and a header table, through a BundleContext installed with Activator.start. It then checks the
 * licence titles, their order and the licence data of the rows. The expected rows show the rules
 * at work: License.properties overrides the bundle name and sets the priority, a Bundle-License
 * header supplies a URL, a fragment gets no row, and an unreadable priority falls back to the
 * default.
 */
package com.zalralix.client.about;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

class McLicenseListModelTest {

	@TempDir
	Path dir;

	/** A bundle whose /resources/licenses/ folder holds the given files (name, content pairs). */
	private Bundle bundle(final String symbolicName, final String[] headers, final String... files) throws Exception {
		final Path folder = Files.createDirectories(this.dir.resolve(symbolicName));
		final Vector<URL> all = new Vector<>();
		final Vector<URL> properties = new Vector<>();
		// files alternates name and content, so the loop steps by two.
		for (int i = 0; i < files.length; i += 2) {
			final File file = Files.writeString(folder.resolve(files[i]), files[i + 1]).toFile();
			all.add(file.toURI().toURL());
			// Only a file named exactly License.properties also goes into the list used to answer
			// a search by pattern.
			if (files[i].equals("License.properties")) {
				properties.add(file.toURI().toURL());
			}
		}
		final Hashtable<String, String> headerTable = new Hashtable<>();
		for (int i = 0; i < headers.length; i += 2) {
			headerTable.put(headers[i], headers[i + 1]);
		}
		// Any Bundle method other than the four handled throws, so the test fails if the model
		// starts calling another one.
		return (Bundle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Bundle.class }, (proxy, method, args) -> {
			switch (method.getName()) {
				case "getSymbolicName": return symbolicName;
				case "getVersion": return new Version(1, 0, 0);
				case "getHeaders": return headerTable;
				// findEntries with a null file pattern answers every file, and with any pattern
				// only License.properties; an empty result comes back as null, as OSGi's
				// findEntries does.
				case "findEntries": return (args[1] == null ? all : properties).isEmpty() ? null : (args[1] == null ? all : properties).elements();
				default: throw new UnsupportedOperationException(method.getName());
			}
		});
	}

	@Test
	void rowsComeFromEachBundlesLicenceSourceSortedByPriorityThenTitle() throws Exception {
		final Bundle[] bundles = {
			bundle("b.url", new String[] { "Bundle-Name", "Ignored" }, "License.properties", "BundleName=Client\nBundlePriority=1\nLicenseURL=http://localhost/client\n"),
			bundle("b.header", new String[] { "Bundle-Name", "beta", "Bundle-License", "http://localhost/beta" }),
			bundle("b.headers", new String[] { "Bundle-Name", "Alpha", "Bundle-License", "http://localhost/a1, no url" }),
			bundle("b.fragment", new String[] { "Bundle-Name", "Fragment", "Fragment-Host", "b.url", "Bundle-License", "http://localhost/f" }),
			bundle("b.text", new String[] { "Bundle-Name", "Gamma" }, "License.properties", "BundlePriority=3\n", "LICENSE.txt", "Gamma licence"),
			bundle("b.noprio", new String[] { "Bundle-Name", "Delta", "Bundle-License", "http://localhost/d" }, "License.properties", "BundlePriority=high\n") };
		// Every BundleContext method returns the bundle array, so any lookup of the installed
		// bundles sees all six.
		final BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { BundleContext.class },
			(proxy, method, args) -> bundles);
		final Activator activator = new Activator();
		// The model reads bundles through the context the activator keeps, so the activator must
		// be started before the model is built.
		activator.start(context);
		try {
			final McLicenseListModel model = new McLicenseListModel();
			// Client (priority 1) and Gamma (3) come first. The three at the default of 10 sort by
			// title ignoring case, giving Alpha, beta, Delta. Fragment is attached to b.url and
			// has no row, and b.url's title comes from BundleName, not from its Bundle-Name
			// header.
			assertEquals(Arrays.asList("Client", "Gamma", "Alpha", "beta", "Delta"), model.getListLicenseTitles());
			final List<McLicenseListRowModel> rows = model.getListRows();
			// Delta's unparsable priority "high" gives the same 10 as the bundles without
			// License.properties.
			assertEquals(Arrays.asList(1, 3, 10, 10, 10), rows.stream().map(McLicenseListRowModel::getBundlePriority).collect(Collectors.toList()));
			assertEquals("http://localhost/client", rows.get(0).getLicenseURL());
			// With no URL anywhere, this row carries the text of LICENSE.txt instead.
			assertEquals("Gamma licence", rows.get(1).getLicenseTXT());
			// Only the part of the Bundle-License header before the comma is kept as the URL.
			assertEquals("http://localhost/a1", rows.get(2).getLicenseURL());
		} finally {
			// Stopping the activator clears the static context, so later tests do not see these
			// bundles.
			activator.stop(context);
		}
	}
}
