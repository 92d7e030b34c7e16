package com.zalberio.midev.geometry;

/**
 * A curve made of segments, each starting where the previous one ends.
 */
public interface ICurve extends IGeometry, Iterable<ICurveSegment> {

    /**
     * Returns the first position of the curve.
     */
    DirectPosition getStartPosition();

    /**
     * Returns the last position of the curve.
     */
    DirectPosition getEndPosition();
}
