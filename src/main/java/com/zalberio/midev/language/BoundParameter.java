package com.zalberio.midev.language;

import com.zalberio.midev.feature.IAttributeValue;

import java.io.Serializable;
import java.util.Objects;

/**
 * A value bound to a named parameter (@name) of a statement.
 */
public class BoundParameter implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String m_name;
    private final transient IAttributeValue m_value;

    /**
     * @param name the parameter's name, with or without its leading @
     * @param value its value
     */
    public BoundParameter(final String name, final IAttributeValue value) {
        m_name = name;
        m_value = value;
    }

    /**
     * @return the parameter's name
     */
    public String getName() {
        return m_name;
    }

    /**
     * @return the value
     */
    public IAttributeValue getValue() {
        return m_value;
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof BoundParameter)) {
            return false;
        }
        BoundParameter that = (BoundParameter) o;
        return Objects.equals(m_name, that.m_name) && Objects.equals(m_value, that.m_value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_name, m_value);
    }
}
