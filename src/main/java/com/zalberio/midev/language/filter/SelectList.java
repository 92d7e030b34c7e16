package com.zalberio.midev.language.filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The ordered attributes a search returns; attribute names compare without regard to case.
 */
public class SelectList implements Iterable<QueryAttribute> {

    private final List<QueryAttribute> m_attributes = new ArrayList<>();

    /**
     * @param attributeName an attribute to add, without alias
     */
    public void add(final String attributeName) {
        add(new QueryAttribute(attributeName, null));
    }

    /**
     * @param attribute an attribute to add
     */
    public void add(final QueryAttribute attribute) {
        m_attributes.add(attribute);
    }

    /**
     * @param attributeName the attribute to remove, with every entry of that name
     */
    public void remove(final String attributeName) {
        m_attributes.removeIf(a -> a.getAttributeName().equalsIgnoreCase(attributeName));
    }

    /**
     * @param attributeName an attribute name
     * @return whether an entry has that attribute name
     */
    public boolean contains(final String attributeName) {
        return m_attributes.stream().anyMatch(a -> a.getAttributeName().equalsIgnoreCase(attributeName));
    }

    /**
     * @return whether the list is empty
     */
    public boolean isEmpty() {
        return m_attributes.isEmpty();
    }

    /**
     * @return the number of entries
     */
    public int size() {
        return m_attributes.size();
    }

    /**
     * @return a copy of this list
     */
    public SelectList getCopy() {
        SelectList copy = new SelectList();
        copy.m_attributes.addAll(m_attributes);
        return copy;
    }

    @Override
    public Iterator<QueryAttribute> iterator() {
        return m_attributes.iterator();
    }
}
