package com.zalberio.midev.geometry;

import com.zalberio.midev.unit.Length;

/**
 * A collection of curves.
 */
public interface IMultiCurve extends IFeatureGeometry, Iterable<ICurve> {

    /**
     * Returns the total length of the curves.
     *
     * @param computationType how to compute it
     * @return the planar length, in the unit of the coordinate system
     */
    Length getLength(ComputationType computationType);
}
