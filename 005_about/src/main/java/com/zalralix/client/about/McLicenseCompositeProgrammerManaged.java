/*
 * Adds behaviour to a license viewer whose widgets and models come from inherited getters: a
 * license list, a stack of views (text, HTML browser, URL browser, no-selection panel), two links
 * and home, back and forward buttons. Selecting a list row copies that row's text, HTML and URL
 * into shared models. Property-change listeners on those models then switch the stack's top
 * control and load the browser. Location listeners keep the navigation buttons and the address
 * link in step with the URL browser. All wiring happens once in the constructor, and each block is
 * skipped when its getter returns null.
 */
package com.zalralix.client.about;

import com.zalralix.util.errorhandling.McError;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class McLicenseCompositeProgrammerManaged extends McLicenseCompositeWindowBuilderManaged {

	/**
	 * Picks the URL browser when the HTML model holds a non-empty URL, otherwise the HTML browser.
	 * Non-empty HTML text is loaded in preference to the URL. For example, with empty HTML and URL
	 * "u", the URL browser gets setUrl("u"); with both empty nothing changes. stop() cancels any
	 * page still loading before new content is set.
	 */
	private void moveBrowserToLicenseURL() {
		McLicenseModel licenseHTMLModel = getLicenseHTMLModel();
		if (licenseHTMLModel != null) {
			String licenseURL = licenseHTMLModel.getLicenseURL();
			boolean licenseURLNotEmpty = licenseURL != null && !licenseURL.isEmpty();			
			Browser browser = licenseURLNotEmpty ? getBrowserURL() : getBrowserHTML();
			if (browser != null && !browser.isDisposed() && licenseHTMLModel != null) {
				String licenseHTML = licenseHTMLModel.getLicense();
				boolean licenseHTMLNotEmpty = licenseHTML != null && !licenseHTML.isEmpty();
				if (licenseHTMLNotEmpty) {
					browser.stop();
					browser.setText(licenseHTML);
				} else if (licenseURLNotEmpty) {
					browser.stop();
					browser.setUrl(licenseURL);
				}
			}
		}
	}

	/**
	 * Runs after super, so every getter below reads what the superclass built; a partly built view
	 * still constructs because each block checks its own widgets and models.
	 */
	public McLicenseCompositeProgrammerManaged(Composite parent, int style) {
		super(parent, style);

		// Update browser link
		final Browser browser = getBrowserURL();
		if (browser != null && !browser.isDisposed()) {
			final McLicenseModel licenseHTMLModel = getLicenseHTMLModel();
			if (licenseHTMLModel != null) {
				// Any change to the HTML model's license or URL reloads the browser, so the page
				// follows the list selection.
				PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent pce) {
						moveBrowserToLicenseURL();
					}
				};
				licenseHTMLModel.addPropertyChangeListener("license", propertyChangeListener);
				licenseHTMLModel.addPropertyChangeListener("licenseURL", propertyChangeListener);
			}

			// Handles events both before and after each navigation, so the buttons and link track
			// the browser's history and address even while a page is still loading.
			LocationListener locationListener = new LocationListener() {

				private void updateBrowserLink() {
					Browser browser = getBrowserURL();
					if (browser != null) {
						Link browserLink = getBrowserLink();
						if (browserLink != null && !browserLink.isDisposed()) {
							String licenseURL = browser.getUrl();
							if (licenseURL != null && !licenseURL.isEmpty()) {
								// The anchor's target and its label are both the current address;
								// a null or empty address keeps the previous link text.
								browserLink.setText("<a href=\"" + licenseURL + "\">" + licenseURL + "</a>");
							}
						}
					}
				}

				private void updateBackAndForwardButton() {
					Button backButton = getBackButton();
					Button forwardButton = getForwardButton();
					if (backButton != null && !backButton.isDisposed() && forwardButton != null && !forwardButton.isDisposed()) {
						// Reads history from the URL browser captured by the constructor, not from
						// a fresh getter call.
						backButton.setEnabled(browser.isBackEnabled());
						forwardButton.setEnabled(browser.isForwardEnabled());
					}
				}

				@Override
				public void changing(LocationEvent le) {
					updateBackAndForwardButton();
					updateBrowserLink();
				}

				@Override
				public void changed(LocationEvent le) {
					updateBackAndForwardButton();
					updateBrowserLink();
				}

			};
			browser.addLocationListener(locationListener);
		}

		// Browser link
		Link link = getLink();
		if (link != null) {
			SelectionListener selectionListener = new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent se) {
					if (se != null && se.text != null) {
						try {
							// Constructing a URL only validates the text. A malformed address ends
							// in an McError thrown from the event handler instead of a launch.
							new URL(se.text);
							Program.launch(se.text);
						} catch (MalformedURLException murle) {
							throw McError.create("Could not launch license URL (" + se.text + ")", murle);
						}
					}
				}
			};
			link.addSelectionListener(selectionListener);
		}

		// Update stacked layout
		List list = getList();
		if (list != null) {
			Composite scrolledStyledTextScrollBrowserComposite = getScrolledStyledTextScrollBrowserComposite();
			if (scrolledStyledTextScrollBrowserComposite != null && !scrolledStyledTextScrollBrowserComposite.isDisposed()) {
				Layout stackedLayoutAsLayout = scrolledStyledTextScrollBrowserComposite.getLayout();
				// Stack switching is wired only when this composite's layout is a StackLayout;
				// with any other layout the models still change but the visible view does not.
				if (stackedLayoutAsLayout instanceof StackLayout) {
					final StackLayout stackLayout = (StackLayout)stackedLayoutAsLayout;
					final McLicenseModel licenseTXTModel = getLicenseTXTModel();
					final McLicenseModel licenseHTMLModel = getLicenseHTMLModel();
					final McNoLicenseSelectedModel noLicenseSelectedModel = getNoLicenseSelectedModel();
					if (licenseTXTModel != null && licenseHTMLModel != null && noLicenseSelectedModel != null) {
						PropertyChangeListener visibleChanged = new PropertyChangeListener() {
							@Override
							public void propertyChange(PropertyChangeEvent pce) {
								// oldTopControl is read once, so each block below compares against
								// that starting control, not against one a previous block just
								// set. layout(true, true) runs only when a block really replaces
								// the top control.
								Control oldTopControl = stackLayout.topControl;
								// Style text?
								if (licenseTXTModel.isVisible()) {
									Control newTopControl = getStyledText();
									if (oldTopControl != newTopControl && !scrolledStyledTextScrollBrowserComposite.isDisposed()) {
										stackLayout.topControl = newTopControl;
										scrolledStyledTextScrollBrowserComposite.layout(true, true);
									}
								}
								// HTML / URL browser?
								if (licenseHTMLModel.isVisible()) {
									String licenseURL = licenseHTMLModel.getLicenseURL();
									boolean licenseURLNotEmpty = licenseURL != null && !licenseURL.isEmpty();
									// A non-empty URL shows the URL browser's scrolled composite;
									// otherwise the HTML one is shown.
									Control newTopControl = licenseURLNotEmpty ? getScrolledBrowserCompositeURL() : getScrolledBrowserCompositeHTML();
									if (oldTopControl != newTopControl && !scrolledStyledTextScrollBrowserComposite.isDisposed()) {
										stackLayout.topControl = newTopControl;
										scrolledStyledTextScrollBrowserComposite.layout(true, true);
									}
								}
								// Deselected?
								if (noLicenseSelectedModel.isNoLicenseSelected()) {
									Control newTopControl = getNoLicenseSelectedComposite();
									if (oldTopControl != newTopControl && !scrolledStyledTextScrollBrowserComposite.isDisposed()) {
										stackLayout.topControl = newTopControl;
										scrolledStyledTextScrollBrowserComposite.layout(true, true);
									}
								}
							}
						};
						licenseTXTModel.addPropertyChangeListener("visible", visibleChanged);
						// Registered for every property of the HTML model, so a URL change alone
						// can also switch between the URL and HTML views.
						licenseHTMLModel.addPropertyChangeListener(visibleChanged);
						noLicenseSelectedModel.addPropertyChangeListener("noLicenseSelected", visibleChanged);
					}
				}
			}

			// A named local class, so the deferred run below can call selectionChanged directly as
			// well as from list events.
			class McLicenseCompositeSelectionListener implements SelectionListener {
				public void selectionChanged() {
					Composite scrolledStyledTextScrollBrowserComposite = getScrolledStyledTextScrollBrowserComposite();
					if (scrolledStyledTextScrollBrowserComposite != null && !scrolledStyledTextScrollBrowserComposite.isDisposed()) {
						Layout stackedLayoutAsLayout = scrolledStyledTextScrollBrowserComposite.getLayout();
						if (stackedLayoutAsLayout instanceof StackLayout) {
							McLicenseListModel listModel = getListModel();
							McLicenseModel licenseTXTModel = getLicenseTXTModel();
							McLicenseModel licenseHTMLModel = getLicenseHTMLModel();
							McNoLicenseSelectedModel noLicenseSelectedModel = getNoLicenseSelectedModel();
							McLicenseURLModel licenseURLModel = getLicenseURLModel();
							if (list != null && !list.isDisposed() && listModel != null && licenseTXTModel != null && licenseHTMLModel != null && licenseURLModel != null) {
								// Exactly one selected row is needed; with none or several, every
								// model is cleared and the no-selection flag is raised.
								if (list.getSelectionCount() == 1) {
									int selectedLicenseListRowModelIndex = list.getSelectionIndex();
									java.util.List<McLicenseListRowModel> listRows = listModel.getListRows();
									if (selectedLicenseListRowModelIndex >= 0 && selectedLicenseListRowModelIndex < listRows.size()) {
										McLicenseListRowModel listRowSelected = listRows.get(selectedLicenseListRowModelIndex);
										// Assign licence to text, html or url
										if (listRowSelected != null) {
											// Text for text license
											String licenseTXT = listRowSelected.getLicenseTXT();
											// Text takes precedence. A row with text clears the
											// HTML license, an HTML-only row fills the HTML model,
											// and a row with neither leaves both empty.
											if (licenseTXT != null && !licenseTXT.isEmpty()) {
												licenseTXTModel.setLicense(licenseTXT);
												licenseHTMLModel.setLicense("");
												licenseHTMLModel.setLicenseURL("");												
											} else {
												licenseTXTModel.setLicense("");
												// HTML for HTML license
												String licenseHTML = listRowSelected.getLicenseHTML();
												if (licenseHTML != null && !licenseHTML.isEmpty()) {
													licenseHTMLModel.setLicense(licenseHTML);
													licenseHTMLModel.setLicenseURL("");
												} else {
													licenseHTMLModel.setLicense("");
													// URL for browser
													licenseHTMLModel.setLicenseURL("");
												}
											}
											// Check for URL
											String licenseURL = listRowSelected.getLicenseURL();
											// The URL is handled apart from the content. The link
											// model gets the row's HTML form, and the HTML model
											// gets the raw address, replacing the empty value set
											// above. Example: a row with only a URL leaves text
											// and HTML empty and the URL set, so the URL browser
											// is chosen.
											if (licenseURL != null && !licenseURL.isEmpty()) {
												licenseURLModel.setLicenseURL(listRowSelected.getLicenseURLAsHTML());
												licenseHTMLModel.setLicenseURL(licenseURL);
											} else {
												licenseURLModel.setLicenseURL("");
												licenseHTMLModel.setLicenseURL("");
											}
										} else {
											// A null row clears all content but still counts as a
											// selection, because the flag below is then set to
											// false.
											licenseTXTModel.setLicense("");
											licenseHTMLModel.setLicense("");
											licenseHTMLModel.setLicenseURL("");
											licenseURLModel.setLicenseURL("");
										}
										noLicenseSelectedModel.setNoLicenseSelected(false);
									} else {
										// An index outside the row list is treated like no
										// selection.
										licenseTXTModel.setLicense("");
										licenseHTMLModel.setLicense("");
										licenseHTMLModel.setLicenseURL("");
										licenseURLModel.setLicenseURL("");
										noLicenseSelectedModel.setNoLicenseSelected(true);
									}
								} else {
									licenseTXTModel.setLicense("");
									licenseHTMLModel.setLicense("");
									licenseHTMLModel.setLicenseURL("");
									licenseURLModel.setLicenseURL("");
									noLicenseSelectedModel.setNoLicenseSelected(true);
								}
							}
						}
					}
				}

				@Override
				public void widgetSelected(SelectionEvent se) {
					selectionChanged();
				}
	
				@Override
				public void widgetDefaultSelected(SelectionEvent se) {
					selectionChanged();
				}
			}
			final McLicenseCompositeSelectionListener selectionListener = new McLicenseCompositeSelectionListener();
			list.addSelectionListener(selectionListener);
			
			// Simulate selection change
			list.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					// Runs later on the UI thread, after the select(0) at the end of the
					// constructor. SWT's List.select sends no selection event, so this call brings
					// the models in line with that first row. It is skipped unless the shell
					// exists and is enabled and visible.
					Shell shell = list.getShell();
					if (shell != null && !shell.isDisposed() && shell.isEnabled() && shell.isVisible()) {
						selectionListener.selectionChanged();
					}
				}
			});

		}

		// "Home"
		Button homeButton = getHomeButton();
		if (homeButton != null) {
			SelectionListener selectionListener = new SelectionListener() {

				private void selected() {
					// Home reloads whatever license the HTML model holds, returning from any page
					// the user navigated to.
					moveBrowserToLicenseURL();
				}

				@Override
				public void widgetSelected(SelectionEvent se) {
					selected();
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent se) {
					selected();
				}
			};
			homeButton.addSelectionListener(selectionListener);
		}

		// "Back"
		if (browser != null) {
			Button backButton = getBackButton();
			if (backButton != null) {
				SelectionListener selectionListener = new SelectionListener() {
					private void selected() {
						// Disposal is checked again at click time because the browser may be
						// disposed after this listener was added.
						if (!browser.isDisposed()) {
							browser.back();
						}
					}

					@Override
					public void widgetSelected(SelectionEvent se) {
						selected();
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent se) {
						selected();
					}
				};
				backButton.addSelectionListener(selectionListener);
			}
		}

		// "Forward"
		if (browser != null) {
			Button forwardButton = getForwardButton();
			if (forwardButton != null) {
				SelectionListener selectionListener = new SelectionListener() {
					private void selected() {
						if (!browser.isDisposed()) {
							browser.forward();
						}
					}

					@Override
					public void widgetSelected(SelectionEvent se) {
						selected();
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent se) {
						selected();
					}
				};
				forwardButton.addSelectionListener(selectionListener);
			}
		}

		// Deselect all and select first license
		if (list != null) {
			// Starts from a clean state with the first row selected, if there is one. An empty
			// list stays unselected; if the deferred sync runs, it turns that into the
			// no-selection view.
			list.deselectAll();
			if (list.getItemCount() > 0) {
				list.select(0);
			}
		}
	}

	@Override
	public String toString() {
		// Prefixes the inherited description with a class label.
		StringBuilder sb = new StringBuilder();
		sb.append("McLicenseCompositeProgrammerManaged: ").append(super.toString());
		return sb.toString();
	}

}
