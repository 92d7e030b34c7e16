package com.zalberio.midev.language.filter;

/**
 * A spatial test between a row's geometry and a search geometry.
 */
public enum GeometryOperator {
    /** The row geometry lies within the search geometry. */
    WITHIN,
    /** The two intersect. */
    INTERSECTS,
    /** Their envelopes intersect. */
    ENVELOPES_INTERSECT
}
