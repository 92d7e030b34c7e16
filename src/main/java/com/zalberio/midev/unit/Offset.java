package com.zalberio.midev.unit;

import com.zalberio.midev.util.ArgumentValidator;

/**
 * An offset (such as a tolerance): a value in a linear unit.
 */
public final class Offset {
    private final double m_value;
    private final LinearUnit m_unit;

    /**
     * Creates an offset.
     *
     * @param value the value, in unit
     * @param unit the unit of the value
     */
    public Offset(final double value, final LinearUnit unit) {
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
}
