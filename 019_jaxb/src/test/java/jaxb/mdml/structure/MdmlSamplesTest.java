package jaxb.mdml.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.validation.SchemaFactory;

import org.junit.jupiter.api.Test;

/** The MDML schema reads its sample; the visitor walks in document order. */
class MdmlSamplesTest {

    private static Unmarshaller unmarshaller() throws Exception {
        Unmarshaller unmarshaller = JAXBContext.newInstance(XMDML.class).createUnmarshaller();
        unmarshaller.setSchema(SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
                .newSchema(MdmlSamplesTest.class.getResource("/xsd/mdml.xsd")));
        return unmarshaller;
    }

    private static XMDML sample() throws Exception {
        return (XMDML) unmarshaller().unmarshal(MdmlSamplesTest.class.getResource("/samples/orders.mdml.xml"));
    }

    @Test
    void sampleReadsIntoTheLayoutClasses() throws Exception {
        XLayout layout = sample().getLayout();
        XForm form = (XForm) layout.getUpperPane().getSinglePaneLayoutG().get(0);
        XGroup group = (XGroup) form.getFormMembers().get(0);
        List<XFormGroupMemberScopeProvider> members = group.getGroupMembers();
        XFormField field = (XFormField) members.get(0);
        assertEquals(XeSizeType.SMALL, field.getSize());
        assertEquals(XeSuggestionsType.ON_DEMAND, field.getSuggestions());
        assertEquals("customerNo", ((XReference) members.get(1)).getKeySource());
        assertEquals(false, ((XGroupIf) members.get(2)).isDefault());
        assertEquals(Boolean.TRUE, ((XFullBoolean) ((XGroupElse) members.get(3)).getGroupMembers().get(0)).isFrame());

        XTable table = (XTable) layout.getLowerPane().getMultiPaneLayoutG().get(0);
        assertInstanceOf(XTableStyle.class, table.getStyleElement().getContexts().get(0));
        XTableUnitField unitField = (XTableUnitField) table.getColumns().getColumnsMembers().get(1);
        assertEquals("unit", unitField.getUnitSource());
        XTotals totals = (XTotals) table.getColumns().getColumnsMembers().get(2);
        assertEquals(XeTotalType.SUM, ((XTotal) totals.getTotalsMembers().get(0)).getType());
    }

    @Test
    void visitorSeesEveryNodeBeforeItsChildrenAndLeavesViewsAfterThem() throws Exception {
        List<String> seen = new ArrayList<>();
        sample().getLayout().acceptVoid(new XVisitorImpl() {
            @Override
            public void visitXUpperPane(XUpperPane xUpperPane) {
                seen.add("upper " + xUpperPane.getTitle());
            }

            @Override
            public void visitXForm(XForm xForm) {
                seen.add("form " + xForm.getName());
            }

            @Override
            public void endVisitXForm(XForm xForm) {
                seen.add("end form");
            }

            @Override
            public void visitXTable(XTable xTable) {
                seen.add("table " + xTable.getName());
            }

            @Override
            public void visitXTableStyle(XTableStyle xTableStyle) {
                seen.add("table style " + xTableStyle.getSize().value());
            }

            @Override
            public void visitXTotalStyle(XTotalStyle xTotalStyle) {
                seen.add("total style");
            }
        });
        assertEquals(List.of("upper Order", "form card", "end form", "table lines", "table style large", "total style"), seen);
    }
}
