package com.zalberio.midev.language.insert;

import com.zalberio.midev.feature.IFeatureCollection;

/**
 * A bulk operation on a table: the features to insert.
 */
public class BulkInsert {

    private final IFeatureCollection m_features;
    private final int m_commitInterval;

    /**
     * @param features the features to insert
     * @param commitInterval the rows after which the table writes its changes
     */
    public BulkInsert(final IFeatureCollection features, final int commitInterval) {
        m_features = features;
        m_commitInterval = commitInterval;
    }

    /**
     * @return the features to insert
     */
    public IFeatureCollection getFeatures() {
        return m_features;
    }

    /**
     * @return the rows after which the table writes its changes
     */
    public int getCommitInterval() {
        return m_commitInterval;
    }
}
