/*
 * Wraps any Java value as an attribute value, comparing and hashing by the wrapped value.
 */
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IAttributeValue;

import java.util.Objects;

/**
 * An attribute value of any type.
 */
public class AllType implements IAttributeValue {

    private final Object m_value;

    /**
     * @param value the Java value, may be null
     */
    public AllType(final Object value) {
        m_value = value;
    }

    @Override
    public Object getValue() {
        return m_value;
    }

    @Override
    public boolean equals(final Object o) {
        // Two wrappers of null are equal, and Integer 1 and Long 1 are not, following
        // Objects.equals.
        return o instanceof AllType && Objects.equals(m_value, ((AllType) o).m_value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(m_value);
    }

    @Override
    public String toString() {
        // A null value prints as null.
        return String.valueOf(m_value);
    }
}
