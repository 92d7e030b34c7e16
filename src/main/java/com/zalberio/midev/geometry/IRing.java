package com.zalberio.midev.geometry;

/**
 * A closed curve.
 */
public interface IRing extends ICurve {
}
