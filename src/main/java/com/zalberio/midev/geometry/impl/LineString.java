package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * A curve segment made of straight lines between its control points.
 */
public final class LineString extends CurveSegment {
    private final SpatialInfo m_spatialInfo;
    private final IDirectPositionList m_controlPoints;

    /**
     * Creates a line string.
     *
     * @param spatialInfo the spatial info
     * @param controlPoints the positions it goes through, in order
     */
    public LineString(final SpatialInfo spatialInfo, final IDirectPositionList controlPoints) {
        ArgumentValidator.assertNotNullReference("spatialInfo", spatialInfo);
        ArgumentValidator.assertNotNullReference("controlPoints", controlPoints);
        m_spatialInfo = spatialInfo;
        m_controlPoints = controlPoints;
    }

    /**
     * Returns the spatial info.
     */
    public SpatialInfo getSpatialInfo() {
        return m_spatialInfo;
    }

    @Override
    public IDirectPositionList getControlPoints() {
        return m_controlPoints;
    }
}
