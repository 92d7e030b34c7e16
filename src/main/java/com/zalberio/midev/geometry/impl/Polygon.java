package com.zalberio.midev.geometry.impl;

import java.util.Iterator;
import java.util.List;

import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IPolygon;
import com.zalberio.midev.geometry.IRing;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * A polygon with an exterior ring and zero or more holes.
 */
public final class Polygon extends AbstractGeometry implements IPolygon {
    private final IRing m_exterior;
    private final List<IRing> m_interiors;

    /**
     * Creates a polygon.
     *
     * @param spatialInfo the spatial info
     * @param exterior the exterior ring
     * @param interiors the interior rings (holes); may be empty
     */
    public Polygon(final SpatialInfo spatialInfo, final IRing exterior, final List<? extends IRing> interiors) {
        super(spatialInfo);
        ArgumentValidator.assertNotNullReference("exterior", exterior);
        ArgumentValidator.assertNotNullReference("interiors", interiors);
        m_exterior = exterior;
        m_interiors = List.copyOf(interiors);
    }

    @Override
    public IRing getExteriorRing() {
        return m_exterior;
    }

    @Override
    public int getInteriorRingCount() {
        return m_interiors.size();
    }

    @Override
    public Iterator<IRing> getInteriorRingIterator() {
        return m_interiors.iterator();
    }

    /**
     * Returns a multi-polygon holding just this polygon.
     */
    @Override
    public IFeatureGeometry asFeatureGeometry() {
        return new MultiPolygon(getSpatialInfo(), List.of(this));
    }
}
