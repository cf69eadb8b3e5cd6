/*
 * Supplies JAXB with one no-argument factory method for each bound class listed here. @XmlRegistry
 * lets a JAXBContext built for the package find it, and each method simply returns a new, unshared
 * instance.
 */
package jaxb.windowsclientsearchfavorites;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {


    public ObjectFactory() {
    }

    public Restriction createRestriction() {
        return new Restriction();
    }

    public Searchspec createSearchspec() {
        return new Searchspec();
    }


    public Exp createExp() {
        return new Exp();
    }

    public Text createText() {
        return new Text();
    }

    public Op createOp() {
        return new Op();
    }

    public Range createRange() {
        return new Range();
    }

    /**
     * Enum and Boolean here resolve to this package's own classes, not java.lang, because
     * same-package types shadow the implicit java.lang import; java.lang.Enum is abstract and
     * java.lang.Boolean has no no-argument constructor.
     */
    public Enum createEnum() {
        return new Enum();
    }


    public Field createField() {
        return new Field();
    }

    public GroupByFields createGroupByFields() {
        return new GroupByFields();
    }

    public Boolean createBoolean() {
        return new Boolean();
    }

    public Empty createEmpty() {
        return new Empty();
    }

    public SearchBookmarks createSearchBookmarks() {
        return new SearchBookmarks();
    }

    public Bookmark createBookmark() {
        return new Bookmark();
    }

    public BookmarkList createBookmarkList() {
        return new BookmarkList();
    }

    public Result createResult() {
        return new Result();
    }

    public Restrictions createRestrictions() {
        return new Restrictions();
    }

    public Binop createBinop() {
        return new Binop();
    }

}
