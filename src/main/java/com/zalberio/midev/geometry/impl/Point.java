/*
 * Pairs one non-null position with spatial info. A point is itself a feature geometry, so
 * asFeatureGeometry returns this same instance.
 */
package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * A point.
 */
public final class Point extends AbstractGeometry implements IPoint {
    /**
     * DirectPosition has only final fields, so keeping the caller's instance without copying still
     * leaves the point unchangeable.
     */
    private final DirectPosition m_position;

    /**
     * Creates a point.
     *
     * @param spatialInfo the spatial info
     * @param position the position
     */
    public Point(final SpatialInfo spatialInfo, final DirectPosition position) {
        super(spatialInfo);
        ArgumentValidator.assertNotNullReference("position", position);
        m_position = position;
    }

    @Override
    public DirectPosition getPosition() {
        return m_position;
    }

    @Override
    public IFeatureGeometry asFeatureGeometry() {
        return this;
    }
}
