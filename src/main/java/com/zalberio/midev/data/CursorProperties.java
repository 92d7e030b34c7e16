package com.zalberio.midev.data;

/**
 * Properties of a search's cursor.
 */
public enum CursorProperties {
    /** Page the rows; the value is a PageInfo. */
    PAGEABLE
}
