/*
 * Marks the documentation entry available whenever a documentation URL resolves, ignoring the
 * receiver, property name, arguments and expected value.
 */
package com.zalralix.client.help.external;

import org.eclipse.core.expressions.PropertyTester;

public class McExternalDocumentationPropertyTester extends PropertyTester {

    @Override
    public boolean test(final Object receiver, final String property, final Object[] args, final Object expectedValue) {
        return McExternalDocumentationUtil.INSTANCE.isEnabled();
    }

}
