package com.zalberio.midev.feature;

import java.util.Collections;
import java.util.List;

/**
 * The columns that make a row's key.
 */
public class PrimaryKeyMetadata {

    private final List<IAttributeDefinition> m_attributes;

    /**
     * @param attributes the key columns, in order; null for none
     */
    public PrimaryKeyMetadata(final List<IAttributeDefinition> attributes) {
        m_attributes = attributes == null ? Collections.emptyList() : Collections.unmodifiableList(attributes);
    }

    /**
     * @return the key columns; empty, never null, for a table without a key
     */
    public List<IAttributeDefinition> getAttributes() {
        return m_attributes;
    }
}
