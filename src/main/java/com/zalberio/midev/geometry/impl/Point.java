package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.operations.GeometryOperations;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * A point.
 */
public final class Point implements IPoint {
    private final SpatialInfo m_spatialInfo;
    private final DirectPosition m_position;

    /**
     * Creates a point.
     *
     * @param spatialInfo the spatial info
     * @param position the position
     */
    public Point(final SpatialInfo spatialInfo, final DirectPosition position) {
        ArgumentValidator.assertNotNullReference("spatialInfo", spatialInfo);
        ArgumentValidator.assertNotNullReference("position", position);
        m_spatialInfo = spatialInfo;
        m_position = position;
    }

    @Override
    public DirectPosition getPosition() {
        return m_position;
    }

    @Override
    public SpatialInfo getSpatialInfo() {
        return m_spatialInfo;
    }

    @Override
    public CoordSys getCoordSys() {
        return m_spatialInfo.getCoordSys();
    }

    @Override
    public IFeatureGeometry asFeatureGeometry() {
        return this;
    }

    /**
     * Returns the WKT of the point.
     */
    @Override
    public String toString() {
        return GeometryOperations.writeWKT(this);
    }
}
