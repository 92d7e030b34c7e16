package com.zalberio.midev.feature;

import com.zalberio.midev.geometry.IFeatureGeometry;

/**
 * The data type of an attribute.
 */
public enum AttributeType {
    STRING,
    INTEGER,
    LONG,
    DOUBLE,
    BOOLEAN,
    FEATURE_GEOMETRY;

    /**
     * @return true for INTEGER and LONG
     */
    public boolean isWholeNumber() {
        return this == INTEGER || this == LONG;
    }

    /**
     * @return true for DOUBLE
     */
    public boolean isRealNumber() {
        return this == DOUBLE;
    }

    /**
     * @return true for any number type
     */
    public boolean isNumeric() {
        return isWholeNumber() || isRealNumber();
    }

    /**
     * The type of a Java value as an attribute holds it.
     *
     * @param value a value, may be null
     * @return its type; STRING for null and for values of no other type
     */
    public static AttributeType typeOf(final Object value) {
        if (value instanceof Integer) {
            return INTEGER;
        } else if (value instanceof Long) {
            return LONG;
        } else if (value instanceof Number) {
            return DOUBLE;
        } else if (value instanceof Boolean) {
            return BOOLEAN;
        } else if (value instanceof IFeatureGeometry) {
            return FEATURE_GEOMETRY;
        }
        return STRING;
    }
}
