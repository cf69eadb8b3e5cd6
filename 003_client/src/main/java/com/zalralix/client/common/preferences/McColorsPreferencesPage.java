/*
 * Preference page with one color editor per visible theme color and one checkbox per theme toggle.
 * Developer configurations also get color and 0 to 100 integer editors for the highlight,
 * background and closed field categories. The whole UI is built in createControl, including its
 * own Defaults and Apply buttons. Every editor goes into one list, which is bound to the page's
 * store only after all editors exist. A store listener reloads editors whose preference changes,
 * the integer editors drive page validity, and OK writes all editors back only while the page is
 * valid.
 */
package com.zalralix.client.common.preferences;

import com.zalralix.client.McClientApplication;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.layer.gui.theme.McClientThemeManager;
import com.zalralix.client.layer.gui.theme.McColorDefinition;
import com.zalralix.client.layer.gui.theme.MiData;
import com.zalralix.client.main.McClientMain;
import com.zalralix.client.main.local.McClientConfig;
import com.zalralix.util.MiOpt;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class McColorsPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Filled in creation order by the add methods during createControl, then walked by
	 * initializeFields, performDefaults, performOk, the store listener and dispose.
	 */
	private final List<FieldEditor> fields = new ArrayList<FieldEditor>();

	/**
	 * Stays null until createControl builds it, which is why the validity listener and
	 * performDefaults check for null.
	 */
	private Button applyButton = null;
	private Button defaultsButton = null;
	private Composite menuAndTabEditorParent;
	private Composite fieldColorsEditorParent;
	private IPropertyChangeListener storeListener;

	@Override
	public void init(final IWorkbench workbench) {
		setPreferenceStore(McClientApplication.getPreferenceStore().get());
		// Reloads only the editors whose preference name equals the changed property, keeping them
		// in step with writes made outside this page.
		storeListener = new IPropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent event) {
				if(fields != null) {
					for(final FieldEditor pe : fields) {
						final String preferenceName = pe.getPreferenceName();
						if(event.getProperty().equals(preferenceName)) {
							pe.load();
						}
					}
				}
			}
		};
		// Registered in init and removed in dispose, which relies on init having set the store
		// first.
		getPreferenceStore().addPropertyChangeListener(storeListener);
	}

	@Override
	public void dispose() {
		super.dispose();
		getPreferenceStore().removePropertyChangeListener(storeListener);
		// Detaches each editor from the page, its listener and the store once the page is gone.
		if(fields != null) {
			for(final FieldEditor pe : fields) {
				pe.setPage(null);
				pe.setPropertyChangeListener(null);
				pe.setPreferenceStore(null);
			}
		}
	}

	@Override
	public void createControl(final Composite parent) {
		// The page builds its own layout here instead of relying on createContents, which returns
		// null.
		Composite content = new Composite(parent, SWT.NONE);
		setControl(content);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		content.setLayout(layout);

		applyDialogFont(content);
		initializeDialogUnits(content);

		setTitle(McClientText.preferenceMenuAndTabColorsPageTitle().asString());

		final Label descriptionLabel = new Label(content, SWT.WRAP);
		descriptionLabel.setFont(parent.getFont());
		descriptionLabel.setText(McClientText.preferenceColorsPageDescription().asString());
		descriptionLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Control menuAndTabColorsBody = createMenuAndTabColorsContent(content);
		final McClientConfig clientConfig = McClientMain.getInstance().getClientConfig();
		final boolean isDeveloper = clientConfig.isDeveloper();
		// The color body takes spare vertical space only when no developer section follows; for a
		// non-developer the last argument is true.
		if(menuAndTabColorsBody != null) {
			menuAndTabColorsBody.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, !isDeveloper));
		}

		if(isDeveloper) {
			final Label fieldColorsTitle = new Label(content, SWT.WRAP);
			fieldColorsTitle.setFont(JFaceResources.getBannerFont());
			fieldColorsTitle.setText(McClientText.preferenceFieldColorsPageTitle().asString());
			fieldColorsTitle.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			final Label separator = new Label(content, SWT.HORIZONTAL | SWT.SEPARATOR);
			separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			final Label fieldColorsDescription = new Label(content, SWT.WRAP);
			fieldColorsDescription.setFont(content.getFont());
			fieldColorsDescription.setText(McClientText.preferenceFieldColorsDescription().asString());
			fieldColorsDescription.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			Control fieldColorsBody = createFieldColorsContent(content);
			if(fieldColorsBody != null) {
				fieldColorsBody.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			}
		}

		// Runs after both sections exist, so every editor is bound to the store and loaded; an
		// editor added later would stay unbound.
		initializeFields();

		// Create the composite to hold the buttons
		Composite buttonBar = new Composite(content, SWT.NULL);
		layout = new GridLayout();
		// Starts at zero so contributeButtons can add columns, then two more are added for
		// Defaults and Apply.
		layout.numColumns = 0; // this is incremented as buttons are added
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.makeColumnsEqualWidth = false;
		buttonBar.setLayout(layout);
		GridData gd = new GridData(SWT.END, SWT.BOTTOM, true, false);
		buttonBar.setLayoutData(gd);

		contributeButtons(buttonBar);

		// defaults & apply button shall always be shown
		layout.numColumns += 2;
		// Localized labels come from the JFace resource bundle keys for defaults and apply.
		final String[] labels = JFaceResources.getStrings(new String[] { "defaults", "apply" });
		// Each button is 61 dialog units wide, or wider if its text needs it; for example, if 61
		// units come to 92 pixels and the text needs 110, the width is 110.
		int widthHint = convertHorizontalDLUsToPixels(61);
		this.defaultsButton = new Button(buttonBar, SWT.PUSH);
		defaultsButton.setText(labels[0]);
		Dialog.applyDialogFont(defaultsButton);
		GridData data = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
		Point minButtonSize = this.defaultsButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		data.widthHint = Math.max(widthHint, minButtonSize.x);
		this.defaultsButton.setLayoutData(data);
		this.defaultsButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				performDefaults();
			}
		});
		this.applyButton = new Button(buttonBar, SWT.PUSH);
		applyButton.setText(labels[1]);
		Dialog.applyDialogFont(applyButton);
		data = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
		minButtonSize = this.applyButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		data.widthHint = Math.max(widthHint, minButtonSize.x);
		this.applyButton.setLayoutData(data);
		this.applyButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				performApply();
			}
		});
		// The initial Apply state follows page validity, which only the integer editors can
		// change.
		applyButton.setEnabled(isValid());
		applyDialogFont(buttonBar);
	}

	private Control createMenuAndTabColorsContent(Composite parent) {
		menuAndTabEditorParent = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		menuAndTabEditorParent.setLayout(layout);
		menuAndTabEditorParent.setFont(parent.getFont());

		addColorEditors("menuAndTabsColors", menuAndTabEditorParent);

		final MiMap<String, MiPair<String, Boolean>> toggles = McClientThemeManager.getInstance().getToggles();
		for(final String key : toggles.keySet()) {
			// Keys whose value is absent get no checkbox; the pair's key is used as the label.
			MiOpt<MiPair<String, Boolean>> ts = toggles.getOptTS(key);
			if(ts.isDefined()) {
				// Reporting two controls keeps the checkbox in step with the two-column
				// label-plus-control editors sharing this parent.
				BooleanFieldEditor editor = new BooleanFieldEditor(key, ts.get().getKey(), menuAndTabEditorParent) {

					@Override
					public int getNumberOfControls() {
						return 2;
					}
				};
				fields.add(editor);
			}
		}
		return menuAndTabEditorParent;

	}

	private void addColorEditors(String category, Composite parent) {
		final MiCollection<McColorDefinition> colors = McClientThemeManager.getInstance().getColors(category);
		for(final McColorDefinition color : colors) {
			// Colors not marked visible get no editor, so this page neither loads nor stores them.
			if(color.isVisible()) {
				ColorFieldEditor editor = new ColorFieldEditor(color.getId(), color.getLabel(), parent);
				fields.add(editor);
			}
		}
	}

	private void initializeFields() {
		if(fields != null) {
			Iterator<FieldEditor> e = fields.iterator();
			while(e.hasNext()) {
				FieldEditor pe = e.next();
				pe.setPage(this);
				pe.setPreferenceStore(getPreferenceStore());
				pe.load();
			}
		}
	}

	private Control createFieldColorsContent(Composite parent) {
		fieldColorsEditorParent = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		fieldColorsEditorParent.setLayout(layout);
		fieldColorsEditorParent.setFont(parent.getFont());

		addColorEditors("fieldHighlight", fieldColorsEditorParent);
		// Each category shows its color editors first and then its integer editors, all in one
		// column container.
		addDataEditors("fieldHighlight", fieldColorsEditorParent);

		addColorEditors("fieldBackground", fieldColorsEditorParent);
		addDataEditors("fieldBackground", fieldColorsEditorParent);

		addColorEditors("fieldClosed", fieldColorsEditorParent);
		addDataEditors("fieldClosed", fieldColorsEditorParent);

		return fieldColorsEditorParent;
	}

	private void addDataEditors(String category, Composite parent) {
		final MiCollection<MiData<Integer>> data = McClientThemeManager.getInstance().getData(category);
		for(final MiData<Integer> miThemeData : data) {

			final IntegerFieldEditor integerFieldEditor = new IntegerFieldEditor(miThemeData.getId(), miThemeData.getLabel(), parent) {

				@Override
				public int getNumberOfControls() {
					return 2;
				}
			};
			// Accepts 0 to 100 inclusive; entering 150 makes the editor invalid and fires an
			// IS_VALID event.
			integerFieldEditor.setValidRange(0, 100);
			integerFieldEditor.setPropertyChangeListener(new IPropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent event) {
					// Only the integer editors report validity. The page's valid state and the
					// apply button follow whether every editor is currently valid.
					if(event.getProperty().equals(FieldEditor.IS_VALID)) {
						// The event's value is ANDed with every editor's isValid, so any one
						// invalid editor keeps the page invalid. For example, with one editor
						// holding 150, another turning valid still yields false and Apply stays
						// disabled.
						boolean newValue = ((Boolean)event.getNewValue()).booleanValue();
						for(final FieldEditor pe : fields) {
							newValue = newValue && pe.isValid();
						}
						setValid(newValue);
						if(applyButton != null) {
							applyButton.setEnabled(isValid());
						}
					}
				}
			});
			fields.add(integerFieldEditor);
		}
	}

	@Override
	protected Control createContents(Composite parent) {
		// Returns null because createControl is overridden and builds the content itself.
		return null;
	}

	@Override
	protected void performDefaults() {
		// While the page is invalid no editor is reset, but the Apply state is refreshed either
		// way.
		if(isValid()) {
			Iterator<FieldEditor> e = fields.iterator();
			while(e.hasNext()) {
				FieldEditor pe = e.next();
				pe.loadDefault();
			}
		}
		if(applyButton != null) {
			applyButton.setEnabled(isValid());
		}
	}

	@Override
	public boolean performOk() {
		// The Apply button reaches here through performApply; returning false leaves every
		// editor's value unstored.
		if(isValid()) {
			Iterator<FieldEditor> e = fields.iterator();
			while(e.hasNext()) {
				FieldEditor pe = e.next();
				pe.store();
			}
			return true;
		}
		return false;
	}

}
