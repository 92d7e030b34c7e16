package com.zalberio.midev.data;

import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

/**
 * The columns, key and row count of a table.
 */
public class TableMetadata {

    private final AttributeDefinitionCollection m_attributeDefinitions;
    private final PrimaryKeyMetadata m_primaryKeyMetadata;
    private final long m_count;

    /**
     * @param attributeDefinitions the columns
     * @param primaryKeyMetadata the key
     * @param count the number of rows, below 0 when not known
     */
    public TableMetadata(final AttributeDefinitionCollection attributeDefinitions,
            final PrimaryKeyMetadata primaryKeyMetadata, final long count) {
        m_attributeDefinitions = attributeDefinitions;
        m_primaryKeyMetadata = primaryKeyMetadata;
        m_count = count;
    }

    /**
     * @return the columns
     */
    public AttributeDefinitionCollection getAttributeDefinitions() {
        return m_attributeDefinitions;
    }

    /**
     * @return the key; its attribute list is empty for a table without one
     */
    public PrimaryKeyMetadata getPrimaryKeyMetadata() {
        return m_primaryKeyMetadata;
    }

    /**
     * @return whether getCount() is known
     */
    public boolean isCountKnown() {
        return m_count >= 0;
    }

    /**
     * @return the number of rows
     */
    public long getCount() {
        return m_count;
    }
}
