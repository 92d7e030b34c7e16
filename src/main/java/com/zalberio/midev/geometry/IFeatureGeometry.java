package com.zalberio.midev.geometry;

/**
 * A geometry a feature can hold: a point, a multi-curve or a multi-polygon.
 */
public interface IFeatureGeometry extends IGeometry {
}
