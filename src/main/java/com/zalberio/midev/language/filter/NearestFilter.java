/*
 * Ranks rows by distance from a search geometry and keeps at most m_maxCandidates, nearest first.
 * It can append a distance column and two closest-point columns. NearestFilterBuilder builds each
 * instance through the package-private constructor. apply optionally prefilters through a
 * DistanceFilter, measures each remaining row's distance and sorts. It then truncates and appends
 * the chosen columns in a fixed order: distance, table point, geometry point.
 */
package com.zalberio.midev.language.filter;

import com.zalberio.midev.data.CursorUtilities;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ListCursor;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.util.AppendableFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.ICurve;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.geometry.operations.GeometryOperations;
import com.zalberio.midev.language.misql.IdentifierExpression;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the rows nearest a search geometry, nearest first, and adds the distance and closest points.
 */
public class NearestFilter implements IFilter {

    private final String m_attributeName;
    private final IFeatureGeometry m_geometry;
    /**
     * After sorting, rows beyond this count are dropped. Zero keeps no rows, and a negative value
     * makes subList throw.
     */
    private final int m_maxCandidates;
    /**
     * Null skips the distance prefilter; m_distanceType is used only when this is set.
     */
    private final Length m_maxDistance;
    private final DistanceFilterType m_distanceType;
    /**
     * A null column name here or in the two point columns means that column is not added.
     */
    private final String m_distanceColumn;
    private final LinearUnit m_distanceUnit;
    private final String m_tablePointColumn;
    private final String m_geometryPointColumn;

    /**
     * Copies the builder's fields, so later builder changes do not reach this filter.
     */
    NearestFilter(final NearestFilterBuilder builder) {
        m_attributeName = builder.m_attributeName;
        m_geometry = builder.m_geometry;
        m_maxCandidates = builder.m_maxCandidates;
        m_maxDistance = builder.m_maxDistance;
        m_distanceType = builder.m_distanceType;
        m_distanceColumn = builder.m_distanceColumn;
        m_distanceUnit = builder.m_distanceUnit;
        m_tablePointColumn = builder.m_tablePointColumn;
        m_geometryPointColumn = builder.m_geometryPointColumn;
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
        // The DistanceFilter keeps the source's columns and already drops rows without a geometry.
        ICursor passed = m_maxDistance == null ? source
                : new DistanceFilter(m_attributeName, m_geometry, m_distanceType, m_maxDistance).apply(source);
        int index = new IdentifierExpression(m_attributeName).indexIn(passed.getAttributeDefinitions());
        List<Candidate> candidates = new ArrayList<>();
        for (IFeature row : CursorUtilities.readAll(passed)) {
            IFeatureGeometry geometry = row.getFeatureGeometry(index);
            // Rows without a geometry are skipped, which matters when there is no prefilter.
            if (geometry != null) {
                candidates.add(new Candidate(row, geometry, GeometryOperations.distance(geometry, m_geometry)));
            }
        }
        // Comparing in meters ranks distances held in different units alike. List.sort is stable,
        // so rows at equal distance keep their input order.
        candidates.sort(Comparator.comparingDouble(c -> c.distance().getValue(LinearUnit.METER)));

        List<IAttributeDefinition> added = new ArrayList<>();
        if (m_distanceColumn != null) {
            added.add(AttributeDefinitionFactory.create(m_distanceColumn, AttributeType.DOUBLE));
        }
        if (m_tablePointColumn != null) {
            added.add(AttributeDefinitionFactory.create(m_tablePointColumn, AttributeType.FEATURE_GEOMETRY));
        }
        if (m_geometryPointColumn != null) {
            added.add(AttributeDefinitionFactory.create(m_geometryPointColumn, AttributeType.FEATURE_GEOMETRY));
        }
        List<IFeature> rows = new ArrayList<>();
        // Five candidates with m_maxCandidates 3 keep the nearest three; two candidates with 3
        // keep both.
        for (Candidate c : candidates.subList(0, Math.min(m_maxCandidates, candidates.size()))) {
            List<AllType> values = new ArrayList<>();
            if (m_distanceColumn != null) {
                // The distance is written in m_distanceUnit, whatever unit it was computed in.
                values.add(new AllType(c.distance().getValue(m_distanceUnit)));
            }
            if (m_tablePointColumn != null || m_geometryPointColumn != null) {
                // One closestPoints call serves both point columns. Its start becomes the table
                // point and its end the geometry point.
                ICurve line = GeometryOperations.closestPoints(c.geometry(), m_geometry);
                if (m_tablePointColumn != null) {
                    values.add(new AllType(new Point(line.getSpatialInfo(), line.getStartPosition())));
                }
                if (m_geometryPointColumn != null) {
                    values.add(new AllType(new Point(line.getSpatialInfo(), line.getEndPosition())));
                }
            }
            // Values are appended in the same order as the added definitions. A row is left
            // unwrapped when no column is added.
            rows.add(added.isEmpty() ? c.row() : new AppendableFeature(c.row(), added, values));
        }
        // The result's columns are the passed columns followed by the added ones, even when no row
        // survives.
        List<IAttributeDefinition> definitions = passed.getAttributeDefinitions().toList();
        definitions.addAll(added);
        return new ListCursor(new AttributeDefinitionCollection(definitions), rows);
    }

    /** A row that passed, with its geometry and its distance from the search geometry. */
    private record Candidate(IFeature row, IFeatureGeometry geometry, Length distance) {
    }
}
