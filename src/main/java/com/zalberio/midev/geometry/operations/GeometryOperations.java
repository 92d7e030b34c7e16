package com.zalberio.midev.geometry.operations;

import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;
import org.locationtech.jts.io.WKTWriter;
import org.locationtech.jts.operation.distance.DistanceOp;

import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.ICurve;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IGeometry;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.Curve;
import com.zalberio.midev.geometry.impl.DirectPositionArray;
import com.zalberio.midev.geometry.impl.LineString;
import com.zalberio.midev.unit.Length;

/**
 * Planar geometry operations, computed with JTS in the coordinates of the geometries.
 */
public final class GeometryOperations {
    /** Segments per quarter circle when buffering. */
    private static final int BUFFER_QUADRANT_SEGMENTS = 90;

    private GeometryOperations() {
    }

    /**
     * Returns the shortest line between two geometries.
     *
     * @param a the first geometry
     * @param b the second geometry
     * @return a two-point curve, in a's spatial info, from the point of a nearest b to the point of b nearest a
     */
    public static ICurve closestPoints(final IGeometry a, final IGeometry b) {
        final Coordinate[] c = DistanceOp.nearestPoints(JtsConverter.toJts(a), JtsConverter.toJts(b));
        final SpatialInfo si = a.getSpatialInfo();
        return new Curve(si, List.of(new LineString(si, new DirectPositionArray(
                new double[] {c[0].x, c[1].x}, new double[] {c[0].y, c[1].y}, 2))));
    }

    /**
     * Returns whether two geometries have at least one point in common.
     */
    public static boolean intersects(final IGeometry a, final IGeometry b) {
        return JtsConverter.toJts(a).intersects(JtsConverter.toJts(b));
    }

    /**
     * Returns whether a lies within b; a point on b's boundary is not within b.
     */
    public static boolean within(final IGeometry a, final IGeometry b) {
        return JtsConverter.toJts(a).within(JtsConverter.toJts(b));
    }

    /**
     * Returns whether the bounding boxes of two geometries meet; touching counts.
     */
    public static boolean envelopesIntersect(final IGeometry a, final IGeometry b) {
        return JtsConverter.toJts(a).getEnvelopeInternal().intersects(JtsConverter.toJts(b).getEnvelopeInternal());
    }

    /**
     * Returns the planar distance between two geometries, 0 when they touch or overlap.
     *
     * @return the distance, in the unit of a's coordinate system
     */
    public static Length distance(final IGeometry a, final IGeometry b) {
        return new Length(JtsConverter.toJts(a).distance(JtsConverter.toJts(b)), a.getCoordSys().getUnit());
    }

    /**
     * Returns whether every point of a lies within a distance of b.
     *
     * @param a the geometry that must lie within the distance
     * @param b the geometry the distance is measured from
     * @param d the distance
     * @return true if all of a is within d of b
     */
    public static boolean isWithinDistance(final IGeometry a, final IGeometry b, final Length d) {
        final double dist = d.getValue(a.getCoordSys().getUnit());
        final Geometry ja = JtsConverter.toJts(a);
        final Geometry jb = JtsConverter.toJts(b);
        if (a instanceof IPoint) {
            return ja.distance(jb) <= dist;
        }
        if (b instanceof IPoint) {
            // The points of a farthest from a point are vertices of a.
            final Coordinate centre = jb.getCoordinate();
            for (final Coordinate c : ja.getCoordinates()) {
                if (c.distance(centre) > dist) {
                    return false;
                }
            }
            return true;
        }
        if (dist <= 0) {
            return jb.covers(ja);
        }
        return jb.buffer(dist, BUFFER_QUADRANT_SEGMENTS).covers(ja);
    }

    /**
     * Returns the bounding box of a geometry, in its spatial info.
     */
    public static Envelope envelope(final IGeometry g) {
        final org.locationtech.jts.geom.Envelope e = JtsConverter.toJts(g).getEnvelopeInternal();
        return new Envelope(g.getSpatialInfo(), e.getMinX(), e.getMinY(), e.getMaxX(), e.getMaxY());
    }

    /**
     * Reads WKT: POINT gives a point, LINESTRING or MULTILINESTRING a multi-curve, POLYGON or
     * MULTIPOLYGON a multi-polygon; anything else throws IllegalArgumentException.
     *
     * @param wkt the well-known text
     * @param si the spatial info of the result
     * @return the geometry
     */
    public static IFeatureGeometry readWKT(final String wkt, final SpatialInfo si) {
        final Geometry g;
        try {
            g = new WKTReader().read(wkt);
        } catch (final ParseException e) {
            throw new IllegalArgumentException("Invalid WKT: " + wkt, e);
        }
        return JtsConverter.fromJts(g, si);
    }

    /**
     * Returns the WKT of a geometry.
     */
    public static String writeWKT(final IGeometry g) {
        return new WKTWriter().write(JtsConverter.toJts(g));
    }
}
