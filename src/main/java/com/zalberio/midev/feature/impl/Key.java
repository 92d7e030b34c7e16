package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IKey;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * A primary key; keys are equal when their texts are.
 */
public class Key implements IKey {

    private final String m_text;

    /**
     * @param values the values of the key columns, in order
     */
    public Key(final Object... values) {
        m_text = Arrays.stream(values).map(String::valueOf).collect(Collectors.joining(","));
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof Key && m_text.equals(((Key) o).m_text);
    }

    @Override
    public int hashCode() {
        return m_text.hashCode();
    }

    @Override
    public String toString() {
        return m_text;
    }
}
