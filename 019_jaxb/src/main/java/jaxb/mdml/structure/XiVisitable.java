package jaxb.mdml.structure;

/**
 * An MDML node that a visitor can walk, together with everything below it.
 */
public interface XiVisitable {

    void acceptVoid(XVisitorImpl visitor);
}
