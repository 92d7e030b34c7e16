package com.zalberio.midev.language.filter;

import com.zalberio.midev.data.CursorUtilities;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ListCursor;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.operations.GeometryOperations;
import com.zalberio.midev.language.misql.IdentifierExpression;
import com.zalberio.midev.unit.Length;

import java.util.ArrayList;
import java.util.List;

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
        int index = new IdentifierExpression(m_attributeName).indexIn(source.getAttributeDefinitions());
        List<IFeature> rows = new ArrayList<>();
        for (IFeature row : CursorUtilities.readAll(source)) {
            IFeatureGeometry geometry = row.getFeatureGeometry(index);
            if (geometry != null && test(geometry)) {
                rows.add(row);
            }
        }
        return new ListCursor(source.getAttributeDefinitions(), rows);
    }

    private boolean test(final IFeatureGeometry geometry) {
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
