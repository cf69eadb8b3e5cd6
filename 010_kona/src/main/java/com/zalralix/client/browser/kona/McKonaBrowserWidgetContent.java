/*
 * Builds the browser content for a chat widget that is shown only when the signed-in JAAS subject
 * holds a McKonaPrincipal. The page is fixed HTML with one container div; the load script first
 * sets window._konaWidgetConfig from the principal's client ID and access token plus the widget
 * arguments, then injects the remote loader script. Later update scripts reuse that config to find
 * the iframe and post it the selected space, so they depend on the load script having run first.
 * Every argument and credential value placed inside a quoted script literal passes through
 * escapeJavaScriptString.
 */
package com.zalralix.client.browser.kona;

import com.zalralix.api.configuration.coupling.MiBrowserWidgetArguments;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.security.McKonaPrincipal;
import com.zalralix.util.McJaasUtil;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.ui.McAbstractFileBasedBrowserWidgetContent;

public class McKonaBrowserWidgetContent extends McAbstractFileBasedBrowserWidgetContent {

    /**
     * Fallbacks used by createConfigurationScript when the matching argument is an empty string.
     */
    private static final String DEFAULT_DOMAIN = "io.kona.com";
    private static final String DEFAULT_DISABLE_PEOPLE = "false";
    private static final String DEFAULT_DISABLE_SPACES = "true";
    private static final String DEFAULT_THEME = "light";
    /**
     * The same id is written into the page's div and into container_id of the config, so the two
     * must stay equal for the widget to find its container.
     */
    private static final String DIV_NAME = "myid";
    private static final MiKey KONA_PAGE_NAME_PART = McKey.key("konawidget");
    /**
     * The empty script element gives the loader code at least one script tag to insert itself
     * before, since it looks up getElementsByTagName('script')[0].
     */
    private static final String KONA_WIDGET_WEBPAGE_CONTENT = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\"\r\n"
            + "\"http://www.w3.org/TR/html4/strict.dtd\">\r\n"
            + "<html style=\"width: 99%; height: 98%;\">\r\n"
            + "<body style=\"width: 99%; height: 98%;\">\r\n"
            + "<div id='" + DIV_NAME + "' style=\"width: 99%; height: 98%; margin: auto;\"/>\r\n"
            + "<script></script>\r\n"
            + "</body>\r\n"
            + "</html>";

    private static final MiKey SPACE = McKey.key("space");
    private static final MiKey DEFAULT_SPACE = McKey.key("default_space");
    private static final MiKey DOMAIN = McKey.key("domain");
    private static final MiKey DISABLE_SPACES = McKey.key("disable_spaces");
    private static final MiKey DISABLE_PEOPLE = McKey.key("disable_people");
    private static final MiKey THEME = McKey.key("theme");

    /**
     * Availability depends only on whether a McKonaPrincipal is present; the arguments are not
     * consulted.
     */
    @Override
    protected boolean isWidgetAvailable(final MiBrowserWidgetArguments arguments) {
        return McJaasUtil.getOptPrincipal(McKonaPrincipal.class).isDefined();
    }

    @Override
    protected MiKey getWebpageNamePart() {
        return KONA_PAGE_NAME_PART;
    }

    @Override
    protected String getWidgetWebpageContent(final MiBrowserWidgetArguments arguments) {
        return KONA_WIDGET_WEBPAGE_CONTENT;
    }

    @Override
    protected String getDefaultURL() {
        return "about:blank";
    }

    /**
     * Produces a postMessage call rather than a reload, so the configured widget stays loaded
     * while only the space changes.
     */
    @Override
    protected String createWidgetUpdateScript(final MiBrowserWidgetArguments arguments) {
        final String spaceNumber = getKonaSpaceNumber(arguments);
        return createSpaceChangedScript(spaceNumber);
    }

    /**
     * Prefers the named space argument and falls back to the first positional argument; for
     * example space="" and argument 0 = "42" gives "42".
     */
    private String getKonaSpaceNumber(final MiBrowserWidgetArguments arguments) {
        final McDataValue spaceFromArgumentsValue = arguments.get(SPACE);
        final String spaceFromArguments = spaceFromArgumentsValue.getAsString();
        return spaceFromArguments.isEmpty() ? arguments.get(0).getAsString() : spaceFromArguments;
    }

    @Override
    protected String createWidgetLoadScript(final MiBrowserWidgetArguments arguments) {
        // get() assumes a principal is present, which is the same condition isWidgetAvailable
        // tests.
        final MiOpt<McKonaPrincipal> optKonaPrincipal = McJaasUtil.getOptPrincipal(McKonaPrincipal.class);
        final McKonaPrincipal konaPrincipal = optKonaPrincipal.get();

        return createLoadKonaWidgetScript(konaPrincipal, arguments);
    }

    private String createLoadKonaWidgetScript(final McKonaPrincipal konaPrincipal, final MiBrowserWidgetArguments arguments) {
        final String configurationScript = createConfigurationScript(konaPrincipal, arguments);
        // Config is placed before the loader so window._konaWidgetConfig exists when the loader
        // script executes.
        final String loadKonaWidgetScript = new StringBuilder(configurationScript)
                .append("var script = document.createElement('script');\r\n")
                .append("script.src = 'https://io.kona.com/kona/widgets/kona_widget_loader.js?conversations';\r\n")
                .append("var insertLocation = document.getElementsByTagName('script')[0];\r\n")
                .append("insertLocation.parentNode.insertBefore(script, insertLocation);")
                .toString();
        return loadKonaWidgetScript;
    }

    /**
     * Create a Java script to configure Kona Chat widget.
     */
    private String createConfigurationScript(final McKonaPrincipal konaPrincipal, final MiBrowserWidgetArguments arguments) {
        // Each value is read as a string, and an empty string means "not set" for the fallbacks
        // below.
        final String domain = arguments.get(DOMAIN).getAsString();
        final String defaultKonaSpace = arguments.get(DEFAULT_SPACE).getAsString();
        final String konaSpace = arguments.get(SPACE).getAsString();
        final String disableSpaces = arguments.get(DISABLE_SPACES).getAsString();
        final String disablePeople = arguments.get(DISABLE_PEOPLE).getAsString();
        final String theme = arguments.get(THEME).getAsString();

        // When default_space is empty the space argument is used instead; for example
        // default_space="" and space="7" writes default_space: '7'. The container id is a constant
        // and is not escaped.
        final String configurationScript = new StringBuilder("window._konaWidgetConfig = {\r\n")
                .append("id: 'conversationsiFrame',\r\n").append("key: '").append(escapeJavaScriptString(konaPrincipal.getClientID().asString())).append("',\r\n")
                .append("domain: '").append(escapeJavaScriptString(domain.isEmpty() ? DEFAULT_DOMAIN : domain)).append("',\r\n")
                .append("oauth_token: '").append(escapeJavaScriptString(konaPrincipal.getAccessToken().asString())).append("',\r\n")
                .append("container_id: '").append(DIV_NAME).append("',\r\n")
                .append("default_space: '").append(escapeJavaScriptString(defaultKonaSpace.isEmpty() ? konaSpace : defaultKonaSpace)).append("',\r\n")
                .append("disable_spaces: '").append(escapeJavaScriptString(disableSpaces.isEmpty() ? DEFAULT_DISABLE_SPACES : disableSpaces)).append("',\r\n")
                .append("disable_people: '").append(escapeJavaScriptString(disablePeople.isEmpty() ? DEFAULT_DISABLE_PEOPLE : disablePeople)).append("',\r\n")
                .append("theme: '").append(escapeJavaScriptString(theme.isEmpty() ? DEFAULT_THEME : theme)).append("'\r\n")
                .append("};\r\n")
                .toString();
        return configurationScript;
    }

    /**
     * Create java script to post changes to change Kona Chat widget.
     */
    private String createSpaceChangedScript(final String spaceNumber) {
        final String changeKonaSpaceScript = new StringBuilder("var win = document.getElementById(window._konaWidgetConfig.id).contentWindow;\r\n")
                .append("win.postMessage(\"").append(escapeJavaScriptString(spaceNumber)).append("\", \"https://\" + window._konaWidgetConfig.domain);")
                .toString();
        return changeKonaSpaceScript;
    }

    /**
     * Escapes a value so it can be embedded safely inside a quoted Java script string literal.
     */
    private static String escapeJavaScriptString(final String value) {
        // Null passes through unchanged so callers get null back rather than an empty string.
        if (value == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder(value.length());
        // Backslash, both quote kinds, CR and LF are prefixed or replaced, so input it's becomes
        // it\'s and a line break becomes the two characters \n; all other characters are copied as
        // they are.
        for (final char c : value.toCharArray()) {
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Wraps the base class description in a labelled bracket for logging.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("McKonaBrowserWidgetExtender: [").append(super.toString()).append("]");
        return sb.toString();
    }
}
