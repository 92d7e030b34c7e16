package com.zalberio.midev.data;

import java.io.Serializable;
import java.util.Objects;

/**
 * One page of rows: skip offset rows, then return at most limit rows.
 */
public final class PageInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private final int m_offset;
    private final int m_limit;

    /**
     * @param offset the rows to skip
     * @param limit the most rows to return
     */
    public PageInfo(final int offset, final int limit) {
        m_offset = offset;
        m_limit = limit;
    }

    /**
     * @return the rows to skip
     */
    public int getOffset() {
        return m_offset;
    }

    /**
     * @return the most rows to return
     */
    public int getLimit() {
        return m_limit;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof PageInfo && ((PageInfo) o).m_offset == m_offset && ((PageInfo) o).m_limit == m_limit;
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_offset, m_limit);
    }
}
