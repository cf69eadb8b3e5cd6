/*
 * Builds a sorted list of license rows from the bundles of the running OSGi framework, for display
 * through bean property events. The constructor runs addRows and then sortRows, so each instance
 * holds a snapshot taken at creation. For each non-fragment bundle, addRows tries three sources in
 * turn and moves to the next only when the earlier ones added no row: a License.properties file
 * naming a URL, LICENSE text or HTML files in the licenses folder, and the Bundle-License manifest
 * header. McLicenseFileFormat recognises those files and hands their content to addLicense.
 */
package com.zalralix.client.about;

import com.zalralix.util.errorhandling.McError;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

public class McLicenseListModel extends McAbstractBean {

	/**
	 * The constant decides whether file content lands in the plain-text or the HTML slot of the
	 * new row; the URL and the other slot stay null.
	 */
	private enum McLicenseFileFormat {

		TXT(Arrays.asList("LICENSE"), Arrays.asList("TXT")) {
			@Override
			public void addRow(McLicenseListModel licenseListModel, int bundlePriority, String bundleName, String bundleVersion, String bundleVendor, String licenseAsString) {
				if (licenseListModel != null) {
					licenseListModel.addLicense(bundlePriority, bundleName, bundleVersion, bundleVendor, null, licenseAsString, null);
				}
			}
		},

		HTML(Arrays.asList("LICENSE"), Arrays.asList("HTM", "HTML")) {
			@Override
			public void addRow(McLicenseListModel licenseListModel, int bundlePriority, String bundleName, String bundleVersion, String bundleVendor, String licenseAsString) {
				if (licenseListModel != null) {
					licenseListModel.addLicense(bundlePriority, bundleName, bundleVersion, bundleVendor, null, null, licenseAsString);
				}
			}
		};

		private final List<String> fileNames;
		private final List<String> fileExtensions;

		McLicenseFileFormat(List<String> fileNames, List<String> fileExtensions) {
			this.fileNames = fileNames;
			this.fileExtensions = fileExtensions;
		}

		/**
		 * Upper-cases the path with a fixed locale and tests every NAME.EXT suffix, so
		 * /resources/licenses/license.html becomes /RESOURCES/LICENSES/LICENSE.HTML and matches
		 * HTML; only the suffix counts, so MYLICENSE.TXT matches too. A null path gives false.
		 */
		protected boolean isFileFormat(String filePath) {
			if (filePath != null) {
				final String filePathInUpperCase = filePath.toUpperCase(Locale.US);
				if (filePathInUpperCase != null) {

					for (final String fileExtension : fileExtensions) {

						for (final String fileName : fileNames) {

							if (filePathInUpperCase.endsWith(fileName + "." + fileExtension)) {
								return true;
							}
						}
					}
				}
			}
			return false;
		}

		/**
		 * Returns the first matching constant in declaration order, or null, which makes the
		 * caller skip the file.
		 */
		public static McLicenseFileFormat getLicenseFileFormat(String filePath) {

			for (final McLicenseFileFormat licenseFileFormat : McLicenseFileFormat.values()) {
				if (licenseFileFormat.isFileFormat(filePath)) {
					return licenseFileFormat;
				}
			}
			return null;
		}

		public abstract void addRow(McLicenseListModel licenseListModel, int bundlePriority, String bundleName, String bundleVersion, String bundleVendor, String licenseAsString);
	}

	/**
	 * Replaced as a whole by setListRows; addLicense appends to whichever list is current.
	 */
	private List<McLicenseListRowModel> listRows = new ArrayList<>();

	/**
	 * Returns the first argument that is non-null and not blank, untrimmed, else an empty string;
	 * for example (null, "  ", "org.sample") gives "org.sample". Titles use it to prefer the
	 * properties name, then Bundle-Name, then the symbolic name.
	 */
	private static String firstNonEmptyNonNullString(String... strings) {
		if (strings != null) {
			for (final String string : strings) {
				if ((string != null) && !string.trim().isEmpty()) {
					return string;
				}
			}
			return "";
		} else {
			return "";
		}
	}

	/**
	 * Does nothing without a bundle context. A bundle is skipped when it or its symbolic name,
	 * version or headers are null, or when it declares a Fragment-Host. An IOException from any
	 * license resource is wrapped by McError.create and thrown, ending the scan and the
	 * constructor.
	 */
	private void addRows() {
		final BundleContext bundleContext = Activator.getContext();
		if (bundleContext != null) {
			final Bundle[] bundles = bundleContext.getBundles();
			if (bundles != null) {
				for (final Bundle bundle : bundles) {
					if (bundle != null) {
						final String symbolicName = bundle.getSymbolicName();
						final Version version = bundle.getVersion();
						final Dictionary<?, ?> headers = bundle.getHeaders();
						if ((symbolicName != null) && (version != null) && (headers != null)) {
							final Object nameAsObject = headers.get("Bundle-Name");
							final String nameAsString = (nameAsObject instanceof String) ? (String) nameAsObject : "";
							final Object vendorAsObject = headers.get("Bundle-Vendor");
							final String vendorAsString = (vendorAsObject instanceof String) ? (String) vendorAsObject : "";
							final Object fragmentHostAsObject = headers.get("Fragment-Host");
							final String fragmentHostAsString = (fragmentHostAsObject instanceof String) ? (String) fragmentHostAsObject : "";
							if (fragmentHostAsString.isEmpty()) {
								String bundleName;
								int bundlePriority;
								// Used unless License.properties supplies a parseable
								// BundlePriority; lower values sort first.
								final int DEFAULT_BUNDLE_PRIORITY = 10;
								boolean licensesFound = false;

								// Searches only directly in the folder, without recursing.
								final Enumeration<URL> licensePropertiesFiles = bundle.findEntries("/resources/licenses/", "License.properties", false);
								if ((licensePropertiesFiles != null) && licensePropertiesFiles.hasMoreElements()) {
									final URL licensePropertiesFile = licensePropertiesFiles.nextElement();
									// The properties file is read only when exactly one match
									// exists; otherwise name and priority take the defaults.
									if ((licensePropertiesFile != null) && (!licensePropertiesFiles.hasMoreElements())) {
										try {
											final InputStream licenseFileInputStream = licensePropertiesFile.openStream();
											if (licenseFileInputStream != null) {
												final Properties licenseFileProperties = new Properties();
												licenseFileProperties.load(licenseFileInputStream);

												// Null when the key is absent; the title then falls
												// back to the later candidates.
												bundleName = licenseFileProperties.getProperty("BundleName");

												int bundlePriorityFromString;
												// BundlePriority=5 gives 5, while a missing key or a
												// value such as abc gives the default.
												final String bundlePriorityAsString = licenseFileProperties.getProperty("BundlePriority");
												if (bundlePriorityAsString != null) {
													try {
														bundlePriorityFromString = Integer.valueOf(bundlePriorityAsString);
													} catch (final NumberFormatException nfe) {
														bundlePriorityFromString = DEFAULT_BUNDLE_PRIORITY;
													}
												} else {
													bundlePriorityFromString = DEFAULT_BUNDLE_PRIORITY;
												}
												bundlePriority = bundlePriorityFromString;

												// The name and priority read above stay in force for
												// the later sources even when this step adds no row.
												final String licenseURL = licenseFileProperties.getProperty("LicenseURL");
												if (licenseURL != null) {
													final String licenseURLTrimmed = licenseURL.trim();
													if (!licenseURLTrimmed.isEmpty()) {
														try {
															// Built only to validate the text; a value without a
															// known protocol, such as a bare license name,
															// throws MalformedURLException and is dropped,
															// leaving licensesFound false.
															new URL(licenseURLTrimmed);

															addLicense(
																	bundlePriority,
																	firstNonEmptyNonNullString(
																			bundleName,
																			nameAsString,
																			symbolicName),
																	version.toString(),
																	vendorAsString,
																	licenseURLTrimmed,
																	null,
																	null);
															licensesFound = true;
														} catch (final java.net.MalformedURLException mfue) {
															// nop
														}
													}
												}
											} else {
												bundleName = "";
												bundlePriority = DEFAULT_BUNDLE_PRIORITY;
											}
										} catch (final IOException ioe) {
											throw McError.create(ioe);
										}
									} else {
										bundleName = "";
										bundlePriority = DEFAULT_BUNDLE_PRIORITY;
									}
								} else {
									bundleName = "";
									bundlePriority = DEFAULT_BUNDLE_PRIORITY;
								}
								if (!licensesFound) {
									// Every file directly under the folder that matches a format
									// adds its own row, so LICENSE.txt and LICENSE.html together
									// give two rows.
									for (final String bundlePath : new String[] { "/resources/licenses" }) {
										final Enumeration<URL> licenseFiles = bundle.findEntries(bundlePath, null, false);
										if (licenseFiles != null) {
											while (licenseFiles.hasMoreElements()) {
												final URL licenseFileURL = licenseFiles.nextElement();
												if (licenseFileURL != null) {
													final String filePath = licenseFileURL.getFile();
													if (filePath != null) {
														final McLicenseFileFormat licenseFileFormat = McLicenseFileFormat.getLicenseFileFormat(filePath);
														if (licenseFileFormat != null) {
															try {
																final InputStream licenseFileStream = licenseFileURL.openStream();
																if (licenseFileStream != null) {
																	// Decodes with the platform default charset and
																	// copies one char at a time; the finally block
																	// closes the reader even when reading fails.
																	final InputStreamReader licenseFileReader = new InputStreamReader(licenseFileStream);
																	if (licenseFileReader != null) {
																		final StringBuffer licenseStringBuffer = new StringBuffer();
																		try {
																			for (int c = licenseFileReader.read(); c != -1; c = licenseFileReader.read()) {
																				licenseStringBuffer.appendCodePoint(c);
																			}
																		} finally {
																			licenseFileReader.close();
																		}
																		licenseFileFormat.addRow(
																			this,
																			bundlePriority,
																			firstNonEmptyNonNullString(
																				bundleName,
																				nameAsString,
																				symbolicName),
																			vendorAsString,
																			version.toString(),
																			licenseStringBuffer.toString());
																		licensesFound = true;
																	}
																}
															} catch (final IOException ioe) {
																throw McError.create(ioe);
															}
														}
													}
												}
											}
										}
									}
								}
								// Reached only when neither earlier source added a row.
								if (!licensesFound) {
									final Object licenseURLAsObject = headers.get("Bundle-License");
									final String licenseURLAsString = (licenseURLAsObject instanceof String) ? (String) licenseURLAsObject : "";
									if (!licenseURLAsString.isEmpty()) {
										// Each comma-separated entry is trimmed and validated
										// separately, so two URLs joined by ", " give two rows and
										// a malformed entry drops only itself.
										final String[] licenseURLs = (licenseURLAsString.contains(",")) ? licenseURLAsString.split(",") : new String[] { licenseURLAsString };
										for (final String licenseURL : licenseURLs) {
											if (licenseURL != null) {
												final String licenseURLTrimmed = licenseURL.trim();
												if (!licenseURLTrimmed.isEmpty()) {
													try {
														new URL(licenseURLTrimmed);

														addLicense(
															bundlePriority,
															firstNonEmptyNonNullString(
																bundleName,
																nameAsString,
																symbolicName),
															version.toString(),
															vendorAsString,
															licenseURLTrimmed,
															null,
															null);
														licensesFound = true;
													} catch (final java.net.MalformedURLException mfue) {
														// nop
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Orders by ascending priority, so 5 comes before 10, then equal priorities by title with the
	 * default locale's Collator; null rows and null titles sort before non-null ones.
	 */
	private void sortRows() {
		Collections.sort(
			listRows,
			new Comparator<McLicenseListRowModel>() {

				@Override
				public int compare(McLicenseListRowModel licenseListRowModel1, McLicenseListRowModel licenseListRowModel2) {
					if ((licenseListRowModel1 != null) && (licenseListRowModel2 != null)) {
						final int bundlePriority1 = licenseListRowModel1.getBundlePriority();
						final int bundlePriority2 = licenseListRowModel2.getBundlePriority();
						if (bundlePriority1 != bundlePriority2) {
							return bundlePriority1 - bundlePriority2;
						} else {
							final String licenseTitle1 = licenseListRowModel1.getLicenseTitle();
							final String licenseTitle2 = licenseListRowModel2.getLicenseTitle();
							if ((licenseTitle1 != null) && (licenseTitle2 != null)) {
								final java.text.Collator defaultCollator = java.text.Collator.getInstance(Locale.getDefault());
								if (defaultCollator != null) {
									return defaultCollator.compare(licenseTitle1, licenseTitle2);
								} else {
									return licenseTitle1.compareTo(licenseTitle2);
								}
							} else if (licenseTitle1 != null) {
								return 1;
							} else if (licenseTitle2 != null) {
								return -1;
							} else {
								return 0;
							}
						}
					} else if (licenseListRowModel1 != null) {
						return 1;
					} else if (licenseListRowModel2 != null) {
						return -1;
					} else {
						return 0;
					}
				}
			});
	}

	public McLicenseListModel() {
		// Add a row per license found in the installed bundles
		addRows();

		// Sort
		sortRows();
	}

	/**
	 * Appends without re-sorting, so rows added after construction sit at the end regardless of
	 * priority; URL, text and HTML are stored as given, nulls included.
	 */
	public void addLicense(int bundlePriority, String licenseTitle, String bundleVersion, String bundleVendor, String licenseURL, String licenseTXT, String licenseHTML) {
		listRows.add(new McLicenseListRowModel(bundlePriority, licenseTitle, licenseURL, licenseTXT, licenseHTML));
	}

	/**
	 * Returns the live list, not a copy; editing it directly fires no property change.
	 */
	public List<McLicenseListRowModel> getListRows() {
		return listRows;
	}

	/**
	 * The lists are compared by reference, so only a different list instance fires a change.
	 */
	public void setListRows(List<McLicenseListRowModel> newListRows) {
		final List<McLicenseListRowModel> oldListRows = this.listRows;
		if (oldListRows != newListRows) {
			this.listRows = newListRows;
			firePropertyChange("listRows", oldListRows, newListRows);
		}
	}

	/**
	 * Builds a fresh list in row order that leaves out null rows and null titles, so its positions
	 * match getListRows only when there are none of those.
	 */
	public List<String> getListLicenseTitles() {
		final List<String> listLicenseTitles = new ArrayList<>();
		for (final McLicenseListRowModel listRow : listRows) {
			if (listRow != null) {
				final String licenseTitle = listRow.getLicenseTitle();
				if (licenseTitle != null) {
					listLicenseTitles.add(licenseTitle);
				}
			}
		}
		return listLicenseTitles;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McLicenseListModel: ").append(super.toString());
		return sb.toString();
	}
}
