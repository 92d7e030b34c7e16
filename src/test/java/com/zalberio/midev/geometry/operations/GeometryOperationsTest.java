/*
 * Checks the spatial predicates in GeometryOperations (intersects, within, envelope overlap,
 * distance and isWithinDistance) and the WKT reader and writer, using small shapes in a metric
 * coordinate system. The cases sit on edges and corners, where the boundary rules decide the
 * answer. The test has no state beyond the fixed shapes.
 */
package com.zalberio.midev.geometry.operations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IGeometry;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

class GeometryOperationsTest {
    /**
     * EPSG:3857 in meters, so distances come back in meters.
     */
    private static final SpatialInfo SI = new SpatialInfo(new CoordSys("EPSG:3857", LinearUnit.METER));
    private static final IGeometry SQUARE = wkt("POLYGON ((0 0, 0 10, 10 10, 10 0, 0 0))");
    /**
     * A 10 by 10 square with a 2 by 2 hole centred on (5, 5).
     */
    private static final IGeometry HOLED =
            wkt("POLYGON ((0 0, 0 10, 10 10, 10 0, 0 0), (4 4, 4 6, 6 6, 6 4, 4 4))");

    private static IGeometry wkt(final String text) {
        return GeometryOperations.readWKT(text, SI);
    }

    @Test
    void pointOnBoundaryIntersectsButIsNotWithin() {
        // A point on the edge touches the square but is not in its interior, so within fails.
        final IGeometry p = wkt("POINT (10 5)");
        assertTrue(GeometryOperations.intersects(p, SQUARE));
        assertFalse(GeometryOperations.within(p, SQUARE));
        assertTrue(GeometryOperations.within(wkt("POINT (5 5)"), SQUARE));
    }

    @Test
    void polygonWithinLargerPolygonButNotTheReverse() {
        final IGeometry small = wkt("POLYGON ((2 2, 2 3, 3 3, 3 2, 2 2))");
        assertTrue(GeometryOperations.within(small, SQUARE));
        assertFalse(GeometryOperations.within(SQUARE, small));
    }

    @Test
    void pointInHoleIsNotWithin() {
        // The hole is not part of the polygon, so its centre neither lies within the polygon nor
        // meets it.
        assertFalse(GeometryOperations.within(wkt("POINT (5 5)"), HOLED));
        assertFalse(GeometryOperations.intersects(wkt("POINT (5 5)"), HOLED));
        assertTrue(GeometryOperations.within(wkt("POINT (2 2)"), HOLED));
    }

    @Test
    void envelopesIntersectWhenTheyOverlapOrTouch() {
        final Envelope disjoint = new Envelope(SI, 11, 11, 20, 20);
        // The boxes share only the corner (10, 10), and touching is enough for envelopesIntersect.
        final Envelope touching = new Envelope(SI, 10, 10, 20, 20);
        assertFalse(GeometryOperations.envelopesIntersect(disjoint, SQUARE));
        assertTrue(GeometryOperations.envelopesIntersect(touching, SQUARE));
        // A diagonal line's envelope covers the square even though the line misses it.
        final IGeometry line = wkt("LINESTRING (-1 20, 20 -1)");
        assertFalse(GeometryOperations.intersects(line, wkt("POINT (1 1)")));
        assertTrue(GeometryOperations.envelopesIntersect(line, wkt("POINT (1 1)")));
    }

    @Test
    void distanceIsInCoordSysUnit() {
        // The nearest part of the square is the corner (10, 10): dx = 3 and dy = 4, so the
        // distance is 5.
        final Length d = GeometryOperations.distance(wkt("POINT (13 14)"), SQUARE);
        assertEquals(5, d.getValue(), 1e-9);
        assertEquals(LinearUnit.METER, d.getUnit());
        assertEquals(0, GeometryOperations.distance(wkt("POINT (10 5)"), SQUARE).getValue());
        // 1609.344 m is exactly one mile.
        assertEquals(1, new Length(1609.344, LinearUnit.METER).getValue(LinearUnit.MILE), 1e-12);
    }

    @Test
    void isWithinDistanceNeedsAllOfTheGeometry() {
        final IGeometry centre = wkt("POINT (5 5)");
        // The farthest corners lie sqrt(50) ≈ 7.071 from the centre, so 7.08 covers the whole
        // square and 7 does not.
        final Length d = new Length(7.08, LinearUnit.METER);
        assertTrue(GeometryOperations.isWithinDistance(SQUARE, centre, d));
        assertFalse(GeometryOperations.isWithinDistance(SQUARE, centre, new Length(7, LinearUnit.METER)));
        // The line runs 2 m from the edge x = 10 along its full length, so 2.01 passes and 1.9
        // fails.
        final IGeometry line = wkt("LINESTRING (12 0, 12 10)");
        assertTrue(GeometryOperations.isWithinDistance(line, SQUARE, new Length(2.01, LinearUnit.METER)));
        assertFalse(GeometryOperations.isWithinDistance(line, SQUARE, new Length(1.9, LinearUnit.METER)));
    }

    @Test
    void wktRoundTripKeepsHoles() {
        // A single polygon is written as a MULTIPOLYGON that keeps its hole. Reading that text and
        // writing it again gives the same text.
        assertEquals("MULTIPOLYGON (((0 0, 0 10, 10 10, 10 0, 0 0), (4 4, 4 6, 6 6, 6 4, 4 4)))",
                GeometryOperations.writeWKT(HOLED));
        assertEquals(GeometryOperations.writeWKT(HOLED),
                GeometryOperations.writeWKT(wkt(GeometryOperations.writeWKT(HOLED))));
        assertThrows(IllegalArgumentException.class, () -> wkt("MULTIPOINT ((1 1))"));
    }
}
