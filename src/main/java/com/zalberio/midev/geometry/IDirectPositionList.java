package com.zalberio.midev.geometry;

/**
 * An ordered list of positions.
 */
public interface IDirectPositionList {

    /**
     * Returns the number of positions.
     */
    int size();

    /**
     * Returns the position at an index.
     *
     * @param index from 0 to size() - 1
     * @return the position
     */
    DirectPosition get(int index);
}
