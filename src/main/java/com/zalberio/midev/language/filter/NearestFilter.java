package com.zalberio.midev.language.filter;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.geometry.IFeatureGeometry;

/**
 * Keeps the rows nearest a search geometry, nearest first, and adds the distance and closest points.
 */
public class NearestFilter implements IFilter {

    private final String m_attributeName;

    NearestFilter(final String attributeName) {
        m_attributeName = attributeName;
    }

    /**
     * @param attributeName the rows' geometry column
     * @param geometry the search geometry
     * @return a builder of the filter
     */
    public static NearestFilterBuilder newBuilder(final String attributeName, final IFeatureGeometry geometry) {
        return new NearestFilterBuilder(attributeName, geometry);
    }

    /**
     * @return the rows' geometry column
     */
    public String getGeometryAttributeName() {
        return m_attributeName;
    }

    @Override
    public ICursor apply(final ICursor source) {
        throw new UnsupportedOperationException("Written by the issue \"Distance and nearest searches\".");
    }
}
