/*
 * Applies distance filters and the nearest-candidate filter to small in-memory tables of ID and
 * geometry, and reads back the IDs and any added columns. The rows helper builds the tables and
 * column collects the results, so each test only declares its geometries and the expected output.
 * The cases sit exactly on the distance limits, and each table includes a row with a null
 * geometry.
 */
package com.zalberio.midev.language.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.data.CursorUtilities;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ListCursor;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.operations.GeometryOperations;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DistanceFilterTest {
    private static final SpatialInfo SI = new SpatialInfo(new CoordSys("EPSG:3857", LinearUnit.METER));

    private static IFeatureGeometry wkt(final String text) {
        return GeometryOperations.readWKT(text, SI);
    }

    /** Rows ID 1..n with geometry G; an empty text is a null geometry. */
    static ICursor rows(final String... wkts) {
        FeatureMetadata m = new FeatureMetadata(new AttributeDefinitionCollection(List.of(
                AttributeDefinitionFactory.create("ID", AttributeType.INTEGER),
                AttributeDefinitionFactory.create("G", AttributeType.FEATURE_GEOMETRY))), null);
        List<IFeature> rows = new ArrayList<>();
        for (int i = 0; i < wkts.length; i++) {
            // IDs start at 1, so position i in the array becomes ID i + 1.
            rows.add(new Feature(m, List.of(new AllType(i + 1), new AllType(wkts[i].isEmpty() ? null : wkt(wkts[i])))));
        }
        return new ListCursor(m.getAttributeDefinitions(), rows);
    }

    /**
     * Drains the cursor and returns one column's raw values in row order.
     */
    static List<Object> column(final ICursor cursor, final String name) {
        List<Object> values = new ArrayList<>();
        for (IFeature f : CursorUtilities.readAll(cursor)) {
            values.add(f.getAttributeValue(name).getValue());
        }
        return values;
    }

    /**
     * Row distances from the origin: 1 is exactly 5, 2 is about 7.07, 3's far corner (3, 4) is
     * exactly 5, 4's far corner (3.1, 4) is about 5.06, and 6 is 5.1. Row 5 has no geometry and is
     * never kept.
     */
    private static List<Object> kept(final DistanceFilterType type) {
        return column(new DistanceFilter("G", wkt("POINT (0 0)"), type, new Length(5, LinearUnit.METER))
                .apply(rows("POINT (5 0)", "POINT (5 5)", "POLYGON ((0 0, 0 4, 3 4, 3 0, 0 0))",
                        "POLYGON ((0 0, 0 4, 3.1 4, 3.1 0, 0 0))", "", "POINT (5.1 0)")), "ID");
    }

    @Test
    void distanceTestsAtTheirBoundaries() {
        assertEquals(List.of(1, 3, 4), kept(DistanceFilterType.INTERSECTS));
        // Row 4 contains the origin, so it intersects, but its far corner lies past 5 m, so it is
        // not entirely within.
        assertEquals(List.of(1, 3), kept(DistanceFilterType.ENTIRELY_WITHIN));
        // Row 2 is kept only here: it is about 7.07 away, yet it sits on the corner (5, 5) of the
        // square that reaches 5 from the origin on each axis.
        assertEquals(List.of(1, 2, 3, 4), kept(DistanceFilterType.ENVELOPES_INTERSECT));
    }

    /**
     * Distances to (10, 0): row 4's polygon is 1 away at (9, 0), rows 2 and 3 are both 2 away, and
     * row 1 is 3 away. Row 5 has no geometry.
     */
    private static ICursor nearest(final int max, final Length maxDistance) {
        NearestFilter filter = NearestFilter.newBuilder("G", wkt("POINT (10 0)")).maxCandidates(max)
                .maxDistance(maxDistance).distanceColumn("D").distanceUnit(LinearUnit.METER)
                .tablePointColumn("TP").geometryPointColumn("GP").build();
        SelectList select = new SelectList();
        select.add("ID");
        // Only ID is selected, yet the tests read D, TP and GP, so the filter's own columns appear
        // in the output.
        return new FilterSearch(select, filter, null).execute(rows("POINT (7 0)", "POINT (10 2)", "POINT (8 0)",
                "POLYGON ((0 0, 0 1, 9 1, 9 0, 0 0))", ""));
    }

    @Test
    void nearestKeepsTheClosestCandidatesTiesInTableOrder() {
        // Rows 2 and 3 tie at 2 m and keep their table order.
        assertEquals(List.of(4, 2, 3, 1), column(nearest(10, null), "ID"));
        assertEquals(List.of(4, 2, 3), column(nearest(3, null), "ID"));
        assertEquals(List.of(4), column(nearest(10, new Length(1.5, LinearUnit.METER)), "ID"));
        assertEquals(List.of(1d, 2d, 2d), column(nearest(3, null), "D"));
        // TP holds the nearest point on each row's geometry, and GP holds the nearest point on the
        // search point, which is the point itself.
        assertEquals("[POINT (9 0), POINT (10 2)]", column(nearest(2, null), "TP").toString());
        assertEquals("[POINT (10 0), POINT (10 0)]", column(nearest(2, null), "GP").toString());
    }
}
