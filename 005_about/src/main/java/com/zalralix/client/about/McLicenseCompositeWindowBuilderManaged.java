/*
 * Builds an SWT license viewer: a two-pane sash holds a component list on the left and, on the
 * right, a header with a license link above a stacked area of alternative views. The stacked area
 * is a StackLayout with four children: an HTML browser page, a URL browser page with
 * home/back/forward buttons and a page link, a "No license selected" placeholder, and a read-only
 * styled text. After all widgets exist, the constructor calls initDataBindings, which pushes
 * bean-model values into the list items, the styled text and the header link, never in the other
 * direction. Protected getters hand the widgets and models to subclasses and same-package code.
 */
package com.zalralix.client.about;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateListStrategy;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.List;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Every widget field is final and assigned exactly once in the constructor, so the getters below
 * never return null once construction has finished.
 */
public class McLicenseCompositeWindowBuilderManaged extends Composite {
	private Binding licenseTitle;
	private final DataBindingContext m_bindingContext;
	/**
	 * Each model is created here rather than passed in. This lets the bindings in initDataBindings
	 * attach to a fixed instance, so callers must update these objects instead of replacing them.
	 */
	private final McLicenseListModel listModel = new McLicenseListModel();
	private final McLicenseModel licenseTXTModel = new McLicenseModel();
	private final McLicenseModel licenseHTMLModel = new McLicenseModel();
	private final McNoLicenseSelectedModel noLicenseSelectedModel = new McNoLicenseSelectedModel();
	private final McLicenseURLModel licenseURLModel = new McLicenseURLModel();
	private final List list;
	private final StyledText styledText;
	private final Link link;

	private final ScrolledComposite scrolledBrowserURL;
	private final McObservableBrowser browserURL;
	private final Composite noLicenseSelectedComposite;
	private final Composite scrolledBrowserCompositeHTML;
	private final Composite scrolledBrowserCompositeURL;
	private final Button homeButton;
	private final Button backButton;
	private final Button forwardButton;
	private final Composite scrolledStyledTextScrollBrowserComposite;
	private final Link browserLink;
	private final Composite composite;
	private final Composite composite_1;
	private final SashForm sashForm;
	private final Composite composite_2;
	private final Composite composite_3;
	private final Link link_1;
	private final ScrolledComposite scrolledBrowserHTML;
	private final McObservableBrowser browserHTML;
	private final Composite composite_4;

	public McLicenseCompositeWindowBuilderManaged(final Composite parent, final int style)
	{
		super(parent, style);
		final GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		setLayout(gridLayout);

		// The sash has exactly two children, composite and composite_1, and setWeights near the
		// end of the constructor relies on that count.
		sashForm = new SashForm(this, SWT.SMOOTH);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		composite = new Composite(sashForm, SWT.NONE);
		// Two columns: the "Component" label and link_1 share the first row, and the scrolled list
		// below spans both columns.
		final GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.verticalSpacing = 0;
		gl_composite.marginWidth = 0;
		gl_composite.marginHeight = 0;
		gl_composite.horizontalSpacing = 0;
		composite.setLayout(gl_composite);

		final Label lblComponent = new Label(composite, SWT.NONE);
		lblComponent.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		lblComponent.setText("Component");

		link_1 = new Link(composite, SWT.NONE);
		link_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		final ScrolledComposite scrolledList = new ScrolledComposite(composite, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		scrolledList.setExpandHorizontal(true);
		scrolledList.setExpandVertical(true);

		list = new List(scrolledList, SWT.BORDER);
		list.setToolTipText("Licenses for certain components of Zalralix 2.0");
		scrolledList.setContent(list);
		// The minimum size is measured once, while the list is still empty. Items added later
		// through the binding do not change it here.
		scrolledList.setMinSize(list.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		composite_1 = new Composite(sashForm, SWT.NONE);
		final GridLayout gl_composite_1 = new GridLayout(1, false);
		gl_composite_1.horizontalSpacing = 0;
		gl_composite_1.verticalSpacing = 0;
		gl_composite_1.marginWidth = 0;
		gl_composite_1.marginHeight = 0;
		composite_1.setLayout(gl_composite_1);

		final Composite scrolledStyledTextHeader = new Composite(composite_1, SWT.NONE);
		scrolledStyledTextHeader.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		final GridLayout gl_scrolledStyledTextHeader = new GridLayout(2, false);
		gl_scrolledStyledTextHeader.marginWidth = 0;
		gl_scrolledStyledTextHeader.marginHeight = 0;
		gl_scrolledStyledTextHeader.verticalSpacing = 0;
		scrolledStyledTextHeader.setLayout(gl_scrolledStyledTextHeader);

		final Label lblLicense = new Label(scrolledStyledTextHeader, SWT.NONE);
		lblLicense.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		lblLicense.setText("License");

		link = new Link(scrolledStyledTextHeader, SWT.NONE);
		link.setToolTipText("Link to license (click to open in browser)");
		link.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		scrolledStyledTextScrollBrowserComposite = new Composite(composite_1, SWT.NONE);
		// Nothing in the constructor sets a topControl for this StackLayout, so none of its four
		// children is chosen as the visible page here.
		scrolledStyledTextScrollBrowserComposite.setLayout(new StackLayout());
		scrolledStyledTextScrollBrowserComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		scrolledBrowserCompositeHTML = new Composite(scrolledStyledTextScrollBrowserComposite, SWT.NONE);
		final GridLayout gl_scrolledBrowserCompositeHTML = new GridLayout(1, false);
		gl_scrolledBrowserCompositeHTML.verticalSpacing = 0;
		gl_scrolledBrowserCompositeHTML.marginWidth = 0;
		gl_scrolledBrowserCompositeHTML.marginHeight = 0;
		gl_scrolledBrowserCompositeHTML.horizontalSpacing = 0;
		scrolledBrowserCompositeHTML.setLayout(gl_scrolledBrowserCompositeHTML);

		scrolledBrowserHTML = new ScrolledComposite(scrolledBrowserCompositeHTML, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledBrowserHTML.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		scrolledBrowserHTML.setExpandHorizontal(true);
		scrolledBrowserHTML.setExpandVertical(true);

		// JavaScript is turned off only for this HTML browser. browserURL below keeps the Browser
		// default.
		browserHTML = new McObservableBrowser(scrolledBrowserHTML, SWT.NONE);
		browserHTML.setToolTipText("License of component selected");
		browserHTML.setJavascriptEnabled(false);
		scrolledBrowserHTML.setContent(browserHTML);
		// Like the list, the minimum scroll size is taken from the browser's size before any
		// content is loaded.
		scrolledBrowserHTML.setMinSize(browserHTML.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		scrolledBrowserCompositeURL = new Composite(scrolledStyledTextScrollBrowserComposite, SWT.NONE);
		final GridLayout gl_scrolledBrowserCompositeURL = new GridLayout(1, false);
		gl_scrolledBrowserCompositeURL.horizontalSpacing = 0;
		gl_scrolledBrowserCompositeURL.verticalSpacing = 0;
		gl_scrolledBrowserCompositeURL.marginWidth = 0;
		gl_scrolledBrowserCompositeURL.marginHeight = 0;
		scrolledBrowserCompositeURL.setLayout(gl_scrolledBrowserCompositeURL);

		composite_4 = new Composite(scrolledBrowserCompositeURL, SWT.NONE);
		composite_4.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		// Four columns hold the home, back and forward buttons plus composite_3. Only composite_3
		// grabs extra width, so the buttons stay at their natural size on the left.
		final GridLayout gl_composite_4 = new GridLayout(4, false);
		gl_composite_4.marginBottom = 2;
		gl_composite_4.marginTop = 2;
		gl_composite_4.verticalSpacing = 0;
		gl_composite_4.marginHeight = 0;
		gl_composite_4.marginWidth = 0;
		composite_4.setLayout(gl_composite_4);

		homeButton = new Button(composite_4, SWT.NONE);
		homeButton.setToolTipText("Show license page");
		homeButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		// All three buttons load their icons from the plugin id given here, not from this bundle's
		// own id, so the images depend on that plugin being present.
		homeButton.setImage(ResourceManager.getPluginImage("com.zalralix.client.licensepage", "icons/Home.png"));

		backButton = new Button(composite_4, SWT.NONE);
		backButton.setToolTipText("Show previous page");
		backButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		backButton.setImage(ResourceManager.getPluginImage("com.zalralix.client.licensepage", "icons/Back.png"));

		forwardButton = new Button(composite_4, SWT.NONE);
		forwardButton.setToolTipText("Show next page");
		forwardButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		forwardButton.setImage(ResourceManager.getPluginImage("com.zalralix.client.licensepage", "icons/Forward.png"));

		composite_3 = new Composite(composite_4, SWT.NONE);
		composite_3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		final GridLayout gl_composite_3 = new GridLayout(1, false);
		gl_composite_3.verticalSpacing = 0;
		gl_composite_3.marginHeight = 0;
		gl_composite_3.marginWidth = 0;
		composite_3.setLayout(gl_composite_3);

		composite_2 = new Composite(composite_3, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// The shadow-coloured background combined with the 1-pixel margins of gl_composite_2 shows
		// as a thin frame around the white browserLink.
		composite_2.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		final GridLayout gl_composite_2 = new GridLayout(1, false);
		gl_composite_2.verticalSpacing = 1;
		gl_composite_2.marginWidth = 1;
		gl_composite_2.marginHeight = 1;
		gl_composite_2.horizontalSpacing = 1;
		composite_2.setLayout(gl_composite_2);

		browserLink = new Link(composite_2, SWT.NONE);
		browserLink.setToolTipText("Link to page shown");
		browserLink.setText("<a>Link</a>");
		browserLink.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		browserLink.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		scrolledBrowserURL = new ScrolledComposite(scrolledBrowserCompositeURL, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledBrowserURL.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// A fixed size is set here even though the GridData fills the cell. Once the parent lays
		// out, the layout overrides this size.
		scrolledBrowserURL.setSize(270, 269);
		scrolledBrowserURL.setExpandHorizontal(true);
		scrolledBrowserURL.setExpandVertical(true);

		browserURL = new McObservableBrowser(scrolledBrowserURL, SWT.NONE);
		browserURL.setToolTipText("License of component selected");
		scrolledBrowserURL.setContent(browserURL);
		scrolledBrowserURL.setMinSize(browserURL.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// The stack holds four children, in this order: the HTML page, the URL page, this
		// placeholder, and the styled text created next.
		noLicenseSelectedComposite = new Composite(scrolledStyledTextScrollBrowserComposite, SWT.BORDER);
		noLicenseSelectedComposite.setToolTipText("No license selected, select a license in the component list to the left");
		noLicenseSelectedComposite.setLayout(new GridLayout(1, false));

		final Label noLicenseSelectedLabel = new Label(noLicenseSelectedComposite, SWT.NONE);
		noLicenseSelectedLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
		noLicenseSelectedLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		noLicenseSelectedLabel.setAlignment(SWT.CENTER);
		noLicenseSelectedLabel.setText("No license selected");

		// Because of READ_ONLY, the user cannot edit the text. That fits the binding, which only
		// copies the model's license text into this widget.
		styledText = new StyledText(scrolledStyledTextScrollBrowserComposite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
		styledText.setToolTipText("License of component selected");
		styledText.setTabs(2);
		// The weights give the list pane one third of the width and the license pane two thirds.
		// The array length must equal the number of sash children (two), otherwise SWT rejects it
		// with an IllegalArgumentException.
		sashForm.setWeights(new int[] { 1, 2 });
		// This must run last because the bindings read list, styledText and link, which would
		// still be null if it ran earlier.
		m_bindingContext = initDataBindings();

	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public String toString()
	{
		// Produces "McLicenseComposite: " followed by the standard widget description from
		// Composite.toString.
		final StringBuilder sb = new StringBuilder();
		sb.append("McLicenseComposite: ");
		sb.append(super.toString());
		return sb.toString();
	}

	/**
	 * These getters expose the shared model instances. Code that changes their bean properties
	 * updates the bound widgets through the bindings.
	 */
	protected McLicenseListModel getListModel()
	{
		return listModel;
	}

	protected McLicenseModel getLicenseTXTModel()
	{
		return licenseTXTModel;
	}

	protected McLicenseModel getLicenseHTMLModel()
	{
		return licenseHTMLModel;
	}

	protected McNoLicenseSelectedModel getNoLicenseSelectedModel()
	{
		return noLicenseSelectedModel;
	}

	protected McLicenseURLModel getLicenseURLModel()
	{
		return licenseURLModel;
	}

	protected Link getLink()
	{
		return link;
	}

	protected List getList()
	{
		return list;
	}

	protected ScrolledComposite getScrolledBrowserURL()
	{
		return scrolledBrowserURL;
	}

	/**
	 * Declared as a plain Browser, although the field is a McObservableBrowser. Callers of this
	 * getter see only the Browser API, unlike getBrowserHTML.
	 */
	protected Browser getBrowserURL()
	{
		return browserURL;
	}

	protected Button getBackButton()
	{
		return backButton;
	}

	protected Button getForwardButton()
	{
		return forwardButton;
	}

	protected Composite getScrolledStyledTextScrollBrowserComposite()
	{
		return scrolledStyledTextScrollBrowserComposite;
	}

	protected Button getHomeButton()
	{
		return homeButton;
	}

	protected Link getBrowserLink()
	{
		return browserLink;
	}

	protected Composite getScrolledBrowserCompositeURL()
	{
		return scrolledBrowserCompositeURL;
	}

	protected StyledText getStyledText()
	{
		return styledText;
	}

	/**
	 * Creates three bindings. In each, the widget is the target and the bean property is the
	 * model.
	 */
	protected DataBindingContext initDataBindings()
	{
		final DataBindingContext bindingContext = new DataBindingContext();
		// The list widget's items are the target, so the list shows whatever the listLicenseTitles
		// property of listModel holds.
		final IObservableList listObserveItemsObserveListWidget = SWTObservables.observeItems(list);
		// The property is read by name through bean introspection, so renaming the getter in
		// listModel breaks this binding at run time, not at compile time.
		final IObservableList listModelListLicenseTitlesObserveList = BeansObservables.observeList(Realm.getDefault(), listModel, "listLicenseTitles");
		// POLICY_NEVER on the target-to-model strategy stops list edits from reaching the model.
		// The null model-to-target strategy falls back to the default, which copies model changes
		// into the widget.
		bindingContext.bindList(listObserveItemsObserveListWidget, listModelListLicenseTitlesObserveList, new UpdateListStrategy(UpdateListStrategy.POLICY_NEVER), null);
		final IObservableValue styledTextObserveTextObserveWidget = SWTObservables.observeText(styledText, SWT.NONE);
		final IObservableValue licenseModelLicenseObserveValue = BeansObservables.observeValue(licenseTXTModel, "license");
		// Same one-way pattern: licenseTXTModel's "license" value fills the styled text, and text
		// changes are never written back.
		bindingContext.bindValue(styledTextObserveTextObserveWidget, licenseModelLicenseObserveValue, new UpdateValueStrategy(UpdateValueStrategy.POLICY_NEVER), null);
		final IObservableValue linkObserveTextObserveWidget = SWTObservables.observeText(link);
		final IObservableValue licenseURLModelLicenseURLObserveValue = BeansObservables.observeValue(licenseURLModel, "licenseURL");
		// The header link's text follows licenseURLModel's "licenseURL" property one way. Because
		// a Link renders its text as markup, the value set on the model is what defines any
		// clickable anchor.
		bindingContext.bindValue(linkObserveTextObserveWidget, licenseURLModelLicenseURLObserveValue, new UpdateValueStrategy(UpdateValueStrategy.POLICY_NEVER), null);
		// Only these three bindings are created. The HTML model, the no-selection model and both
		// browsers get no binding here.
		return bindingContext;
	}

	protected Composite getNoLicenseSelectedComposite()
	{
		return noLicenseSelectedComposite;
	}

	protected Composite getScrolledBrowserCompositeHTML()
	{
		return scrolledBrowserCompositeHTML;
	}

	/**
	 * Returns the concrete McObservableBrowser type, so callers can use its extra API beyond
	 * Browser.
	 */
	protected McObservableBrowser getBrowserHTML()
	{
		return browserHTML;
	}
}
