package com.zalralix.client.launch;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Installs the assembled bundles the way the client's update code expects (McP2UpdateManager): p2's publisher
 * publishes them with the product {@value #PRODUCT} to a p2 repository, p2's director installs that product into
 * profile {@value #PROFILE}, and a second repository gets a newer product with a newer version of
 * {@value #UPDATED_BUNDLE} (an update site for the stand-in's handshake). The tools run as Eclipse applications
 * on the assembled bundles and p2's publisher and director bundles.
 */
final class McClientP2Installer {

	static final String PRODUCT = "com.zalralix.client.product";
	static final String PROFILE = "ZalralixProduct";
	static final String UPDATED_BUNDLE = "com.zalralix.client.licensepage";

	/** The IU property that marks the client's root for McP2UpdateManager's install and update queries. */
	private static final String ROOT_PROPERTY = "com.zalralix.root.iu";

	private final Path launcher;
	private final Path framework;
	private final Path configuration;

	/** The tools' own configuration area holds a config.ini that names the assembled bundles and the tools. */
	McClientP2Installer(final Path launcher, final Path framework, final Path configuration) {
		this.launcher = launcher;
		this.framework = framework;
		this.configuration = configuration;
	}

	/**
	 * Publishes the bundles of plugins (with the product that requires each at its version and starts those of
	 * startLevels, "level:start") to repository, installs the product into client, and publishes updateRepository.
	 */
	void install(final Path plugins, final Map<String, String> startLevels, final Map<String, String> properties, final Path repository,
			final Path client, final Path updateRepository) throws IOException {
		final List<String[]> bundles = new ArrayList<>();
		try (Stream<Path> list = Files.list(plugins)) {
			for (final Path bundle : list.sorted().collect(Collectors.toList())) {
				bundles.add(bundle(bundle));
			}
		}
		publish(plugins.getParent(), repository, bundles, "1.0.0", startLevels, properties, List.of());
		// The director runs while the update site is published (in a configuration and p2 data area of its own)
		final Path directorConfiguration = this.configuration.resolveSibling("configuration-director");
		McClientAssembler.delete(directorConfiguration);
		Files.createDirectories(directorConfiguration);
		final List<String> config = new ArrayList<>(Files.readAllLines(this.configuration.resolve("config.ini")));
		config.add("eclipse.p2.data.area=@config.dir/p2");
		Files.write(directorConfiguration.resolve("config.ini"), config);
		final Process director = start(directorConfiguration, "org.eclipse.equinox.p2.director", "-repository", repository.toUri().toString(), "-installIU", PRODUCT,
				"-destination", client.toString(), "-profile", PROFILE, "-profileProperties", "org.eclipse.update.install.features=true",
				"-roaming", "-p2.os", "linux", "-p2.ws", "gtk", "-p2.arch", arch());

		// The update site: the product 1.0.1 with UPDATED_BUNDLE one micro version newer (same qualifier, as the
		// consistency check of a read-write installation wants)
		final Path updatePlugins = updateRepository.resolveSibling(updateRepository.getFileName() + "-bundles").resolve("plugins");
		McClientAssembler.delete(updatePlugins);
		Files.createDirectories(updatePlugins);
		for (final String[] bundle : bundles) {
			if (UPDATED_BUNDLE.equals(bundle[0])) {
				final Path jar = plugins.resolve(bundle[3]);
				final Manifest manifest = McClientAssembler.manifest(jar);
				bundle[1] = newerVersion(bundle[1]);
				manifest.getMainAttributes().putValue("Bundle-Version", bundle[1]);
				McClientAssembler.rewrite(jar, updatePlugins.resolve(bundle[3]), manifest);
			}
		}
		try {
			publish(updatePlugins.getParent(), updateRepository, bundles, "1.0.1", startLevels, properties,
					List.of("-contextMetadata", repository.toUri().toString()));
		} catch (final IOException | RuntimeException e) {
			director.destroy();
			throw e;
		}
		await(director, "org.eclipse.equinox.p2.director");
	}

	/** The next micro version, qualifier kept. */
	static String newerVersion(final String version) {
		final String[] parts = version.split("\\.", 4);
		return parts[0] + "." + parts[1] + "." + (Integer.parseInt(parts[2]) + 1) + (parts.length > 3 ? "." + parts[3] : "");
	}

	/**
	 * The bundles of source/plugins and the product (written beside them) to a new repository; the product's other
	 * bundles come from the context repositories.
	 */
	private void publish(final Path source, final Path repository, final List<String[]> bundles, final String productVersion,
			final Map<String, String> startLevels, final Map<String, String> properties, final List<String> context) throws IOException {
		McClientAssembler.delete(repository);
		final String uri = repository.toUri().toString();
		run("org.eclipse.equinox.p2.publisher.FeaturesAndBundlesPublisher", "-metadataRepository", uri, "-artifactRepository", uri,
				"-source", source.toString(), "-publishArtifacts", "-compress");
		final Path product = source.resolve("product/client.product");
		Files.createDirectories(product.getParent());
		final List<String> lines = new ArrayList<>();
		lines.add("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		lines.add("<?pde version=\"3.5\"?>");
		lines.add("<product name=\"zalralix client\" id=\"" + PRODUCT + "\" uid=\"" + PRODUCT + "\" version=\"" + productVersion + "\" application=\""
				+ McClientAssembler.APPLICATION + "\" useFeatures=\"false\" includeLaunchers=\"false\">");
		lines.add("  <plugins>");
		for (final String[] bundle : bundles) {
			lines.add("    <plugin id=\"" + bundle[0] + "\" version=\"" + bundle[1] + "\"" + (bundle[2] == null ? "" : " fragment=\"true\"") + "/>");
		}
		lines.add("  </plugins>");
		lines.add("  <configurations>");
		startLevels.forEach((id, level) -> lines.add("    <plugin id=\"" + id + "\" autoStart=\"" + level.endsWith(":start") + "\" startLevel=\""
				+ level.split(":")[0] + "\"/>"));
		properties.forEach((name, value) -> lines.add("    <property name=\"" + name + "\" value=\"" + value + "\"/>"));
		lines.add("  </configurations>");
		lines.add("</product>");
		Files.write(product, lines);
		Files.write(product.resolveSibling("p2.inf"), List.of("properties.0.name=" + ROOT_PROPERTY, "properties.0.value=true"));
		final List<String> args = new ArrayList<>(List.of("-metadataRepository", uri, "-artifactRepository", uri, "-productFile", product.toString(),
				"-append", "-flavor", "tooling", "-configs", "gtk.linux." + arch()));
		args.addAll(context);
		run("org.eclipse.equinox.p2.publisher.ProductPublisher", args.toArray(new String[0]));
	}

	/** Symbolic name, version, fragment host (or null) and file name of a jar or folder bundle. */
	private static String[] bundle(final Path bundle) throws IOException {
		final Manifest manifest;
		if (Files.isDirectory(bundle)) {
			try (InputStream in = Files.newInputStream(bundle.resolve(JarFile.MANIFEST_NAME))) {
				manifest = new Manifest(in);
			}
		} else {
			manifest = McClientAssembler.manifest(bundle);
		}
		final Attributes main = manifest.getMainAttributes();
		final String version = main.getValue("Bundle-Version");
		return new String[] { McClientAssembler.symbolicName(manifest), version == null ? "0.0.0" : version.trim(), main.getValue("Fragment-Host"),
				bundle.getFileName().toString() };
	}

	static String arch() {
		final String arch = System.getProperty("os.arch");
		return "amd64".equals(arch) ? "x86_64" : arch;
	}

	/** Runs an Eclipse application of the tools' configuration; fails the build when it fails. */
	private void run(final String application, final String... args) throws IOException {
		await(start(this.configuration, application, args), application);
	}

	private Process start(final Path configurationArea, final String application, final String... args) throws IOException {
		final List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Dosgi.framework=" + this.framework.toUri(), "-jar", this.launcher.toString(), "-configuration", configurationArea.toString(),
				"-application", application, "-nosplash", "-consoleLog"));
		command.addAll(List.of(args));
		return new ProcessBuilder(command).inheritIO().start();
	}

	private static void await(final Process process, final String application) throws IOException {
		try {
			final int exit = process.waitFor();
			if (exit != 0) {
				throw new IOException(application + " failed (exit code " + exit + ")");
			}
		} catch (final InterruptedException e) {
			process.destroy();
			Thread.currentThread().interrupt();
			throw new IOException(application + " interrupted", e);
		}
	}
}
