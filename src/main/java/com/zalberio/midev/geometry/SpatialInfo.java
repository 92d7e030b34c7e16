package com.zalberio.midev.geometry;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * The spatial context of a geometry: its coordinate system.
 */
public final class SpatialInfo {
    private final CoordSys m_coordSys;

    /**
     * Creates spatial info.
     *
     * @param coordSys the coordinate system of the coordinates
     */
    public SpatialInfo(final CoordSys coordSys) {
        ArgumentValidator.assertNotNullReference("coordSys", coordSys);
        m_coordSys = coordSys;
    }

    /**
     * Returns the coordinate system.
     */
    public CoordSys getCoordSys() {
        return m_coordSys;
    }
}
