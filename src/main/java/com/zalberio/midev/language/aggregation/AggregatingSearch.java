/*
 * Counts the rows that pass an optional filter and returns the count as one row with a single LONG
 * column, COUNT. Instances come only from createRowCountSearch. The filter set by setFilter is
 * read on each execute call, so changing it affects later runs.
 */
package com.zalberio.midev.language.aggregation;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ListCursor;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.BoundParameter;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.filter.IFilter;

import java.util.Collections;
import java.util.List;

/**
 * A search that counts rows: one row, one LONG column.
 */
public final class AggregatingSearch implements ISearch {

    /**
     * Null counts every source row.
     */
    private IFilter m_filter;

    private AggregatingSearch() {
    }

    /**
     * @return a search that counts the rows its filter keeps
     */
    public static AggregatingSearch createRowCountSearch() {
        return new AggregatingSearch();
    }

    /**
     * @param filter the filter whose rows are counted; null counts every row
     */
    public void setFilter(final IFilter filter) {
        m_filter = filter;
    }

    @Override
    public ICursor execute(final ICursor source) {
        // Without a filter the source cursor itself is drained and disposed here.
        ICursor rows = m_filter == null ? source : m_filter.apply(source);
        long count = 0;
        try {
            // Counting drains the cursor. Empty input still yields one row, with the count 0.
            while (rows.hasNext()) {
                rows.next();
                count++;
            }
        } finally {
            // The finally disposes the cursor even when iteration throws, before any result is
            // built.
            rows.dispose();
        }
        FeatureMetadata metadata = new FeatureMetadata(new AttributeDefinitionCollection(
                Collections.singletonList(AttributeDefinitionFactory.create("COUNT", AttributeType.LONG))), null);
        List<IAttributeValue> values = Collections.singletonList(new AllType(count));
        return new ListCursor(metadata.getAttributeDefinitions(), Collections.singletonList(new Feature(metadata, values)));
    }

    @Override
    public List<BoundParameter> getParameters() {
        // A count search never carries bound parameters.
        return Collections.emptyList();
    }
}
