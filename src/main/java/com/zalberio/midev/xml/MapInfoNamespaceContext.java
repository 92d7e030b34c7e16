/*
 * Resolves XPath namespace prefixes against a fixed map of prefixes to URIs, and answers lookups
 * in both directions from that one map.
 */
package com.zalberio.midev.xml;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * A namespace context for XPath over a fixed set of prefixes.
 */
public class MapInfoNamespaceContext implements NamespaceContext {

    private final Map<String, String> m_prefixToUri;

    /**
     * @param prefixToUri the prefixes and their namespace URIs
     */
    public MapInfoNamespaceContext(final Map<String, String> prefixToUri) {
        // Copying the map means later changes to the caller's map leave this context unchanged.
        m_prefixToUri = new HashMap<>(prefixToUri);
    }

    @Override
    public String getNamespaceURI(final String prefix) {
        // An unknown prefix yields XMLConstants.NULL_NS_URI rather than null.
        return m_prefixToUri.getOrDefault(prefix, XMLConstants.NULL_NS_URI);
    }

    @Override
    public String getPrefix(final String namespaceURI) {
        // This is a linear scan. If several prefixes share the URI, HashMap iteration order
        // decides which one is returned, and getPrefixes then returns only that one.
        for (Map.Entry<String, String> entry : m_prefixToUri.entrySet()) {
            if (entry.getValue().equals(namespaceURI)) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public Iterator<String> getPrefixes(final String namespaceURI) {
        String prefix = getPrefix(namespaceURI);
        return prefix == null ? Collections.emptyIterator() : Collections.singletonList(prefix).iterator();
    }
}
