/*
 * Edits and serves the client's search settings, which live in the shared preference store. A
 * static block registers defaults for six keys. createFieldEditors builds and loads one editor per
 * key, and the static getters read the same keys for callers elsewhere. The key names come from
 * McSearchPreferencePage, so both pages edit the same entries, and a store listener reloads an
 * editor whenever its key changes elsewhere. init must run before performOk, which uses the stored
 * workbench to show or hide the menu search field in open views after a successful save.
 */
package com.zalralix.client.common.preferences;

import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.window.gui.local.menu.MiZalralixMenuGui;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.preferences.McWidgetPreferenceStore;

import java.util.Objects;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchWindow;

public class McDataPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private McIntegerComboEditor searchResultPageSize;
	private ComboFieldEditor searchStrategy;
	private ComboFieldEditor crossColumnSearchStrategy;
	private BooleanFieldEditor ctrlGRestriction;
    private BooleanFieldEditor searchFavorites;
    private BooleanFieldEditor showMenuSearch;
    private IWorkbench currentWorkbench;
	/** The Search page sets these settings too: a value stored there shows here, so that OK stores no old value over it. */
	private final IPropertyChangeListener storeListener = event -> {
		// The array is built at each event, so it holds the editors the fields refer to at that
		// moment; the null check skips any editor not yet created.
		for(FieldEditor editor : new FieldEditor[] {ctrlGRestriction, searchFavorites, showMenuSearch, searchResultPageSize, crossColumnSearchStrategy, searchStrategy}) {
			// Events whose old and new values are equal are skipped, so a write that changes
			// nothing does not reload the editor and discard what the user has entered.
			if(editor != null && editor.getPreferenceName().equals(event.getProperty()) && !Objects.equals(event.getOldValue(), event.getNewValue())) {
				editor.load();
			}
		}
	};

	public static final String DEFAULT_SEARCH_ROWS_LIMIT = McSearchPreferencePage.PAGE_SIZE_NAME.asString();
	/**
	 * Index-aligned with PAGING_LIMIT_LABELS, so the label at index i names the value at index i;
	 * for example, index 3 pairs "100" with 100.
	 */
	public static final Integer[] PAGING_LIMIT_VALUES =
		new Integer[] { 10,  25,  50, 100,  1000};
	public static final String[] PAGING_LIMIT_LABELS =
		new String[]  {"10", "25", "50", "100", "1000"};

	public static final String SEARCH_STRATEGY = McSearchPreferencePage.STRING_SEARCH_STRATEGY_NAME.asString();
	/**
	 * Index 0 ("prefix") is the default; only index 1 makes getDefaultStringRestrictionOperator
	 * return ALL_MATCHES.
	 */
	public static final String[] SEARCH_STRATEGY_KEYS = {"prefix", "substring"};

	public static final String CROSS_COLUMN_STRATEGY = McSearchPreferencePage.CROSS_COLUMN_STRATEGY_NAME.asString();
    /**
     * Index 1 ("always") is the default and is the only key for which searchAcrossColumns returns
     * true.
     */
    public static final String[] CROSS_COLUMN_STRATEGY_KEYS = {"disabled", "always"};

    public static final String CTRL_G_RESTRICTION = McSearchPreferencePage.PASS_RESTRICTION_TO_CTRLG_NAME.asString();

    public static final String SEARCH_FAVORITES = McSearchPreferencePage.ENABLE_SEARCH_FAVORITES_NAME.asString();

    public static final String SHOW_MENU_SEARCH = McSearchPreferencePage.SHOW_MENU_SEARCH_NAME.asString();

	/**
	 * The Search page's default page size; init stores the size in use, one of the combo's sizes.
	 */
	private static final int DEFAULT_PAGE_LIMIT_VALUE = 25;

    static {
        // Calling any static getter below runs this block first, so an unset key reads as its
        // default here; for example, getDefaultSearchRowsLimit gives 25.
        IPreferenceStore store = McPreferenceStore.getInstance().get();

        store.setDefault(DEFAULT_SEARCH_ROWS_LIMIT, DEFAULT_PAGE_LIMIT_VALUE);
        store.setDefault(SEARCH_STRATEGY, SEARCH_STRATEGY_KEYS[0]);
        store.setDefault(CROSS_COLUMN_STRATEGY, CROSS_COLUMN_STRATEGY_KEYS[1]);
        store.setDefault(CTRL_G_RESTRICTION, false);
        store.setDefault(SEARCH_FAVORITES, true);
        store.setDefault(SHOW_MENU_SEARCH, true);
    }


	/**
	 * Create the preference page.
	 */
	public McDataPreferencePage() {
		super(FieldEditorPreferencePage.FLAT);
		// The editors write to the same store that the static getters read, so a saved change is
		// visible to them at once.
		setPreferenceStore(McPreferenceStore.getInstance().get());
	}

	/**
	 * Initialize the preference page.
	 */
	@Override
	public void init(IWorkbench workbench) {
		// Kept only for performOk, which looks up the active window through it.
		currentWorkbench = workbench;
		// The page size in use (the server may set it), as the Search page shows it.
		getPreferenceStore().setValue(DEFAULT_SEARCH_ROWS_LIMIT, McSearchPreferencePage.getDefaultPageSize());
	}

	/**
	 * Create contents of the field editor.
	 */
	@Override
	protected void createFieldEditors() {
		// A FLAT page lays out each editor in a parent of its own
		ctrlGRestriction = new BooleanFieldEditor(CTRL_G_RESTRICTION, McClientText.preferenceCtrlGRestriction().asString(), getFieldEditorParent());
		// addField lets the base page store this editor on OK, and load shows the stored value
		// right away; every editor below follows the same order.
		addField(ctrlGRestriction);
		ctrlGRestriction.load();

		// This only picks the label; both branches edit the same SEARCH_FAVORITES key.
		boolean isMetadataDisabled = !McMetadataPreferencePage.getPreferenceProvider().isEnabled();
		if(isMetadataDisabled) {
			searchFavorites = new BooleanFieldEditor(SEARCH_FAVORITES, McClientText.preferenceSearchFavoritesMetadataDisabledWarning().asString(), getFieldEditorParent());
		} else {
			searchFavorites = new BooleanFieldEditor(SEARCH_FAVORITES, McClientText.preferenceSearchFavorites().asString(), getFieldEditorParent());
		}
		addField(searchFavorites);
		searchFavorites.load();

		showMenuSearch = new BooleanFieldEditor(SHOW_MENU_SEARCH, McClientText.preferenceMenuSearch().asString(), getFieldEditorParent());
		addField(showMenuSearch);
		showMenuSearch.load();

		// The choices come from McSearchPreferencePage.getPageSizes, not from PAGING_LIMIT_VALUES.
		searchResultPageSize = new McIntegerComboEditor(DEFAULT_SEARCH_ROWS_LIMIT, McClientText.defaultPagingLimit().asString(), McSearchPreferencePage.getPageSizes(),
				getFieldEditorParent());
		addField(searchResultPageSize);
		searchResultPageSize.load();

		crossColumnSearchStrategy = new ComboFieldEditor(CROSS_COLUMN_STRATEGY, McClientText.crossColumnSearchStrategy().asString(), createCrossColumnStrategyValues(), getFieldEditorParent());
        addField(crossColumnSearchStrategy);
        crossColumnSearchStrategy.load();

		searchStrategy = new ComboFieldEditor(SEARCH_STRATEGY, McClientText.searchStrategy().asString(), createSearchStrategyValues(), getFieldEditorParent());
		addField(searchStrategy);
		searchStrategy.load();
		// Registered only after all six editors exist; dispose removes it so the shared store
		// stops calling into a closed page.
		getPreferenceStore().addPropertyChangeListener(storeListener);
	}

	@Override
	public void dispose() {
		getPreferenceStore().removePropertyChangeListener(storeListener);
		super.dispose();
	}

	/**
	 * This returns the stored int, the page size in use: 25 unless the server or the user has changed it.
	 */
	public static synchronized int getDefaultSearchRowsLimit() {
        // Synchronized on the class, and backed by the default of 25 from the static block when no
        // value is stored.
        return McPreferenceStore.getInstance().get().getInt(DEFAULT_SEARCH_ROWS_LIMIT);
    }

	public static MeRestrictionOperator getDefaultStringRestrictionOperator() {
        String key = McPreferenceStore.getInstance().get().getString(SEARCH_STRATEGY);
        // Any stored value other than "substring" yields PREFIX.
        if(key.equals(SEARCH_STRATEGY_KEYS[1])) {
            return MeRestrictionOperator.ALL_MATCHES;
        } else {
            return MeRestrictionOperator.PREFIX;
        }
	}

	/**
     * @return whether default restrictions should be applied on all columns
     */
    public static boolean searchAcrossColumns() {
        String key = McPreferenceStore.getInstance().get().getString(CROSS_COLUMN_STRATEGY);
        // Any stored value other than "always", including "disabled", yields false.
        return key.equals(CROSS_COLUMN_STRATEGY_KEYS[1]);
    }

    /**
     * @return whether the Ctrl+G restriction should be passed on
     */
    public static boolean passRestriction() {
        return McPreferenceStore.getInstance().get().getBoolean(CTRL_G_RESTRICTION);
    }

	public static boolean areSearchFavoritesEnabled() {
	    return McPreferenceStore.getInstance().get().getBoolean(SEARCH_FAVORITES);
	}

	public static boolean showMenuSearchFieldEnabled() {
	    return McPreferenceStore.getInstance().get().getBoolean(SHOW_MENU_SEARCH);
    }

	@Override
	protected void performDefaults() {
		// loadDefault only shows the static-block defaults in the editors; the store keeps its
		// values until OK or Apply stores them.
		searchResultPageSize.loadDefault();
		searchStrategy.loadDefault();
		crossColumnSearchStrategy.loadDefault();
		ctrlGRestriction.loadDefault();
		searchFavorites.loadDefault();
		showMenuSearch.loadDefault();
	}

	private String[][] createSearchStrategyValues() {
		// Each row is a label and stored-key pair, as ComboFieldEditor expects, so the store
		// receives the key and never the translated label.
		String[][] result = new String[2][2];

		result[0][0] = McClientText.prefixSearch().asString();
		result[0][1] = SEARCH_STRATEGY_KEYS[0];
		result[1][0] = McClientText.substringSearch().asString();
		result[1][1] = SEARCH_STRATEGY_KEYS[1];

		return result;
	}

	private String[][] createCrossColumnStrategyValues() {
        String[][] result = new String[2][2];

        result[0][0] = McClientText.singleColumnSuggestions().asString();
        result[0][1] = CROSS_COLUMN_STRATEGY_KEYS[0];
        result[1][0] = McClientText.multipleColumnSuggestions().asString();
        result[1][1] = CROSS_COLUMN_STRATEGY_KEYS[1];

        return result;
    }

	@Override
	public void applyData(Object data) {
		super.applyData(data);
		// The operator is read after the base call, so the widget store gets the restriction
		// currently in the preference store.
		McWidgetPreferenceStore.INSTANCE.setDefaultSearchRestriction(getDefaultStringRestrictionOperator());
	}

	@Override
	protected void performApply() {
	    // Apply stores the editor values through the base performOk only, so it skips the
	    // widget-store update and the menu refresh done in this class's performOk.
	    super.performOk();
	}

	@Override
	public boolean performOk() {
	    // The follow-up steps run only when the base page reports that it stored the values.
	    boolean result = super.performOk();

	    if(result) {
	        McWidgetPreferenceStore.INSTANCE.setDefaultSearchRestriction(getDefaultStringRestrictionOperator());
	        final IWorkbenchWindow activeWorkbenchWindow = currentWorkbench.getActiveWorkbenchWindow();
	        // With no active window, nothing is refreshed, but the result still returns.
	        if(activeWorkbenchWindow!=null) {
        	    for(IWorkbenchPage page: activeWorkbenchWindow.getPages()) {
        	        IViewReference[] views = page.getViewReferences();
        	        for(IViewReference view: views) {
        	            // Passing false leaves views whose parts have not been created uncreated;
        	            // only parts that adapt to MiZalralixMenuGui are changed.
        	            IWorkbenchPart part = view.getPart(false);
                        MiOpt<MiZalralixMenuGui> menuGui = McTypeSafeAdapter.getAdapter(MiZalralixMenuGui.class, part);
                        if(menuGui.isDefined()) {
                            // The editor's value, just stored, decides whether each menu shows or
                            // hides its search field.
                            if(showMenuSearch.getBooleanValue()) {
                                menuGui.get().showMenuSearchField();
                            }
                            else {
                                menuGui.get().hideMenuSearchField();
                            }
                        }
        	        }
        	    }
	        }
        }

        return result;
	}
}
