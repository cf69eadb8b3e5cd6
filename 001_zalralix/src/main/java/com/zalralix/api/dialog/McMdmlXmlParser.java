/*
 * Parses MDML bytes into an XMDML tree and validates them against the schema found on the
 * classpath. One shared JAXB context and Schema are built lazily on the first parse and reused
 * after that. Each parse gets a fresh unmarshaller. A SAX reader that refuses DOCTYPE declarations
 * feeds the document in. The first validation event stops unmarshalling. Any failure becomes an
 * McError whose message names the origin and, when known, the line and column.
 */
package com.zalralix.api.dialog;

import com.zalralix.util.McFileResource;
import com.zalralix.util.errorhandling.McError;

import java.io.ByteArrayInputStream;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventLocator;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import jaxb.mdml.structure.XMDML;

import org.xml.sax.InputSource;

/**
 * Reads an MDML document into its JAXB tree, validated against the MDML schema. A document that
 * breaks the schema is refused with the line and column of the first fault.
 */
public enum McMdmlXmlParser {
	/**
	 * Enum singleton; the lazily built context and schema below are shared by every parse.
	 */
	INSTANCE;

	private static final String SCHEMA = "/xsd/mdml.xsd";

	private JAXBContext context;
	private Schema schema;

	/**
	 * Synchronized so concurrent first calls build the context and schema once.
	 */
	private synchronized Unmarshaller createUnmarshaller() throws JAXBException {
		if (this.context == null) {
			final JAXBContext newContext = JAXBContext.newInstance(XMDML.class);
			final URL schemaUrl = XMDML.class.getResource(SCHEMA);
			if (schemaUrl == null) {
				throw McError.create("MDML schema not found: " + SCHEMA);
			}
			try {
				final SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
				this.schema = schemaFactory.newSchema(schemaUrl);
				// The context is assigned only after the schema loads, so a null context means
				// setup is not done and a failed setup is retried on the next call.
				this.context = newContext;
			} catch (final org.xml.sax.SAXException e) {
				throw McError.create("Invalid MDML schema " + SCHEMA, e);
			}
		}
		// A new Unmarshaller per call, since JAXB unmarshallers are not thread-safe; they all
		// share the one schema.
		final Unmarshaller unmarshaller = this.context.createUnmarshaller();
		unmarshaller.setSchema(this.schema);
		return unmarshaller;
	}

	public XMDML parse(final McFileResource resource) {
		return parse(resource.getContents(), resource.getName().asString());
	}

	/**
	 * @param origin names the document in error messages
	 */
	public XMDML parse(final byte[] contents, final String origin) {
		// One-element array so the event handler lambda can record the event for use in the catch
		// block.
		final ValidationEvent[] firstError = new ValidationEvent[1];
		try {
			final Unmarshaller unmarshaller = createUnmarshaller();
			// Keeps only the first event; returning false aborts unmarshalling there, and the
			// resulting exception is caught below.
			unmarshaller.setEventHandler(event -> {
				if (firstError[0] == null) {
					firstError[0] = event;
				}
				return false;
			});
			final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			// Secure processing plus the disallow-doctype-decl feature make a document with a
			// DOCTYPE fail to parse, so no DTD or entity in it is processed.
			parserFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			parserFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			final SAXSource source = new SAXSource(parserFactory.newSAXParser().getXMLReader(), new InputSource(new ByteArrayInputStream(contents)));
			final Object result = unmarshaller.unmarshal(source);
			if (!(result instanceof XMDML)) {
				throw McError.create("Not an MDML document: " + origin);
			}
			return (XMDML) result;
		} catch (final McError e) {
			throw e;
		} catch (final Exception e) {
			throw McError.create(describe(origin, firstError[0], e), e);
		}
	}

	private static String describe(final String origin, final ValidationEvent event, final Exception e) {
		final StringBuilder sb = new StringBuilder("Invalid MDML document ").append(origin);
		if (event != null) {
			final ValidationEventLocator locator = event.getLocator();
			// A negative line number means the position is unknown, so line and column are left
			// out.
			if (locator != null && locator.getLineNumber() >= 0) {
				sb.append(" at line ").append(locator.getLineNumber()).append(", column ").append(locator.getColumnNumber());
			}
			sb.append(": ").append(event.getMessage());
		} else {
			sb.append(": ").append(e.getMessage());
		}
		return sb.toString();
	}
}
