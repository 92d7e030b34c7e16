package com.zalberio.midev.util;

/**
 * The direction of a sort key.
 */
public enum OrderByDirection {
    ASCENDING,
    DESCENDING
}
