package com.zalberio.midev.language.filter;

/**
 * How a row geometry must lie within a distance of the search geometry.
 */
public enum DistanceFilterType {
    /** The whole row geometry lies within the distance. */
    ENTIRELY_WITHIN,
    /** Some of the row geometry lies within the distance. */
    INTERSECTS,
    /** The row geometry's envelope meets the search geometry's envelope grown by the distance. */
    ENVELOPES_INTERSECT
}
