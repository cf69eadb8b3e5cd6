package jaxb.mdml.structure;

/**
 * A link element: it leads to an action, a workspace or a URL, with the attributes every link element has.
 */
public interface XiLink {

    String getAction();

    String getWorkspace();

    String getUrl();

    String getTitle();

    XUrl getUrlElement();

    String getWorkspaceTitle();

    XLinkPath getPath();

    String getIcon();

    XeIconPositionType getIconPosition();

    String getStyle();

    XStyle getStyleElement();

    String getDisabled();

    String getStatic();

    String getLoginRules();

    String getPreTrigger();

    String getWizard();

    String getTitleTemplate();

    String getTitleArguments();
}
