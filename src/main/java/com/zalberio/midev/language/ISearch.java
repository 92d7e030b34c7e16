package com.zalberio.midev.language;

import com.zalberio.midev.data.ICursor;

import java.util.List;

/**
 * A search that runs itself over the rows of a table.
 */
public interface ISearch {

    /**
     * @param source the table's rows
     * @return the rows the search yields
     */
    ICursor execute(ICursor source);

    /**
     * @return the bound parameters the search carries; never null
     */
    List<BoundParameter> getParameters();
}
