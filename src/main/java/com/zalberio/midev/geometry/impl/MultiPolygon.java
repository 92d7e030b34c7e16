/*
 * Keeps a fixed snapshot of polygons and gives access to them only by iteration. Because it is
 * already a feature geometry, asFeatureGeometry returns the instance itself. List.copyOf in the
 * constructor means later edits to the caller's list have no effect, and null elements are
 * rejected.
 */
package com.zalberio.midev.geometry.impl;

import java.util.Iterator;
import java.util.List;

import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IPolygon;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * A collection of polygons.
 */
public final class MultiPolygon extends AbstractGeometry implements IMultiPolygon {
    private final List<IPolygon> m_polygons;

    /**
     * Creates a multi-polygon.
     *
     * @param spatialInfo the spatial info
     * @param polygons the polygons
     */
    public MultiPolygon(final SpatialInfo spatialInfo, final List<? extends IPolygon> polygons) {
        super(spatialInfo);
        ArgumentValidator.assertNotNullReference("polygons", polygons);
        m_polygons = List.copyOf(polygons);
    }

    @Override
    public Iterator<IPolygon> iterator() {
        // The list is unmodifiable, so calling remove on this iterator throws
        // UnsupportedOperationException.
        return m_polygons.iterator();
    }

    @Override
    public IFeatureGeometry asFeatureGeometry() {
        return this;
    }
}
