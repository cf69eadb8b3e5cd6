/*
 * Gives JAXB one parameterless factory method for each class listed here, and each method returns
 * a fresh instance. The class holds no fields, so a single ObjectFactory may be shared, and
 * objects from separate calls never share state. @XmlRegistry marks the class for lookup when a
 * JAXBContext is built for this package. The caller or the unmarshaller then fills the empty
 * objects.
 */
package jaxb.workarea;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {


    /**
     * JAXB instantiates the registry reflectively, so this public no-argument constructor must
     * remain; it does no work.
     */
    public ObjectFactory() {
    }

    /**
     * Every create method below follows the same pattern: no arguments, no caching and a new
     * object per call, so two calls always return distinct objects.
     */
    public FilterState createFilterState() {
        return new FilterState();
    }

    public DialogFrameState createDialogFrameState() {
        return new DialogFrameState();
    }

    /**
     * Each zipped root type has its own method beside the matching plain root type further down,
     * such as SearchSettingsRoot. Adding a new bound class means adding one such method here.
     */
    public SearchSettingsRootZipped createSearchSettingsRootZipped() {
        return new SearchSettingsRootZipped();
    }

    public TreeTableRowIdentifiersState createTreeTableRowIdentifiersState() {
        return new TreeTableRowIdentifiersState();
    }

    public RenameSearchFavoriteState createRenameSearchFavoriteState() {
        return new RenameSearchFavoriteState();
    }

    /**
     * WorkAreaTransport and WorkAreaTransportRoot are separate classes with separate methods;
     * creating one does not create the other.
     */
    public WorkAreaTransport createWorkAreaTransport() {
        return new WorkAreaTransport();
    }

    public TextQueryTableRow createTextQueryTableRow() {
        return new TextQueryTableRow();
    }

    public WorkAreaState createWorkAreaState() {
        return new WorkAreaState();
    }

    public HorizontalSplit createHorizontalSplit() {
        return new HorizontalSplit();
    }

    /**
     * Closed, left-open and right-open interval queries, binary text queries and invalid text
     * queries are each distinct classes, so a caller must pick the exact type; nothing here
     * converts between them.
     */
    public ClosedIntervalTextQuery createClosedIntervalTextQuery() {
        return new ClosedIntervalTextQuery();
    }

    public FrameState createFrameState() {
        return new FrameState();
    }

    public KernelNamedKey createKernelNamedKey() {
        return new KernelNamedKey();
    }

    public TextFieldState createTextFieldState() {
        return new TextFieldState();
    }

    public EnumerationQueryTableRow createEnumerationQueryTableRow() {
        return new EnumerationQueryTableRow();
    }

    public BinaryTextQuery createBinaryTextQuery() {
        return new BinaryTextQuery();
    }

    /**
     * Returns an empty LocationType; like every object made here, its fields hold only what its
     * no-argument constructor sets until they are populated.
     */
    public LocationType createLocationType() {
        return new LocationType();
    }

    public SearchState createSearchState() {
        return new SearchState();
    }

    public WorkAreaTransportRoot createWorkAreaTransportRoot() {
        return new WorkAreaTransportRoot();
    }

    public SearchFavoritesRoot createSearchFavoritesRoot() {
        return new SearchFavoritesRoot();
    }

    public TableMultilineState createTableMultilineState() {
        return new TableMultilineState();
    }

    public ResultTableState createResultTableState() {
        return new ResultTableState();
    }

    public TabPaneState createTabPaneState() {
        return new TabPaneState();
    }

    public CardState createCardState() {
        return new CardState();
    }

    public LibraryOutermostShelfState createLibraryOutermostShelfState() {
        return new LibraryOutermostShelfState();
    }

    public InvalidTextQuery createInvalidTextQuery() {
        return new InvalidTextQuery();
    }

    public LibraryInnerShelfState createLibraryInnerShelfState() {
        return new LibraryInnerShelfState();
    }

    public DialogSettingsRootZipped createDialogSettingsRootZipped() {
        return new DialogSettingsRootZipped();
    }

    /**
     * TableState, TreeTableState, QueryTableState and ResultTableState are built independently.
     * None of these methods links a new object into a parent, so the caller must attach it.
     */
    public TableState createTableState() {
        return new TableState();
    }

    public SearchHistoryState createSearchHistoryState() {
        return new SearchHistoryState();
    }

    public SearchFrameState createSearchFrameState() {
        return new SearchFrameState();
    }

    public SplitPaneState createSplitPaneState() {
        return new SplitPaneState();
    }

    public ManageSearchFavoritesState createManageSearchFavoritesState() {
        return new ManageSearchFavoritesState();
    }

    public QueryTableState createQueryTableState() {
        return new QueryTableState();
    }

    public TreeTableState createTreeTableState() {
        return new TreeTableState();
    }

    /**
     * Each root type, zipped or not, starts empty; building a full tree means calling several of
     * these methods and wiring the results together.
     */
    public WorkAreaRoot createWorkAreaRoot() {
        return new WorkAreaRoot();
    }

    public TextFieldSelectionState createTextFieldSelectionState() {
        return new TextFieldSelectionState();
    }

    public SearchFavoriteState createSearchFavoriteState() {
        return new SearchFavoriteState();
    }

    public WorkAreaRootZipped createWorkAreaRootZipped() {
        return new WorkAreaRootZipped();
    }

    public SearchHistoriesState createSearchHistoriesState() {
        return new SearchHistoriesState();
    }

    public PaneState createPaneState() {
        return new PaneState();
    }

    public LibraryState createLibraryState() {
        return new LibraryState();
    }

    public LayoutState createLayoutState() {
        return new LayoutState();
    }

    public LeftOpenIntervalTextQuery createLeftOpenIntervalTextQuery() {
        return new LeftOpenIntervalTextQuery();
    }

    public TableColumnState createTableColumnState() {
        return new TableColumnState();
    }

    public SplitState createSplitState() {
        return new SplitState();
    }

    public DialogState createDialogState() {
        return new DialogState();
    }

    public DimensionType createDimensionType() {
        return new DimensionType();
    }

    public SearchFavoritesState createSearchFavoritesState() {
        return new SearchFavoritesState();
    }

    /**
     * KernelListedKey, KernelNamedKey and KernelNamedValue come from separate methods and share no
     * instance.
     */
    public KernelListedKey createKernelListedKey() {
        return new KernelListedKey();
    }

    public EnumerationQuery createEnumerationQuery() {
        return new EnumerationQuery();
    }

    public AddSearchFavoriteState createAddSearchFavoriteState() {
        return new AddSearchFavoriteState();
    }

    public SearchSettingsRoot createSearchSettingsRoot() {
        return new SearchSettingsRoot();
    }

    public TabState createTabState() {
        return new TabState();
    }

    public SearchFavoritesRootZipped createSearchFavoritesRootZipped() {
        return new SearchFavoritesRootZipped();
    }

    public DialogSettingsRoot createDialogSettingsRoot() {
        return new DialogSettingsRoot();
    }

    public VerticalSplit createVerticalSplit() {
        return new VerticalSplit();
    }

    public ScrollPaneState createScrollPaneState() {
        return new ScrollPaneState();
    }

    public WorkAreaSet createWorkAreaSet() {
        return new WorkAreaSet();
    }

    public KernelNamedValue createKernelNamedValue() {
        return new KernelNamedValue();
    }

    public IslandState createIslandState() {
        return new IslandState();
    }

    public DialogName createDialogName() {
        return new DialogName();
    }

    /**
     * BooleanQueryTableRow has its own factory method, as do TextQueryTableRow and
     * EnumerationQueryTableRow; no single shared method creates the row types.
     */
    public BooleanQueryTableRow createBooleanQueryTableRow() {
        return new BooleanQueryTableRow();
    }

    public RightOpenIntervalTextQuery createRightOpenIntervalTextQuery() {
        return new RightOpenIntervalTextQuery();
    }

}
