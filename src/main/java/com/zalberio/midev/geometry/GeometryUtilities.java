package com.zalberio.midev.geometry;

import com.zalberio.midev.coordsys.CoordSys;

/**
 * Helpers for geometries.
 */
public final class GeometryUtilities {

    private GeometryUtilities() {
    }

    /**
     * Returns the computation type to use in a coordinate system; always CARTESIAN.
     *
     * @param coordSys the coordinate system
     * @return {@link ComputationType#CARTESIAN}
     */
    public static ComputationType getDefaultComputationType(final CoordSys coordSys) {
        return ComputationType.CARTESIAN;
    }

    /**
     * Returns the geometry as one a feature can hold.
     *
     * @param geometry the geometry
     * @return geometry.asFeatureGeometry()
     */
    public static IFeatureGeometry convertToFeatureGeometry(final IGeometry geometry) {
        return geometry.asFeatureGeometry();
    }
}
