package com.zalberio.midev.feature.service;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IFeatureCollectionMetadata;

/**
 * This class stores the Table/Geometry metadata and Cursor of an operation response.
 */
public final class FeatureResultSet {
    private IFeatureCollectionMetadata m_fcm = null;
    private ICursor m_cursor = null;
    /**
     * -1 means no total count was computed, and dispose resets the count to the same value.
     */
    private long m_totalCount = -1;

    /**
     * Creates a FeatureResultSet.
     *
     * @param fcm  The {@link IFeatureCollectionMetadata FeatureCollectionMetadata}.
     * @param cursor  The {@link ICursor Cursor}.
     * @param totalCount The total number of records.
     */
    protected FeatureResultSet(final IFeatureCollectionMetadata fcm, final ICursor cursor, final long totalCount) {
        // The constructor is protected on a final class, so in effect only code in this package
        // can create result sets.
        m_fcm = fcm;
        m_cursor = cursor;
        m_totalCount = totalCount;
    }

    /**
     * Returns the FeatureCollection metadata
     *
     * @return {@link IFeatureCollectionMetadata FeatureCollectionMetaData}
     */
    public IFeatureCollectionMetadata getFeatureCollectionMetadata() {
        return m_fcm;
    }

    /**
     * Returns the FeatureCollection cursor.
     *
     * @return {@link ICursor Cursor}
     */
    public ICursor getCursor() {
        return m_cursor;
    }

    /**
     * Returns the total number of records in the search result.
     *
     * @return The total number of records.
     * Returns -1 if the search query does not ask for the total count.
     *
     */
    public long getTotalCount() {
        return m_totalCount;
    }

    /**
     * Disposes the result set.
     */
    public void dispose() {
        // Nothing is cleared when the cursor is null, so metadata and count stay as they were
        // constructed. The cursor reference itself is kept, so getCursor still returns the
        // disposed cursor.
        if (m_cursor != null) {
            m_cursor.dispose();
            m_fcm = null;
            m_totalCount = -1;
        }
    }
}
