package jaxb.mdml.structure;

/**
 * A link element: it leads to an action, a workspace or a URL.
 */
public interface XiLink {

    String getAction();

    String getWorkspace();

    String getUrl();
}
