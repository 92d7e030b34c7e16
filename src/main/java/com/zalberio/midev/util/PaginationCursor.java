package com.zalberio.midev.util;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.PageInfo;
import com.zalberio.midev.feature.IFeature;

import java.util.NoSuchElementException;

/**
 * A cursor over one page of another: it skips the page's offset, then stops after its limit.
 */
public class PaginationCursor extends DelegatingCursor {

    private final PageInfo m_page;
    private int m_read = -1;

    /**
     * @param cursor the rows
     * @param page the page to return
     */
    public PaginationCursor(final ICursor cursor, final PageInfo page) {
        super(cursor);
        m_page = page;
    }

    @Override
    public boolean hasNext() {
        if (m_read < 0) {
            for (int i = 0; i < m_page.getOffset() && m_cursor.hasNext(); i++) {
                m_cursor.next();
            }
            m_read = 0;
        }
        return m_read < m_page.getLimit() && m_cursor.hasNext();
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
    public boolean hasPrevious() {
        return false;
    }

    @Override
    public IFeature previous() {
        throw new UnsupportedOperationException("previous");
    }

    @Override
    public void rewind() {
        m_cursor.rewind();
        m_read = -1;
    }
}
