package com.zalberio.midev.geometry;

/**
 * A segment of a curve.
 */
public interface ICurveSegment {

    /**
     * Returns the positions that define the segment.
     */
    IDirectPositionList getControlPoints();
}
