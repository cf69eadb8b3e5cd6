package com.zalralix.util;

/** What the client runs on: operating system, Java version, run mode. */
public class MPlatform {
	private final String osName = System.getProperty("os.name", "");
	private final String javaVersion = System.getProperty("java.version", "");
	private final int javaFeature = Runtime.version().feature();
	private volatile boolean workspaceAnalyzer;

	public boolean isWindows() {
		return this.osName.startsWith("Windows");
	}

	public boolean isMacOSX() {
		return this.osName.startsWith("Mac");
	}

	public boolean isLinux() {
		return this.osName.startsWith("Linux");
	}

	/** The client runs as a stand-alone application, never in a browser. */
	public boolean isApplet() {
		return false;
	}

	public boolean isNewGenerationPlugin() {
		return false;
	}

	/** Set when the client runs as the workspace client's Java analyzer. */
	public boolean isWorkspaceAnalyzer() {
		return this.workspaceAnalyzer;
	}

	public void setWorkspaceAnalyzer(final boolean workspaceAnalyzer) {
		this.workspaceAnalyzer = workspaceAnalyzer;
	}

	public boolean isJava150_016() {
		return this.javaVersion.equals("1.5.0_16");
	}

	public boolean isJava160OrNewer() {
		return this.javaFeature >= 6;
	}

	public boolean isJava170OrNewer() {
		return this.javaFeature >= 7;
	}

	public boolean isJava180OrNewer() {
		return this.javaFeature >= 8;
	}

	public boolean isAnimationCapable() {
		return !java.awt.GraphicsEnvironment.isHeadless();
	}

	public String getJavaVersionAndVendor() {
		return this.javaVersion + " (" + System.getProperty("java.vendor", "") + ")";
	}

	/** Replaces the characters that no supported file system allows in a name with '_'. */
	public String removeIllegalCharsInFilename(final String name) {
		return name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_");
	}

	/** Sets the system properties the Swing application needs on this platform. */
	public void setSystemPropertiesForApplication() {
		if (isMacOSX()) {
			System.setProperty("apple.laf.useScreenMenuBar", "true");
			System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Jaconomy");
		}
		System.setProperty("sun.awt.noerasebackground", "true");
	}

	@Override
	public String toString() {
		return this.osName + " " + System.getProperty("os.version", "") + ", Java " + getJavaVersionAndVendor();
	}
}
