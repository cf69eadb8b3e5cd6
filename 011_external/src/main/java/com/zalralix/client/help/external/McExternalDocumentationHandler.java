/*
 * Opens the configured external documentation site in the platform's default program when the
 * command runs. The address comes from the shared utility lookup, which also decides enablement,
 * so the command is active only while a URL value is defined.
 */
package com.zalralix.client.help.external;

import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.util.MiOpt;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.program.Program;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McExternalDocumentationHandler extends AbstractHandler {

    private static final Logger logger = LoggerFactory.getLogger(McExternalDocumentationHandler.class);

    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        final MiOpt<McStringDataValue> url = McExternalDocumentationUtil.INSTANCE.resolveUrl();
        if (url.isDefined()) {
            // Failures while converting or launching are logged with the value rather than
            // rethrown, so the command completes quietly.
            try {
                final String urlString = url.get().getAsString();
                Program.launch(urlString);
            } catch (Exception e) {
                if (logger.isErrorEnabled()) {
                    logger.error("Unable to open external documentation site (" + url.get() + ", )", e);
                }
            }
        } else {
            // A missing URL is treated as normal configuration and gets only a debug message.
            if (logger.isDebugEnabled()) {
                logger.debug("No external documentation site defined");
            }
        }
        return null;
    }

    public boolean isEnabled() {
        return McExternalDocumentationUtil.INSTANCE.isEnabled();
    }

}
