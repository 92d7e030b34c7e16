package com.zalberio.midev.geometry.impl;

import java.util.Arrays;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IDirectPositionList;

/**
 * A list of positions held in two coordinate arrays.
 */
public final class DirectPositionArray implements IDirectPositionList {
    private final double[] m_xs;
    private final double[] m_ys;

    /**
     * Creates a list of the first count positions of the arrays (which are copied).
     *
     * @param xs the x coordinates
     * @param ys the y coordinates
     * @param count the number of positions
     */
    public DirectPositionArray(final double[] xs, final double[] ys, final int count) {
        m_xs = Arrays.copyOf(xs, count);
        m_ys = Arrays.copyOf(ys, count);
    }

    @Override
    public int size() {
        return m_xs.length;
    }

    @Override
    public DirectPosition get(final int index) {
        return new DirectPosition(m_xs[index], m_ys[index]);
    }
}
