package com.zalberio.midev.util;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.PageInfo;

/**
 * A cursor that stops after a number of rows; it reads forward only.
 */
public class MaxFeaturesCursor extends PaginationCursor {

    /**
     * @param cursor the rows
     * @param max the most rows to return; zero or less means no limit
     */
    public MaxFeaturesCursor(final ICursor cursor, final long max) {
        super(cursor, new PageInfo(0, max <= 0 || max > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) max));
    }
}
