/*
 * Represents a curve as a fixed, ordered list of segments. The start position is the first control
 * point of the first segment, and the end position is the last control point of the last segment.
 * asFeatureGeometry wraps the curve in a multi-curve that holds only this curve.
 */
package com.zalberio.midev.geometry.impl;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.ICurve;
import com.zalberio.midev.geometry.ICurveSegment;
import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * A curve made of segments.
 */
public class Curve extends AbstractGeometry implements ICurve {
    private final List<ICurveSegment> m_segments;

    /**
     * Creates a curve.
     *
     * @param spatialInfo the spatial info
     * @param segments the segments, in order (at least one)
     */
    public Curve(final SpatialInfo spatialInfo, final List<? extends CurveSegment> segments) {
        super(spatialInfo);
        ArgumentValidator.assertNotNullReference("segments", segments);
        // List.copyOf takes a snapshot, so later edits to the caller's list do not change the
        // curve; it also throws on null elements.
        m_segments = List.copyOf(segments);
    }

    @Override
    public DirectPosition getStartPosition() {
        // Needs at least one segment with at least one control point; an empty segment list makes
        // get(0) throw IndexOutOfBoundsException.
        return m_segments.get(0).getControlPoints().get(0);
    }

    @Override
    public DirectPosition getEndPosition() {
        // Reads the last control point of the last segment; for a single segment with points A, B,
        // C the result is C.
        final IDirectPositionList last = m_segments.get(m_segments.size() - 1).getControlPoints();
        return last.get(last.size() - 1);
    }

    @Override
    public Iterator<ICurveSegment> iterator() {
        return Collections.unmodifiableList(m_segments).iterator();
    }

    /**
     * Returns a multi-curve holding just this curve.
     */
    @Override
    public IFeatureGeometry asFeatureGeometry() {
        // List.of(this) puts this same instance into the multi-curve rather than a copy.
        return new MultiCurve(getSpatialInfo(), List.of(this));
    }
}
