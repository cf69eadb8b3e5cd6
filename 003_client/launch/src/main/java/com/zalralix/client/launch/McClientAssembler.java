package com.zalralix.client.launch;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Assembles the workspace client's bundles (every bundle of the Maven-resolved graph; plain jars wrapped as bundles;
 * the analyzer's external bundle) in p2-bundles/plugins and installs them with p2 (McClientP2Installer) as the
 * client directory (plugins/, configuration/, p2/ with profile ZalralixProduct), with the start script. Arguments:
 * bundles classpath file, analyzer classpath file, client directory, p2 tools classpath file.
 */
public class McClientAssembler {

	public static final String APPLICATION = "com.zalralix.client.application";
	public static final String EXTERNAL_BUNDLE = "com.zalralix.client.analyzer.external";
	public static final String START_SCRIPT = "zalralix-client";

	/** Bundles started early; the rest start lazily on first use. */
	private static final Map<String, String> START = Map.of(
			"org.apache.felix.scr", "@2:start",
			"org.eclipse.equinox.common", "@2:start",
			"org.eclipse.equinox.event", "@2:start",
			"org.eclipse.core.runtime", "@start");

	/** Central's bundles (or plain jars, by artifact) whose symbolic name differs from the one the platform requires. */
	private static final Map<String, String> RENAMED = Map.of("jakarta.annotation-api", "javax.annotation",
			"lucene-core", "org.apache.lucene.core", "lucene-analyzers-common", "org.apache.lucene.analyzers-common",
			"lucene-analyzers-smartcn", "org.apache.lucene.analyzers-smartcn");

	/** Imports that the platform never uses: made optional so the bundle resolves. */
	private static final Set<String> OPTIONAL_IMPORTS = Set.of("org.apache.commons.jxpath");

	/** Packages a bundle must not export: jsr305's javax.annotation (Nonnull...) would hide PostConstruct from the platform's DI. */
	private static final Map<String, String> HIDDEN_EXPORTS = Map.of("org.jsr-305", "javax.annotation");

	/**
	 * Second exporters of javax.xml.bind and javax.activation (jaxb-runtime comes with jakarta.xml.bind-api and
	 * jakarta.activation): two exporters of one package split the class space and JAXB finds no implementation.
	 */
	private static final Pattern SKIPPED = Pattern.compile("(jaxb-api|javax\\.activation-api)-.*\\.jar");

	/**
	 * The JAXB API finds its implementation (named by config.ini's javax.xml.bind.JAXBContextFactory) through
	 * its own bundle: the framework's context class loader stops at the first bundle on the stack.
	 */
	private static final Set<String> DYNAMIC_IMPORTS = Set.of("jakarta.xml.bind-api");

	/** Plain jars that the platform requires as one bundle "org.apache.batik.css". */
	private static final Pattern BATIK_CSS = Pattern.compile("batik-(css|util|i18n|constants|shared-resources)-.*\\.jar");

	/** The bundles that p2's publisher and director need of the client's. */
	private static final Pattern P2_TOOLS = Pattern.compile(
			"org\\.eclipse\\.(equinox|ecf|osgi|core\\.(jobs|runtime|contenttype)).*|org\\.apache\\.felix\\.scr|org\\.osgi\\..*|org\\.sat4j\\..*|org\\.tukaani\\.xz|bc(pg|prov)");

	private static final Pattern FILE_NAME = Pattern.compile("(.+?)-(\\d[^-]*)(-.*)?\\.jar");

	public static void main(final String[] args) throws IOException {
		final List<Path> bundles = readClasspath(Path.of(args[0]));
		final List<Path> analyzerLibs = readClasspath(Path.of(args[1]));
		final Path client = Path.of(args[2]).toAbsolutePath();
		final Path plugins = client.resolveSibling("p2-bundles").resolve("plugins");
		final Path configuration = client.resolveSibling("p2-tools").resolve("configuration");
		delete(plugins);
		delete(configuration.getParent());
		for (final String installation : new String[] { "plugins", "configuration", "p2", "artifacts.xml" }) {
			delete(client.resolve(installation));
		}
		Files.createDirectories(plugins);
		Files.createDirectories(configuration);

		final Map<String, Path> installed = new LinkedHashMap<>();
		final List<Path> batik = new ArrayList<>();
		Path framework = null;
		Path launcher = null;
		for (final Path jar : bundles) {
			final String fileName = jar.getFileName().toString();
			if (SKIPPED.matcher(fileName).matches()) {
				continue;
			}
			if (BATIK_CSS.matcher(fileName).matches()) {
				batik.add(jar);
				continue;
			}
			final Path target = plugins.resolve(fileName);
			final String symbolicName = assembleBundle(jar, target);
			if ("org.eclipse.osgi".equals(symbolicName)) {
				framework = target;
			} else if ("org.eclipse.equinox.launcher".equals(symbolicName)) {
				launcher = target;
			} else {
				installed.put(symbolicName, target);
			}
		}
		if (!batik.isEmpty()) {
			final Path target = plugins.resolve("org.apache.batik.css-" + fileVersion(batik.get(0)) + ".jar");
			merge(batik, target, "org.apache.batik.css", osgiVersion(fileVersion(batik.get(0))));
			installed.put("org.apache.batik.css", target);
		}
		installed.put(EXTERNAL_BUNDLE, assembleExternalBundle(plugins, bundles, analyzerLibs));
		if (framework == null || launcher == null) {
			throw new IllegalStateException("org.eclipse.osgi or org.eclipse.equinox.launcher is not among the bundles");
		}
		// p2's publisher and director run on the client's p2 and platform bundles and their own
		final Map<String, Path> tools = new LinkedHashMap<>();
		installed.forEach((name, jar) -> {
			if (P2_TOOLS.matcher(name).matches()) {
				tools.put(name, jar);
			}
		});
		for (final Path jar : readClasspath(Path.of(args[3]))) {
			tools.putIfAbsent(symbolicName(manifest(jar)), jar);
		}
		writeConfig(configuration.resolve("config.ini"), tools);
		final Map<String, String> startLevels = new LinkedHashMap<>();
		startLevels.put("org.eclipse.equinox.simpleconfigurator", "1:start");
		START.forEach((name, start) -> startLevels.put(name, "@start".equals(start) ? "0:start" : start.substring(1)));
		// the provisioning agent for the update check at login, and the services that p2's engine looks up
		// (declarative services of lazy bundles, which the configurator does not start)
		for (final String service : new String[] { "org.eclipse.equinox.p2.core", "org.eclipse.equinox.frameworkadmin.equinox",
				"org.eclipse.equinox.simpleconfigurator.manipulator", "org.eclipse.equinox.p2.transport.ecf" }) {
			startLevels.put(service, "0:start");
		}
		new McClientP2Installer(launcher, framework, configuration).install(plugins, startLevels,
				Map.of("javax.xml.bind.JAXBContextFactory", "com.sun.xml.bind.v2.ContextFactory"), client.resolveSibling("repository"), client,
				client.resolveSibling("repository-update"));
		// The client reads these from its configuration area
		for (final String file : new String[] { "logback.xml", "mdmlconfiguration.properties" }) {
			try (InputStream in = McClientAssembler.class.getResourceAsStream("/client/" + file)) {
				Files.copy(in, client.resolve("configuration").resolve(file));
			}
		}
		writeStartScript(client.resolve(START_SCRIPT), installedJar(client, "org.eclipse.osgi"), installedJar(client, "org.eclipse.equinox.launcher"));
		System.out.println("Assembled " + (installed.size() + 1) + " bundles in " + client);
	}

	/** Copies a bundle (renamed or with optional imports where the platform needs it), or wraps a plain jar. */
	static String assembleBundle(final Path jar, final Path target) throws IOException {
		final Manifest manifest = manifest(jar);
		final String symbolicName = symbolicName(manifest);
		if (symbolicName == null) {
			final String name = RENAMED.getOrDefault(fileArtifact(jar), fileArtifact(jar));
			wrap(jar, target, name, osgiVersion(fileVersion(jar)));
			return name;
		}
		final Attributes main = manifest.getMainAttributes();
		if (RENAMED.containsKey(symbolicName)) {
			main.putValue("Bundle-SymbolicName", RENAMED.get(symbolicName));
			rewrite(jar, target, manifest);
			return RENAMED.get(symbolicName);
		}
		if (OPTIONAL_IMPORTS.contains(symbolicName)) {
			main.putValue("Import-Package", clauses(main.getValue("Import-Package")).stream()
					.map(c -> c.contains("resolution:=") ? c : c + ";resolution:=optional").collect(Collectors.joining(",")));
			rewrite(jar, target, manifest);
			return symbolicName;
		}
		if (DYNAMIC_IMPORTS.contains(symbolicName)) {
			main.putValue("DynamicImport-Package", "*");
			rewrite(jar, target, manifest);
			return symbolicName;
		}
		if (HIDDEN_EXPORTS.containsKey(symbolicName)) {
			final String hidden = HIDDEN_EXPORTS.get(symbolicName);
			main.putValue("Export-Package", clauses(main.getValue("Export-Package")).stream()
					.filter(c -> !c.split(";")[0].trim().equals(hidden)).collect(Collectors.joining(",")));
			rewrite(jar, target, manifest);
			return symbolicName;
		}
		Files.copy(jar, target);
		return symbolicName;
	}

	/** A plain jar as a bundle: exports all its packages, finds what it uses at run time. */
	static void wrap(final Path jar, final Path target, final String symbolicName, final String version) throws IOException {
		merge(List.of(jar), target, symbolicName, version);
	}

	private static void merge(final List<Path> jars, final Path target, final String symbolicName, final String version) throws IOException {
		final Set<String> packages = new TreeSet<>();
		for (final Path jar : jars) {
			packages.addAll(packages(jar));
		}
		final Manifest manifest = new Manifest();
		final Attributes main = manifest.getMainAttributes();
		main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		main.putValue("Bundle-ManifestVersion", "2");
		main.putValue("Bundle-SymbolicName", symbolicName);
		main.putValue("Bundle-Version", version);
		if (!packages.isEmpty()) {
			main.putValue("Export-Package", packages.stream().map(p -> p + ";version=\"" + version + "\"").collect(Collectors.joining(",")));
		}
		main.putValue("DynamicImport-Package", "*");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(target), manifest)) {
			final Set<String> written = new HashSet<>();
			for (final Path jar : jars) {
				copyEntries(jar, out, written);
			}
		}
	}

	static void rewrite(final Path jar, final Path target, final Manifest manifest) throws IOException {
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(target), manifest)) {
			copyEntries(jar, out, new HashSet<>());
		}
	}

	/** Copies the entries but the manifest and signatures (which a changed manifest breaks). */
	private static void copyEntries(final Path jar, final JarOutputStream out, final Set<String> written) throws IOException {
		try (JarInputStream in = new JarInputStream(Files.newInputStream(jar), false)) {
			for (JarEntry entry = in.getNextJarEntry(); entry != null; entry = in.getNextJarEntry()) {
				final String name = entry.getName();
				if (name.equalsIgnoreCase(JarFile.MANIFEST_NAME) || name.matches("(?i)META-INF/[^/]+\\.(SF|RSA|DSA|EC)")
						|| !written.add(name)) {
					continue;
				}
				out.putNextEntry(new JarEntry(name));
				in.transferTo(out);
				out.closeEntry();
			}
		}
	}

	private static Set<String> packages(final Path jar) throws IOException {
		try (JarFile file = new JarFile(jar.toFile())) {
			return file.stream().map(JarEntry::getName)
					.filter(n -> n.endsWith(".class") && n.indexOf('/') > 0 && !n.startsWith("META-INF/"))
					.map(n -> n.substring(0, n.lastIndexOf('/')).replace('/', '.'))
					.collect(Collectors.toCollection(TreeSet::new));
		}
	}

	/** The clauses of a manifest header (commas inside quotes kept). */
	static List<String> clauses(final String header) {
		final List<String> clauses = new ArrayList<>();
		if (header == null) {
			return clauses;
		}
		final StringBuilder clause = new StringBuilder();
		boolean quoted = false;
		for (final char c : header.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
			}
			if (c == ',' && !quoted) {
				clauses.add(clause.toString());
				clause.setLength(0);
			} else {
				clause.append(c);
			}
		}
		clauses.add(clause.toString());
		return clauses;
	}

	/**
	 * The bundle where the analyzer finds lib/JaconomyMain.jar (the Swing client, started with java -jar):
	 * an unpacked bundle with the jar and the libraries its manifest's Class-Path names.
	 */
	private static Path assembleExternalBundle(final Path plugins, final List<Path> bundles, final List<Path> analyzerLibs) throws IOException {
		final Path bundle = plugins.resolve(EXTERNAL_BUNDLE);
		final Path lib = bundle.resolve("lib");
		Files.createDirectories(bundle.resolve("META-INF"));
		Files.createDirectories(lib);
		final Manifest manifest = new Manifest();
		final Attributes main = manifest.getMainAttributes();
		main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		main.putValue("Bundle-ManifestVersion", "2");
		main.putValue("Bundle-SymbolicName", EXTERNAL_BUNDLE);
		main.putValue("Bundle-Version", "1.0.0");
		try (OutputStream out = Files.newOutputStream(bundle.resolve(JarFile.MANIFEST_NAME))) {
			manifest.write(out);
		}
		final Path main15 = analyzerLibs.stream().filter(p -> p.getFileName().toString().startsWith("015_simplemain-")).findFirst().orElse(null);
		if (main15 == null) {
			System.err.println("No 015_simplemain jar: " + EXTERNAL_BUNDLE + " has no lib/JaconomyMain.jar");
			return bundle;
		}
		Files.copy(main15, lib.resolve("JaconomyMain.jar"));
		final Map<String, Path> byName = new LinkedHashMap<>();
		Stream.concat(analyzerLibs.stream(), bundles.stream()).forEach(p -> byName.putIfAbsent(p.getFileName().toString(), p));
		final String classPath = manifest(main15).getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
		if (classPath != null) {
			for (final String name : classPath.trim().split("\\s+")) {
				final Path jar = byName.get(name);
				if (jar == null) {
					System.err.println("JaconomyMain.jar: no " + name + " in the dependency graph");
				} else {
					Files.copy(jar, lib.resolve(name));
				}
			}
		}
		return bundle;
	}

	private static void writeConfig(final Path file, final Map<String, Path> installed) throws IOException {
		final List<String> lines = new ArrayList<>();
		lines.add("# Written by " + McClientAssembler.class.getSimpleName() + ": every bundle of plugins/, no p2");
		lines.add("eclipse.application=" + APPLICATION);
		lines.add("osgi.bundles.defaultStartLevel=4");
		lines.add("javax.xml.bind.JAXBContextFactory=com.sun.xml.bind.v2.ContextFactory");
		lines.add("osgi.bundles=" + installed.entrySet().stream()
				.map(e -> "reference:file:" + e.getValue() + START.getOrDefault(e.getKey(), ""))
				.collect(Collectors.joining(",\\\n  ")));
		Files.write(file, lines);
	}

	/**
	 * Starts the framework through the platform's Java launcher (java -jar org.eclipse.osgi would keep the
	 * framework running after the application ends); exit code 23 (the client's restart) starts it again.
	 */
	private static void writeStartScript(final Path script, final Path framework, final Path launcher) throws IOException {
		final List<String> lines = List.of(
				"#!/bin/sh",
				"# Starts the workspace client (arguments go to the client, e.g. -h); exit code 23 restarts it, 24 restarts it",
				"# with the arguments that the client prints last, one a line after -clean (the relaunch data).",
				"DIR=$(cd \"$(dirname \"$0\")\" && pwd)",
				"JAVA=\"${JAVA_HOME:+$JAVA_HOME/bin/}java\"",
				"OUT=$(mktemp); trap 'rm -f \"$OUT\"' EXIT",
				"# The output goes to a file that the console follows, not to a pipe: a browser that the client opens keeps what",
				"# it inherits open (and appends to it), and the script waits for the client alone; a signal to it ends the client.",
				"while :; do",
				"  : > \"$OUT\"; \"$JAVA\" --add-exports java.security.jgss/sun.security.krb5=ALL-UNNAMED $ZALRALIX_VMARGS \\",
				"    -Dosgi.framework=\"file:$DIR/plugins/" + framework.getFileName() + "\" \\",
				"    -jar \"$DIR/plugins/" + launcher.getFileName() + "\" -launcher \"$DIR/" + START_SCRIPT + "\" \\",
				"    -configuration \"$DIR/configuration\" \\",
				"    -data \"$DIR/workspace\" -application " + APPLICATION + " -consoleLog -clean \"$@\" >> \"$OUT\" & PID=$!",
				"  trap 'kill $PID 2>/dev/null' INT TERM HUP",
				"  tail -n +1 -s 0.2 -f --pid=$PID \"$OUT\" & TAIL=$!",
				"  while wait $PID; rc=$?; kill -0 $PID 2>/dev/null; do :; done; wait $TAIL",
				"  if [ $rc -eq 24 ]; then",
				"    IFS='",
				"'; set -f; set -- $(sed -n '/^-clean$/,/^-vmargs$/p' \"$OUT\" | sed '1d;/^-vmargs$/d'); set +f; unset IFS; continue",
				"  fi",
				"  [ $rc -eq 23 ] || exit $rc",
				"done");
		Files.write(script, lines);
		Files.setPosixFilePermissions(script, PosixFilePermissions.fromString("rwxr-xr-x"));
		// The launcher's ini beside it (eclipse.launcher): the client compares it before and after a p2 update.
		Files.write(script.resolveSibling("Zalralix.ini"), List.of("-vmargs", "--add-exports", "java.security.jgss/sun.security.krb5=ALL-UNNAMED"));
	}

	/** The jar that p2 installed for a bundle (plugins/id_version.jar). */
	private static Path installedJar(final Path client, final String symbolicName) throws IOException {
		try (Stream<Path> list = Files.list(client.resolve("plugins"))) {
			return list.filter(p -> p.getFileName().toString().matches(Pattern.quote(symbolicName) + "_[^_]+\\.jar")).findFirst()
					.orElseThrow(() -> new IllegalStateException(symbolicName + " is not installed"));
		}
	}

	private static List<Path> readClasspath(final Path file) throws IOException {
		final String text = Files.readString(file).trim();
		if (text.isEmpty()) {
			return List.of();
		}
		return Stream.of(text.split(java.io.File.pathSeparator)).map(Path::of).collect(Collectors.toList());
	}

	static Manifest manifest(final Path jar) throws IOException {
		try (JarFile file = new JarFile(jar.toFile())) {
			final Manifest manifest = file.getManifest();
			return manifest == null ? new Manifest() : manifest;
		}
	}

	static String symbolicName(final Manifest manifest) {
		final String value = manifest.getMainAttributes().getValue("Bundle-SymbolicName");
		return value == null ? null : value.split(";")[0].trim();
	}

	private static String fileArtifact(final Path jar) {
		final Matcher m = FILE_NAME.matcher(jar.getFileName().toString());
		return m.matches() ? m.group(1) : jar.getFileName().toString().replaceFirst("\\.jar$", "");
	}

	private static String fileVersion(final Path jar) {
		final Matcher m = FILE_NAME.matcher(jar.getFileName().toString());
		return m.matches() ? m.group(2) + (m.group(3) == null ? "" : m.group(3)) : "0";
	}

	/** A Maven version as an OSGi version: up to three numbers, the rest as qualifier. */
	static String osgiVersion(final String mavenVersion) {
		final Matcher m = Pattern.compile("(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?[.-]?(.*)").matcher(mavenVersion);
		if (!m.matches()) {
			return "0.0.0";
		}
		final String version = m.group(1) + "." + (m.group(2) == null ? "0" : m.group(2)) + "." + (m.group(3) == null ? "0" : m.group(3));
		final String qualifier = m.group(4).replaceAll("[^A-Za-z0-9_-]", "_");
		return qualifier.isEmpty() ? version : version + "." + qualifier;
	}

	static void delete(final Path dir) throws IOException {
		if (!Files.exists(dir)) {
			return;
		}
		try (Stream<Path> walk = Files.walk(dir)) {
			walk.sorted(Comparator.reverseOrder()).forEach(p -> {
				try {
					Files.delete(p);
				} catch (final IOException e) {
					throw new UncheckedIOException(e);
				}
			});
		}
	}
}
