package com.zalberio.midev.language.filter;

import com.zalberio.midev.data.ICursor;

/**
 * Keeps some rows of a cursor, and may add columns to them.
 */
public interface IFilter {

    /**
     * @param source the rows
     * @return the rows that pass
     */
    ICursor apply(ICursor source);
}
