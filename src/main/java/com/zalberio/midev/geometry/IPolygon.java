package com.zalberio.midev.geometry;

import java.util.Iterator;

/**
 * A polygon: an exterior ring and zero or more interior rings (holes).
 */
public interface IPolygon extends IGeometry {

    /**
     * Returns the exterior ring.
     */
    IRing getExteriorRing();

    /**
     * Returns the number of interior rings.
     */
    int getInteriorRingCount();

    /**
     * Returns an iterator over the interior rings.
     */
    Iterator<IRing> getInteriorRingIterator();
}
