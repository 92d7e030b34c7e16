package com.zalberio.midev.geometry;

import com.zalberio.midev.coordsys.CoordSys;

/**
 * A geometry.
 */
public interface IGeometry {

    /**
     * Returns the spatial info of the geometry.
     */
    SpatialInfo getSpatialInfo();

    /**
     * Returns the coordinate system of the geometry, that of its spatial info.
     */
    CoordSys getCoordSys();

    /**
     * Returns this geometry as one a feature can hold.
     */
    IFeatureGeometry asFeatureGeometry();
}
