/*
 * Checks two geometry helpers: the shortest line from a point to a polygon's nearest ring, and the
 * conversion of an envelope into a closed polygon, both in the metre-based EPSG:3857 system.
 */
package com.zalberio.midev.feature.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.ComputationType;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.ICurve;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.operations.GeometryOperations;
import com.zalberio.midev.unit.LinearUnit;

import org.junit.jupiter.api.Test;

class DistanceGeometryTest {

    private static final SpatialInfo SI = new SpatialInfo(new CoordSys("EPSG:3857", LinearUnit.METER));

    /**
     * Checks the Cartesian length in metres and again in miles, at 1609.344 metres each, then the
     * start and end points of the first curve.
     */
    private static void assertDistanceGeometry(final String point, final String polygon, final double length,
            final DirectPosition start, final DirectPosition end) {
        IMultiCurve curve = RecalculateDistanceCursor.calculateDistanceGeometry(GeometryOperations.readWKT(point, SI),
                (IMultiPolygon) GeometryOperations.readWKT(polygon, SI));
        assertEquals(length, curve.getLength(ComputationType.CARTESIAN).getValue(LinearUnit.METER), 1e-9);
        assertEquals(length / 1609.344, curve.getLength(ComputationType.CARTESIAN).getValue(LinearUnit.MILE), 1e-12);
        ICurve first = curve.iterator().next();
        assertEquals(start, first.getStartPosition());
        assertEquals(end, first.getEndPosition());
    }

    @Test
    void distanceGeometryMeasuresToTheNearestRing() {
        // Inside the square, the point (3, 5) lies 3 from the edge x = 0, against 5 and 7 from the
        // other edges.
        assertDistanceGeometry("POINT (3 5)", "POLYGON ((0 0, 0 10, 10 10, 10 0, 0 0))", 3,
                new DirectPosition(3, 5), new DirectPosition(0, 5));
        // Here the point sits inside the hole, so the hole's edge x = 4, 1 away, beats the outer
        // ring, which is at best 4.5 away.
        assertDistanceGeometry("POINT (5 5.5)", "POLYGON ((0 0, 0 10, 10 10, 10 0, 0 0), (4 4, 4 7, 7 7, 7 4, 4 4))", 1,
                new DirectPosition(5, 5.5), new DirectPosition(4, 5.5));
    }

    @Test
    void envelopeBecomesAClosedFivePointRing() {
        // The ring starts at the lower-left corner and runs through the upper-left. It repeats its
        // first point to close, which gives five control points.
        IMultiPolygon ring = FeatureServiceOperations.convertEnvelopeToIGeometry(new Envelope(SI, 0, 0, 10, 5));
        assertEquals("MULTIPOLYGON (((0 0, 0 5, 10 5, 10 0, 0 0)))", GeometryOperations.writeWKT(ring));
        assertEquals(5, ring.iterator().next().getExteriorRing().iterator().next().getControlPoints().size());
    }
}
