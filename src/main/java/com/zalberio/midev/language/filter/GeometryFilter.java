package com.zalberio.midev.language.filter;

import com.zalberio.midev.data.CursorUtilities;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ListCursor;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.operations.GeometryOperations;
import com.zalberio.midev.language.misql.IdentifierExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the rows whose geometry passes a spatial test against a search geometry.
 */
public class GeometryFilter implements IFilter {

    private final String m_attributeName;
    private final GeometryOperator m_operator;
    private final IFeatureGeometry m_geometry;

    /**
     * @param attributeName the rows' geometry column
     * @param operator the test
     * @param geometry the search geometry
     */
    public GeometryFilter(final String attributeName, final GeometryOperator operator,
            final IFeatureGeometry geometry) {
        m_attributeName = attributeName;
        m_operator = operator;
        m_geometry = geometry;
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
