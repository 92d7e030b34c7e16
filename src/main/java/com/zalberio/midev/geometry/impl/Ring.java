package com.zalberio.midev.geometry.impl;

import java.util.List;

import com.zalberio.midev.geometry.IRing;
import com.zalberio.midev.geometry.SpatialInfo;

/**
 * A closed curve.
 */
public class Ring extends Curve implements IRing {

    /**
     * Creates a ring.
     *
     * @param spatialInfo the spatial info
     * @param segments the segments, in order; the last ends where the first starts
     */
    public Ring(final SpatialInfo spatialInfo, final List<? extends CurveSegment> segments) {
        super(spatialInfo, segments);
    }
}
