/*
 * Unmarshals a file resource's bytes with JAXB into a requested class, and turns any JAXB or type
 * failure into one error that names the resource and the type.
 */
package com.zalralix.coupling.protocol.workspace;

import com.zalralix.util.McFileResource;
import com.zalralix.util.errorhandling.McError;

import java.io.ByteArrayInputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

/**
 * Reads the MWSL and MDSL files of specifications into their JAXB classes.
 */
final class McXmlResources {

	private McXmlResources() {
	}

	static <T> T read(final McFileResource resource, final Class<T> type, final String contextPath) {
		try {
			Object result = JAXBContext.newInstance(contextPath, McXmlResources.class.getClassLoader()).createUnmarshaller()
					.unmarshal(new ByteArrayInputStream(resource.getContents()));
			// A root element that JAXB hands back wrapped in a JAXBElement is unwrapped before the
			// cast. A value of the wrong type then fails the cast and is reported like a parse
			// error.
			if(result instanceof JAXBElement) {
				result = ((JAXBElement<?>)result).getValue();
			}
			return type.cast(result);
		} catch(final JAXBException | ClassCastException e) {
			throw McError.create("Cannot read " + resource.getName() + " as " + type.getSimpleName(), e);
		}
	}
}
