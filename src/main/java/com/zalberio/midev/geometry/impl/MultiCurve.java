/*
 * Holds a fixed list of curves and measures them. getLength goes through every segment of every
 * curve and adds up the straight-line distances between consecutive control points. It then tags
 * the sum with the unit of the coordinate system. The computation type argument is not read, so
 * the result is always planar. asFeatureGeometry returns this instance, since a multi-curve is
 * already a feature geometry.
 */
package com.zalberio.midev.geometry.impl;

import java.util.Iterator;
import java.util.List;

import com.zalberio.midev.geometry.ComputationType;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.ICurve;
import com.zalberio.midev.geometry.ICurveSegment;
import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * A collection of curves.
 */
public final class MultiCurve extends AbstractGeometry implements IMultiCurve {
    private final List<ICurve> m_curves;

    /**
     * Creates a multi-curve.
     *
     * @param spatialInfo the spatial info
     * @param curves the curves
     */
    public MultiCurve(final SpatialInfo spatialInfo, final List<? extends Curve> curves) {
        super(spatialInfo);
        ArgumentValidator.assertNotNullReference("curves", curves);
        m_curves = List.copyOf(curves);
    }

    @Override
    public Length getLength(final ComputationType computationType) {
        double length = 0;
        for (final ICurve curve : m_curves) {
            // Each segment is measured on its own, so no distance is added between one segment's
            // last point and the next segment's first point.
            for (final ICurveSegment segment : curve) {
                final IDirectPositionList points = segment.getControlPoints();
                // Starting at 1 pairs each point with the one before it; a segment with fewer than
                // two points adds nothing.
                for (int i = 1; i < points.size(); i++) {
                    final DirectPosition p = points.get(i - 1);
                    final DirectPosition q = points.get(i);
                    // For example, the step from (0,0) to (3,4) adds 5.
                    length += Math.hypot(q.getX() - p.getX(), q.getY() - p.getY());
                }
            }
        }
        // With no curves the loop never runs and the length is 0 in the coordinate system's unit.
        return new Length(length, getCoordSys().getUnit());
    }

    @Override
    public Iterator<ICurve> iterator() {
        return m_curves.iterator();
    }

    @Override
    public IFeatureGeometry asFeatureGeometry() {
        return this;
    }
}
