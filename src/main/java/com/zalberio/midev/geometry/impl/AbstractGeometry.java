package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.IGeometry;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.operations.GeometryOperations;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * The base of the geometries: their spatial info, and their WKT as their text.
 */
public abstract class AbstractGeometry implements IGeometry {
    private final SpatialInfo m_spatialInfo;

    /**
     * @param spatialInfo the spatial info
     */
    protected AbstractGeometry(final SpatialInfo spatialInfo) {
        ArgumentValidator.assertNotNullReference("spatialInfo", spatialInfo);
        m_spatialInfo = spatialInfo;
    }

    @Override
    public SpatialInfo getSpatialInfo() {
        return m_spatialInfo;
    }

    @Override
    public CoordSys getCoordSys() {
        return m_spatialInfo.getCoordSys();
    }

    /**
     * Returns the geometry's WKT.
     */
    @Override
    public String toString() {
        return GeometryOperations.writeWKT(this);
    }
}
