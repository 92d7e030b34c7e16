package com.zalberio.midev.language.filter;

import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.operations.GeometryOperations;
import com.zalberio.midev.unit.Length;

/**
 * Keeps the rows whose geometry lies within a distance of a search geometry.
 */
public class DistanceFilter extends GeometryTestFilter {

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
        super(attributeName);
        m_geometry = geometry;
        m_type = type;
        m_distance = distance;
    }

    @Override
    protected boolean test(final IFeatureGeometry geometry) {
        switch (m_type) {
            case ENTIRELY_WITHIN:
                return GeometryOperations.isWithinDistance(geometry, m_geometry, m_distance);
            case INTERSECTS:
                return GeometryOperations.distance(geometry, m_geometry).getValue(m_distance.getUnit())
                        <= m_distance.getValue();
            default:
                Envelope e = GeometryOperations.envelope(m_geometry);
                double d = m_distance.getValue(m_geometry.getCoordSys().getUnit());
                return GeometryOperations.envelopesIntersect(geometry, new Envelope(e.getSpatialInfo(),
                        e.getLLX() - d, e.getLLY() - d, e.getURX() + d, e.getURY() + d));
        }
    }
}
