package com.zalberio.midev.util;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IAttributeDefinitionFilter;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

/**
 * A cursor whose rows pass through an attribute definition filter.
 */
public class MappedCursor extends DelegatingCursor {

    private final IAttributeDefinitionFilter m_filter;

    /**
     * @param cursor the rows
     * @param filter the filter that changes their columns
     */
    public MappedCursor(final ICursor cursor, final IAttributeDefinitionFilter filter) {
        super(cursor);
        m_filter = filter;
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions() {
        return m_filter.getAttributeDefinitions();
    }

    @Override
    public IFeature next() {
        return m_filter.filter(m_cursor.next());
    }

    @Override
    public IFeature previous() {
        return m_filter.filter(m_cursor.previous());
    }
}
