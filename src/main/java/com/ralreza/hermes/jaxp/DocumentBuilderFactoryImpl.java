/*
 * Stores settings for document builders: free-form attributes in a map, of which
 * DocumentBuilderImpl reads the two keys defined here, and a secure-processing flag, the only
 * feature name setFeature and getFeature accept. newDocumentBuilder passes the factory itself to
 * each new builder, which copies the settings at that moment.
 */
package com.ralreza.hermes.jaxp;

import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * JAXP factory.
 */
public class DocumentBuilderFactoryImpl
        extends DocumentBuilderFactory {

    public static final String LOAD_EXTERNAL_DTD =
            "http://apache.org/xml/features/nonvalidating/load-external-dtd";

    public static final String CONTENT_HANDLER =
            "http://www.ralreza.com/features/content-handler";

    /**
     * Any name and value are accepted, and unset names read back as null; the builder expects a
     * Boolean under LOAD_EXTERNAL_DTD and a ContentHandler under CONTENT_HANDLER.
     */
    private Map _attrs = new HashMap(1);

    /**
     * Secure processing, the one feature the factory knows; hermes loads external entities only
     * when LOAD_EXTERNAL_DTD is set.
     */
    private boolean _secureProcessing;

    public final Object getAttribute(String name) {
        return _attrs.get(name);
    }

    public final DocumentBuilder newDocumentBuilder()
            throws ParserConfigurationException {
        return new DocumentBuilderImpl(this);
    }

    public final void setAttribute(String name, Object value) {
        _attrs.put(name, value);
    }

    public final void setFeature(String name, boolean value)
            throws ParserConfigurationException {
        // Any other name, null included, is rejected, with the name as the exception message.
        if (!XMLConstants.FEATURE_SECURE_PROCESSING.equals(name)) {
            throw new ParserConfigurationException(name);
        }
        _secureProcessing = value;
    }

    public final boolean getFeature(String name)
            throws ParserConfigurationException {
        if (!XMLConstants.FEATURE_SECURE_PROCESSING.equals(name)) {
            throw new ParserConfigurationException(name);
        }
        return _secureProcessing;
    }
}
