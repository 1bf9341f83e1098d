/*
 * Turns an InputSource into a DOM Document by running a Piccolo SAX reader whose content, lexical,
 * declaration and DTD events all go to one DOMBuilder. The constructor reads the factory's flags
 * and its LOAD_EXTERNAL_DTD and CONTENT_HANDLER attributes once and then wires the reader, so
 * later factory changes do not reach this builder. Each parse reuses the same reader and
 * DOMBuilder, installs any stored error handler or entity resolver first, and then asks the
 * DOMBuilder for the result.
 */
package com.ralreza.hermes.jaxp;

import com.bluecast.xml.Piccolo;
import com.ralreza.hermes.dom.DOMBuilder;
import com.ralreza.hermes.dom.DOMImplementationImpl;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * JAXP document builder.
 */
public class DocumentBuilderImpl
        extends DocumentBuilder {

    public static final String VALIDATION_FEATURE =
            "http://xml.org/sax/features/validation";

    public static final String NS_PREFIXES_FEATURE =
            "http://xml.org/sax/features/namespace-prefixes";

    public static final String NS_FEATURE =
            "http://xml.org/sax/features/namespaces";

    public static final String EXTERNAL_GENERAL_ENTITIES_FEATURE =
            "http://xml.org/sax/features/external-general-entities";

    public static final String EXTERNAL_PARAMETER_ENTITIES_FEATURE =
            "http://xml.org/sax/features/external-parameter-entities";

    public static final String LEXICAL_HANDLER_PROPERTY =
            "http://xml.org/sax/properties/lexical-handler";

    public static final String DECL_HANDLER_PROPERTY =
            "http://xml.org/sax/properties/declaration-handler";

    private XMLReader _xmlReader = new Piccolo();

    /**
     * Both fields hold the same object: one for the SAX calls and one for the Piccolo type that
     * getDocument takes.
     */
    private Piccolo _concreteReader = (Piccolo) _xmlReader;

    private DOMBuilder _domBuilder;

    private boolean _isValidating;

    private ErrorHandler _errorHandler;

    private EntityResolver _entityResolver;

    private boolean _isNamespaceAware;

    DocumentBuilderImpl(DocumentBuilderFactory dbf)
            throws ParserConfigurationException {
        _isValidating = dbf.isValidating();
        _isNamespaceAware = dbf.isNamespaceAware();
        // The attribute must be a Boolean or absent; any other type throws ClassCastException
        // here, and absent counts as false.
        Boolean attr1 = (Boolean) dbf.getAttribute(DocumentBuilderFactoryImpl.LOAD_EXTERNAL_DTD);
        boolean loadExternalDtd = (attr1 == null) ? false : attr1.booleanValue();
        _domBuilder = new DOMBuilder();
        _domBuilder.setCoalescing(dbf.isCoalescing());
        _domBuilder.setIgnoringComments(dbf.isIgnoringComments());
        _domBuilder.setExpandEntityReferences(dbf.isExpandEntityReferences());
        _domBuilder.setIgnoringElementContentWhitespace(dbf.isIgnoringElementContentWhitespace());
        _domBuilder.setNamespaceAware(_isNamespaceAware);
        // A value of any other type throws ClassCastException; when the attribute is absent, null
        // is passed to the DOM builder.
        ContentHandler contentHandler = (ContentHandler)
                dbf.getAttribute(DocumentBuilderFactoryImpl.CONTENT_HANDLER);
        _domBuilder.setContentHandler(contentHandler);
        // Validation is always off, external entities are off unless the external DTD is loaded,
        // and namespaces with prefixes are always on, whatever the factory's validating or
        // namespace settings; those settings only reach the DOM builder or the getters.
        try {
            _xmlReader.setFeature(VALIDATION_FEATURE,
                    false);
            _xmlReader.setFeature(NS_FEATURE, true);
            _xmlReader.setFeature(NS_PREFIXES_FEATURE, true);
            _xmlReader.setFeature(EXTERNAL_GENERAL_ENTITIES_FEATURE, false);
            _xmlReader.setFeature(EXTERNAL_PARAMETER_ENTITIES_FEATURE, false);
            // Piccolo 1.0.3 has no feature of its own for the external DTD: it reads the external
            // subset as an external general entity, and its parameter entities as such.
            _xmlReader.setFeature(EXTERNAL_GENERAL_ENTITIES_FEATURE,
                    loadExternalDtd);
            // These later calls set the final state of both entity features: with
            // LOAD_EXTERNAL_DTD true, external general and parameter entities are both enabled,
            // and with it false or absent both stay off.
            _xmlReader.setFeature(EXTERNAL_PARAMETER_ENTITIES_FEATURE,
                    loadExternalDtd);
            _xmlReader.setContentHandler(_domBuilder);
            _xmlReader.setProperty(LEXICAL_HANDLER_PROPERTY, _domBuilder);
            _xmlReader.setProperty(DECL_HANDLER_PROPERTY, _domBuilder);
            _xmlReader.setDTDHandler(_domBuilder);
        }
        catch (SAXNotRecognizedException e) {
            throw new ParserConfigurationException(e.getMessage());
        }
        catch (SAXNotSupportedException e) {
            throw new ParserConfigurationException(e.getMessage());
        }
    }

    public final Document parse(InputSource is)
            throws SAXException, IOException {
        // The handler and resolver are pushed to the reader at each parse rather than in the
        // setters, so a setter called between parses takes effect on the next parse; a null
        // resolver leaves whatever resolver an earlier parse installed on the reader.
        if (_errorHandler != null) {
            _xmlReader.setErrorHandler(_errorHandler);
        }
        if (_entityResolver != null) {
            _xmlReader.setEntityResolver(_entityResolver);
        }
        _xmlReader.parse(is);
        // The document is taken from the DOMBuilder only after the reader has sent it every event
        // for this input.
        return _domBuilder.getDocument(_concreteReader);
    }

    public ContentHandler getContentHandler() {
        return _domBuilder.getContentHandler();
    }

    public final DOMImplementation getDOMImplementation() {
        return DOMImplementationImpl.getInstance();
    }

    public final boolean isNamespaceAware() {
        return _isNamespaceAware;
    }

    public final boolean isValidating() {
        return _isValidating;
    }

    public final Document newDocument() {
        // The shared implementation builds this document without the reader, passing null for the
        // namespace, the qualified name and the doctype.
        return DOMImplementationImpl.getInstance().createDocument(null, null, null);
    }

    public final void setEntityResolver(EntityResolver entityResolver) {
        _entityResolver = entityResolver;
    }

    public final void setErrorHandler(ErrorHandler errorHandler) {
        // A null handler becomes a SAX DefaultHandler, whose warning and error do nothing and
        // whose fatalError throws; it is installed at the next parse.
        _errorHandler =
                (errorHandler == null) ? new DefaultHandler() : errorHandler;
    }
}
