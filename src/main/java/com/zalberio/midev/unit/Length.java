package com.zalberio.midev.unit;

import com.zalberio.midev.util.ArgumentValidator;

/**
 * A length: a value in a linear unit.
 */
public final class Length {
    private final double m_value;
    private final LinearUnit m_unit;

    /**
     * Creates a length.
     *
     * @param value the value, in unit
     * @param unit the unit of the value
     */
    public Length(final double value, final LinearUnit unit) {
        ArgumentValidator.assertNotNullReference("unit", unit);
        m_value = value;
        m_unit = unit;
    }

    /**
     * Returns the value, in {@link #getUnit()}.
     */
    public double getValue() {
        return m_value;
    }

    /**
     * Returns the unit of the value.
     */
    public LinearUnit getUnit() {
        return m_unit;
    }

    /**
     * Returns the value converted to another unit.
     *
     * @param other the unit wanted
     * @return the value in other
     */
    public double getValue(final LinearUnit other) {
        return other == m_unit ? m_value : m_value * m_unit.getMeters() / other.getMeters();
    }

    @Override
    public String toString() {
        return m_value + " " + m_unit;
    }
}
