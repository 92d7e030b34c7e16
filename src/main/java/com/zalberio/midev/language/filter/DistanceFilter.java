package com.zalberio.midev.language.filter;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.unit.Length;

/**
 * Keeps the rows whose geometry lies within a distance of a search geometry.
 */
public class DistanceFilter implements IFilter {

    private final String m_attributeName;
    private final IFeatureGeometry m_geometry;
    private final DistanceFilterType m_type;
    private final Length m_distance;

    /**
     * @param attributeName the rows' geometry column
     * @param geometry the search geometry
     * @param type how the row geometry must lie within the distance
     * @param distance the distance
     */
    public DistanceFilter(final String attributeName, final IFeatureGeometry geometry,
            final DistanceFilterType type, final Length distance) {
        m_attributeName = attributeName;
        m_geometry = geometry;
        m_type = type;
        m_distance = distance;
    }

    @Override
    public ICursor apply(final ICursor source) {
        throw new UnsupportedOperationException("Written by the issue \"Distance and nearest searches\".");
    }
}
