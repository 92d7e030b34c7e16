package com.zalberio.midev.geometry;

/**
 * How lengths and distances are computed.
 */
public enum ComputationType {
    /** Planar computation in the coordinate system's unit. */
    CARTESIAN
}
