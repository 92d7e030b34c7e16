package com.zalberio.midev.feature.service;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IFeatureCollectionMetadata;

import java.io.Serializable;

/**
 * Represents the IFeature Collection metadata, a cursor. The cursor is to be
 * used for retrieving all the features pertaining to this collection of
 * features.
 * 
 */
@SuppressWarnings("serial")
public final class SearchResponse implements AutoCloseable, Serializable {
    private final IFeatureCollectionMetadata m_featureCollectionMetadata;
    private final ICursor                    m_cursor;
    /**
     * Null when no total count is known; getTotalCount then returns -1.
     */
    private final Long 						 m_totalCount;
    private final CoordSys					 m_coordSys;
    
    /**
     * Constructor for <code>SearchResponse</code>.  No total item count known.
     * @param featureCollectionMetadata feature collection metadata.
     * @param cursor cursor containing paged feature data.
     */
    public SearchResponse(final IFeatureCollectionMetadata featureCollectionMetadata, final ICursor cursor) {
        // Leaves both the total count and the coordinate system null.
        this(featureCollectionMetadata, cursor, null);
    }
      
    /**
     * Constructor for <code>SearchResponse</code>
     * @param featureCollectionMetadata feature collection metadata.
     * @param cursor cursor containing paged feature data.
     * @param totalCount the total number of results for the query, includes results not returned in page.
     */
    public SearchResponse(final IFeatureCollectionMetadata featureCollectionMetadata, final ICursor cursor, final Long totalCount) {
        this(featureCollectionMetadata, cursor, totalCount, null);
    }
    
    /**
     * Constructor for <code>SearchResponse</code>.
     * @param featureCollectionMetadata feature collection metadata.
     * @param cursor cursor containing paged feature data.
     * @param totalCount the total number of results for the query, includes results not returned in page.
     * @param coordSys the coordinate system of the response.
     */
    public SearchResponse(final IFeatureCollectionMetadata featureCollectionMetadata, final ICursor cursor, final Long totalCount, final CoordSys coordSys) {
        m_featureCollectionMetadata = featureCollectionMetadata;
        m_cursor = cursor;
        m_totalCount = totalCount;
        m_coordSys = coordSys;
    }

    /**
     * Returns the feature collection metadata.
     * @return the feature collection metadata.
     */
    public IFeatureCollectionMetadata getFeatureCollectionMetadata() {
        return m_featureCollectionMetadata;
    }

    /**
     * Returns the cursor for the feature collection.
     * @return the cursor for the feature collection.
     */
    public ICursor getCursor() {
        return m_cursor;
    }
    
    /**
     * Returns the information of total number of item(s) without pagination.
     * 
     * @return the total count for the query, or -1 when none was supplied
     */
    public long getTotalCount() {
    	return m_totalCount == null ? -1 : m_totalCount;
    }
    
    /**
     * Returns the coordinate system information.
     * 
     * @return the coodinate sytem for the query, or {@code null} if not
     * requested
     */
    public CoordSys getCoordSys() {
        return m_coordSys;
    }

    /**
     * called to dispose of the SearchResponse after we have finsished using it
     */
    @Override
    public void close() throws Exception {
        // Closing disposes the wrapped cursor. A response built with a null cursor throws
        // NullPointerException here.
        m_cursor.dispose();
    }
}
