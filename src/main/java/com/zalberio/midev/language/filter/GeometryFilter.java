package com.zalberio.midev.language.filter;

import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.operations.GeometryOperations;

/**
 * Keeps the rows whose geometry passes a spatial test against a search geometry.
 */
public class GeometryFilter extends GeometryTestFilter {

    private final GeometryOperator m_operator;
    private final IFeatureGeometry m_geometry;

    /**
     * @param attributeName the rows' geometry column
     * @param operator the test
     * @param geometry the search geometry
     */
    public GeometryFilter(final String attributeName, final GeometryOperator operator,
            final IFeatureGeometry geometry) {
        super(attributeName);
        m_operator = operator;
        m_geometry = geometry;
    }

    @Override
    protected boolean test(final IFeatureGeometry geometry) {
        switch (m_operator) {
            case WITHIN:
                return GeometryOperations.within(geometry, m_geometry);
            case INTERSECTS:
                return GeometryOperations.intersects(geometry, m_geometry);
            default:
                return GeometryOperations.envelopesIntersect(geometry, m_geometry);
        }
    }
}
