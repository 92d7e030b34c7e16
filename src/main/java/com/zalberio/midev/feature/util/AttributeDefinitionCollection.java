package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.IAttributeDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The ordered, unmodifiable column definitions of features; names compare without regard to case.
 */
public class AttributeDefinitionCollection implements Iterable<IAttributeDefinition> {

    private final List<IAttributeDefinition> m_definitions;

    /**
     * @param definitions the columns, in order
     */
    public AttributeDefinitionCollection(final List<IAttributeDefinition> definitions) {
        m_definitions = Collections.unmodifiableList(new ArrayList<>(definitions));
    }

    /**
     * @param name a column name
     * @return its definition, or null when absent
     */
    public IAttributeDefinition get(final String name) {
        int index = indexOf(name);
        return index < 0 ? null : m_definitions.get(index);
    }

    /**
     * @param index a position
     * @return the definition there
     */
    public IAttributeDefinition get(final int index) {
        return m_definitions.get(index);
    }

    /**
     * @param name a column name
     * @return its position, or -1 when absent
     */
    public int indexOf(final String name) {
        for (int i = 0; i < m_definitions.size(); i++) {
            if (m_definitions.get(i).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @param name a column name
     * @return whether the column exists
     */
    public boolean contains(final String name) {
        return indexOf(name) >= 0;
    }

    /**
     * @return the number of columns
     */
    public int size() {
        return m_definitions.size();
    }

    /**
     * @return a new mutable list of the definitions
     */
    public List<IAttributeDefinition> toList() {
        return new ArrayList<>(m_definitions);
    }

    @Override
    public Iterator<IAttributeDefinition> iterator() {
        return m_definitions.iterator();
    }

    @Override
    public String toString() {
        return m_definitions.toString();
    }
}
