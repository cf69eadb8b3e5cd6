package jaxb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.validation.SchemaFactory;

import org.junit.jupiter.api.Test;

import jaxb.mdsl.structure.XContainer;
import jaxb.mdsl.structure.XForeignKeySwitch;
import jaxb.mdsl.structure.XSearchKey;
import jaxb.mdsl.structure.XeAvailability;
import jaxb.mdsl.structure.XeSuggestionsType;
import jaxb.mdsl.structure.XeTransactionControl;
import jaxb.mwsl.structure.XComponent;
import jaxb.mwsl.structure.XInclude;
import jaxb.mwsl.structure.XWorkspace;
import jaxb.mwsl.structure.XeComponentType;
import jaxb.mwsl.structure.XeConnectionType;
import jaxb.workarea.QueryTableState;
import jaxb.workarea.SearchHistoryState;
import jaxb.workarea.SearchState;
import jaxb.workarea.TabPaneState;
import jaxb.workarea.WorkAreaRoot;

/** The shipped schemas read their sample documents. */
class SchemaSamplesTest {

    private static Unmarshaller unmarshaller(String schema, Class<?> root) throws Exception {
        URL xsd = SchemaSamplesTest.class.getResource("/xsd/" + schema);
        Unmarshaller unmarshaller = JAXBContext.newInstance(root).createUnmarshaller();
        unmarshaller.setSchema(SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(xsd));
        return unmarshaller;
    }

    private static <T> T read(String schema, Class<T> root, String sample) throws Exception {
        return root.cast(unmarshaller(schema, root).unmarshal(SchemaSamplesTest.class.getResource("/samples/" + sample)));
    }

    @Test
    void workspaceSample() throws Exception {
        XWorkspace ws = read("mwsl.xsd", XWorkspace.class, "orders.mwsl.xml");
        XComponent filter = (XComponent) ws.getBase().getComponentOrInclude().get(0);
        assertEquals(XeComponentType.FILTER, filter.getType());
        XComponent table = (XComponent) filter.getAssistants().get(0).getComponentOrInclude().get(0);
        assertEquals(XeConnectionType.WITH, table.getConnection());
        XInclude include = (XInclude) table.getAssistants().get(0).getComponentOrInclude().get(2);
        assertEquals("shipping", include.getWorkspace());
    }

    @Test
    void containerSample() throws Exception {
        XContainer container = read("mdsl.xsd", XContainer.class, "orders.mdsl.xml");
        assertEquals(4, container.getCard().getField().size());
        assertTrue(container.getCard().getField().get(0).isCreate());
        assertEquals(XeSuggestionsType.STANDARD, container.getCard().getField().get(0).getSuggestions());
        XForeignKeySwitch keySwitch = (XForeignKeySwitch) container.getCard().getForeignKeyOrSearchKeyOrForeignKeySwitch().get(0);
        assertInstanceOf(XSearchKey.class, keySwitch.getCase().get(0).getForeignKeyOrSearchKey().get(0));
        assertTrue(keySwitch.getDefault().getForeignKeyOrSearchKey().get(0).isParentReference());
        assertEquals(XeTransactionControl.NONE, container.getCard().getActions().getMove().getTransactionControl());
        assertEquals(XeAvailability.DEFAULT, container.getCard().getActions().getMove().getUp().getAvailability());
        assertTrue(container.getTable().isManualSearch());
    }

    @Test
    void workAreaSampleAndSearchHistoryCopies() throws Exception {
        WorkAreaRoot root = read("workarea.xsd", WorkAreaRoot.class, "workarea.xml");
        TabPaneState tabs = (TabPaneState) root.getWorkAreaSet().getWorkAreaState().get(0).getPaneState();
        SearchState search = tabs.getTabState().get(0).getDialogState().getSearchState();
        assertEquals(1, search.getSearchHistoriesState().getPastSearchHistoryState().size());

        // the search history keeps clones and tells states apart by equals
        SearchHistoryState state = new SearchHistoryState(search.getSort(), search.getQueryTableState(), null);
        SearchHistoryState clone = (SearchHistoryState) state.clone();
        assertEquals(state, clone);
        assertNotSame(state.getQueryTableState(), clone.getQueryTableState());
        clone.getQueryTableState().getRows().remove(0);
        assertNotEquals(state, clone);
        assertEquals(2, state.getQueryTableState().getRows().size());
        assertNotEquals(state, new SearchHistoryState("orderNo", (QueryTableState) search.getQueryTableState().clone(), null));
    }
}
