package com.zalberio.midev.util;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IFeature;

import java.util.NoSuchElementException;

/**
 * A cursor that stops after a number of rows; it reads forward only.
 */
public class MaxFeaturesCursor extends DelegatingCursor {

    private final long m_max;
    private long m_read;

    /**
     * @param cursor the rows
     * @param max the most rows to return; zero or less means no limit
     */
    public MaxFeaturesCursor(final ICursor cursor, final long max) {
        super(cursor);
        m_max = max;
    }

    @Override
    public boolean hasNext() {
        return (m_max <= 0 || m_read < m_max) && m_cursor.hasNext();
    }

    @Override
    public IFeature next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        m_read++;
        return m_cursor.next();
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public IFeature previous() {
        throw new UnsupportedOperationException("previous");
    }

    @Override
    public void rewind() {
        m_cursor.rewind();
        m_read = 0;
    }
}
