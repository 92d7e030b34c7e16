package com.zalberio.midev.geometry.impl;

import java.util.List;

import com.zalberio.midev.geometry.ICurveSegment;
import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * Creates geometries in one spatial info.
 */
public final class GeometryFactory {
    private final SpatialInfo m_spatialInfo;

    /**
     * Creates a factory.
     *
     * @param spatialInfo the spatial info of the geometries it creates
     */
    public GeometryFactory(final SpatialInfo spatialInfo) {
        ArgumentValidator.assertNotNullReference("spatialInfo", spatialInfo);
        m_spatialInfo = spatialInfo;
    }

    /**
     * Creates a line string through positions.
     *
     * @param controlPoints the positions, in order
     * @return the line string
     */
    public LineString newLineString(final IDirectPositionList controlPoints) {
        return new LineString(m_spatialInfo, controlPoints);
    }

    /**
     * Creates a multi-polygon of one polygon, without holes.
     *
     * @param exteriorRing the closed segment that bounds the polygon
     * @return the multi-polygon
     */
    public IMultiPolygon newMultiPolygon(final ICurveSegment exteriorRing) {
        final CurveSegment segment = exteriorRing instanceof CurveSegment
                ? (CurveSegment) exteriorRing
                : new LineString(m_spatialInfo, exteriorRing.getControlPoints());
        final Ring ring = new Ring(m_spatialInfo, List.of(segment));
        return new MultiPolygon(m_spatialInfo, List.of(new Polygon(m_spatialInfo, ring, List.of())));
    }
}
