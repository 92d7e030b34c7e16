package com.zalberio.midev.geometry;

/**
 * A point.
 */
public interface IPoint extends IFeatureGeometry {

    /**
     * Returns the position of the point.
     */
    DirectPosition getPosition();
}
