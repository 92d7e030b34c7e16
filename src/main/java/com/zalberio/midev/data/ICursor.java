package com.zalberio.midev.data;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.util.Iterator;

/**
 * Rows read one after another; next() past the end throws NoSuchElementException.
 */
public interface ICursor extends Iterator<IFeature> {

    /**
     * @return the columns of the rows
     */
    AttributeDefinitionCollection getAttributeDefinitions();

    /**
     * @return whether previous() may be called
     */
    boolean isScrollable();

    /**
     * @return whether there is a row before the current one
     */
    boolean hasPrevious();

    /**
     * @return the row before the current one
     */
    IFeature previous();

    /**
     * @return whether rewind() may be called
     */
    boolean isRewindable();

    /**
     * Goes back to before the first row.
     */
    void rewind();

    /**
     * Rows cannot be removed through a cursor.
     */
    @Override
    void remove();

    /**
     * Releases the cursor.
     */
    void dispose();

    /**
     * @return whether dispose() was called
     */
    boolean isDisposed();

    /**
     * @return whether the rows are made as they are read and not kept
     */
    boolean isTransient();
}
