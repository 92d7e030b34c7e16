/*
 * Serves rows from a list it keeps by reference, with one position shared by forward and backward
 * reads, so the cursor can scroll and rewind freely. Calling dispose only records a flag.
 */
package com.zalberio.midev.data;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * A scrollable, rewindable cursor over rows held in a list.
 */
public class ListCursor implements ICursor {

    private final AttributeDefinitionCollection m_definitions;
    private final List<? extends IFeature> m_rows;
    /**
     * Index of the row next() returns, from 0 up to the list's size; previous() returns the row
     * just below it.
     */
    private int m_position;
    private boolean m_disposed;

    /**
     * @param definitions the columns of the rows
     * @param rows the rows
     */
    public ListCursor(final AttributeDefinitionCollection definitions, final List<? extends IFeature> rows) {
        m_definitions = definitions;
        m_rows = rows;
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions() {
        return m_definitions;
    }

    @Override
    public boolean hasNext() {
        return m_position < m_rows.size();
    }

    @Override
    public IFeature next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Post-increment: with position 2, next() returns row 2 and leaves position 3.
        return m_rows.get(m_position++);
    }

    @Override
    public boolean isScrollable() {
        return true;
    }

    @Override
    public boolean hasPrevious() {
        return m_position > 0;
    }

    @Override
    public IFeature previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        // Pre-decrement: after two next() calls the position is 2, so previous() returns row 1 and
        // sets position 1, and a following next() returns row 1 again.
        return m_rows.get(--m_position);
    }

    @Override
    public boolean isRewindable() {
        return true;
    }

    @Override
    public void rewind() {
        // Rewinding only resets the position; a disposed cursor stays disposed.
        m_position = 0;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("remove");
    }

    @Override
    public void dispose() {
        m_disposed = true;
    }

    @Override
    public boolean isDisposed() {
        return m_disposed;
    }

    @Override
    public boolean isTransient() {
        return false;
    }
}
