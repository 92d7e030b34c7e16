/*
 * Converts the library's geometries to JTS geometries and back, using one shared JTS factory.
 * toJts maps points, curves, multi-curves, polygons, multi-polygons and rectangles to their JTS
 * forms. fromJts widens on the way back: every line result becomes a multi-curve and every polygon
 * result becomes a multi-polygon. The coordinates helper flattens a curve's segments into one
 * coordinate array. The lineString and ring helpers rebuild single-segment curves and rings from
 * JTS coordinate arrays. Only X and Y are carried in either direction.
 */
package com.zalberio.midev.geometry.operations;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.ICurve;
import com.zalberio.midev.geometry.ICurveSegment;
import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IGeometry;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.IPolygon;
import com.zalberio.midev.geometry.IRectangle;
import com.zalberio.midev.geometry.IRing;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.Curve;
import com.zalberio.midev.geometry.impl.DirectPositionArray;
import com.zalberio.midev.geometry.impl.MultiCurve;
import com.zalberio.midev.geometry.impl.Ring;

/**
 * Converts geometries to and from JTS geometries.
 */
final class JtsConverter {
    /**
     * A default GeometryFactory carries no coordinate system, so fromJts takes a SpatialInfo to
     * restore it on the geometries it builds.
     */
    private static final GeometryFactory FACTORY = new GeometryFactory();

    private JtsConverter() {
    }

    /**
     * Converts a geometry to JTS: Point, LineString (curve or ring), MultiLineString, Polygon
     * (polygon or rectangle) or MultiPolygon.
     */
    static Geometry toJts(final IGeometry g) {
        // The checks run in order, so a geometry matching more than one interface takes the first
        // branch. An IRing is also an ICurve, since it is passed to coordinates, so a ring becomes
        // a plain LineString rather than a LinearRing.
        if (g instanceof IPoint) {
            final DirectPosition p = ((IPoint) g).getPosition();
            return FACTORY.createPoint(new Coordinate(p.getX(), p.getY()));
        }
        if (g instanceof ICurve) {
            // JTS rejects a coordinate array of exactly one point here with an
            // IllegalArgumentException.
            return FACTORY.createLineString(coordinates((ICurve) g));
        }
        if (g instanceof IMultiCurve) {
            final List<LineString> lines = new ArrayList<>();
            for (final ICurve c : (IMultiCurve) g) {
                lines.add(FACTORY.createLineString(coordinates(c)));
            }
            // A multi-curve with no members yields an empty MultiLineString.
            return FACTORY.createMultiLineString(lines.toArray(new LineString[0]));
        }
        if (g instanceof IPolygon) {
            return toJtsPolygon((IPolygon) g);
        }
        if (g instanceof IMultiPolygon) {
            final List<Polygon> polygons = new ArrayList<>();
            for (final IPolygon p : (IMultiPolygon) g) {
                polygons.add(toJtsPolygon(p));
            }
            return FACTORY.createMultiPolygon(polygons.toArray(new Polygon[0]));
        }
        if (g instanceof IRectangle) {
            final IRectangle r = (IRectangle) g;
            // The JTS Envelope constructor takes x1, x2, y1, y2, hence this argument order.
            // toGeometry returns a Point or a LineString instead of a Polygon when the rectangle
            // has zero width or zero height.
            return FACTORY.toGeometry(new org.locationtech.jts.geom.Envelope(
                    r.getLLX(), r.getURX(), r.getLLY(), r.getURY()));
        }
        // A null g matches none of the checks and fails here with a NullPointerException from
        // getClass.
        throw new IllegalArgumentException("Unsupported geometry: " + g.getClass().getName());
    }

    /**
     * Converts a JTS geometry: Point to a point, LineString or MultiLineString to a multi-curve,
     * Polygon or MultiPolygon to a multi-polygon.
     */
    static IFeatureGeometry fromJts(final Geometry g, final SpatialInfo si) {
        // A null g ends in a NullPointerException at getGeometryType.
        if (g instanceof Point) {
            final Point p = (Point) g;
            return new com.zalberio.midev.geometry.impl.Point(si, new DirectPosition(p.getX(), p.getY()));
        }
        if (g instanceof LineString || g instanceof MultiLineString) {
            final List<Curve> curves = new ArrayList<>();
            for (int i = 0; i < g.getNumGeometries(); i++) {
                // A single LineString counts as one geometry whose getGeometryN(0) is itself, so
                // it still yields a one-curve multi-curve. Each curve holds one line-string
                // segment.
                curves.add(new Curve(si, List.of(lineString(g.getGeometryN(i).getCoordinates(), si))));
            }
            return new MultiCurve(si, curves);
        }
        if (g instanceof Polygon || g instanceof MultiPolygon) {
            final List<com.zalberio.midev.geometry.impl.Polygon> polygons = new ArrayList<>();
            for (int i = 0; i < g.getNumGeometries(); i++) {
                // The cast holds for both branches, since a Polygon is its own only member and a
                // MultiPolygon holds only Polygons.
                final Polygon p = (Polygon) g.getGeometryN(i);
                final List<Ring> holes = new ArrayList<>();
                for (int j = 0; j < p.getNumInteriorRing(); j++) {
                    holes.add(ring(p.getInteriorRingN(j), si));
                }
                // The exterior ring comes first and the holes keep JTS order.
                polygons.add(new com.zalberio.midev.geometry.impl.Polygon(si, ring(p.getExteriorRing(), si), holes));
            }
            return new com.zalberio.midev.geometry.impl.MultiPolygon(si, polygons);
        }
        // GeometryCollection and any other JTS type end here.
        throw new IllegalArgumentException("Unsupported geometry type: " + g.getGeometryType());
    }

    /**
     * The hole array is sized by getInteriorRingCount and filled from the iterator, so the two
     * must agree. JTS rejects any ring that is not closed or has one to three points.
     */
    private static Polygon toJtsPolygon(final IPolygon p) {
        final LinearRing[] holes = new LinearRing[p.getInteriorRingCount()];
        int i = 0;
        for (final java.util.Iterator<IRing> it = p.getInteriorRingIterator(); it.hasNext(); ) {
            holes[i++] = FACTORY.createLinearRing(coordinates(it.next()));
        }
        return FACTORY.createPolygon(FACTORY.createLinearRing(coordinates(p.getExteriorRing())), holes);
    }

    /** The control points of all segments, without repeating the point where two segments join. */
    private static Coordinate[] coordinates(final ICurve c) {
        final List<Coordinate> coords = new ArrayList<>();
        for (final ICurveSegment s : c) {
            final IDirectPositionList points = s.getControlPoints();
            for (int i = 0; i < points.size(); i++) {
                final Coordinate coord = new Coordinate(points.get(i).getX(), points.get(i).getY());
                // Only a segment's first point can be dropped, and only when it equals the last
                // collected point in X and Y. Segments (0,0)-(1,0) and (1,0)-(1,1) give
                // (0,0),(1,0),(1,1). A segment starting elsewhere keeps its first point, and
                // repeats inside a segment are kept.
                if (i > 0 || coords.isEmpty() || !coords.get(coords.size() - 1).equals2D(coord)) {
                    coords.add(coord);
                }
            }
        }
        return coords.toArray(new Coordinate[0]);
    }

    private static Ring ring(final LineString r, final SpatialInfo si) {
        // The ring keeps every JTS coordinate, including the closing repeat of the first point.
        return new Ring(si, List.of(lineString(r.getCoordinates(), si)));
    }

    private static com.zalberio.midev.geometry.impl.LineString lineString(final Coordinate[] coords, final SpatialInfo si) {
        // The two parallel arrays drop Z and take their length from the JTS array.
        final double[] xs = new double[coords.length];
        final double[] ys = new double[coords.length];
        for (int i = 0; i < coords.length; i++) {
            xs[i] = coords[i].x;
            ys[i] = coords[i].y;
        }
        return new com.zalberio.midev.geometry.impl.LineString(si, new DirectPositionArray(xs, ys, coords.length));
    }
}
