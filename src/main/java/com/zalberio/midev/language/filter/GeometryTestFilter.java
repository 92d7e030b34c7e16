package com.zalberio.midev.language.filter;

import com.zalberio.midev.data.CursorUtilities;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ListCursor;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.language.misql.IdentifierExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the rows whose geometry passes a test; rows without a geometry are dropped.
 */
abstract class GeometryTestFilter implements IFilter {

    /** The rows' geometry column. */
    protected final String m_attributeName;

    /**
     * @param attributeName the rows' geometry column
     */
    GeometryTestFilter(final String attributeName) {
        m_attributeName = attributeName;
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

    /**
     * @param geometry a row's geometry
     * @return whether the row is kept
     */
    protected abstract boolean test(IFeatureGeometry geometry);
}
