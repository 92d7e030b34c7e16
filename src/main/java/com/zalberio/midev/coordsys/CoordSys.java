package com.zalberio.midev.coordsys;

import java.util.Objects;

import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * A cartesian coordinate system whose coordinates are in a linear unit.
 */
public final class CoordSys {
    private final String m_code;
    private final LinearUnit m_unit;

    /**
     * Creates a coordinate system.
     *
     * @param code the code that names it
     * @param unit the unit of its coordinates
     */
    public CoordSys(final String code, final LinearUnit unit) {
        ArgumentValidator.assertNotEmptyString("code", code);
        ArgumentValidator.assertNotNullReference("unit", unit);
        m_code = code;
        m_unit = unit;
    }

    /**
     * Returns the unit of the coordinates.
     */
    public LinearUnit getUnit() {
        return m_unit;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CoordSys)) {
            return false;
        }
        final CoordSys other = (CoordSys) o;
        return m_code.equals(other.m_code) && m_unit == other.m_unit;
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_code, m_unit);
    }
}
