/*
 * Forwards every ICursor call to the cursor held in m_cursor, so a subclass overrides only the
 * calls it changes, as MappedCursor and PaginationCursor do. The one exception is remove, which
 * never reaches the wrapped cursor and always throws UnsupportedOperationException. Because
 * dispose and isDisposed forward as well, disposing a wrapper disposes the cursor beneath it, and
 * the two report one shared state.
 */
package com.zalberio.midev.util;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

/**
 * A cursor that passes every call on to another; the base of the cursor wrappers.
 */
public abstract class DelegatingCursor implements ICursor {

    /** The wrapped cursor. */
    protected final ICursor m_cursor;

    /**
     * @param cursor the wrapped cursor
     */
    protected DelegatingCursor(final ICursor cursor) {
        // The cursor is kept as given, with no check, so a null cursor only fails at the first
        // forwarded call.
        m_cursor = cursor;
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions() {
        return m_cursor.getAttributeDefinitions();
    }

    @Override
    public boolean hasNext() {
        return m_cursor.hasNext();
    }

    @Override
    public IFeature next() {
        return m_cursor.next();
    }

    @Override
    public boolean isScrollable() {
        return m_cursor.isScrollable();
    }

    @Override
    public boolean hasPrevious() {
        return m_cursor.hasPrevious();
    }

    @Override
    public IFeature previous() {
        return m_cursor.previous();
    }

    @Override
    public boolean isRewindable() {
        return m_cursor.isRewindable();
    }

    @Override
    public void rewind() {
        m_cursor.rewind();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("remove");
    }

    @Override
    public void dispose() {
        m_cursor.dispose();
    }

    @Override
    public boolean isDisposed() {
        return m_cursor.isDisposed();
    }

    @Override
    public boolean isTransient() {
        return m_cursor.isTransient();
    }
}
