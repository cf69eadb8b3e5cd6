package jaxb.windowsclientsearchfavorites;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.CopyStrategy;
import org.jvnet.jaxb2_commons.lang.CopyTo;
import org.jvnet.jaxb2_commons.lang.Equals;
import org.jvnet.jaxb2_commons.lang.EqualsStrategy;
import org.jvnet.jaxb2_commons.lang.JAXBCopyStrategy;
import org.jvnet.jaxb2_commons.lang.JAXBEqualsStrategy;
import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;
import org.jvnet.jaxb2_commons.locator.util.LocatorUtils;

/**
 * With field access, JAXB reads and writes the fields directly and bypasses the lazy getters.
 * propOrder writes every enum, text and boolean child before any empty child.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "restrictions", propOrder = {
    "textOrEnumOrBoolean",
    "empty"
})
public class Restrictions implements Cloneable, CopyTo, Equals, ToString {

    // On reading, the element name picks the class to build. On writing, each item's class picks
    // its element name. The three kinds share one list and keep their document order.
    @XmlElements({
        @XmlElement(name = "enum", type = Enum.class),
        @XmlElement(name = "text", type = Text.class),
        @XmlElement(name = "boolean", type = Boolean.class)
    })
    protected List<Restriction> textOrEnumOrBoolean;
    // With field access and no annotation, this still maps to repeated child elements named empty.
    protected List<Empty> empty;
    // This is written as an attribute of the restrictions element, not as a child element.
    @XmlAttribute
    protected String widths;

    /**
     * Generates a new <code>Restrictions</code> instance.
     *
     */

    public Restrictions() {
        super();
    }

    /**
     * Generates a new <code>Restrictions</code> instance using a given set of initial <code>Restrictions</code> values.
     *
     * @param _textOrEnumOrBoolean
     *     Initial value of the textOrEnumOrBoolean property.
     * @param _empty
     *     Initial value of the empty property.
     * @param _widths
     *     Initial value of the widths property.
     */


    public Restrictions(List<Restriction> _textOrEnumOrBoolean, List<Empty> _empty, String _widths) {
        super();
        // The lists are stored as passed, not copied, so later changes through the caller's
        // reference show up in this object.
        textOrEnumOrBoolean = _textOrEnumOrBoolean;
        empty = _empty;
        widths = _widths;
    }

    /**
     * Gets the value of the textOrEnumOrBoolean property. <p> This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the textOrEnumOrBoolean property. <p> For example, to add a new item, do as follows: <pre> getTextOrEnumOrBoolean().add(newItem); </pre> <p> Objects of the following type(s) are allowed in the list {@link Enum } {@link Text } {@link Boolean }
     *
     * @return Live, non-snapshot object of the list, <emph>not</emph> a <CODE>set</CODE> (immutable) snapshot.
     */

    public List<Restriction> getTextOrEnumOrBoolean() {
        // The list is created on first access, so the field stays null until someone reads it.
        // Code that touches the field directly, such as copyTo, may see null.
        if (textOrEnumOrBoolean == null) {
            textOrEnumOrBoolean = new ArrayList<Restriction>();
        }
        return this.textOrEnumOrBoolean;
    }

    /**
     * Gets the value of the empty property. <p> This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the empty property. <p> For example, to add a new item, do as follows: <pre> getEmpty().add(newItem); </pre> <p> Objects of the following type(s) are allowed in the list {@link Empty }
     *
     * @return Live, non-snapshot object of the list, <emph>not</emph> a <CODE>set</CODE> (immutable) snapshot.
     */

    public List<Empty> getEmpty() {
        if (empty == null) {
            empty = new ArrayList<Empty>();
        }
        return this.empty;
    }

    /**
     * Gets the value of the widths property.
     *
     * @return possible object is {@link String }
     */

    public String getWidths() {
        return widths;
    }

    /**
     * Sets the value of the widths property.
     *
     * @param value
     *     allowed object is {@link String }
     */

    public void setWidths(String value) {
        widths = value;
    }

    // Locators only label the property path for the strategy. The instanceof test also turns a
    // null argument into false.
    public boolean equals(ObjectLocator leftLocator, ObjectLocator rightLocator, Object otherObject, EqualsStrategy strategy) {
        if (!(otherObject instanceof Restrictions)) {
            return false;
        }
        if (this == otherObject) {
            return true;
        }
        final Restrictions other = ((Restrictions) otherObject);
        {
            List<Restriction> lhsTextOrEnumOrBoolean;
            // Reading through the getters means a null list equals an empty one. Comparing also
            // allocates the lists on both objects.
            lhsTextOrEnumOrBoolean = this.getTextOrEnumOrBoolean();
            List<Restriction> rhsTextOrEnumOrBoolean;
            rhsTextOrEnumOrBoolean = other.getTextOrEnumOrBoolean();
            if (!strategy.equals(LocatorUtils.property(leftLocator, "textOrEnumOrBoolean", lhsTextOrEnumOrBoolean), LocatorUtils.property(rightLocator, "textOrEnumOrBoolean", rhsTextOrEnumOrBoolean), lhsTextOrEnumOrBoolean, rhsTextOrEnumOrBoolean)) {
                return false;
            }
        }
        {
            List<Empty> lhsEmpty;
            lhsEmpty = this.getEmpty();
            List<Empty> rhsEmpty;
            rhsEmpty = other.getEmpty();
            if (!strategy.equals(LocatorUtils.property(leftLocator, "empty", lhsEmpty), LocatorUtils.property(rightLocator, "empty", rhsEmpty), lhsEmpty, rhsEmpty)) {
                return false;
            }
        }
        {
            String lhsWidths;
            lhsWidths = this.getWidths();
            String rhsWidths;
            rhsWidths = other.getWidths();
            if (!strategy.equals(LocatorUtils.property(leftLocator, "widths", lhsWidths), LocatorUtils.property(rightLocator, "widths", rhsWidths), lhsWidths, rhsWidths)) {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // The copy is built through createNewInstance, not Object.clone, so a subclass that overrides
    // that method gets a copy of its own type.
    public Object clone() {
        return copyTo(createNewInstance());
    }

    public Object copyTo(Object target) {
        final CopyStrategy strategy = JAXBCopyStrategy.INSTANCE;
        return copyTo(null, target, strategy);
    }

    public Object copyTo(ObjectLocator locator, Object target, CopyStrategy strategy) {
        // A null target gets a new instance. A target of any other type is returned untouched.
        final Object draftCopy = ((target == null) ? createNewInstance() : target);
        if (draftCopy instanceof Restrictions) {
            final Restrictions copy = ((Restrictions) draftCopy);
            // A null or empty source list leaves the copy's field null rather than an empty list.
            if ((this.textOrEnumOrBoolean != null) && (!this.textOrEnumOrBoolean.isEmpty())) {
                List<Restriction> sourceTextOrEnumOrBoolean;
                sourceTextOrEnumOrBoolean = (((this.textOrEnumOrBoolean != null) && (!this.textOrEnumOrBoolean.isEmpty())) ? this.getTextOrEnumOrBoolean() : null);
                @SuppressWarnings("unchecked")
                List<Restriction> copyTextOrEnumOrBoolean = ((List<Restriction> ) strategy.copy(LocatorUtils.property(locator, "textOrEnumOrBoolean", sourceTextOrEnumOrBoolean), sourceTextOrEnumOrBoolean));
                // The field is cleared first, so any items the target already held are replaced,
                // not merged.
                copy.textOrEnumOrBoolean = null;
                List<Restriction> uniqueTextOrEnumOrBooleanl = copy.getTextOrEnumOrBoolean();
                uniqueTextOrEnumOrBooleanl.addAll(copyTextOrEnumOrBoolean);
            } else {
                copy.textOrEnumOrBoolean = null;
            }
            if ((this.empty != null) && (!this.empty.isEmpty())) {
                List<Empty> sourceEmpty;
                sourceEmpty = (((this.empty != null) && (!this.empty.isEmpty())) ? this.getEmpty() : null);
                @SuppressWarnings("unchecked")
                List<Empty> copyEmpty = ((List<Empty> ) strategy.copy(LocatorUtils.property(locator, "empty", sourceEmpty), sourceEmpty));
                copy.empty = null;
                List<Empty> uniqueEmptyl = copy.getEmpty();
                uniqueEmptyl.addAll(copyEmpty);
            } else {
                copy.empty = null;
            }
            if (this.widths!= null) {
                String sourceWidths;
                sourceWidths = this.getWidths();
                String copyWidths = ((String) strategy.copy(LocatorUtils.property(locator, "widths", sourceWidths), sourceWidths));
                copy.setWidths(copyWidths);
            } else {
                // A null source value clears whatever widths the target had.
                copy.widths = null;
            }
        }
        return draftCopy;
    }

    public Object createNewInstance() {
        return new Restrictions();
    }

    // This goes through the getters, so printing allocates empty lists where the fields were null.
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            List<Restriction> theTextOrEnumOrBoolean;
            theTextOrEnumOrBoolean = this.getTextOrEnumOrBoolean();
            strategy.appendField(locator, this, "textOrEnumOrBoolean", buffer, theTextOrEnumOrBoolean);
        }
        {
            List<Empty> theEmpty;
            theEmpty = this.getEmpty();
            strategy.appendField(locator, this, "empty", buffer, theEmpty);
        }
        {
            String theWidths;
            theWidths = this.getWidths();
            strategy.appendField(locator, this, "widths", buffer, theWidths);
        }
        return buffer;
    }

    // Items are appended, never replaced. A null array is ignored, but null items inside it are
    // added as they are.
    public Restrictions withTextOrEnumOrBoolean(Restriction... values) {
        if (values!= null) {
            for (Restriction value: values) {
                getTextOrEnumOrBoolean().add(value);
            }
        }
        return this;
    }

    // The whole collection is appended. A null collection is ignored.
    public Restrictions withTextOrEnumOrBoolean(Collection<Restriction> values) {
        if (values!= null) {
            getTextOrEnumOrBoolean().addAll(values);
        }
        return this;
    }

    public Restrictions withEmpty(Empty... values) {
        if (values!= null) {
            for (Empty value: values) {
                getEmpty().add(value);
            }
        }
        return this;
    }

    public Restrictions withEmpty(Collection<Empty> values) {
        if (values!= null) {
            getEmpty().addAll(values);
        }
        return this;
    }

    // Passing null clears the attribute, and it is then left out when marshalling.
    public Restrictions withWidths(String value) {
        setWidths(value);
        return this;
    }

}
